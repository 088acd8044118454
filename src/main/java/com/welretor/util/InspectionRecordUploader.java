/*
 * Uploads offline inspection records from InspectionManager to the server in batches of at most
 * 20, through two independent pipelines: one for equipment records and one for location records.
 * Each public method reads the unposted records, skips those already queued, appends the rest to
 * static queues and starts a chain if no batch is in flight. Each batch method sends the head of
 * its queue through an async task. The task's completion callback drops the sent records and calls
 * the batch method again until the queue is empty.
 */
package com.welretor.util;

import android.util.Log;

import com.welretor.dao.InspectionRecord;
import com.welretor.manager.InspectionManager;
import com.welretor.task.InspectionLocationUploadTask;
import com.welretor.task.UploadInspectionEquipmentTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检记录提交
 */
public class InspectionRecordUploader {
    private static final String tag = "PostInspectionRecords";
    /**
     * Records per task; 45 queued records go out as 20, 20 and then 5.
     */
    private static final int maxBatchSize = 20;
    /**
     * Records of the equipment task in flight. The list stays non-empty until the chain finds the
     * queue empty, and that is what blocks a second chain.
     */
    private static List<InspectionRecord> equipmentBatch = new ArrayList<>();
    private static List<InspectionRecord> pendingEquipmentRecords = new ArrayList<>();
    /**
     * Every equipment record that is queued and not yet reported complete; it filters the database
     * list so a record is not queued twice.
     */
    private static List<InspectionRecord> failedEquipmentRecords = new ArrayList<>();

    /**
     * Location counterparts of the three equipment lists, used the same way.
     */
    private static List<InspectionRecord> locationBatch = new ArrayList<>();
    private static List<InspectionRecord> pendingLocationRecords = new ArrayList<>();
    private static List<InspectionRecord> failedLocationRecords = new ArrayList<>();

    public static void uploadEquipmentRecords() {
        List<InspectionRecord> list = InspectionManager.getInstance().getUnpostedEquipmentRecords();
        Log.d("PostInspectionEquipment", "检查离线设备巡查记录," + "数据库中共有：" + list.size() + "条记录");
        // removeAll matches through InspectionRecord.equals, so the duplicate filter depends on
        // how that class defines equality.
        list.removeAll(failedEquipmentRecords);
        for (InspectionRecord record : list) {
            failedEquipmentRecords.add(record);
            pendingEquipmentRecords.add(record);
        }
        Log.d("PostInspectionEquipment", "检查离线设备巡查记录,failedEquipmentRecords.size()=" + failedEquipmentRecords.size());
        // Starts the chain only when something is pending. A second call while a batch is running
        // leaves the new records to the running chain.
        if (pendingEquipmentRecords.size() > 0 && equipmentBatch.isEmpty()) {
            uploadEquipmentBatch();
        }
    }

    /**
     * 设备巡检记录提交
     */
    private static void uploadEquipmentBatch() {
        // Clearing first means a chain that finds the queue empty leaves the batch empty, so the
        // next upload call can start a new chain.
        equipmentBatch.clear();
        if (pendingEquipmentRecords.size() == 0) {
            return;
        }
        for (int i = 0; i < pendingEquipmentRecords.size() && i < maxBatchSize; i++) {
            equipmentBatch.add(pendingEquipmentRecords.get(i));
        }
        if (equipmentBatch.size() > 0) {
            Log.d("PostInspectionEquipment", "执行提交离线设备巡查记录task");
            // The task gets a new array from toArray, while equipmentBatch keeps its contents
            // until the callback runs.
            new UploadInspectionEquipmentTask(new UploadInspectionEquipmentTask.UploadCompleteListener() {
                @Override
                public void onComplete() {
                    // The sent records leave both lists before the next round, so the following
                    // call takes the next 20 records or ends the chain.
                    pendingEquipmentRecords.removeAll(equipmentBatch);
                    failedEquipmentRecords.removeAll(equipmentBatch);
                    uploadEquipmentBatch();
                }
            }).execute(equipmentBatch.toArray(new InspectionRecord[equipmentBatch.size()]));
        }
    }


    public static void uploadLocationRecords() {
        List<InspectionRecord> list = InspectionManager.getInstance().getUnpostedLocationRecords();
        Log.d("PostInspectionLocation", "检查离线位置巡查记录,数据库中共有：" + list.size() + "条记录");
        list.removeAll(failedLocationRecords);
        for (InspectionRecord record : list) {
            failedLocationRecords.add(record);
            pendingLocationRecords.add(record);
        }
        Log.d("PostInspectionLocation", "检查离线位置巡查记录,failedLocationRecords.size()=" + failedLocationRecords.size());
        if (pendingLocationRecords.size() > 0 && locationBatch.isEmpty()) {
            uploadLocationBatch();
        }
    }

    private static void uploadLocationBatch() {
        locationBatch.clear();
        if (pendingLocationRecords.size() == 0) {
            return;
        }
        for (int i = 0; i < pendingLocationRecords.size() && i < maxBatchSize; i++) {
            locationBatch.add(pendingLocationRecords.get(i));
        }
        if (locationBatch.size() > 0) {
            Log.d("PostInspectionLocation", "执行提交离线位置巡查记录task");
            new InspectionLocationUploadTask(new InspectionLocationUploadTask.UploadCallback() {
                @Override
                public void onFinished() {
                    pendingLocationRecords.removeAll(locationBatch);
                    failedLocationRecords.removeAll(locationBatch);
                    uploadLocationBatch();
                }
            }).execute(locationBatch.toArray(new InspectionRecord[locationBatch.size()]));
        }
    }
}
