/*
 * Uploads maintenance records stored offline. Each record not already claimed in
 * PostingRecordCache is claimed, and its pictures are narrowed to files on disk or pictures that
 * already carry both URLs. The local files upload in parallel through PictureUploadTask while this
 * thread waits on a CountDownLatch, then all claimed records go in one api/du/record form post.
 * The response sets post status 0 on success or a 406, and -1 otherwise; the records are saved and
 * the claims released. If an upload error occurs, nothing is claimed, or an exception is thrown,
 * the claims are released without posting.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.Picture;
import com.welretor.event.IndexEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.util.KeepWatchLogFormatter;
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

/**
 * 上传离线检测保养记录的异步任务
 *
 */
public class UploadMaintenanceTask extends AsyncTask<Void,Void,Void>{

    private String tag = UploadMaintenanceTask.class.getSimpleName();
    private List<MaintenanceRecord> records;
    private long missionId;
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Maintenance";
    private String uploadRecordName = "UploadRecord";
    /**
     * Shared with every picture upload thread, which is why the list is synchronized. A non-empty
     * list after the wait stops the record post.
     */
    private List<String> uploadErrors = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created per run with one count per distinct local image. With no images the count is 0, and
     * await returns at once.
     */
    private CountDownLatch latch;

    private long startTime=0, endTime =0;

    /**
     * A per-instance pool, so every picture of a run can upload at the same time.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    public UploadMaintenanceTask(List<MaintenanceRecord> records, long missionId){
        this.missionId = missionId;
        this.records = records;
    }

    @Override
    protected void onPreExecute() {
        // Posted on the main thread before the login check. onPostExecute always posts the
        // matching END event, so listeners see a start and end pair even when nothing is uploaded.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_MAINTENANCE_RECORD_START));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, uploadRecordName, "upload maintenance record task begin"));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // When logged out, nothing is claimed or posted, but the END event still fires.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }

        startTime=System.currentTimeMillis();

        Log.d("**task**", "--------上传离线检测保养记录-----[开始]----");

        // Same network rule as the binding upload. Unlike that task, no reconnect listener is
        // registered when it fails.
        if(NetworkUtil.isNetworkAvailable(EwinApplication.getInstance())
                && (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance()))){

            // Holds only the records this run claimed in PostingRecordCache, so every exit path below
            // releases exactly these tags and no others.
            final List<MaintenanceRecord> postRecords = new ArrayList<MaintenanceRecord>();

            try{
                String recordSizeMsg = "record size:" + records.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, uploadRecordName, recordSizeMsg));

                List<Picture> images = new ArrayList<Picture>();

                for (MaintenanceRecord record : records) {
                    // The uniqueTag in PostingRecordCache acts as a claim shared across task instances,
                    // so two runs never post the same record at once.
                    boolean contains = PostingRecordCache.contains(record.getUniqueTag());
                    if(contains){
                        //the record is already being uploaded, skip it
                        continue;
                    }else{
                        PostingRecordCache.put(record.getUniqueTag(), record);
                        postRecords.add(record);
                    }
                    // images collects each distinct local file across all records, compared with
                    // Picture.equals. A picture shared by two records is uploaded once but stays
                    // in both records' lists.
                    List<Picture> pictures = record.getRecordPicture();
                    List<Picture> validPictures = new ArrayList<Picture>();
                    if(pictures != null && pictures.size()>0){
                        for (Picture picture : pictures) {
                            if(images.contains(picture)){
                                validPictures.add(picture);
                            }else{
                                String filePath = picture.getPath();
                                File file = new File(filePath);
                                // A missing file keeps the picture only when both previewUrl and
                                // url are non-blank. For example, a deleted file that has only a
                                // url is dropped from the record.
                                if(file.exists()){
                                    images.add(picture);
                                    validPictures.add(picture);
                                }else if(!StringUtils.isBlank(picture.getPreviewUrl()) &&
                                        !StringUtils.isBlank(picture.getUrl())){
                                    validPictures.add(picture);
                                }
                            }
                        }
                    }

                    //keep only pictures that exist locally or are already uploaded
                    record.setPictures(validPictures);

                }

                // One count per distinct local image. For example, three local files give a count
                // of 3, and await below returns only after each has counted down.
                latch = new CountDownLatch(images.size());
                Log.d(tag, "Mission upload image size " + latch);

                String prepareImgMsg = "prepare to upload image,size:" + images.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName,uploadRecordName,prepareImgMsg));

                //upload image
                for (Picture picture : images) {
                    PictureUploadTask task = new PictureUploadTask(picture,latch,uploadErrors);
                    executor.execute(task);
                }


                // Blocks this background thread until every picture upload finishes. An interrupt
                // goes to the InterruptedException handler, which releases the claims.
                latch.await();

                // Both conditions are needed: any upload error cancels the whole batch, and
                // postRecords.get(0) below requires at least one claimed record.
                if(uploadErrors.size() == 0 && postRecords.size() > 0){
                    Log.d(tag, "upload image SUCCESS!");
                    String uploadImgSuccessMsg = "upload image success,size:" + images.size();
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName,uploadRecordName,uploadImgSuccessMsg));

                    final RequestParams params = new RequestParams();
                    if(missionId > 0){
                        params.add("missionId", String.valueOf(missionId));
                    }
                    // The type comes from the first claimed record only, and the whole batch is
                    // posted under it.
                    params.add("typeId",postRecords.get(0).getMaintenanceTypeId().toString());
                    for (int i = 0;i<postRecords.size();i++) {
                        MaintenanceRecord eachRecord = postRecords.get(i);
                        // Fields are indexed by the record's position in postRecords. For example,
                        // the second record's first picture is sent as records[1].pictures[0].url.
                        params.add("records["+i+"].equipment.equipmentId",eachRecord.getEquipmentId());
                        params.add("records["+i+"].note",eachRecord.getNote());
                        params.add("records["+i+"].statusTypeId",eachRecord.getStatusTypeId().toString());
                        params.add("records["+i+"].uniqueTag",eachRecord.getUniqueTag());
                        // The execute and scan times come from the record, while clientCurrentTime
                        // is the moment this request is built. A null date here throws, and the
                        // outer catch releases the claims.
                        params.add("records["+i+"].clientExecuteTime",String.valueOf(eachRecord.getMaintenanceTime().getTime()));
                        params.add("records["+i+"].clientCurrentTime",String.valueOf(new Date().getTime()));
                        params.add("records["+i+"].clientScanTime",String.valueOf(eachRecord.getScanTime().getTime()));


                        List<Picture> pictures = eachRecord.getPictures();
                        if(pictures != null && pictures.size() > 0){
                            Log.d(tag, "Mission upload image size "+pictures.size());
                            logger.debug("Mission upload image size " + pictures.size());
                            for (int j = 0; j < pictures.size(); j++) {
                                Picture eachPicture = pictures.get(j);
                                params.add("records["+i+"].pictures["+j+"].url",eachPicture.getUrl());
                                // thumbnailUrl and previewUrl both carry the picture's preview
                                // URL.
                                params.add("records["+i+"].pictures["+j+"].thumbnailUrl",eachPicture.getPreviewUrl());
                                params.add("records["+i+"].pictures["+j+"].previewUrl",eachPicture.getPreviewUrl());
                            }
                        }

                        if(eachRecord.getRuleRecordsList() != null && eachRecord.getRuleRecordsList().size()>0){
                                for (int j = 0; j < eachRecord.getRuleRecordsList().size(); j++) {
                                    params.add("records["+i+"].maintenanceRuleRecords["+j+"].ruleId",
                                            eachRecord.getRuleRecordsList().get(j).getRuleId().toString());
                                    params.add("records["+i+"].maintenanceRuleRecords["+j+"].symbolId",
                                            eachRecord.getRuleRecordsList().get(j).getSymbolId().toString());
                                }

                        }

                        if(eachRecord.getEquipmentFields() != null && eachRecord.getEquipmentFields().size() > 0){
                            for (int j = 0; j < eachRecord.getEquipmentFields().size(); j++) {
                                    params.add("records["+i+"].equipmentFields["+j+"].fieldId",eachRecord.getEquipmentFields().get(j).getFieldId().toString());
                                    params.add("records["+i+"].equipmentFields["+j+"].fieldValue",eachRecord.getEquipmentFields().get(j).getFieldValue());
                            }
                        }
                        if(eachRecord.getLongitude()!= null && eachRecord.getLatitude()!= null){
                            // Sent as "longitude,latitude", and only when both values are
                            // non-null.
                            params.add("records["+i+"].gps",eachRecord.getLongitude()+","+eachRecord.getLatitude());
                        }
                    }

                    Log.d(tag, "begin to upload maintenance record,params:" + params.toString());

                    final String randomTag = "upload maintenance record,RandomTag:"+ StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName,"api/du/record",params,randomTag));

                // The callback runs after doInBackground may have returned, so the PostingRecordCache
                // claims stay held until the server answers.
                HttpClient.postFormSync("api/du/record", params, new Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,"api/du/record",headers,params,response,randomTag));
                        //更新index上待办信息
                        EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));
                        Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
                        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

                        Log.d("Post Mission", "post success!");

                            for (MaintenanceRecord record : postRecords) {
                                // Status 0 is set on the in-memory records and then persisted by
                                // saveMaintenanceRecords. The claims are released before the save.
                                record.setPostStatus(0);
                                PostingRecordCache.remove(record.getUniqueTag()); //release
                            }
                            MissionManager.getInstance().saveMaintenanceRecords(postRecords);
                        }

                        @Override
                        public void onFailure(int statusCode, okhttp3.Headers headers, Exception ex, String response) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName,"api/du/record",headers,params,response,statusCode,randomTag));

                            // Without an exception, the report carries the status code, params and
                            // headers; with one, it carries only the response body.
                            if (ex == null) {
                                MobclickAgent.reportError(EwinApplication.getInstance(), "post mission failed,statusCode:" + statusCode + ",params:" + params.toString() + "headers:" + headers.toString());
                            } else {
                                MobclickAgent.reportError(EwinApplication.getInstance(), response);
                            }


                            // A 406 stores the records with post status 0, the same as success.
                            // Any other failure stores -1. The claims are released on both paths.
                            if (statusCode == 406) {
                                for (MaintenanceRecord record : postRecords) {
                                    record.setPostStatus(0);
                                    PostingRecordCache.remove(record.getUniqueTag());  //release
                                }
                            } else {
                                for (MaintenanceRecord record : postRecords) {
                                    record.setPostStatus(-1);
                                    PostingRecordCache.remove(record.getUniqueTag());  //release
                                }
                            }
                            MissionManager.getInstance().saveMaintenanceRecords(postRecords);
                        }
                    });

                }else{
                    // Reached when an image failed or no record was claimed. The claims are
                    // released, and the records are neither posted nor saved, so their stored
                    // status is unchanged.
                    Log.d(tag, "upload image FAILED!");
                    //release cache
                    for (MaintenanceRecord record : postRecords) {
                        PostingRecordCache.remove(record.getUniqueTag());  //release
                    }
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, uploadRecordName, "upload image failed"));
                }
            }catch (InterruptedException e){
                //release cache
                for (MaintenanceRecord record : postRecords) {
                    PostingRecordCache.remove(record.getUniqueTag());  //release
                }
                e.printStackTrace();
            }catch (Exception e){
                //release cache
                for (MaintenanceRecord record : postRecords) {
                    // Any other exception, such as a null field while building the params, also
                    // releases the claims before it is reported to analytics.
                    PostingRecordCache.remove(record.getUniqueTag());  //release
                }
                KeepWatchLogFormatter.buildRunErrorLog(moduleName, uploadRecordName, "upload maintenance record has some exception", e);
                MobclickAgent.reportError(EwinApplication.getInstance(),e);
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Pairs with the START event from onPreExecute and fires even when doInBackground returned
        // early.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_MAINTENANCE_RECORD_END));
        endTime=System.currentTimeMillis();
        Log.d("**task**","--------上传离线检测保养记录-----[结束]----消耗时间："+(endTime-startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, uploadRecordName, "upload maintenance record task end"));
    }


    /**
     * Binds one picture, the shared latch and the shared error list to PictureUploadThread. Its
     * onUploadFinished only delegates to the superclass.
     */
    class PictureUploadTask extends PictureUploadThread{

        public PictureUploadTask(Picture picture,CountDownLatch latch,List<String> uploadErrors){
            super(picture,latch,uploadErrors);
        }

        @Override
        public void onUploadFinished(boolean success) {

            super.onUploadFinished(success);

        }


    }

}
