/*
 * Sends a notice to the server after first uploading those of its pictures that have no URL yet.
 * doInBackground runs one upload thread per such picture on a pool and waits on a CountDownLatch;
 * the threads share the synchronized failedPictures list. Only when that list is empty does it
 * build the form and send it to api/mix/workNotice, by PUT when the notice has an id and by POST
 * otherwise. Listeners get CreateNoticeEvent with the server status, or 0 when a picture fails,
 * the wait is interrupted or an exception is thrown.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Notice;
import com.welretor.dao.Picture;
import com.welretor.event.CreateNoticeEvent;
import com.welretor.event.NoticeReplyEvent;
import com.welretor.manager.NoticeManager;
import com.welretor.manager.PictureManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.NoticeParser;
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

public class NoticeUploadTask extends AsyncTask<Void, Void, Void> {

    private String tag = NoticeUploadTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);

    private String entityName = "Notice";

    private Notice notice;

    /**
     * Shared with every upload thread and read only after the latch opens, so it is wrapped for
     * synchronized access.
     */
    private List<String> failedPictures = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A cached pool starts threads on demand, so all pending pictures can upload at the same time.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public NoticeUploadTask(Notice notice) {
        this.notice = notice;
    }

    @Override
    protected Void doInBackground(Void... p) {
        // Without a login the task ends silently: no request is sent and no event is posted.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }

        try {

            //	添加到上传列表
            List<Picture> imagesToUpload = new ArrayList<Picture>();
            Map<String, Picture> uploadedImages = new HashMap<String, Picture>();
            List<Picture> imagesList = notice.getImagesList();
            for (Picture i : imagesList) {
                // Only pictures with an empty URL are uploaded, and contains uses Picture.equals
                // to skip repeats. The map holds these same instances keyed by local path, so when
                // two of them share a path, the one added last wins.
                if (!imagesToUpload.contains(i) && StringUtils.isEmpty(i.getUrl())) {
                    imagesToUpload.add(i);
                    uploadedImages.put(i.getPath(), i);
                }
            }

            // There is one count per picture to upload; with none, await returns at once and the
            // form is sent straight away.
            CountDownLatch latch = new CountDownLatch(imagesToUpload.size());

            for (Picture image : imagesToUpload) {
                NoticeImageUploadTask task = new NoticeImageUploadTask(image, latch, failedPictures);
                task.setRemoteDir("picture/");
                executor.execute(task);
            }

            // await has no timeout, so this background thread stays blocked until the count
            // reaches zero.
            latch.await();

            Log.d(tag, "upload image done,failed count :" + failedPictures.size());

            // A single failed picture stops the whole request, and the notice is not sent.
            if (failedPictures.size() == 0) {
                Log.d(tag, "upload image SUCCESS!");
                RequestParams params = new RequestParams();
                params.add("title", notice.getTitle());
                params.add("content", notice.getContent());
                if (notice.getReceiveDepartments() != null && notice.getReceiveDepartments().size() > 0) {
                    for (int i = 0; i < notice.getReceiveDepartments().size(); i++) {
                        // Form names are indexed; for example, departments 5 and 9 give
                        // departmentReceivers[0].departmentId=5 and
                        // departmentReceivers[1].departmentId=9.
                        params.add("departmentReceivers[" + i + "].departmentId", String.valueOf(notice.getReceiveDepartments().get(i).getDepartmentId()));
                    }
                }
                if (imagesList.size() > 0) {
                    for (int i = 0; i < imagesList.size(); i++) {
                        Picture picture = imagesList.get(i);
                        // The lookup is by local path. A picture that already had a URL has no
                        // entry, unless another picture shares its path, and keeps its own values.
                        Picture uploadedPicture = uploadedImages.get(picture.getPath());
                        if (uploadedPicture != null) {
                            picture.setThumbnailUrl(uploadedPicture.getThumbnailUrl());
                            picture.setUrl(uploadedPicture.getUrl());
                            picture.setPreviewUrl(uploadedPicture.getPreviewUrl());
                        }
                        // Every picture is sent at its own index i, whether it was uploaded now or
                        // earlier.
                        params.add("imagesList[" + i + "].pictureName", picture.getPictureName());
                        params.add("imagesList[" + i + "].url", picture.getUrl());
                        params.add("imagesList[" + i + "].thumbnailUrl", picture.getPreviewUrl());
                        params.add("imagesList[" + i + "].previewUrl", picture.getPreviewUrl());
                    }
                }
                // A positive id means the server already holds the notice, so the id is sent and
                // the notice is updated; otherwise a new one is created.
                if (notice.getId() > 0) {
                    // modify
                    params.add("id", String.valueOf(notice.getId()));
                    // The six random characters tie this request's log line to its response log
                    // line.
                    final String randomTag = "modify notice,RandomTag:" + StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/workNotice", params, randomTag));

                    HttpClient.putSync("api/mix/workNotice", params, new HttpClient.Callback() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String content) {
                            logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/mix/workNotice", headers, params, content, randomTag));

                            // On success, pictures stored under this notice's id with argument 1
                            // are deleted before the notice is saved and both events are posted.
                            PictureManager.getInstance().deletePictures(String.valueOf(notice.getId()), 1);

                            NoticeManager.getInstance().saveNotice(notice);
                            EventBus.getDefault().post(new CreateNoticeEvent(200, notice));
                            EventBus.getDefault().post(new NoticeReplyEvent(9119, notice));
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, Exception error, String content) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/workNotice", headers, params, content, statusCode, randomTag));

                            EventBus.getDefault().post(new CreateNoticeEvent(statusCode));
                        }
                    });
                } else {
                    // create
                    final String randomTag = "create notice,RandomTag:" + StringUtils.randomString(6);
                    logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/workNotice", params, randomTag));

                    HttpClient.postFormSync("api/mix/workNotice", params, new HttpClient.Callback() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String content) {
                            logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/workNotice", headers, params, content, statusCode, randomTag));

                            // An empty body ends the callback without saving or posting any event.
                            if (StringUtils.isEmpty(content)) {
                                return;
                            }
                            // Server-assigned fields are copied onto the notice first, so the
                            // event below carries the server id.
                            applyServerResponse(content);

                            EventBus.getDefault().post(new CreateNoticeEvent(200, notice));
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, Exception error, String content) {
                            EventBus.getDefault().post(new CreateNoticeEvent(statusCode));
                        }
                    });
                }
            } else {
                Log.d(tag, "upload image FAILED!");
                EventBus.getDefault().post(new CreateNoticeEvent(0));
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported the same way as a failed picture, with status 0.
            e.printStackTrace();
            EventBus.getDefault().post(new CreateNoticeEvent(0));
        } catch (Exception e) {
            // Any other exception is reported to MobclickAgent and also ends in status 0.
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            EventBus.getDefault().post(new CreateNoticeEvent(0));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The result passed on is always null, because every path through doInBackground returns
        // null.
        handleResult(result);
    }

    /**
     * Parses the response with NoticeParser and takes only id, workSequence, organizations and
     * departments from it; title, content and pictures stay local. Each picture's relationId
     * becomes the new id as text, so id 42 gives "42", and the notice is then saved through
     * NoticeManager.
     */
    private void applyServerResponse(String content) {
        NoticeParser parser = new NoticeParser();
        Notice lastNotice = parser.parseNotice(content);
        notice.setId(lastNotice.getId());
        notice.setWorkSequence(lastNotice.getWorkSequence());
        notice.setOrganizations(lastNotice.getOrganizations());
        notice.setDepartments(lastNotice.getDepartments());
        if (notice.getImagesList() != null && notice.getImagesList().size() > 0) {
            for (Picture picture : notice.getImagesList()) {
                picture.setRelationId(String.valueOf(notice.getId()));
            }
        }
        NoticeManager.getInstance().saveNotice(notice);
    }

    /**
     * Hook for subclasses, run on the main thread after doInBackground.
     */
    protected void handleResult(Void result) {
    }


    /**
     * Adds nothing to PictureUploadThread; as a non-static inner class, each instance also holds a
     * reference to this task.
     */
    class NoticeImageUploadTask extends PictureUploadThread {

        public NoticeImageUploadTask(Picture image, CountDownLatch latch, List<String> failedImages) {
            super(image, latch, failedImages);
        }

    }

}
