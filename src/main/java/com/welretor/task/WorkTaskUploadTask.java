/*
 * Sends a work task to the server after first uploading those of its pictures that have no URL
 * yet. It runs one upload thread per picture on a cached pool and waits on a CountDownLatch. It
 * makes a form request to api/mix/workTask only when the shared failedPictures list stays empty. A
 * positive id leads to a PUT that updates the task; otherwise a POST creates it, and the parsed
 * response replaces the workTask field. Listeners get CreateWorkTaskEvent with the server status,
 * or 0 for a picture failure, an interruption or an exception.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.Picture;
import com.welretor.dao.WorkTask;
import com.welretor.event.CreateWorkTaskEvent;
import com.welretor.event.WorkTaskReplyEvent;
import com.welretor.manager.PictureManager;
import com.welretor.manager.WorkTaskManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class WorkTaskUploadTask extends AsyncTask<Void, Void, Void> {

    private String tag = WorkTaskUploadTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);

    private String entityName = "WorkTask";

    private WorkTask workTask;

    private List<String> failedPictures = Collections.synchronizedList(new ArrayList<String>());

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Kept as a field, but replaced with a fresh latch on each doInBackground run.
     */
    private CountDownLatch latch;

    public WorkTaskUploadTask(WorkTask workTask) {
        this.workTask = workTask;
    }

    @Override
    protected Void doInBackground(Void... p) {
        // Without a login nothing is sent and no event is posted.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }

        //	添加到上传列表
        List<Picture> imagesToUpload = new ArrayList<Picture>();
        Map<String, Picture> uploadedImages = new HashMap<String, Picture>();
        List<Picture> imagesList = workTask.getImagesList();
        // This scan runs before the try block, so an exception thrown here leaves the method
        // without a status-0 event. Pictures that already hold a URL are skipped, and the map keys
        // the rest by local path.
        for (Picture i : imagesList) {
            if (!imagesToUpload.contains(i) && StringUtils.isEmpty(i.getUrl())) {
                imagesToUpload.add(i);
                uploadedImages.put(i.getPath(), i);
            }
        }

        // With zero pictures to upload the count is zero, so await below returns immediately.
        latch = new CountDownLatch(imagesToUpload.size());

        for (Picture image : imagesToUpload) {
            WorkTaskImageUploadTask task = new WorkTaskImageUploadTask(image, latch, failedPictures);
            task.setRemoteDir("picture/");
            executor.execute(task);
        }
        try {
            latch.await();

            Log.d(tag, "upload image done");

            // One failed picture is enough to skip the request entirely.
            if (failedPictures.size() == 0) {
                Log.d(tag, "upload image SUCCESS!");
                RequestParams params = new RequestParams();
                params.add("title", workTask.getTitle());
                params.add("content", workTask.getContent());
                // completionTime is stored as milliseconds and sent as text in yyyy-MM-dd HH:mm:ss
                // form.
                params.add("completionTime", DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss", workTask.getCompletionTime()));
                if (workTask.getExecutors() != null && workTask.getExecutors().size() > 0) {
                    for (int i = 0; i < workTask.getExecutors().size(); i++) {
                        // Each executor goes in by uniqueId at its index, as
                        // executors[0].uniqueId, executors[1].uniqueId and so on.
                        params.add("executors[" + i + "].uniqueId", String.valueOf(workTask.getExecutors().get(i).getUniqueId()));
                    }
                }
                if (imagesList.size() > 0) {
                    for (int i = 0; i < imagesList.size(); i++) {
                        Picture picture = imagesList.get(i);
                        // Pictures uploaded in this run take their three URLs from the map entry
                        // for their path; the others keep what they had.
                        Picture uploadedPicture = uploadedImages.get(picture.getPath());
                        if (uploadedPicture != null) {
                            picture.setThumbnailUrl(uploadedPicture.getThumbnailUrl());
                            picture.setUrl(uploadedPicture.getUrl());
                            picture.setPreviewUrl(uploadedPicture.getPreviewUrl());
                        }
                        params.add("imagesList[" + i + "].pictureName", picture.getPictureName());
                        params.add("imagesList[" + i + "].url", picture.getUrl());
                        params.add("imagesList[" + i + "].thumbnailUrl", picture.getThumbnailUrl());
                        params.add("imagesList[" + i + "].previewUrl", picture.getPreviewUrl());
                    }
                }
                if (workTask.getId() > 0) {
                    // modify
                    params.add("id", String.valueOf(workTask.getId()));
                    final String randomTag = "modify workTask,RandomTag:" + StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/workTask", params, randomTag));

                    HttpClient.putSync("api/mix/workTask", params, new HttpClient.Callback() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String content) {
                            logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/mix/workTask", headers, params, content, randomTag));

                            // Before the task is saved, pictures stored under its id with argument
                            // 2 are deleted. Then a CreateWorkTaskEvent with 200 and a
                            // WorkTaskReplyEvent with 9119 are posted.
                            PictureManager.getInstance().deletePictures(String.valueOf(workTask.getId()), 2);

                            WorkTaskManager.getInstance().saveWorkTask(workTask);
                            EventBus.getDefault().post(new CreateWorkTaskEvent(200, workTask));
                            EventBus.getDefault().post(new WorkTaskReplyEvent(9119, workTask));
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, Exception error, String content) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/workTask", headers, params, content, statusCode, randomTag));

                            EventBus.getDefault().post(new CreateWorkTaskEvent(statusCode));
                        }
                    });
                } else {
                    // create
                    final String randomTag = "create workTask,RandomTag:" + StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/workTask", params, randomTag));

                    HttpClient.postFormSync("api/mix/workTask", params, new HttpClient.Callback() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String content) {
                            logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/mix/workTask", headers, params, content, randomTag));

                            // An empty body returns without saving or posting an event.
                            if (StringUtils.isEmpty(content)) {
                                return;
                            }
                            // This reassigns the workTask field, and the callback reads that field
                            // through the outer instance. So the event below carries the parsed
                            // task rather than the one passed to the constructor.
                            applyWorkTaskResponse(content);

                            EventBus.getDefault().post(new CreateWorkTaskEvent(200, workTask));
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, Exception error, String content) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/workTask", headers, params, content, statusCode, randomTag));

                            EventBus.getDefault().post(new CreateWorkTaskEvent(statusCode));
                        }
                    });
                }
            } else {
                // Status 0 tells listeners that picture upload failed before any server request
                // was made, as for notices.
                Log.d(tag, "upload image FAILED!");
                EventBus.getDefault().post(new CreateWorkTaskEvent(0));
            }
        } catch (InterruptedException e) {
            // An interrupted wait ends in status 0, like a failed picture.
            e.printStackTrace();
            EventBus.getDefault().post(new CreateWorkTaskEvent(0));
        } catch (Exception e) {
            // Other exceptions are reported to MobclickAgent before status 0 is posted.
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            EventBus.getDefault().post(new CreateWorkTaskEvent(0));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    /**
     * fastjson builds a new WorkTask from the response. Its executors are taken from the local
     * task instead, so any list the server sent is dropped. The new object is then saved and
     * becomes the field.
     */
    private void applyWorkTaskResponse(String content) {
        WorkTask workTask = JSON.parseObject(content, WorkTask.class);
        workTask.setExecutors(this.workTask.getExecutors());
        this.workTask = workTask;
        WorkTaskManager.getInstance().saveWorkTask(workTask);
    }

    /**
     * Empty unless a subclass overrides it; onPostExecute passes it the always-null result.
     */
    protected void handleResult(Void result) {
    }

    /**
     * Adds nothing to PictureUploadThread except an implicit reference to the enclosing task.
     */
    class WorkTaskImageUploadTask extends PictureUploadThread {

        public WorkTaskImageUploadTask(Picture image, CountDownLatch latch, List<String> failedImages) {
            super(image, latch, failedImages);
        }

    }

}
