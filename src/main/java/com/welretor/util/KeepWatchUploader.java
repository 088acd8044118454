/*
 * Sends patrol records that KeepWatchService lists as not uploaded to the server through
 * UploadKeepWatchTask, in batches of at most 20 and one batch at a time. The entry method skips
 * records already queued and starts the chain only when no batch is in flight. Each task
 * completion drops the sent batch and starts the next. The notes of each batch are logged before
 * and after sending.
 */
package com.welretor.util;

import android.util.Log;

import com.welretor.dao.KeepWatchRecord;
import com.welretor.manager.KeepWatchService;
import com.welretor.task.UploadKeepWatchTask;

import java.util.ArrayList;
import java.util.List;

public class KeepWatchUploader {
    private static final int maxBatchSize = 20;
    //本次提交的离线巡更记录
    private static List<KeepWatchRecord> batch = new ArrayList<>();
    //保存未提交的离线巡更记录
    private static List<KeepWatchRecord> pendingRecords = new ArrayList<>();
    //已加入队列的巡更记录，用于避免重复加入
    private static List<KeepWatchRecord> submittedRecords = new ArrayList<>();


    /**
     * 从数据库获取离线巡更记录并提交
     */
    public static void uploadKeepWatchRecords() {
        List<KeepWatchRecord> list = KeepWatchService.getInstance().getUnuploadedRecords();
        Log.d("PostKeepWatch", "检查离线巡更记录,数据库中共有：" + list.size() + "条记录");
        // Filtering relies on KeepWatchRecord.equals, so a record equal to one already queued is
        // dropped.
        list.removeAll(submittedRecords);
        for (KeepWatchRecord record : list) {
            submittedRecords.add(record);
            pendingRecords.add(record);
        }
        // batch is non-empty while a task runs, so a call during an upload only appends to
        // pendingRecords.
        if (pendingRecords.size() > 0 && batch.isEmpty()) {
            uploadBatch();
        }
    }

    /**
     * 批量提交巡更记录
     */
    private static void uploadBatch() {
        batch.clear();
        if (pendingRecords.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pendingRecords.size() && i < maxBatchSize; i++) {
            batch.add(pendingRecords.get(i));
            // Notes are logged in batch order, with empty notes replaced by a placeholder word:
            // notes "A", null and "B" log as "A,空白,B,".
            if (StringUtils.isEmpty(pendingRecords.get(i).getNote())) {
                sb.append("空白");
                sb.append(",");
            } else {
                sb.append(pendingRecords.get(i).getNote());
                sb.append(",");
            }
        }
        if (batch.size() > 0) {
            Log.d("PostKeepWatch", "本次提交的巡更记录的note是" + sb.toString());
            new UploadKeepWatchTask(new UploadKeepWatchTask.UploadCallback() {
                @Override
                public void onDone() {
                    StringBuilder sb = new StringBuilder();
                    for (KeepWatchRecord r : batch) {
                        if (StringUtils.isEmpty(r.getNote())) {
                            sb.append("空白");
                            sb.append(",");
                        } else {
                            sb.append(r.getNote());
                            sb.append(",");
                        }
                    }
                    Log.d("PostKeepWatchLog", "本次提交完的的巡更记录的note是" + sb.toString());
                    // Removing the batch before the recursive call moves the chain on to the next
                    // records; when none remain, uploadBatch clears batch and stops.
                    pendingRecords.removeAll(batch);
                    submittedRecords.removeAll(batch);
                    uploadBatch();
                }
            }).execute(batch.toArray(new KeepWatchRecord[batch.size()]));
        }
    }
}
