/*
 * Uploads the first MeterRecord passed to execute on an AsyncTask. After a login check, it either
 * waits for connectivity by registering a listener that starts a fresh task, or filters the
 * record's pictures, uploads the local ones in parallel through a cached thread pool and waits on
 * a CountDownLatch. Only when no upload thread recorded an error is the reading posted as a form
 * to api/mix/meter/record. A success response replaces the local record with the server's copy; a
 * failure maps the HTTP status to a record status and saves the record. onPostExecute always posts
 * reminder and unread-count refresh events.
 */
package com.welretor.task;

import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.Picture;
import com.welretor.event.IndexEvent;
import com.welretor.event.MeterEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.MeterRecordManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.net.NetworkChangeReceiver;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;

public class MeterRecordUploadTask extends AsyncTask<MeterRecord, Void, Void>{
    
    /**
     * Cached pool, so every picture to upload gets its own worker without queueing.
     */
    private java.util.concurrent.ExecutorService executor;
    /**
     * Created in doInBackground with one count per local picture to upload.
     */
    private CountDownLatch imageLatch;
    
    private String tag = MeterRecordUploadTask.class.getSimpleName();
    private org.apache.log4j.Logger logger = org.apache.log4j.Logger
            .getLogger(tag);
    private String logModule = "Meter";
    private String logAction = "UploadMeterRecord";
    
    /**
     * Shared with all upload threads, hence synchronized; it must be empty after the latch opens
     * for the record to be posted.
     */
    private List<String> uploadErrors = Collections.synchronizedList(new ArrayList<String>());

    private long startTime = 0;
    private long endTime = 0;
    
    /**
     * Logs the task start at construction time, including for tasks created by the connectivity
     * listener.
     */
    public  MeterRecordUploadTask(){
        executor = Executors.newCachedThreadPool();
        logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, "upload meter record task begin"));
    }

    
    @Override
    protected Void doInBackground(final MeterRecord... meterRecords) {
        // Set before the login check, so onPostExecute reports a duration even when the task
        // returns early.
        startTime = System.currentTimeMillis();
        Log.d("**task**","--------上传离线抄表-----[开始]----");
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }
        // Only the first record is uploaded; any further records passed to execute are ignored
        // here, though the retry path below passes the whole array on.
        final MeterRecord meterRecord = meterRecords[0];


        if(!NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()) ||
                (!EwinApplication.getSettings().isMobileNetworkUploadEnabled() && !NetworkUtil.isWifiConnected(EwinApplication.getInstance()))){
            //注册联网监听
            NetworkChangeReceiver.addOneShotListener(new NetworkChangeReceiver.ConnectivityListener() {
                @Override
                public void onConnected(NetworkInfo net) {
                    new MeterRecordUploadTask().execute(meterRecords);
                }

                @Override
                public void onDisconnected() {
                    return;
                }
            });
            // Without an allowed connection (none at all, or mobile data only while mobile uploads
            // are disabled), the task registers a listener and stops. onConnected starts a new
            // task with the same records, and onDisconnected does nothing.
            return null;
        }

        try {
            // pictureList holds pictures with a file on disk, which are the ones to upload.
            // tempPictures holds what stays on the record, which also keeps pictures whose file is
            // gone but whose url and previewUrl are both set.
            List<Picture> pictureList = new ArrayList<Picture>();
            List<Picture> pictures = meterRecord.getPictureList();
            if (pictures != null && pictures.size() > 0) {
                List<Picture> tempPictures = new ArrayList<Picture>();
                for (Picture picture : pictures) {
                    // Duplicates are skipped only when an equal picture is already queued for
                    // upload.
                    if (pictureList.contains(picture)){
                        continue;
                    }
                    //如果图片在本地不是null并且图片存在的话
                    if (new File(picture.getPath()).exists()) {
                        pictureList.add(picture);
                        tempPictures.add(picture);
                    }else{
                        //如果图片在本地的地址是错误的，并且图片在服务器也不存在，就把图片从抄表记录里除掉
                        if(StringUtils.isEmpty(picture.getPreviewUrl()) || StringUtils.isEmpty(picture.getUrl())){
                        }else{
                            tempPictures.add(picture);
                        }
                    }
                }
                //将处理后的图片返回
                meterRecord.setPictures(tempPictures);
            }

           // No pictures to upload give a zero count, so await returns at once and the reading is
           // posted without new images.
           imageLatch = new CountDownLatch(
                   pictureList.size());
            String tempMessage = "prepare to upload image,"
                    + "size:" + pictureList.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, tempMessage));
           for (Picture picture : pictureList) {
                   // Run through the executor, so the Thread subclass's run method executes on a
                   // pool thread.
                   Thread thread = new MeterImageUploadTask(picture, imageLatch,
                    uploadErrors);
                   executor.execute(thread);
           }
           
            // Waits with no timeout until the latch count reaches zero.
            imageLatch.await();
            Log.d(tag, "upload image done");
            tempMessage = "upload image success,"
                    + "size:" + pictureList.size();
            logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, tempMessage));

            // A single picture error skips the post entirely; the else branch only logs, so the
            // record is neither posted nor saved.
            if (uploadErrors.size() == 0) {
                Log.d(tag, "upload image SUCCESS!");

                RequestParams params = new RequestParams();
                // Equipment id, reading and uniqueTag are always sent; note and readingMonth are
                // sent only when non-empty.
                params.add("equipment.equipmentId", meterRecord.getEquipmentId());
                params.add("reading", meterRecord.getReading().toString());
                if(!StringUtils.isEmpty(meterRecord.getNote())){
                    params.add("note", meterRecord.getNote());
                }

                params.add("uniqueTag", meterRecord.getUniqueTag());
                if(!StringUtils.isEmpty(meterRecord.getReadingMonth())){
                    params.add("readingMonth", meterRecord.getReadingMonth());
                }

                // getPictures() is read here; when the record had pictures, it was just set to the
                // filtered list above. Each picture becomes indexed fields, with thumbnailUrl and
                // previewUrl both taken from previewUrl.
                List<Picture> picturelist = meterRecord.getPictures();
                if (picturelist != null && picturelist.size() > 0) {
                    for (int i = 0;i < picturelist.size();i++) {
                        Picture picture = picturelist.get(i);
                        params.add("pictures[" + i + "].url", picture.getUrl());
                        params.add("pictures[" + i + "].thumbnailUrl",picture.getPreviewUrl());
                        params.add("pictures[" + i + "].previewUrl",picture.getPreviewUrl());
                    }
                }

                Log.d(tag, "begin to upload meter record,params:"+ params.toString());

                // A random six-character suffix links the request, success and failure log lines
                // of this post.
                final String requestTag = "post meterRecord,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule,
                        "api/mix/meter/record", params, requestTag));

                HttpClient.postFormSync("api/mix/meter/record",
                        params, new Callback() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Headers headers, String responseBody) {

                                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, "api/mix/meter/record", headers, params, responseBody, requestTag));
                                try {
                                    // These refresh events go out before the body check, so they
                                    // fire even for an empty response.
                                    EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));

                                    //请求刷新主页的未读数量
                                    Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
                                    EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

                                    if (StringUtils.isEmpty(responseBody)) {
                                        return;
                                    }
                                    Log.d("Post MeterRecord", "post success!");
                                    logger.debug("post success!");
                                    // Parsing with org.json first means malformed JSON throws
                                    // JSONException, caught below, before fastjson maps the text
                                    // to a MeterRecord.
                                    JSONObject jaObj = new JSONObject(responseBody);
                                    MeterRecord serverMeterRecord = JSON.parseObject(jaObj.toString(),
                                            MeterRecord.class);

                                    //将时间戳转为年月日时间格式
                                    serverMeterRecord.setDay(
                                            DateUtils.formatDate("yyyyMMdd", new Date(serverMeterRecord.getCreateTime())));
                                    // The day is derived from the server's createTime in yyyyMMdd
                                    // form, and the type is copied from the local record before
                                    // the server copy replaces the local one under the local
                                    // meterRecordId.
                                    serverMeterRecord.setType(meterRecord.getType());
                                    long meterRecordId = meterRecord.getMeterRecordId();
                                    MeterRecordManager
                                            .getInstance()
                                            .replaceRecord(meterRecordId, serverMeterRecord);

                                    // Posted only after the replacement; an empty body returns
                                    // before reaching it.
                                    EventBus.getDefault().post(new MeterEvent(2));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Headers headers, Exception e, String responseBody) {
                                Log.d("Post MeterRecord", "post failed! "
                                        + "status code:" + statusCode
                                        + ",message:" +  responseBody);

                                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, "api/mix/meter/record", headers, params, responseBody, statusCode, requestTag));

                                //当报错的时候上传错误日志到友盟,状态码为0时除外
                                if (statusCode != 0) {
                                    if (e == null) {
                                        MobclickAgent.reportError(EwinApplication.getInstance(),
                                                "post meter_record failed! status code:"
                                                        + statusCode
                                                        + ",message:" + responseBody
                                                        + ",headers:" + headers);
                                    } else {
                                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                                    }
                                }
                                // Status mapping: 304 sets status 0, 405 or 412 sets -2, and
                                // anything else, including 0, sets -1; the record is then saved
                                // with that status. Example: a 412 response saves the record with
                                // status -2.
                                if (statusCode == 304) {
                                    meterRecord.setStatus(0);
                                }else if(statusCode == 405 || statusCode == 412){
                                    meterRecord.setStatus(-2);
                                }else {
                                    meterRecord.setStatus(-1);
                                }
                                MeterRecordManager.getInstance().saveRecord(meterRecord);
                            }});
            } else {
                // Image failure only logs: the record is neither posted nor saved, and no retry
                // listener is registered.
                Log.d(tag, "upload image FAILED!");
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting on the latch: the reading is not posted.
            e.printStackTrace();
        }catch (Exception e){
            // Any other exception, for example one thrown while building the params, is logged and
            // sent to analytics.
            KeepWatchLogFormatter.buildRunErrorLog(logModule,logAction,"upload meter record has some exception",e);
            MobclickAgent.reportError(EwinApplication.getInstance(),e);
        }
        
        return null;
    }

    class MeterImageUploadTask extends PictureUploadThread {

        /**
         * Passes the shared latch and error list to PictureUploadThread; the override below only
         * delegates.
         */
        public MeterImageUploadTask(Picture picture, CountDownLatch latch,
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
        // Runs on the UI thread after every run, including early returns, so reminders are
        // refreshed whatever the outcome.
        EventBus.getDefault().post(new WorkReminderClassifyEvent(9120));

        //请求刷新主页的未读数量
        Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

        endTime = System.currentTimeMillis();

        Log.d("**task**","--------上传离线抄表-----[结束]----消耗时间："+(endTime-startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, logAction, "upload meter record task end"));
    }
}
