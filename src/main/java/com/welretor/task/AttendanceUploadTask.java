/*
 * Uploads one offline check-in record in the background. It first uploads any pictures that exist
 * only as local files, in parallel, and sends the check-in with the resulting picture URLs only if
 * none of those uploads failed. A static cache of in-flight records stops the same record from
 * being uploaded twice: the record is cached before work starts and removed again in each branch
 * that reports an outcome. Picture jobs share one latch and one synchronized failure list with the
 * task, which waits on the latch before reading that list.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Attendance;
import com.welretor.dao.Picture;
import com.welretor.event.AttendanceEvent;
import com.welretor.event.IndexEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.AttendanceManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.AttendanceParser;
import com.welretor.util.AttendanceCache;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

import okhttp3.Headers;

public class AttendanceUploadTask extends AsyncTask<Void, Void, Void> {

    private String tag = AttendanceUploadTask.class.getSimpleName();

    private Logger logger = Logger.getLogger(tag);

    private String entityName = "Attendance";

    Attendance attendance;

    /**
     * Picture jobs write to this list from their own threads, hence the synchronized wrapper. The
     * task reads it only after the latch opens, so an empty list means no job recorded a failure.
     */
    private List<String> failedPaths = Collections.synchronizedList(new ArrayList<String>());

    private long startTime = 0;//存放开始上传时间
    private long timestamp = 0;
    /**
     * Created on each run with one count per picture to upload. With no pictures the count is zero
     * and await returns at once.
     */
    private CountDownLatch latch;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private AttendanceUploadListener listener;

    public AttendanceUploadTask(Attendance attendance) {
        super();
        this.attendance = attendance;
    }

    public AttendanceUploadTask(Attendance attendance, AttendanceUploadListener listener) {
        super();
        this.attendance = attendance;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //http未登录不上传数据
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }
        startTime = System.currentTimeMillis();
        Log.d("**task**","--------上传离线签到-----[开始]----");
        //1.检测缓存仓库是否有此项数据
        if (AttendanceCache.isCached(attendance)) {
            // A cached record means another run already holds it, so this run stops without
            // touching the listener or the cache.
            return null;
        }

        // The record is marked before any network work, so a second task started in the meantime
        // stops at the check above.
        AttendanceCache.cacheAttendance(attendance);

        try {
            // 判断是否有图片
            // 如果有图片，需要先把图片已保存到本地（但未上传到私有云），先上传到私有云，然后再上传签到数据
            List<Picture> pics = attendance.getPictureList();
            List<Picture> needUploadPics = new ArrayList<>();
            if (null != pics && pics.size() > 0) {
                List<Picture> savePics = new ArrayList<Picture>();
                // A picture whose local file exists is queued for upload even if it already has
                // URLs. One without a file is kept only when both its URL and preview URL are set,
                // and any other picture is dropped. Only pictures already queued are skipped as
                // duplicates, which relies on Picture equality.
                for (Picture pic : pics) {
                    if (needUploadPics.contains(pic)) {
                        continue;
                    }
                    if (new File(pic.getPath()).exists()) {
                        needUploadPics.add(pic);
                        savePics.add(pic);
                    } else if (!StringUtils.isEmpty(pic.getPreviewUrl()) && !StringUtils.isEmpty(pic.getUrl())) {//已传过的
                        savePics.add(pic);
                    }
                }

                // The request below then lists only pictures that are already uploaded or about to
                // be.
                attendance.setPictures(savePics);
            }
            latch = new CountDownLatch(needUploadPics.size());
            // await below returns only after each job has counted the latch down once.
            for (Picture pic : needUploadPics) {
                // All jobs share the failedPaths list of this task.
                AttendancePictureUploadJob uploadThread = new AttendancePictureUploadJob(pic, latch, failedPaths);
                executor.execute(uploadThread);
            }
            latch.await();
            Log.d(tag, "upload image done");
            logger.debug("upload image done !");
            if (failedPaths.size()  == 0) {//如果所有图片都上传成功，则上传签到信息
                // Optional fields are sent only when set: locationId and clazzId are skipped when
                // null or 0, qrcodeId and position when empty, and coordinate when null.
                HttpClient.RequestParams jsonParams = new HttpClient.RequestParams();
                if (!StringUtils.isEmpty(attendance.getValidateCode())) {
                    jsonParams.add("qrcodeId", attendance.getValidateCode());
                }
                if (attendance.getLocationId() != null && attendance.getLocationId() != 0) {
                    jsonParams.add("locationId", String.valueOf(attendance.getLocationId()));
                }
                jsonParams.add("type", String.valueOf(attendance.getType()));
                jsonParams.add("note", attendance.getNote());
                if (attendance.getClazzId() != null && attendance.getClazzId() != 0) {
                    jsonParams.add("clazzId", String.valueOf(attendance.getClazzId()));
                }
                // Both values are epoch milliseconds: when the check-in was made and when this
                // request is built.
                jsonParams.add("clientExecuteTime", String.valueOf(attendance.getClientExecuteTime().getTime()));
                jsonParams.add("clientCurrentTime", String.valueOf(System.currentTimeMillis()));
                if (!StringUtils.isEmpty(attendance.getPosition())) {
                    jsonParams.add("position", attendance.getPosition());
                }
                if (attendance.getCoordinate() != null) {
                    jsonParams.add("coordinate", attendance.getCoordinate());
                }
                // thumbnailUrl and previewUrl both carry the preview URL. Two pictures, for
                // example, give pictures[0].* and pictures[1].*.
                List<Picture> pictures = attendance.getPictures();
                if (pictures.size() > 0) {
                    for (int i = 0; i < pictures.size(); i++) {
                        jsonParams.add("pictures[" + i + "].url", pictures.get(i).getUrl());
                        jsonParams.add("pictures[" + i + "].thumbnailUrl", pictures.get(i).getPreviewUrl());
                        jsonParams.add("pictures[" + i + "].previewUrl", pictures.get(i).getPreviewUrl());
                    }
                }

                // The random suffix ties this request's log line to its result line. Inside this
                // block the local name shadows the tag field.
                final String tag = "post attendance,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/attendance", jsonParams, tag));
                HttpClient.putSync("api/mix/attendance", jsonParams, new HttpClient.Callback() {

                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/mix/attendance", headers, jsonParams, responseString, tag));
                        //成功后发送信息 刷新首页信息
                        //发送信息 刷新工作提醒未读数量

                        EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));
                        Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
                        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

                        //删除本地暂存的签到数据
                        AttendanceCache.removeCachedAttendance(attendance);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // The cache entry is cleared and the listener told of success before the
                        // body is parsed, so a blank or unparsable body still counts as success.
                        if (StringUtils.isBlank(responseString)) {
                            return;
                        }

                        JsonReader reader = null;
                        try {
                            reader = new JsonReader(new StringReader(responseString));
                            // This local shadows the field, so it is the server's returned record
                            // that is saved and broadcast.
                            Attendance attendance = new AttendanceParser().parse(reader);
                            AttendanceManager.getInstance().saveAttendance(attendance);
                            EventBus.getDefault().post(new AttendanceEvent(114, attendance));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                        String errorMsg = KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/attendance", headers, jsonParams, responseString, statusCode, tag);
                        MobclickAgent.reportError(EwinApplication.getInstance(), errorMsg);
                        logger.debug(errorMsg);
                        if (listener != null) {
                            listener.onError(statusCode);
                        }
                        //删除本地暂存的签到数据
                        AttendanceCache.removeCachedAttendance(attendance);
                    }
                });

            } else {

                // Reached when any picture job recorded a failure; the check-in itself is not
                // sent.
                Log.d(tag, "upload image FAILED!");
                logger.debug("upload image FAILED!");
                if (listener != null) {
                    // Error code 0 means the network was up but an upload failed; -1 means there
                    // was no network.
                    if (NetworkUtil.isNetworkAvailable(EwinApplication.getInstance())) {
                        //0 网络异常
                        listener.onError(0);
                    } else {
                        //-1 无网络
                        listener.onError(-1);
                    }
                }
                //删除本地暂存的签到数据
                AttendanceCache.removeCachedAttendance(attendance);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as a null execute time at the timestamp line, is only
            // reported to analytics.
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }
        return null;
    }

    /**
     * onError receives the HTTP status of a failed request, or 0 or -1 when picture uploads
     * failed.
     */
    public interface AttendanceUploadListener {
        void onSuccess();
        void onError(int statusCode);
    }

    /**
     * Adds no behavior to the base upload thread; the override only forwards the result.
     */
    class AttendancePictureUploadJob extends PictureUploadThread {

        public AttendancePictureUploadJob(Picture pic, CountDownLatch latch, List<String> failedPaths) {
            super(pic, latch, failedPaths);
        }

        @Override
        public void onUploadFinished(boolean isSuccess) {
            super.onUploadFinished(isSuccess);
        }
    }



}
