/*
 * Uploads offline equipment inspection records as one batch. It selects the given records that are
 * still pending and not already being posted, uploads their local pictures in parallel, then posts
 * all records in one form request with indexed keys. PostingRecordCache marks records as in flight
 * by detail unique tag. Each exit after a record is marked releases it: failed pictures, request
 * failure, exception or success. A CountDownLatch shared with the picture jobs holds the record
 * post until every job finishes, and any failed picture cancels the post.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.dao.TroubleRel;
import com.welretor.event.IndexEvent;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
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
 * 上传离线的设备巡查记录
 */
public class UploadInspectionEquipmentTask extends AsyncTask<InspectionRecord, Void, Void> {

    private String tag = "PostInspectionEquipment";

    private Logger logger = Logger.getLogger(tag);

    private String moduleName = "Inspection";
    private String taskName = "UploadEquipmentRecord";

    /**
     * Handed to every picture job, and those may run on different pool threads, hence the
     * synchronized wrapper; the record post only goes ahead if it is still empty after the latch
     * opens.
     */
    private List<String> failedImages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Created per run with one count per picture to upload; the jobs receive it and doInBackground
     * waits on it.
     */
    private CountDownLatch latch;

    private long startTime= 0;
    private long endTime= 0;
    /**
     * A cached pool makes threads as jobs arrive, so the pictures of a batch can upload at the
     * same time.
     */
    private ExecutorService executor= Executors.newCachedThreadPool();
    /**
     * Null when the no-argument constructor is used, and then nothing is notified when the task
     * completes.
     */
    private UploadCompleteListener listener;

    public UploadInspectionEquipmentTask(UploadCompleteListener listener){
        this.listener = listener;
    }

    public UploadInspectionEquipmentTask(){

    }


    @Override
    protected void onPreExecute() {
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload inspection equipment task begin"));
    }

    /**
     * Each argument serves only as a key: the record that is sent is reloaded as the pending
     * record with the same equipment id and unique tag, so an argument with no pending match is
     * skipped. The start event is posted only after the login check, but onPostExecute still posts
     * the end event for logged-out runs.
     */
    @Override
    protected Void doInBackground(InspectionRecord... records) {
        if(!EwinApplication.isLoggedIn()){
            return null;
        }
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_INSPECTION_RECORD_START));


        startTime=System.currentTimeMillis();
        Log.d("**task**","--------上传离线设备巡查数据-----[开始]----");
        if(!NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()))
        {
            return null;
        }
        // Without Wi-Fi and with mobile uploads turned off, nothing is sent and no retry is
        // arranged; the method falls through to return null.
        if (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance())) {
            List<InspectionRecord> inspectionRecords = new ArrayList<>();
            try {
                //检查是否有待上传的设备巡查记录
                for (InspectionRecord record : records) {
                    InspectionRecord storedRecord = InspectionManager.getInstance().findPendingEquipmentRecord(record.getEquipmentId(), record.getUniqueTag());
                    // A detail tag already in the cache means another run is posting this record,
                    // so it is skipped to avoid sending it twice.
                    if (storedRecord == null || PostingRecordCache.contains(storedRecord.getDetailUniqueTag())) {
                        continue;
                    }
                    //检查正在定位的记录不进行上传
                    if (LocationHelper.hasRequest(record.getDetailUniqueTag(), 1)) {
                        Log.d("Location", "正在定位：" + record.getId());
                        continue;
                    }
                    //将待上传的记录取出，加入缓存
                    PostingRecordCache.put(storedRecord.getDetailUniqueTag(), storedRecord);
                    inspectionRecords.add(storedRecord);
                }
                String log = "inspection equipment record size:" + inspectionRecords.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, log));
                if (inspectionRecords.size() == 0) {
                    return null;
                }

                //收集待上传的图片
                List<Picture> willUpPictures = new ArrayList<Picture>();
                for(InspectionRecord record:inspectionRecords){
                    //查找关联的故障
                    List<TroubleRel> troubleRels = record.getTroubleRel();
                    // Reports linked through the record's trouble relations are attached to it so
                    // their pictures are collected below and buildRequest can send them.
                    List<MalfunctionReport> missionReports = TroubleRelManager.getInstance().getMalfunctionReports(troubleRels);
                    record.setReports(missionReports);
                    List<Picture> pictures = record.getPicturesList();
                    List<Picture> picturesToSend=new ArrayList<>();
                    if (null!=pictures && pictures.size()>0){
                        for(Picture picture: pictures){
                            // Deduplication uses Picture.equals, and a picture already queued by
                            // an earlier record or report is left out of this list as well. A
                            // local file is queued for upload; a missing file is still sent only
                            // when both server URLs are set. For example, a picture with no file,
                            // a url and an empty previewUrl is dropped.
                            if(willUpPictures.contains(picture)){
                                continue;
                            }
                            if(new File(picture.getPath()).exists()){
                                willUpPictures.add(picture);
                                picturesToSend.add(picture);
                            }else{
                                //如果服务图片的URL为空的话，将不予提交
                                if(StringUtils.isEmpty(picture.getPreviewUrl())
                                        || StringUtils.isEmpty(picture.getUrl())){
                                    continue;
                                }else{
                                    picturesToSend.add(picture);
                                }
                            }
                        }
                    }
                    record.setPictures(picturesToSend);

                    List<MalfunctionReport> reports = record.getReports();
                    for(MalfunctionReport report:reports){
                        // Report pictures are loaded by trouble id with picture type 5 and
                        // filtered by the same rules as record pictures, sharing the same upload
                        // queue.
                        List<Picture> reportPictures = PictureManager.getInstance().listPicturesOfType(String.valueOf(report.getTroubleId()), 5);
                        List<Picture> reportPicturesToSend=new ArrayList<>();
                        for(Picture picture: reportPictures){
                            if(willUpPictures.contains(picture)){
                                continue;
                            }
                            if(new File(picture.getPath()).exists()){
                                willUpPictures.add(picture);
                                reportPicturesToSend.add(picture);
                            }else{
                                //如果服务图片的URL为空的话，将不予提交
                                if(StringUtils.isEmpty(picture.getPreviewUrl())
                                        || StringUtils.isEmpty(picture.getUrl())){
                                    continue;
                                }else{
                                    reportPicturesToSend.add(picture);
                                }
                            }
                        }
                        report.setPictures(reportPicturesToSend);
                    }
                }
                // One count per unique queued picture; with no pictures the count is zero and
                // await returns at once.
                latch = new CountDownLatch(willUpPictures.size());

                log = "prepare to upload image,size:" + willUpPictures.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, log));

                Log.d(tag, "InspectionMission upload image size " + latch.getCount());

                //统一提交所有图片
                for (Picture picture : willUpPictures) {
                    PictureUploadJob job = new PictureUploadJob(picture, latch, failedImages);
                    executor.execute(job);
                }
                latch.await();
                Log.d(tag, "upload image done");
                if (failedImages.size() == 0) {
                    Log.d(tag, "upload image SUCCESS!");
                    log = "upload image success,size:" + willUpPictures.size();
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, log));
                }else {
                    Log.d(tag, "upload image FAILED!");
                    // Any failed picture aborts the whole batch: no record is posted, and the
                    // cache entries are released so a later run can pick these records up again.
                    for (InspectionRecord record : inspectionRecords) {
                        PostingRecordCache.remove(record.getDetailUniqueTag());
                    }
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload image failed"));
                    return null;
                }
                //图片提交成功，接着提交记录
                final RequestParams params = buildRequest(inspectionRecords);

                Log.d(tag, "begin to upload equipment inspection record,params:" + params.toString());

                String randomTag = "post inspectionEquipmentRecord,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/inspection/equipment/record", params, randomTag));

                HttpClient.postFormSync("api/inspection/equipment/record", params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers, String content) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/inspection/equipment/record", headers, params, content, randomTag));
                        //刷新首页
                        EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));
                        Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
                        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
                        Log.d(tag, "upload equipment inspection record success!" + content);
                        EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.RefreshRecords));

                        // Status 0 is written for every record of the batch before the cache
                        // entries are released.
                        InspectionManager.getInstance().updateRecordStatus(inspectionRecords, 0);
                        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.Refresh_List));
                        //删除缓存
                        for (InspectionRecord record : inspectionRecords) {
                            PostingRecordCache.remove(record.getDetailUniqueTag());
                        }
                        // A blank body ends here with the records already updated; otherwise the
                        // body must be a JSON object with a troubles entry, and a malformed body
                        // or missing key throws JSONException, which is only printed.
                        if (StringUtils.isBlank(content)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String troubles = jsonObject.getString("troubles");
                            //保存故障报修的信息
                            MalfunctionReportApi.saveReports(troubles);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String content) {
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/inspection/equipment/record", headers, params, content, statusCode, randomTag));

                        // With no exception, the failure is reported with status, params and
                        // headers; with an exception, only the response body is reported. Either
                        // way the cache entries are released so a later run can post these records
                        // again.
                        if (error == null) {
                            MobclickAgent.reportError(EwinApplication.getInstance(),
                                    "upload equipment inspection record failed,statusCode:" + statusCode + ",params:" + params.toString() + "headers:" + headers.toString());
                        } else {

                            MobclickAgent.reportError(EwinApplication.getInstance(), content);
                        }
                        //删除缓存
                        for (InspectionRecord record : inspectionRecords) {
                            PostingRecordCache.remove(record.getDetailUniqueTag());
                        }
                    }
                });
            } catch (Exception e) {
                logger.debug(KeepWatchLogFormatter.buildRunErrorLog(moduleName, taskName, "upload equipment inspection has exception", e));
                MobclickAgent.reportError(EwinApplication.getInstance(), e);
                for (InspectionRecord record : inspectionRecords) {
                    PostingRecordCache.remove(record.getDetailUniqueTag());
                }
            }

        }
        return null;
    }

    /**
     * 通过检查记录对象构建请求参数
     */
    private RequestParams buildRequest(List<InspectionRecord> recordList) {
        RequestParams request = new RequestParams();
        for (int index = 0; index < recordList.size(); index++) {
            InspectionRecord record = recordList.get(index);
            // Mission and line ids are sent only when the mission id is positive; records without
            // a mission go without them.
            if(record.getInspectionMissionId()!=null && record.getInspectionMissionId()>0){
                //任务巡查时附带任务和巡查线路
                request.add("records[" + index + "].inspectionMissionId", String.valueOf(record.getInspectionMissionId()));
                request.add("records[" + index + "].inspectionLine.inspectionLineId", String.valueOf(record.getInspectionLineId()));
            }
            request.add("records[" + index + "].equipment.equipmentId", record.getEquipmentId());
            String buildingId = EquipmentManager.getInstance().getBuildingId(record.getEquipmentId());
            // The building id comes from the equipment and is left out when empty.
            if(!StringUtils.isEmpty(buildingId))request.add("records[" + index + "].buildingId", buildingId);
            request.add("records[" + index + "].note", record.getNote());
            request.add("records[" + index + "].resultCode", record.getResultCode().toString());
            // fieldStatus defaults to "0" when unset; both times are epoch milliseconds,
            // clientCurrentTime being the moment this request is built.
            request.add("records[" + index + "].fieldStatus", record.getFieldStatus() != null ? record.getFieldStatus().toString() : "0");
            request.add("records[" + index + "].clientExecuteTime", String.valueOf(record.getExecuteTime().getTime()));
            request.add("records[" + index + "].clientCurrentTime", String.valueOf(new Date().getTime()));
            request.add("records[" + index + "].uniqueTag", record.getUniqueTag());
            if(!StringUtils.isEmpty(record.getDetailUniqueTag())){
                request.add("records[" +index+ "].detailUniqueTag", record.getDetailUniqueTag());
                Log.d(tag,"本次提交的记录的detailUniqueTag:"+record.getDetailUniqueTag()+",EquipmentId:"+record.getEquipmentId());
            }
            //图片上传
            List<Picture> pictures = record.getPictures();
            if (null!=pictures && pictures.size() > 0) {
                for (int p = 0; p < pictures.size(); p++) {
                    Picture picture = pictures.get(p);
                    request.add("records[" + index + "].pictures[" + p + "].url", picture.getUrl());
                    request.add("records[" + index + "].pictures[" + p + "].previewUrl", picture.getPreviewUrl());
                }
            }
            //巡查字段
            List<EquipmentFieldRecord> fieldRecordList = record.getEquipmentFieldRecords();
            if (null!=fieldRecordList && fieldRecordList.size() > 0) {
                for (int f = 0; f < fieldRecordList.size(); f++) {
                    request.add("records[" + index + "].equipmentFields[" + f + "].fieldId", fieldRecordList.get(f).getFieldId().toString());
                    request.add("records[" + index + "].equipmentFields[" + f + "].fieldValue", fieldRecordList.get(f).getFieldValue());
                }
            }
            //维保计划 rule
            if (record.getRuleRecordsList() != null && record.getRuleRecordsList().size() > 0) {
                for (int r = 0; r < record.getRuleRecordsList().size(); r++) {
                    // A null rule or symbol id throws here, and the caller's catch releases the
                    // batch.
                    request.add("records[" + index + "].maintenanceRuleRecords[" + r + "].ruleId", record.getRuleRecordsList().get(r).getRuleId().toString());
                    request.add("records[" + index + "].maintenanceRuleRecords[" + r + "].symbolId", record.getRuleRecordsList().get(r).getSymbolId().toString());
                }
            }
            //故障报修单
            if (record.getReports()!=null && record.getReports().size()>0){
                for (int t=0;t<record.getReports().size();t++) {
                    MalfunctionReport report=record.getReports().get(t);
                    // Each trouble's building id is looked up from its location and left out when
                    // no building is found.
                    request.add("records[" + index + "].troubles[" + t + "].location.locationId",String.valueOf(report.getLocationId()));
                    request.add("records[" + index + "].troubles[" + t + "].equipmentType.equipmentTypeId", String.valueOf(report.getEquipmentTypeId()));
                    request.add("records[" + index + "].troubles[" + t + "].qrcodeId",report.getQrcodeId());
                    request.add("records[" + index + "].troubles[" + t + "].equipment.equipmentId",report.getEquipmentId());
                    Building building = BuildingManager.getInstance().getBuildingOfLocation(report.getLocationId());
                    if(building!=null){
                        request.add("records[" + index + "].troubles[" + t + "].building.buildingId",building.getBuildingId());
                    }
                    request.add("records[" + index + "].troubles[" + t + "].note",report.getNote());
                    request.add("records[" + index + "].troubles[" + t + "].uniqueTag", report.getUniqueTag());

                    List<Picture> reportPictures = report.getPictures();
                    if (reportPictures !=null && reportPictures.size()>0){
                        //故障报修单图片
                        for(int i=0; i < reportPictures.size(); i++){
                            Picture picture = reportPictures.get(i);
                            request.add("records[" + index + "].troubles[" + t + "].pictures["+i+"].url", picture.getUrl());
                            // thumbnailUrl and previewUrl both carry the picture's preview URL.
                            request.add("records[" + index + "].troubles[" + t + "].pictures["+i+"].thumbnailUrl", picture.getPreviewUrl());
                            request.add("records[" + index + "].troubles[" + t + "].pictures["+i+"].previewUrl", picture.getPreviewUrl());
                        }
                    }

                }
            }
            if(record.getLongitude()!=null && record.getLatitude()!=null){
                // GPS is sent as one "longitude,latitude" string, for example "120.1,30.2", and
                // only when both coordinates are set.
                request.add("records[" + index + "].gps", record.getLongitude() + "," + record.getLatitude());
            }
        }
        return request;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after each return from doInBackground, including the early ones,
        // unless the task was cancelled, so the end event and listener fire even when nothing was
        // uploaded.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_INSPECTION_RECORD_END));

        if(listener!=null){
            listener.onComplete();
        }

        endTime= System.currentTimeMillis();
        Log.d("**task**","--------上传离线设备巡查数据-----[结束]----消耗时间："+(endTime - startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload inspection equipment task end"));

    }


    /**
     * Thin subclass of PictureUploadThread whose onUploadFinished only defers to the parent.
     */
    class PictureUploadJob extends PictureUploadThread {


        public PictureUploadJob(Picture picture, CountDownLatch latch, List<String> failedImages) {
            super(picture, latch, failedImages);
        }

        @Override
        public void onUploadFinished(boolean success) {
            super.onUploadFinished(success);
        }

    }

    /**
     * Notified from onPostExecute at the end of each run, whether or not anything was uploaded.
     */
    public interface UploadCompleteListener{

        public void onComplete();

    }

}
