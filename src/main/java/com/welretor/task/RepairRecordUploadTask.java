/*
 * Uploads one offline malfunction repair record. onPreExecute announces the start on EventBus.
 * doInBackground checks login, network and a duplicate guard, uploads the record's local picture
 * files in parallel and waits on a CountDownLatch, then posts the form built by buildPostParams to
 * api/trouble/record. The record's unique tag sits in PostingRecordCache while the record is being
 * posted; the image-failure, exception and request-failure paths remove it so a later run can
 * retry. onPostExecute announces the end and, for a trouble-linked record with result 0 and
 * postStatus 0, submits its stored confirmor ids through MalfunctionConfirmTask.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.event.IndexEvent;
import com.welretor.event.MalfunctionMissionHistoryListEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.PostingRecordCache;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线维修上传任务
 */
public class RepairRecordUploadTask extends AsyncTask<Void, Void, Void> {
    private String logTag = RepairRecordUploadTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(logTag);
    /**
     * Module and task names are passed to every KeepWatchLogFormatter call so run, request and
     * error log lines of this task can be grouped.
     */
    private String moduleName = "Malfunction";
    private String taskName = "UploadRepairRecord";

    /**
     * Created fresh in each doInBackground run with one count per picture to upload, and awaited
     * before the record is posted.
     */
    private CountDownLatch latch;
    private ExecutorService executor;
    /**
     * Handed to every PictureUploadTask running on executor threads, so it is a synchronized list;
     * the background thread reads its size only after the latch opens.
     */
    private List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Stays 0 when doInBackground returns before the login check passes, so the elapsed time
     * logged in onPostExecute is then the raw endTime.
     */
    private long startTime = 0;
    private long endTime = 0;

    private MalfunctionRecord record;

    public RepairRecordUploadTask(MalfunctionRecord record) {
        this.record = record;
        // A cached pool gives each picture its own execute call, with threads created as needed
        // rather than from a fixed count.
        this.executor = Executors.newCachedThreadPool();
    }

    @Override
    protected void onPreExecute() {
        // Paired with the POST_MALFUNCTION_RECORD_END event that onPostExecute posts on every run,
        // including early returns.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_MALFUNCTION_RECORD_START));
        KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "post repair record task begin");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Nothing runs, not even the duplicate guard, while no user is logged in; onPostExecute
        // still fires and posts the end event.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }
        // Set only after the login check, so timing covers the network check, picture upload and
        // post.
        startTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线维修-----[开始]----");
        try {
            // Proceeds only when a network is available and either mobile upload is enabled in
            // settings or Wi-Fi is connected; this return comes before the tag is cached.
            if (!NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()) || (!EwinApplication.getSettings().isMobileNetworkUploadEnabled() && !NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
                return null;
            }
            //防止重复提交
            if (PostingRecordCache.contains(record.getUniqueTag())) {
                return null;
            }
            // Cached before any upload, so a second task for the same uniqueTag started while this
            // one runs returns at the guard above.
            PostingRecordCache.put(record.getUniqueTag(), record);

            // Holds only pictures whose local file still exists, i.e. those that must be uploaded
            // now.
            List<Picture> pictures = new ArrayList<>();
            //图片上传
            List<Picture> recordPictures = record.getPicturesList();
            if (recordPictures != null && recordPictures.size() > 0) {
                //需要更新的图片
                List<Picture> updatePictures = new ArrayList<>();
                for (Picture p : recordPictures) {
                    // A picture equal to one already queued is skipped, so duplicates are neither
                    // uploaded twice nor kept twice in the record.
                    if (!pictures.contains(p)) {
                        File f = new File(p.getPath());
                        if (f.exists()) {
                            //本地图片文件存在，需要上传图片
                            pictures.add(p);
                            updatePictures.add(p);
                        } else {
                            //本地图片文件被删除了
                            if (!StringUtils.isEmpty(p.getPreviewUrl()) && !StringUtils.isEmpty(p.getUrl())) {
                                //有url，表示已经保存到服务器了，需要更新网络地址
                                updatePictures.add(p);
                            }
                        }
                    }
                }
                //只保留本地存在或已有网络地址的图片
                record.setPictures(updatePictures);

                // By here the record's pictures are replaced by updatePictures, which
                // buildPostParams reads. Example: three pictures, one with its file present, one
                // deleted with both URLs, one deleted without URLs, give one upload, two kept
                // pictures and a latch count of 1.
                latch = new CountDownLatch(pictures.size());
                String logInfoMsg = "prepare to upload image,size:" + pictures.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, logInfoMsg));
                for (Picture p : pictures) {
                    // Every upload gets the same latch and errors list, so the wait below covers
                    // all of them together.
                    PictureUploadThread thread = new PictureUploadTask(p, latch, errors);
                    executor.execute(thread);
                }
            } else {
                // A zero-count latch keeps the single await below valid when the record has no
                // pictures; it returns at once.
                latch = new CountDownLatch(0);
            }
            // Blocks this background thread; with a zero count it returns at once. An interrupt
            // lands in the InterruptedException branch below, which removes the unique tag.
            latch.await();
            Log.d(logTag, "upload image done");
            String logInfoMsg = "upload image success,size:" + pictures.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, logInfoMsg));

            // Any single failed picture skips the record post entirely. The unique tag is then
            // removed from PostingRecordCache, so a later task for this record can try again.
            if (errors.size() == 0) {
                Log.d(logTag, "upload image SUCCESS!");
                logger.debug("upload image SUCCESS!");

                // Built after the picture list was replaced, so only kept pictures are sent, with
                // whatever URLs they carry after upload.
                HttpClient.RequestParams params = buildPostParams(record);
                Log.d(logTag, "begin to upload malfunction,id:" + record.getTroubleId() + ",params:" + params.toString());
                // The random tag pairs this request log line with the success or failure log line
                // written in the callback.
                String requestTag = "post malfunctionRecord,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/trouble/record", params, requestTag));
                HttpClient.postForm("api/trouble/record", params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(final int statusCode, Headers headers, String response) {

                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/trouble/record", headers, params, response, requestTag));
                        Log.d(logTag, "post success!");
                        //提交成功
                        record.setPostStatus(0);
                        // A blank body returns right after postStatus is set to 0, before the id
                        // transfer, refresh events and cache removal below.
                        if (StringUtils.isBlank(response)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);

                            // A missing or non-numeric recordId throws JSONException, which skips
                            // the rest of this block including the cache removal.
                            long id = json.getLong("recordId");
                            //修改RecordId为服务端生成的id
                            MalfunctionManager.getInstance().transferRecord(record.getRecordId(), id);
                            // A positive trouble id reloads the report and posts both the
                            // mission-list event and the detail refresh event.
                            if (record.getTroubleId() != null && record.getTroubleId() > 0) {
                                //获取最新的任务信息
                                MalfunctionReport report = MalfunctionManager.getInstance().loadReport(record.getTroubleId());
                                Log.d("EventBus", "发送维修任务信息变更的消息,接收人:MalfunctionMissionsFragment");
                                EventBus.getDefault().post(new MalfunctionMissionListEvent(9119, report.getMission()));

                                Log.d("EventBus", "发送更新维修任务详情的消息,接收人:MalfunctionProcessActivity");
                                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
                            } else if (record.getTroubleId() != null) {
                                //获取最新的任务信息
                                MalfunctionMission mission = MalfunctionManager.getInstance().getMission(record.getTroubleId());
                                // A non-null but non-positive trouble id posts the history-list
                                // event only when a mission is found for it.
                                if (mission != null) {
                                    Log.d("EventBus", "发送更新维修历史列表的消息,接收人:MalfunctionMissionHistoryFragment");
                                    EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9119, mission));
                                }
                            }
                            //维修提交成功，移除缓存
                            PostingRecordCache.remove(record.getUniqueTag());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, Headers headers, Exception e, String response) {

                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/trouble/record", headers, params, response, statusCode, requestTag));
                        // A 406 deletes the local record and its mission, so the same record is
                        // not posted again by later runs.
                        if (statusCode == 406) {
                            //不可接受的参数
                            MalfunctionManager.getInstance().deleteRecordById(record.getRecordId());
                            MalfunctionManager.getInstance().deleteMissionById(record.getTroubleId());
                        } else if (statusCode != 0) {
                            // Any status other than 0 and 406 is reported to analytics: the
                            // exception itself when present, otherwise a message carrying status,
                            // params, headers and response.
                            if (e != null) {
                                MobclickAgent.reportError(EwinApplication.getInstance(), e);
                            } else {
                                MobclickAgent.reportError(EwinApplication.getInstance(), "post malfunction failed,statusCode:" + statusCode + ",params:" + params.toString() + ",headers:" + headers + ",response:" + response);
                            }
                        }
                        // Every failure, including 406, removes the tag; for 406 the record itself
                        // is already deleted.
                        if (record != null) {
                            Log.d(logTag, "post failed!id:" + record.getTroubleId() + ",status code:" + statusCode + ",message:" + response);
                            logger.debug("post failed!id:" + record.getTroubleId() + ",status code:" + statusCode + ",message:" + response);
                            //维修提交失败，移除缓存
                            PostingRecordCache.remove(record.getUniqueTag());
                        }
                    }
                });
            } else {
                Log.d(logTag, "upload image FAILED!");
                // One failed picture is enough to skip the record post; removing the tag lets a
                // later run retry the whole record.
                PostingRecordCache.remove(record.getUniqueTag());
                String logWarnMsg = "upload image failed";
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, logWarnMsg));
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            Log.d(logTag, "post malfunction failed,reason:" + e.getMessage());
            logger.debug("post malfunction failed,reason:" + e.getMessage());
            // An interrupt while waiting on the latch ends the run without posting and frees the
            // tag for a retry.
            PostingRecordCache.remove(record.getUniqueTag());
        } catch (Exception e) {
            // Any other exception, including a failure while building params, is reported and
            // frees the tag as well.
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            Log.d(logTag, "post malfunction failed,reason:" + e.getMessage());
            String logWarnMsg = "upload repair record has some exception";
            KeepWatchLogFormatter.buildRunErrorLog(moduleName, taskName, logWarnMsg, e);
            PostingRecordCache.remove(record.getUniqueTag());
        }
        return null;
    }

    /**
     * Flattens the record into form fields. Null timestamps become 0, null ids become empty
     * strings, and optional parts are added only when present. Lists use indexed keys such as
     * pictures[0].url, so the order of each list sets its indexes.
     */
    private HttpClient.RequestParams buildPostParams(MalfunctionRecord record) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("note", record.getNote());
        params.add("recordType", String.valueOf(record.getResult()));
        params.add("uniqueTag", record.getUniqueTag());
        params.add("laborCosts", String.valueOf(record.getLaborCosts()));
        // Sends the device clock at build time next to the scan and execute times, so the values
        // can be compared against one clock reading.
        params.add("clientCurrentTime", String.valueOf(new Date().getTime()));
        params.add("materialCosts", String.valueOf(record.getMaterialCosts()));
        // A missing scan time is sent as "0" rather than left out.
        long scanTime = record.getScanTime() != null ? record.getScanTime().getTime() : 0;
        params.add("clientScanTime", String.valueOf(scanTime));
        long startTime = record.getCreateTime() != null ? record.getCreateTime().getTime() : 0;
        params.add("clientExecuteTime", String.valueOf(startTime));
        params.add("reasonId", record.getReasonId() == null ? "" : record.getReasonId().toString());
        params.add("replacementStatus", record.getReplacementStatus() == null ? "" : record.getReplacementStatus().toString());
        params.add("fixType", String.valueOf(record.getFixType()));
        params.add("fixLevel", String.valueOf(record.getFixLevel()));
        params.add("serviceSubject", String.valueOf(record.getReportType()));

        //任务id和位置id
        if (record.getTroubleId() != null && record.getTroubleId() > 0) {
            params.add("trouble.troubleId", record.getTroubleId().toString());
        }
        // Unlike the trouble id, which must be positive, any non-zero location id is sent,
        // including a negative one.
        if (record.getLocationId() != null && record.getLocationId() != 0) {
            params.add("location.locationId", record.getLocationId().toString());
        }

        //设备
        if (!StringUtils.isEmpty(record.getEquipmentId())) {
            params.add("equipment.equipmentId", record.getEquipmentId());
        }

        if (!StringUtils.isEmpty(record.getReplacementName())) {
            // Splits the comma-joined names into indexed entries: "pump,valve" gives
            // replacements[0].replacementName=pump and replacements[1].replacementName=valve.
            String[] lReplacements = record.getReplacementName().split(",");
            for (int i = 0; i < lReplacements.length; i++) {
                params.add("replacements[" + i + "].replacementName", lReplacements[i]);
            }
        }
        if (record.getPictures() != null && record.getPictures().size() > 0) {
            Log.d(logTag, "Post Malfunction Pictures size " + record.getPictures().size());
            logger.debug("Post Malfunction Pictures size " + record.getPictures().size());
            for (int i = 0; i < record.getPictures().size(); i++) {
                params.add("pictures[" + i + "].url", record.getPictures().get(i).getUrl());
                // Both thumbnailUrl and previewUrl are filled from the same preview URL.
                params.add("pictures[" + i + "].thumbnailUrl", record.getPictures().get(i).getPreviewUrl());
                params.add("pictures[" + i + "].previewUrl", record.getPictures().get(i).getPreviewUrl());
            }
        }
        if (record.getEquipmentFieldRecordList() != null && record.getEquipmentFieldRecordList().size() > 0) {
            for (int i = 0; i < record.getEquipmentFieldRecordList().size(); i++) {
                // Calls toString on fieldId directly, so an entry with a null fieldId throws, and
                // the exception handler in doInBackground catches it.
                params.add("equipmentFields[" + i + "].fieldId", record.getEquipmentFieldRecordList().get(i).getFieldId().toString());
                params.add("equipmentFields[" + i + "].fieldValue", record.getEquipmentFieldRecordList().get(i).getFieldValue());
            }
        }
        if (record.getLongitude() != null && record.getLatitude() != null) {
            // Sent as "longitude,latitude" only when both are non-null.
            params.add("gps", record.getLongitude() + "," + record.getLatitude());
        }
        return params;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_MALFUNCTION_RECORD_END));
        endTime = System.currentTimeMillis();
        // Example: a run that ends 1500 ms after startTime logs 1500; after an early no-login
        // return, startTime is 0.
        Log.d("**task**", "--------上传离线维修-----[结束]----消耗时间：" + (endTime - startTime));

        Log.d(logTag, "troubleId" + record.getTroubleId() + ",result:" + record.getResult() + ",postStatus:" + record.getPostStatus());
        logger.debug("troubleId" + record.getTroubleId() + ",result:" + record.getResult() + ",postStatus:" + record.getPostStatus());
        // Submits confirmors only for a record tied to a positive trouble id, with result 0 and
        // postStatus 0; onSuccess is the only place here that sets postStatus 0.
        if (record.getTroubleId() != null && record.getTroubleId() > 0 && record.getResult() == 0 && record.getPostStatus() == 0) {
            List<MalfunctionConfirmRelations> relationsList = MalfunctionManager.getInstance().getConfirmRelations(record.getTroubleId());
            Log.d(logTag, "relationsList" + relationsList.size());
            logger.debug("relationsList" + relationsList.size());
            if (relationsList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (MalfunctionConfirmRelations relations : relationsList) {
                    sb.append(relations.getConfirmorId()).append(",");
                }
                // Drops the trailing comma left by the loop: confirmor ids 3 and 7 give "3,7," and
                // then "3,7"; the size check above keeps the length at least 2 here.
                sb.setLength(sb.length() - 1);
                //提交确认人列表
                new MalfunctionConfirmTask(record.getTroubleId(), sb.toString(), null).execute();
            }
        }
        String logInfoMsg = "upload repair record task end";
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, logInfoMsg));
    }

    /**
     * Runs one picture upload on the executor with the task's shared latch and errors list, and
     * adds no behaviour of its own to PictureUploadThread.
     */
    class PictureUploadTask extends PictureUploadThread {
        public PictureUploadTask(Picture picture, CountDownLatch latch, List<String> errors) {
            super(picture, latch, errors);
        }

        @Override
        public void onUploadFinished(boolean isSuccess) {
            super.onUploadFinished(isSuccess);
        }
    }
}
