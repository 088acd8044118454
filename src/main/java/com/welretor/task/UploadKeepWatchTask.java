/*
 * Uploads keep-watch records in the background. Each passed record is re-read from
 * KeepWatchService and claimed in PostingRecordCache. The task then uploads the picture files of
 * the records and of their linked malfunction reports in parallel. Only when every picture
 * succeeds does it post all records in one form request. The PostingRecordCache marks keep
 * concurrent runs from sending the same record: every exit path after claiming releases them
 * except a successful post. onPreExecute and onPostExecute bracket the run with IndexEvent start
 * and end posts, and onPostExecute also calls the optional UploadCallback.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Building;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.dao.TroubleRel;
import com.welretor.event.IndexEvent;
import com.welretor.event.KeepWatchMissionDetailEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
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

/**
 * Each instance runs once as an AsyncTask, so failedPictures, uploadLatch and executor belong to a
 * single run.
 */
public class UploadKeepWatchTask extends AsyncTask<KeepWatchRecord, Integer, Void>
{

    /**
     * Handed to every picture upload thread, hence the synchronized wrapper; any entry present
     * after the wait cancels the record post.
     */
    private List<String> failedPictures = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Created in doInBackground with one count per queued picture; null until then.
     */
    private CountDownLatch uploadLatch;

    private String postTag = "PostKeepWatch";
    private Logger logger = Logger.getLogger(postTag);
    private String moduleName = "KeepWatch";
    private String operationName = "UploadRecord";
    private UploadCallback callback;

    private long startTime = 0;
    private long endTime = 0;

    /**
     * Per-task pool; a cached pool reuses idle threads and starts new ones as needed, so all
     * picture uploads of a run can proceed at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public UploadKeepWatchTask()
    {
    }

    /**
     * callback may be null; onPostExecute checks it before calling onDone.
     */
    public UploadKeepWatchTask(UploadCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground; the matching END event is posted in
        // onPostExecute, also after the early returns.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_KEEP_WATCH_RECORD_START));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "upload keep watch record task begin"));
    }

    @Override
    protected Void doInBackground(KeepWatchRecord... records)
    {
        //如果未登录则返回
        if (!EwinApplication.isLoggedIn())
            return null;
        startTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线巡更数据-----[开始]----");
        List<KeepWatchRecord> recordToUpload = new ArrayList<KeepWatchRecord>();
        // 网络检测
        try
        {
            // Both network checks return before any record is claimed, so there is nothing to
            // release.
            if (!NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()))
            {
                return null;
            }
            // Passes when the mobile-upload setting is on or the device is on Wi-Fi; with the
            // setting off on mobile data the run returns here.
            if (!(EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance())))
            {
                return null;
            }


            for (KeepWatchRecord record : records)
            {
                // Re-reads the stored record by location id and unique tag, and that stored copy
                // is what gets uploaded; a record no longer found is skipped.
                KeepWatchRecord temp = KeepWatchService.getInstance().getRecord(record.getLocationId(), record.getUniqueTag());
                // PostingRecordCache marks records already being uploaded by another run; skipping them
                // stops the same record going out twice at the same time.
                if (temp != null && !PostingRecordCache.contains(temp.getDetailUniqueTag()))
                {
                    // A record whose detail tag still has a pending location request (checked with
                    // the 6 as given) is left unclaimed for a later run.
                    if (LocationHelper.hasRequest(temp.getDetailUniqueTag(), 6))
                    {
                        Log.d("Location", "正在定位：" + record.getId());
                        continue;
                    }
                    else
                    {
                        // Claiming happens before any upload; from here every failing path must
                        // remove these marks.
                        PostingRecordCache.put(temp.getDetailUniqueTag(), temp);
                        recordToUpload.add(temp);
                    }
                }

            }

            // Nothing was claimed, so returning needs no cleanup.
            if (recordToUpload.size() == 0)
            {
                return null;
            }
            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "record size:" + recordToUpload.size()));

            //把所有照片都合在一起
            List<Picture> totalPictures = new ArrayList<Picture>();
            // Builds totalPictures, the set of files to upload, while rewriting each record's and
            // report's picture list at the same time.
            for (KeepWatchRecord record : recordToUpload)
            {
                List<Picture> finalList = new ArrayList<Picture>();
                List<Picture> pictures = record.getPicturesList();
                if (pictures != null && pictures.size() > 0)
                {
                    for (Picture picture : pictures)
                    {
                        // contains relies on Picture equality, so a picture already queued is not
                        // queued a second time.
                        if (totalPictures.contains(picture))
                            continue;

                        // A picture with a local file goes into both lists: it is uploaded and
                        // then sent with the record.
                        if (new File(picture.getPath()).exists())
                        { //照片存在才添加
                            totalPictures.add(picture);
                            finalList.add(picture);
                            continue;
                        }
                        //如果图片不存在,但是已有预览Url和Url
                        if (!StringUtils.isEmpty(picture.getPreviewUrl()) && !StringUtils.isEmpty(picture.getUrl()))
                        {
                            // No file but both URLs set is treated as already uploaded: it is sent
                            // with the record without a new upload. A picture with neither is
                            // dropped from the record.
                            finalList.add(picture);
                        }

                    }

                }
                // Replaces the record's list with the filtered one that buildRequestParams later
                // reads through getPictures.
                record.setPictures(finalList);


                // Only records with a detail tag get malfunction reports attached; the others send
                // no troubles.
                if (!StringUtils.isEmpty(record.getDetailUniqueTag()))
                {
                    //取出该记录的故障关联表
                    List<TroubleRel> rels = record.getTroubleRel();
                    List<MalfunctionReport> reports = TroubleRelManager.getInstance().getMalfunctionReports(rels);
                    record.setReports(reports);
                    for (MalfunctionReport report : reports)
                    {
                        // Report pictures are looked up by the report's mission id with type 5 and
                        // filtered by the same file and URL rules as record pictures.
                        List<Picture> troubleImages = PictureManager.getInstance().listPicturesOfType(String.valueOf(report.getMissionId()), 5);
                        List<Picture> troubleList = new ArrayList<Picture>();
                        for (Picture picture : troubleImages)
                        {
                            if (totalPictures.contains(picture))
                                continue;
                            if (new File(picture.getPath()).exists())
                            {//时报的照片不存在时不添加到发送队列
                                totalPictures.add(picture);
                                troubleList.add(picture);
                                continue;
                            }
                            //如果图片不存在,但是已有预览Url和Url
                            if (!StringUtils.isEmpty(picture.getPreviewUrl()) && !StringUtils.isEmpty(picture.getUrl()))
                            {
                                troubleList.add(picture);
                            }
                        }
                        report.setPictures(troubleList);
                    }
                }


            }


            Log.d(postTag, "Mission upload image size " + uploadLatch);
            String tempMessage = "prepare to upload image,size:" + totalPictures.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, tempMessage));
            // One count per picture; with zero pictures await returns at once and the post goes
            // ahead.
            uploadLatch = new CountDownLatch(totalPictures.size());
            final long timeTempStart = System.currentTimeMillis();
            Log.d("**task**", "--------上传离线巡更图片数据-----[开始]----" + "数量：" + totalPictures.size());
            for (Picture picture : totalPictures)
            {
                // Every task gets the same latch and the same failure list.
                PictureUploadTask imageTask = new PictureUploadTask(picture, uploadLatch, failedPictures);
                executor.execute(imageTask);
            }

            // Blocks this background thread until the latch reaches zero; an interrupt jumps to
            // the InterruptedException handler, which releases the claims.
            uploadLatch.await();
            Log.d(postTag, "upload image done");
            tempMessage = "upload image success,size:" + totalPictures.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, tempMessage));

            // A single failed picture aborts the whole batch: none of the records is posted.
            if (failedPictures.size() == 0)
            {
                Log.d("**task**", "--------上传离线巡更图片数据-----[结束]----消耗时间:" + (System.currentTimeMillis() - timeTempStart));
                Log.d(postTag, "upload image SUCCESS!");
                logger.debug("upload image SUCCESS !");

            }
            else
            {
                Log.d(postTag, "upload image FAILED!");
                tempMessage = "upload image failed";
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, tempMessage));
                for (KeepWatchRecord record : recordToUpload)
                {
                    // Releasing the marks lets a later run claim these records again; their post
                    // status is left unchanged on this path.
                    PostingRecordCache.remove(record.getDetailUniqueTag());
                }
                return null;
            }

            // Built only after the wait, so it reads the pictures' URL fields once all uploads
            // have finished.
            final HttpClient.RequestParams params = buildRequestParams(recordToUpload);

            Log.d(postTag, "begin to upload keepWatch record ,params:" + params.toString());
            // The six-character random suffix ties this request log line to the success or failure
            // log of the same call.
            final String randomTag = "post keepWatchRecord,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/keepwatch/record", params, randomTag));

            // The outcome is handled in this callback, which postFormSync runs before
            // onPostExecute.
            HttpClient.postFormSync("api/keepwatch/record", params, new HttpClient.Callback()
            {
                @Override
                public void onSuccess(int statusCode, okhttp3.Headers headers, String response)
                {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/keepwatch/record", headers, params, response, randomTag));
                    //刷新首页未读的巡更消息数量
                    EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));
                    Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
                    EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
                    Log.d(postTag, "post  keepWatch record success!");
                    // Status 0 marks the records as posted. Their PostingRecordCache marks are kept, so
                    // this task instance never sends them again.
                    KeepWatchService.getInstance().updatePostStatus(recordToUpload, 0);
                    //通知巡更页面更新异常信息
                    EventBus.getDefault().post(new KeepWatchMissionDetailEvent(KeepWatchMissionDetailEvent.RefreshRecords));
                    // A blank body still counts as success: the records were already marked posted
                    // above, and only the report saving is skipped.
                    if(StringUtils.isBlank(response)) {
                        Log.d(postTag, " upload keepWatch record success,response is null");
                        logger.debug(" upload keepWatch record success,response is null");
                        return;
                    }
                    try
                    {
                        // A failure while saving reports from the response is only printed; the
                        // records stay marked as posted.
                        MalfunctionReportApi.saveReports(response);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response)
                {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/keepwatch/record", headers, params, response, statusCode, randomTag));
                    Log.d(postTag, "post Failed!");
                    // Status 0 is not reported to analytics. Any other code is reported, with the
                    // exception if one was given, otherwise with a message holding params, headers
                    // and response.
                    if (statusCode != 0)
                    {
                        if (e != null)
                            MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        else
                            MobclickAgent.reportError(EwinApplication.getInstance(), "Post KeepWatchMission failed,statusCode:" + statusCode + ",params:" + params.toString()
                                    + ",headers:" + headers + ",response:" + response);
                    }
                    //设置巡更记录上传失败
                    KeepWatchService.getInstance().updatePostStatus(recordToUpload, -1);
                    // Unlike the picture-failure path, the records are first marked -1 and only
                    // then released for a later run.
                    for (KeepWatchRecord record : recordToUpload)
                    {
                        PostingRecordCache.remove(record.getDetailUniqueTag());
                    }

                }
            });

        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // Interrupted while waiting for pictures: the claims are released so another run can
            // retry, and no post status is changed.
            for (KeepWatchRecord record : recordToUpload)
            {
                PostingRecordCache.remove(record.getDetailUniqueTag());
            }
        }
        catch (Exception e)
        {
            // Any other exception, including one from buildRequestParams, is reported and the
            // claims are released; the task then returns normally.
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            KeepWatchLogFormatter.buildRunErrorLog(moduleName, operationName, "upload keep watch record has some exception", e);
            for (KeepWatchRecord record : recordToUpload)
            {
                PostingRecordCache.remove(record.getDetailUniqueTag());
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        // Runs on the UI thread after doInBackground returns, including its early returns, so the
        // START event from onPreExecute gets its END.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_KEEP_WATCH_RECORD_END));
        if (callback != null)
        {
            callback.onDone();
        }
        endTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线巡更数据-----[结束]----消耗时间：" + (endTime - startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "upload keep watch record task end"));
    }


    /**
     * Flattens the records into indexed form fields such as records[i].pictures[j].url and
     * records[i].troubles[j].pictures[k].url; the second picture of the first record becomes
     * records[0].pictures[1].url.
     */
    private HttpClient.RequestParams buildRequestParams(List<KeepWatchRecord> records)
    {
        // Taken once, so every record carries the same clientCurrentTime next to its own
        // clientExecuteTime.
        Date clientCurrentTime = new Date();
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        for (int i = 0; i < records.size(); i++)
        {
            KeepWatchRecord record = records.get(i);
            //有巡更任务id时才传递任务和线路参数
            if (record.getKeepWatchMissionId() != null && record.getKeepWatchMissionId() > 0)
            {
                //巡更的missionId参数
                params.add("records[" + i + "].keepWatchMissionId", String.valueOf(record.getKeepWatchMissionId()));
                //巡更的线路Id参数
                params.add("records[" + i + "].patrolLine.patrolLineId", String.valueOf(record.getPatrolLineId()));

            }
            //巡更位置参数
            Log.d(postTag, "location:" + record.getLocationId());
            // Location, unique tag, note, result code and both times are sent for every record. A
            // null from getExecuteTime() throws here and ends the run in doInBackground's general
            // catch.
            params.add("records[" + i + "].location.locationId", String.valueOf(record.getLocationId()));
            //巡更唯一标识Tag
            params.add("records[" + i + "].uniqueTag", record.getUniqueTag());
            //巡更的注释参数
            params.add("records[" + i + "].note", record.getNote());
            //巡更结果
            params.add("records[" + i + "].resultCode", String.valueOf(record.getResultCode()));
            //巡更执行时间
            params.add("records[" + i + "].clientExecuteTime", String.valueOf(record.getExecuteTime().getTime()));
            //巡更客户端当前时间
            params.add("records[" + i + "].clientCurrentTime", String.valueOf(clientCurrentTime.getTime()));
            //巡更记录与巡更细节的关联字段
            if (!StringUtils.isEmpty(record.getDetailUniqueTag()))
            {
                params.add("records[" + i + "].detailUniqueTag", record.getDetailUniqueTag());
            }
            //巡更的经纬度
            if (record.getLongitude() != null && record.getLatitude() != null)
            {
                // Sent as one field with longitude first: 121.5 and 31.2 give "121.5,31.2". The
                // field is omitted if either value is null.
                params.add("records[" + i + "].gps", record.getLongitude() + "," + record.getLatitude());
            }
            //巡更照片参数
            List<Picture> pictures = record.getPictures();
            if (pictures != null && pictures.size() > 0)
            {
                for (int j = 0; j < pictures.size(); j++)
                {
                    Picture picture = pictures.get(j);
                    params.add("records[" + i + "].pictures[" + j + "].url", picture.getUrl());
                    // thumbnailUrl and previewUrl both carry the preview URL.
                    params.add("records[" + i + "].pictures[" + j + "].thumbnailUrl", picture.getPreviewUrl());
                    params.add("records[" + i + "].pictures[" + j + "].previewUrl", picture.getPreviewUrl());
                }
            }
            //巡更项参数
            if (record.getRuleRecordsList() != null && record.getRuleRecordsList().size() > 0)
            {
                for (int j = 0; j < record.getRuleRecordsList().size(); j++)
                {
                    //巡更规则参数
                    params.add("records[" + i + "].maintenanceRuleRecords[" + j + "].ruleId", record.getRuleRecordsList().get(j).getRuleId().toString());
                    //巡更象征参数
                    params.add("records[" + i + "].maintenanceRuleRecords[" + j + "].symbolId", record.getRuleRecordsList().get(j).getSymbolId().toString());
                }
            }
            //巡更中发现的异常参数
            if (record.getReports() != null && record.getReports().size() > 0)
            {
                for (int j = 0; j < record.getReports().size(); j++)
                {
                    //故障
                    MalfunctionReport report = record.getReports().get(j);
                    //故障位置
                    params.add("records[" + i + "].troubles[" + j + "].location.locationId", String.valueOf(report.getLocationId()));
                    //故障的equipmentType
                    params.add("records[" + i + "].troubles[" + j + "].equipmentType.equipmentTypeId", String.valueOf(report.getEquipmentTypeId()));
                    //故障的qrCodeId
                    params.add("records[" + i + "].troubles[" + j + "].qrcodeId", report.getQrcodeId());
                    //故障的equipmentId
                    params.add("records[" + i + "].troubles[" + j + "].equipment.equipmentId", report.getEquipmentId());
                    //故障的楼栋id
                    Building building = BuildingManager.getInstance().getBuildingOfLocation(report.getLocationId());
                    // The building id is added only when BuildingManager finds a building for the
                    // report's location.
                    if (building != null)
                    {
                        params.add("records[" + i + "].troubles[" + j + "].building.buildingId", building.getBuildingId());
                    }
                    //故障的注释字段
                    params.add("records[" + i + "].troubles[" + j + "].note", report.getNote());
                    //故障的唯一标志符
                    params.add("records[" + i + "].troubles[" + j + "].uniqueTag", report.getUniqueTag());
                    //故障的照片
                    List<Picture> troubles = report.getPictures();
                    if (troubles != null && troubles.size() > 0)
                    {
                        for (int k = 0; k < troubles.size(); k++)
                        {
                            Picture picture = troubles.get(k);
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].url", picture.getUrl());
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].thumbnailUrl", picture.getPreviewUrl());
                            params.add("records[" + i + "].troubles[" + j + "].pictures[" + k + "].previewUrl", picture.getPreviewUrl());
                        }
                    }
                }
            }
            Log.d("PatrollingTask", "begin to upload keepWatch record ,DetailUniqueTag:" + record.getDetailUniqueTag());
        }
        return params;
    }

    /**
     * Adds nothing to PictureUploadThread; onUploadFinished only forwards to the parent.
     */
    class PictureUploadTask extends PictureUploadThread
    {
        public PictureUploadTask(Picture picture, CountDownLatch latch, List<String> failedPictures)
        {
            super(picture, latch, failedPictures);
        }

        @Override
        public void onUploadFinished(boolean isSuccess)
        {
            super.onUploadFinished(isSuccess);
        }
    }

    /**
     * onDone runs on the UI thread from onPostExecute, once per run, whichever way doInBackground
     * ended.
     */
    public static interface UploadCallback
    {
        void onDone();
    }
}
