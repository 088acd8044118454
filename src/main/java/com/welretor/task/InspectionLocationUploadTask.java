/*
 * Uploads inspection location records that are still pending locally: first their photos, then the
 * records themselves as one form post. onPreExecute posts a start event, and doInBackground does
 * all network and database work on the background thread. onPostExecute then hands off to
 * onUploadFinished, which posts an end event and calls the optional UploadCallback. In the
 * background step, each passed record is resolved to its pending local copy and marked in
 * PostingRecordCache. It is then gathered with its usable pictures and linked malfunction reports,
 * and its new pictures are uploaded in parallel on the executor while a CountDownLatch blocks
 * until they finish. The records are posted only when no picture upload failed, and the cache
 * marks are dropped again on the success, failure, picture-failure and exception branches.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.dao.TroubleRel;
import com.welretor.event.IndexEvent;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.LocationHelper;
import com.welretor.util.MalfunctionReportApi;
import com.welretor.util.NetworkUtil;
import com.welretor.util.PostingRecordCache;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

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
 * Parameters are the records to look up, no progress is published, and every return in
 * doInBackground yields null, so onPostExecute receives null.
 */
public class InspectionLocationUploadTask extends AsyncTask<InspectionRecord, Void, Void> {
    /**
     * Created fresh in doInBackground with one count per picture queued for upload; it stays null
     * when the task returns before that point.
     */
    private CountDownLatch uploadLatch;
    private String logTag = "PostInspectionLocation";
    private Logger logger = Logger.getLogger(logTag);
    private String moduleTag = "Inspection";
    private String taskTag = "UploadLocationRecord";
    /**
     * Shared with every PictureUploadTask, which run on executor threads, hence the synchronized
     * wrapper; doInBackground posts the records only if it is still empty after the latch opens.
     */
    private List<String> failedUploads = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Set after the login check passes and read in onUploadFinished to log the run's duration in
     * milliseconds.
     */
    private long startTime = 0;
    private long endTime = 0;

    /*添加本地线程池，主要用于上传图片使用*/
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Optional; a null callback is simply skipped when the task finishes.
     */
    private UploadCallback callback;

    public interface UploadCallback {
        void onFinished();
    }

    public InspectionLocationUploadTask(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the main thread before doInBackground; the start event pairs with the
     * POST_INSPECTION_RECORD_END event from onUploadFinished, which is posted even when nothing
     * was uploaded.
     */
    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_INSPECTION_RECORD_START));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "upload inspection equipment task begin"));
    }

    @Override
    protected Void doInBackground(InspectionRecord... inspectionRecords) {
        // Not logged in: nothing is done, but onPostExecute still runs, so the end event and
        // callback still fire.
        if (!EwinApplication.isLoggedIn()) return null;
        startTime = System.currentTimeMillis();
        Log.d("**task**","--------上传离线位置巡查数据-----[开始]----");
        // Uploads only when a network is available and either mobile-data uploading is enabled in
        // settings or Wi-Fi is connected; otherwise control falls through to return null without
        // touching any record.
        if (NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()) && (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
            List<InspectionRecord> records = new ArrayList<>();
            try {
                for (InspectionRecord record : inspectionRecords) {
                    // The passed record only supplies the location id and unique tag; the pending
                    // copy from InspectionManager is what gets uploaded, and records with no
                    // pending copy are ignored.
                    InspectionRecord localRecord = InspectionManager.getInstance().findPendingLocationRecord(record.getLocationId(), record.getUniqueTag());
                    if (localRecord != null) {
                        // A record whose detailUniqueTag is already in PostingRecordCache is being
                        // uploaded by another run, so it is skipped to avoid posting it twice.
                        // Every exit path below removes the tag again, so a failed attempt can be
                        // retried later.
                        if(PostingRecordCache.contains(localRecord.getDetailUniqueTag())) continue;
                        // A record for which LocationHelper still has a request under its detail
                        // tag is left for a later run and only logged; it is not marked in the
                        // cache.
                        if (!LocationHelper.hasRequest(record.getDetailUniqueTag(),1)) {
                            PostingRecordCache.put(localRecord.getDetailUniqueTag(), localRecord);
                            records.add(localRecord);
                        }else {
                            Log.d("Location","正在定位："+record.getId());
                        }
                    }
                }
                // Nothing to upload: returns before any picture work, and no cache tags were added
                // on this path.
                if (records.size() == 0) return null;
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "inspection location record size:" + records.size()));

                // This list holds only pictures with a local file, i.e. the set to upload; the
                // per-record and per-report lists built below also keep pictures already on the
                // server.
                List<Picture> pictures = new ArrayList<>();
                for (InspectionRecord record : records) {
                    List<Picture> rulePictures = new ArrayList<>();//巡查下的图片
                    List<Picture> recordPictures = record.getPicturesList();
                    if(recordPictures != null && recordPictures.size() > 0) {
                        for(Picture picture : recordPictures) {
                            // Three cases: a local file exists, so the picture is uploaded and
                            // listed on the record; the file is gone but both url and previewUrl
                            // are set, so it is only listed, as already uploaded; otherwise it is
                            // dropped. Example: pictures A (file present), B (file missing, both
                            // urls set) and C (file missing, no url) upload A and list A and B.
                            if(new File(picture.getPath()).exists()){
                                pictures.add(picture);
                                rulePictures.add(picture);
                            }else if (!StringUtils.isEmpty(picture.getPreviewUrl()) && !StringUtils.isEmpty(picture.getUrl())) {
                                rulePictures.add(picture);
                            }
                        }
                    }
                    // Replaces the record's picture list with the filtered one, which
                    // buildUploadParams later reads through getPictures.
                    record.setPictures(rulePictures);

                    // Malfunction reports are looked up through TroubleRelManager only for records
                    // with a detail tag; other records keep whatever getReports already returns.
                    if (!StringUtils.isEmpty(record.getDetailUniqueTag())) {
                        List<TroubleRel> troubleRels = record.getTroubleRel();
                        List<MalfunctionReport> malfunctionReports = TroubleRelManager.getInstance().getMalfunctionReports(troubleRels);
                        record.setReports(malfunctionReports);
                        for (MalfunctionReport report : record.getReports()) {
                            // Report pictures come from PictureManager by the report's mission id,
                            // not from the report object itself.
                            List<Picture> reportPictures = PictureManager.getInstance().listPicturesOfType(String.valueOf(report.getMissionId()), 5);
                            //待上传的图片集合
                            List<Picture> sumbitReportPictures = new ArrayList<>();
                            for (Picture picture : reportPictures) {
                                // A picture already queued by an earlier record or report is
                                // skipped entirely, so it is neither uploaded twice nor listed
                                // under this report; the rest follow the same file and url rules
                                // as record pictures.
                                if(!pictures.contains(picture)) {//如果不在待上传的图片集合中
                                    File imageFile = new File(picture.getPath());
                                    if (imageFile.exists()) {//如果本地存在文件,直接放入待上传集合
                                        pictures.add(picture);
                                        sumbitReportPictures.add(picture);
                                    }else if (!StringUtils.isEmpty(picture.getPreviewUrl()) && !StringUtils.isEmpty(picture.getUrl())){//如果本地不存在文件，且数据库图片连接有地址，添加到新集合中
                                        sumbitReportPictures.add(picture);
                                    }
                                }
                            }
                            report.setPictures(sumbitReportPictures);
                        }
                    }
                }

                // The latch count equals the number of queued pictures and is handed to each
                // PictureUploadTask. With zero pictures, await returns at once and the records are
                // posted straight away; with three, await blocks until the latch has been counted
                // down three times.
                uploadLatch = new CountDownLatch(pictures.size());
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "prepare to upload image,size:" + pictures.size()));
                Log.d(logTag, "InspectionLocation upload image size "+uploadLatch);
                for (Picture picture : pictures) {
                    PictureUploadTask pictureUploadTask = new PictureUploadTask(picture, uploadLatch, failedUploads);
                    executor.execute(pictureUploadTask);
                }
                // Blocks this background thread; an interrupt lands in the InterruptedException
                // handler, which releases the cache tags without posting.
                uploadLatch.await();
                Log.d(logTag, "upload image done");
                if (failedUploads.size() == 0) {
                    Log.d(logTag, "upload image SUCCESS!");
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "upload image success,size:" + pictures.size()));
                    //图片全部上传成功之后才上传事件记录
                    final HttpClient.RequestParams params = buildUploadParams(records);
                    Log.d(logTag, "begin to upload InspectionLocation record,params:" + params.toString());
                    // The random suffix ties this request's log entry to the matching success or
                    // failure log entry.
                    final String logMessage = "post inspectionLocationRecord,RandomTag:" + StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleTag, "api/inspection/location/record", params, logMessage));
                    // The cache tags are released inside onSuccess and onFailure rather than after
                    // this call.
                    HttpClient.postFormSync("api/inspection/location/record", params, new HttpClient.Callback() {
                        @Override
                        public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                            logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleTag, "api/inspection/location/record", headers, params, responseString, logMessage));
                            EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));
                            Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
                            EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
                            Log.d("Post InspectionLocation", "post success!" + responseString);
                            EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.RefreshRecords));
                            // Sets status 0 on all posted records through InspectionManager, then
                            // asks the missions list to refresh.
                            InspectionManager.getInstance().updateRecordStatus(records, 0);
                            EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.Refresh_List));
                            // Releasing the detail tags lets a later run pick these records again
                            // if they are still found as pending.
                            for (InspectionRecord record : records) {
                                PostingRecordCache.remove(record.getDetailUniqueTag());
                            }
                            //获取上传后故障上报列表
                            if (!StringUtils.isEmpty(responseString)) {
                                try {
                                    // The body must be a JSON object with a troubles field, which
                                    // goes to MalfunctionReportApi; a missing field or non-JSON
                                    // body raises JSONException, which is only printed, while the
                                    // records stay updated as posted.
                                    JSONObject json = new JSONObject(responseString);
                                    MalfunctionReportApi.saveReports(json.getString("troubles"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception ex){
                                    MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                                    KeepWatchLogFormatter.buildRunErrorLog(moduleTag, taskTag, "upload inspection has some exception", ex);
                                }
                            } else {
                                Log.d(logTag, " upload keepWatch record success,response is null");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String responseString) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleTag, "api/inspection/location/record", headers, params, responseString, statusCode, logMessage));
                            // With no exception, the status code, params and headers are reported;
                            // with one, only the response body is reported.
                            if (e == null) {
                                MobclickAgent.reportError(EwinApplication.getInstance(), "post InspectionLocation failed,statusCode:" + statusCode + ",params:" + params.toString() + "headers:" + headers.toString());
                            } else {
                                MobclickAgent.reportError(EwinApplication.getInstance(), responseString);
                            }
                            // The record status is not changed here, so releasing the tags leaves
                            // the records as they were for a later attempt.
                            for (InspectionRecord record : records) {
                                PostingRecordCache.remove(record.getDetailUniqueTag());
                            }
                        }
                    });
                } else {
                    // No record is posted when any picture failed, even if only one of several
                    // did; the tags are released so a later run can try again.
                    Log.d(logTag, "upload image FAILED!");
                    for (InspectionRecord record : records) {
                        PostingRecordCache.remove(record.getDetailUniqueTag());
                    }
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "upload image failed"));
                }
            } catch (InterruptedException e) {
                // Interrupted while waiting for the pictures: nothing is posted and the tags are
                // released.
                e.printStackTrace();
                for (InspectionRecord record : records) {
                    PostingRecordCache.remove(record.getDetailUniqueTag());
                }
            }  catch (Exception e){
                // Any other exception, including one thrown while building params, is logged and
                // reported, and the tags are released.
                logger.debug(KeepWatchLogFormatter.buildRunErrorLog(moduleTag, taskTag, "upload equipment inspection has exception", e));
                MobclickAgent.reportError(EwinApplication.getInstance(), e);
                for (InspectionRecord record : records) {
                    PostingRecordCache.remove(record.getDetailUniqueTag());
                }
            }
        }
        return null;
    }

    /**
     * Flattens the records into indexed form fields named records[i].field, with nested lists
     * indexed as pictures[j], maintenanceRuleRecords[j] and troubles[j]. Example: for two records
     * where the second has one picture, that picture goes to records[1].pictures[0].url and
     * records[1].pictures[0].previewUrl. Index i follows list order, so the server receives the
     * records in the order they were gathered.
     */
    private HttpClient.RequestParams buildUploadParams(List<InspectionRecord> records){
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        for (int i = 0; i < records.size(); i++) {
            InspectionRecord currentRecord = records.get(i);
            // Mission and line ids are sent only for a non-null mission id above 0; the line id
            // itself is sent unchecked in that case.
            if (currentRecord.getInspectionMissionId() != null && currentRecord.getInspectionMissionId() > 0) {
                params.add("records[" + i + "].inspectionMissionId", String.valueOf(currentRecord.getInspectionMissionId()));
                params.add("records[" + i + "].inspectionLine.inspectionLineId", String.valueOf(currentRecord.getInspectionLineId()));
            }
            Log.d(logTag,"location:"+currentRecord.getLocationId());
            params.add("records[" + i + "].location.locationId", String.valueOf(currentRecord.getLocationId()));
            // The building is looked up by location, and its field is omitted when none is found.
            Building building = BuildingManager.getInstance().getBuildingOfLocation(currentRecord.getLocationId());
            if (building != null) {
                params.add("records[" + i + "].buildingId", building.getBuildingId());
            }
            // GPS goes out as "longitude,latitude", e.g. 120.1,30.2, and only when both values are
            // set.
            if (currentRecord.getLongitude() != null && currentRecord.getLatitude() != null) {
                params.add("records[" + i + "].gps", currentRecord.getLongitude() + "," + currentRecord.getLatitude());
            }
            params.add("records[" + i + "].note", currentRecord.getNote());
            // getResultCode and getExecuteTime are dereferenced without a check, so a record
            // missing either throws and the whole batch ends in doInBackground's general catch.
            params.add("records[" + i + "].resultCode", currentRecord.getResultCode().toString());
            params.add("records[" + i + "].clientExecuteTime", String.valueOf(currentRecord.getExecuteTime().getTime()));
            // clientExecuteTime is when the inspection happened, and clientCurrentTime is the
            // device clock while the params are built, both in epoch milliseconds.
            params.add("records[" + i + "].clientCurrentTime", String.valueOf(new Date().getTime()));
            params.add("records[" + i + "].uniqueTag", currentRecord.getUniqueTag());
            params.add("records[" + i + "].detailUniqueTag",currentRecord.getDetailUniqueTag());
            //图片
            List<Picture> recordPictures = currentRecord.getPictures();
            // Uses the filtered list set in doInBackground, so pictures with neither a local file
            // nor urls are not sent.
            if (recordPictures != null && recordPictures.size() > 0) {
                for (int j = 0; j < recordPictures.size(); j++) {
                    Picture picture = recordPictures.get(j);
                    params.add("records[" + i + "].pictures[" + j + "].url", picture.getUrl());
                    params.add("records[" + i + "].pictures[" + j + "].previewUrl", picture.getPreviewUrl());
                }
            }
            //设施参数
            if (currentRecord.getRuleRecordsList() != null && currentRecord.getRuleRecordsList().size() > 0) {
                // Rule id and symbol id are converted with toString, so a null in either throws.
                for (int j = 0; j < currentRecord.getRuleRecordsList().size(); j++) {
                    params.add("records[" + i + "].maintenanceRuleRecords[" + j + "].ruleId", currentRecord.getRuleRecordsList().get(j).getRuleId().toString());
                    params.add("records[" + i + "].maintenanceRuleRecords[" + j + "].symbolId", currentRecord.getRuleRecordsList().get(j).getSymbolId().toString());
                }
            }
            //故障上报
            if (currentRecord.getReports() != null && currentRecord.getReports().size() > 0) {
                // Each trouble carries its own location, equipment and building fields; qrcodeId
                // is sent only when non-empty, and the building only when one is found.
                for (int j = 0; j < currentRecord.getReports().size(); j++) {
                    MalfunctionReport malfunctionReport = currentRecord.getReports().get(j);

                    params.add("records[" + i + "].troubles[" + j + "].location.locationId", String.valueOf(malfunctionReport.getLocationId()));
                    params.add("records[" + i + "].troubles[" + j + "].equipmentType.equipmentTypeId", String.valueOf(malfunctionReport.getEquipmentTypeId()));
                    if (!StringUtils.isEmpty(malfunctionReport.getQrcodeId())) {
                        params.add("records[" + i + "].troubles[" + j + "].qrcodeId", malfunctionReport.getQrcodeId());
                    }
                    params.add("records[" + i + "].troubles[" + j + "].equipment.equipmentId", malfunctionReport.getEquipmentId());
                    Building reportBuilding = BuildingManager.getInstance().getBuildingOfLocation(malfunctionReport.getLocationId());
                    if (reportBuilding != null) {
                        params.add("records[" + i + "].troubles[" + j + "].building.buildingId", reportBuilding.getBuildingId());
                    }
                    params.add("records[" + i + "].troubles[" + j + "].note", malfunctionReport.getNote());
                    params.add("records[" + i + "].troubles[" + j + "].uniqueTag", malfunctionReport.getUniqueTag());
                    //上报的图片
                    List<Picture> reportPictures = malfunctionReport.getPictures();
                    if (reportPictures != null && reportPictures.size() > 0) {
                        for (int k = 0; k < reportPictures.size(); k++) {
                            Picture picture = reportPictures.get(k);
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].url", picture.getUrl());
                            // thumbnailUrl and previewUrl both carry the picture's previewUrl.
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].thumbnailUrl", picture.getPreviewUrl());
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].previewUrl", picture.getPreviewUrl());
                        }
                    }
                }
            }
        }
        return params;
    }

    /**
     * Runs on the main thread after doInBackground returns, whichever branch it took.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        onUploadFinished(aVoid);
    }


    /**
     * Posts the end event, then calls the callback if one was given, then logs the elapsed time;
     * being protected, it can be replaced by a subclass.
     */
    protected void onUploadFinished(Void result) {
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_INSPECTION_RECORD_END));
        if(callback != null) {
            callback.onFinished();
        }
        // If the login check failed, startTime is still 0 at this point.
        endTime = System.currentTimeMillis();
        Log.d("**task**","--------上传离线位置巡查数据-----[结束]----消耗时间："+(endTime-startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleTag, taskTag, "upload inspection location task end"));
    }

    /**
     * Binds a picture, the shared latch and the shared failure list to PictureUploadThread; the
     * override below only defers to the base class.
     */
    class PictureUploadTask extends PictureUploadThread {

        public PictureUploadTask(Picture picture, CountDownLatch latch, List<String> failedUploads) {
            super(picture, latch, failedUploads);
        }

        @Override
        public void onUploadFinished(boolean success) {
            super.onUploadFinished(success);
        }
    }

}
