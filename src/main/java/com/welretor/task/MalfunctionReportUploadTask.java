/*
 * Uploads one offline malfunction report on an AsyncTask. The background step checks login,
 * network and a per-report in-flight cache, then uploads the report's local pictures in parallel
 * through a cached thread pool and waits on a CountDownLatch. Only when no picture errors were
 * collected does it post the form to api/trouble/report. On a non-blank success response, the
 * local offline report is replaced by the server's copy, offline-created apartment, floor and
 * location rows are deleted, and EventBus events tell the screens about the new report. The
 * uniqueTag entry in PostingRecordCache stops the same report being posted twice at once; it is
 * removed on each failure path and after a parsed success.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Apartment;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.IndexEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.PostingRecordCache;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Headers;

public class MalfunctionReportUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * The report being uploaded; its picture list is rewritten during the run and its status
     * fields are set by the request callbacks.
     */
    private MalfunctionReport report;

    /**
     * Cached pool, so every queued picture gets a worker at once rather than waiting for a fixed
     * number of threads.
     */
    private java.util.concurrent.ExecutorService executor;
    /**
     * Sized to the number of pictures that need uploading; created in doInBackground before any
     * upload thread is queued.
     */
    private CountDownLatch imageLatch;
    /**
     * Shared with every upload thread, so it is a synchronized wrapper; several pool threads may
     * add to it at once. An empty list after the latch opens is the only condition under which the
     * report itself is posted.
     */
    private List<String> uploadErrors = Collections.synchronizedList(new ArrayList<String>());

    private String tag = MalfunctionReportUploadTask.class.getSimpleName();
    private org.apache.log4j.Logger logger = org.apache.log4j.Logger
            .getLogger(tag);
    private String logModule = "Malfunction";
    private String logAction = "UploadReport";

    /**
     * Set only after the login check passes, and read in onPostExecute for the elapsed time.
     */
    private long startTime = 0;
    private long endTime = 0;

    public MalfunctionReportUploadTask(MalfunctionReport report) {
        this.report = report;
        executor = Executors.newCachedThreadPool();
    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground and signals that a report post has started;
        // onPostExecute posts the matching end event.
        EventBus.getDefault().post(
                new IndexEvent(IndexEvent.POST_MALFUNCTION_REPORT_START));

        KeepWatchLogFormatter.buildRunLog(logModule, logAction, "post report record task begin");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Not logged in: nothing is uploaded and the posting cache is not touched.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }

        startTime = System.currentTimeMillis();

        Log.d("**task**","--------上传离线报障-----[开始]----");
        logger.debug("begin to upload reportMalfunction,"
                + "missionId:" + report.getMissionId() + ","
                + "postStatus:"
               );


        //网络不可用时停止上传
        if (!NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()) ||
                (!EwinApplication.getSettings().isMobileNetworkUploadEnabled() && !NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
            // Stops when there is no connection at all, or when uploads over mobile data are
            // disabled in settings and the device is not on Wi-Fi; being on Wi-Fi always passes
            // the second test.
            return null;
        }


        // The uniqueTag doubles as an in-flight marker: if another task is already posting this
        // report, this one returns at once; otherwise it claims the tag. The branches below that
        // give up or fail remove the tag so a later task may retry.
        if(PostingRecordCache.contains(report.getUniqueTag())){
            return null;
        }else{
            PostingRecordCache.put(report.getUniqueTag(),report);
        }

        // pictureList collects only pictures with a file on disk, which are the ones to upload;
        // tempPictures is the list kept on the report, which also keeps pictures already on the
        // server.
        List<Picture> pictureList = new ArrayList<Picture>();
        List<Picture> pictures = report.getPicturesList();
        if (pictures != null && pictures.size() > 0) {
            List<Picture> tempPictures = new ArrayList<Picture>();
            for (Picture picture : pictures) {
                // Skips duplicates, but only among pictures already queued for upload, using
                // Picture's equals.
                if (pictureList.contains(picture)){
                    continue;
                }
                //如果图片在本地不是null并且图片存在的话
                if (new File(picture.getPath()).exists()) {
                    pictureList.add(picture);
                    tempPictures.add(picture);
                }else{
                    //如果图片在本地的地址是错误的，并且图片在服务器也不存在，就把图片从报障里除掉
                    if(StringUtils.isEmpty(picture.getPreviewUrl()) || StringUtils.isEmpty(picture.getUrl())){
                    }else{
                            // A picture whose local file is missing is kept only when both its url
                            // and previewUrl are filled in; if either is empty it is dropped.
                            // Example: A on disk, B missing locally with both URLs, and C missing
                            // with no URL give pictureList [A] and report pictures [A, B].
                            tempPictures.add(picture);
                    }
                }
            }
            //将处理后的图片返回
            report.setPictures(tempPictures);
        }
        // One count per picture to upload; with no local pictures the count is zero, so await
        // below returns at once and the report is posted straight away.
        imageLatch = new CountDownLatch(pictureList.size());

        String tempMessage = "prepare to upload image,"
                + "size:" + pictureList.size();
        logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, tempMessage));
        for (Picture picture : pictureList) {
            // Each task is a Thread subclass but runs through the executor, so its run method
            // executes on a pool thread rather than as a separately started thread.
            Thread thread = new ReportImageUploadTask(picture, imageLatch,
                    uploadErrors);
            executor.execute(thread);
        }

        try {
            // Blocks this background thread with no timeout until the latch count reaches zero.
            imageLatch.await();
            Log.d(tag, "upload image done");
            tempMessage = "upload image success,"
                    + "size:" + pictureList.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, tempMessage));
            // Any recorded error cancels the whole report post; the else branch releases the tag
            // so the report can be retried.
            if (uploadErrors.size() == 0) {
                Log.d(tag, "upload image SUCCESS!");
                logger.debug("upload image SUCCESS");


                // Built from report.getPictures(), which now holds the filtered list from above,
                // so dropped pictures are not sent.
                RequestParams params = buildRequestParams(report);

                Log.d(tag, "begin to upload trouble,params:" + params.toString());
                // A random six-character suffix ties the request, success and failure log lines of
                // this one post together.
                final String requestTag = "post report,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule,
                        "api/trouble/report", params, requestTag));

                HttpClient.postFormSync("api/trouble/report",
                        params, new Callback() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Headers headers, String responseBody) {

                                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, "api/trouble/report", headers, params, responseBody, requestTag));

                                // The reminder and unread-count events are posted before the body
                                // is checked, so they go out even when the response is blank.
                                EventBus.getDefault().post(
                                        new WorkReminderClassifyEvent(9120));
                                //请求刷新主页的未读数量
                                Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
                                EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));


                                // A blank success body only sets troubleStatus to 0; the local
                                // offline report, the building rows and the posting tag are left
                                // as they are.
                                if (StringUtils.isBlank(responseBody)) {
                                    logger.debug("post success!status code:" + statusCode + " response is null");
                                    Log.d(tag, "post success! response is null");
                                    report.setTroubleStatus(0);
                                } else {
                                    Log.d(tag, "post success!");
                                    logger.debug("post success!status code:" + statusCode);
                                    MalfunctionJsonParser parser = new MalfunctionJsonParser();
                                    // The old offline record is deleted before the server copy is
                                    // saved, and the missionId-to-new-troubleId relation is stored
                                    // so the offline id can be mapped to the server's.
                                    MalfunctionReport newReport = parser.parseReport(responseBody);

                                    //将离线报障存储的本地删除
                                    MalfunctionManager
                                            .getInstance()
                                            .deleteReportById(report.getTroubleId());

                                    //将从服务器拿到的报障存到本地数据库
                                    MalfunctionManager
                                            .getInstance()
                                            .saveReport(newReport);
                                    //保存离线id和服务器报障id之间的关系
                                    TroubleRelManager.getInstance().updateTroubleId(report.getMissionId(), newReport.getTroubleId());
                                    //将离线id默认保存在oldId中
                                    newReport.setOldId(report.getMissionId());
                                    //将新报障发送到相关界面
                                    //发送给AssignMalfunctionReportFragment
                                    Log.d("EventBus","发送报障上传完毕的消息,接收人:AssignMalfunctionReportFragment");
                                    EventBus.getDefault().post(
                                            new AssignMalfunctionReportEvent(9120, newReport));
                                    //发送给MyMalfunctionReportFragment
                                    Log.d("EventBus","发送报障上传完毕的消息,接收人:MyMalfunctionReportFragment");
                                    EventBus.getDefault().post(new MyMalfunctionReportEvent(9120, newReport));

                                    // The delete uses the offline report's troubleId, while the
                                    // saved entries come from the server's report.
                                    if (newReport.getCirculationInfos() != null && newReport.getCirculationInfos().size() > 0) {
                                        for (CirculationInfo circulationInfo : newReport.getCirculationInfos()) {
                                            // For each circulation entry returned by the server,
                                            // the local report's circulation infos of type 1 are
                                            // deleted and that entry is saved locally.
                                            MalfunctionManager.getInstance().deleteCirculationsByType(
                                                    report.getTroubleId(),
                                                    1);
                                            //删除本地维保单流转内容
                                            MalfunctionManager.getInstance().saveCirculation(
                                                    circulationInfo);
                                        }
                                    }
                                    // Payload order is the new server troubleId first, then the
                                    // offline missionId.
                                    long[] parms = {newReport.getTroubleId(),
                                            report.getMissionId()};
                                    Log.d("EventBus","发送报障上传完毕的消息,接收人:MalfunctionProcessActivity");
                                    EventBus.getDefault().post(
                                            new MalfunctionProcessEvent(
                                                    12,
                                                    parms));
                                    //清理离线状态下上传的楼栋
                                    if(report.getApartmentId() != null && report.getApartmentId()<0){
                                        // Negative ids mark rows created offline;
                                        // buildRequestParams sent their names instead of ids, so
                                        // these local placeholders are deleted once the server has
                                        // accepted the report.
                                        BuildingManager.getInstance().deleteApartment(report.getApartmentId());
                                    }
                                    if(report.getFloorId() != null && report.getFloorId()<0){
                                        BuildingManager.getInstance().deleteFloor(report.getFloorId());
                                    }
                                    if(report.getLocationId() < 0){
                                        BuildingManager.getInstance().deleteLocation(report.getLocationId());
                                    }
                                    // Released only after a parsed, non-blank response; the
                                    // blank-body branch above keeps the tag.
                                    PostingRecordCache.remove(report.getUniqueTag());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Headers headers, Exception e, String responseBody) {

                                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, "api/trouble/report", headers, params, responseBody, statusCode, requestTag));
                                Log.d(tag, "post malfunction failed! "
                                        + "status code:" + statusCode
                                        + ",message:" + responseBody
                                        + ",headers:" + headers.toString());
                                // A status code of 0 is not reported to analytics; other codes
                                // report the exception if there is one, otherwise a message built
                                // from the status, body, headers and params.
                                if (statusCode != 0) {
                                    if (e == null) {
                                        MobclickAgent.reportError(EwinApplication.getInstance(),
                                                "post malfunction failed! "
                                                        + "status code:" + statusCode
                                                        + ",message:" + responseBody
                                                        + ",headers:" + headers.toString()
                                                        + ",params:" + params.toString());
                                    } else {
                                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                                    }
                                }

                                // Marks the report as failed to post and then releases the tag so
                                // a later run can retry.
                                report.setPostStatus(-1);

                                PostingRecordCache.remove(report.getUniqueTag());
                            }

                        });
            } else {
                PostingRecordCache.remove(report.getUniqueTag());
                Log.d(tag, "upload image FAILED!");
                logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, "upload image failed"));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Interrupted while waiting on the latch: the report is not posted and the tag is
            // released.
            PostingRecordCache.remove(report.getUniqueTag());
        } catch (Exception e) {
            // Any other exception, such as one thrown while building the params, is logged and
            // reported to analytics, and the tag is released.
            KeepWatchLogFormatter.buildRunErrorLog(logModule, logAction, "upload report has some exception", e);
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            PostingRecordCache.remove(report.getUniqueTag());
        }
        return null;
    }


    /**
     * 创建上传请求参数
     */
    private RequestParams buildRequestParams(MalfunctionReport report){
        // Optional ids are added only when present: equipment and system type ids are skipped when
        // null or 0, and the equipment id when empty. qrcodeId, building id, note and uniqueTag
        // are always added.
        RequestParams params = new RequestParams();

        if (report.getEquipmentTypeId() != null && report.getEquipmentTypeId() != 0) {
            params.add("equipmentType.equipmentTypeId",
                    String.valueOf(report.getEquipmentTypeId()));
        }

        if (!StringUtils.isEmpty(report.getEquipmentId())) {
            params.add("equipment.equipmentId", report.getEquipmentId());
        }

        params.add("qrcodeId", report.getQrcodeId());

        if (report.getSystemTypeId() != null && report.getSystemTypeId() != 0) {
            params.add("systemType.systemTypeId", String.valueOf(report.getSystemTypeId()));
        }

        params.add("building.buildingId", report.getBuildingId());

        // Building parts are looked up locally from the report's ids. A part with a positive id is
        // sent by id; one with id zero or negative, created offline, is sent by name. Example: a
        // floor with id -3 named 5F gives floor.floorName=5F.
        Location location = BuildingManager.getInstance().getLocation(report.getLocationId());
        Floor floor = BuildingManager.getInstance().getFloor(report.getFloorId());
        Apartment apartment = BuildingManager.getInstance().getApartment(report.getApartmentId());
        if (apartment != null) {
            if (apartment.getApartmentId() > 0) {
                params.add("apartment.apartmentId", String.valueOf(apartment.getApartmentId()));
            } else {
                params.add("apartment.apartmentName", apartment.getApartmentName());
            }
        }
        if (floor != null) {
            if (floor.getFloorId() > 0) {
                params.add("floor.floorId", String.valueOf(floor.getFloorId()));
            } else {
                params.add("floor.floorName", floor.getFloorName());
            }
        }
        if (location != null) {
            if (location.getLocationId() > 0) {
                params.add("location.locationId", String.valueOf(location.getLocationId()));
            } else {
                params.add("location.locationName", location.getLocationName());
            }
        }

        params.add("note", report.getNote());
        params.add("uniqueTag", report.getUniqueTag());

        // Pictures become indexed form fields, and thumbnailUrl and previewUrl both take the
        // picture's previewUrl. Example: two pictures give pictures[0].url through
        // pictures[1].previewUrl, six fields in all.
        if (report.getPictures() != null && report.getPictures().size() > 0) {
            for (int i = 0; i < report.getPictures().size(); i++) {
                params.add("pictures[" + i + "].url", report
                        .getPictures().get(i).getUrl());
                params.add("pictures[" + i + "].thumbnailUrl", report
                        .getPictures().get(i).getPreviewUrl());
                params.add("pictures[" + i + "].previewUrl", report
                        .getPictures().get(i).getPreviewUrl());
            }
        }

        // Each related FAQ adds one field, equipmentFaqs[i].equipmentFaqId, holding its faq id.
        if (report.getFaqRelations() != null && report.getFaqRelations().size() > 0) {
            for (int i = 0; i < report.getFaqRelations().size(); i++) {
                params.add("equipmentFaqs[" + i + "].equipmentFaqId",
                        String.valueOf(report.getFaqRelations().get(i).getFaqId()));
            }
        }
        return params;
    }

    // 后台线程上传报障图片
    class ReportImageUploadTask extends PictureUploadThread {

        /**
         * Passes the shared latch and error list up to PictureUploadThread; the override below
         * only delegates and adds no report-specific handling.
         */
        public ReportImageUploadTask(Picture picture, CountDownLatch latch,
                                     List<String> uploadErrors) {
            super(picture, latch, uploadErrors);
        }

        @Override
        public void onUploadFinished(boolean success) {
            super.onUploadFinished(success);
        }

    }

    @Override
    protected void onPostExecute(Void result) {
        // Posts the end event on the UI thread whatever the outcome, including early returns; the
        // elapsed time is measured from the startTime set in doInBackground.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_MALFUNCTION_REPORT_END));
        endTime = System.currentTimeMillis();
        Log.d("**task**",
                "--------上传离线报障-----[结束]----消耗时间："+(endTime-startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, "upload report task end"));
    }

}
