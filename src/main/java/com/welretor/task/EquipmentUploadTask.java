/*
 * Sends an edited equipment record to the server in the background. Pictures that exist only as
 * local files are uploaded in parallel first, then the record with its picture URLs, properties
 * and meter settings goes out as one PUT. On success the equipment and its pictures are saved
 * locally before the listener is told. Both server failures and local exceptions reach the
 * listener with a status code.
 */
package com.welretor.task;

import android.os.AsyncTask;

import com.welretor.EwinApplication;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.Picture;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import okhttp3.Headers;

/**
 * 用于后台设备相关数据修改
 * 如果包含图片，则先上传图片,然后上传设备信息
 */
public class EquipmentUploadTask extends AsyncTask<Void, Void, Void> {
    private String tag = EquipmentUploadTask.class.getSimpleName();

    private Logger logger = Logger.getLogger(tag);

    private String entityName = "EquipmentInfo";

    private Equipment equipment;

    private EquipmentUpdateListener listener;
    private ExecutorService executor;

    public EquipmentUploadTask(Equipment equip, EquipmentUpdateListener listener) {
        super();
        equipment = equip;
        this.listener = listener;
        // A cached pool per task, so each picture upload gets its own thread.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // 判断是否有图片
            // 如果有图片，需要先把图片已保存到本地（但未上传到私有云），先上传到私有云，然后再上传设备数据
            List<Picture> pics = equipment.getPictureList();

            List<Picture> needUploadPics = new ArrayList<>();
            if (null != pics && pics.size() > 0) {
                List<Picture> savePics = new ArrayList<>();
                // A picture with both URLs set counts as uploaded and is kept. Otherwise a picture
                // whose local file exists is queued and kept, and the rest are dropped. This order
                // differs from the attendance task, where an existing file wins over existing
                // URLs.
                for (Picture pic : pics) {
                    if (needUploadPics.contains(pic)) {
                        continue;
                    }
                    if (!StringUtils.isEmpty(pic.getPreviewUrl()) && !StringUtils.isEmpty(pic.getUrl())) {//已传过的
                        savePics.add(pic);
                        continue;
                    }
                    if (!StringUtils.isEmpty(pic.getPath()) && new File(pic.getPath()).exists()) {
                        needUploadPics.add(pic);
                        savePics.add(pic);
                    }
                }
                // Both the request and the local save below use only the kept pictures.
                equipment.setPictures(savePics);
            }
            // The latch is skipped when nothing is queued; a zero-count latch would also return at
            // once.
            if (needUploadPics.size() > 0) {
                CountDownLatch latch = new CountDownLatch(needUploadPics.size());
                for (Picture pic : needUploadPics) {

                    // Upload results don't decide whether the request is sent: it goes out once
                    // every job has counted the latch down.
                    EquipmentPictureUploadJob uploadThread = new EquipmentPictureUploadJob(pic, latch, new ArrayList<String>());

                    executor.execute(uploadThread);

                }
                latch.await();
            }

            HttpClient.RequestParams jsonParams = new HttpClient.RequestParams();
            jsonParams.add("equipmentId", equipment.getEquipmentId());
            jsonParams.add("equipmentType.equipmentTypeId", String.valueOf(equipment.getEquipmentTypeId()));
            jsonParams.add("equipmentName", equipment.getEquipmentName());
            jsonParams.add("model", equipment.getModel());
            // A null useful life is sent as 0.
            jsonParams.add("durableYears", String.valueOf(equipment.getDurableYears() == null ? 0 : equipment.getDurableYears()));
            jsonParams.add("ownCode", equipment.getOwnCode());
            jsonParams.add("factoryCode", equipment.getFactoryCode());
            jsonParams.add("factoryName", equipment.getFactoryName());
            // Dates go out as year-month-day with zero-padded month and day, and are left out when
            // null.
            if (equipment.getBuyDate() != null) {
                jsonParams.add("buyDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getBuyDate()));
            }
            if (equipment.getProduceDate() != null) {
                jsonParams.add("produceDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getProduceDate()));
            }
            if (equipment.getInstallDate() != null) {
                jsonParams.add("installDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getInstallDate()));
            }
            jsonParams.add("propertyType", String.valueOf(equipment.getPropertyType()));

            // Keys are indexed as in pictures[0].url, and thumbnailUrl repeats the preview URL.
            if (equipment.getPictures() != null && equipment.getPictures().size() > 0) {
                for (int i = 0; i < equipment.getPictures().size(); i++) {
                    jsonParams.add("pictures[" + i + "].url", equipment.getPictures().get(i).getUrl());
                    jsonParams.add("pictures[" + i + "].previewUrl", equipment.getPictures().get(i).getPreviewUrl());
                    jsonParams.add("pictures[" + i + "].thumbnailUrl", equipment.getPictures().get(i).getPreviewUrl());
                }
            }

            // Each property's id and value share one index, e.g. properties[1].propertyId with
            // properties[1].propertyValue.
            if (equipment.getProperties() != null && equipment.getProperties().size() > 0) {
                for (int i = 0; i < equipment.getProperties().size(); i++) {
                    jsonParams.add("properties[" + i + "].propertyId", String.valueOf(equipment.getProperties().get(i).getPropertyId()));
                    jsonParams.add("properties[" + i + "].propertyValue", equipment.getProperties().get(i).getPropertyValue());
                }
            }
            // Meter rate and place are sent only when a meter property exists.
            if (equipment.getMeterProperty() != null) {
                jsonParams.add("meterProperty.rate", String.valueOf(equipment.getMeterProperty().getRate()));
                jsonParams.add("meterProperty.place", equipment.getMeterProperty().getPlace());
            }
            // The random suffix ties the request log to its result log.
            final String tag = "modify equipmentInfo,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/equipment/equipment", jsonParams, tag));

            HttpClient.putSync("api/equipment/equipment", jsonParams, new HttpClient.Callback() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/equipment/equipment", headers, jsonParams, responseString, tag));

                    // Local copies are written only after the server accepts the change, and
                    // before the listener hears of it.
                    EquipmentManager.getInstance().saveEquipment(equipment);
                    PictureManager.getInstance().savePictures(equipment.getPictures());
                    if (listener != null) {
                        listener.onSuccess(statusCode, responseString);
                    }

                }

                @Override
                public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                    // Server failures are only logged here; unlike local exceptions, they are not
                    // reported to analytics.
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/equipment/equipment", headers, jsonParams, responseString, statusCode, tag));

                    if (listener != null) {
                        listener.onError(statusCode, headers, error, responseString);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // Local failures, including an interrupt while waiting for uploads, reach the
                // listener as status 500 with null headers and the text "local exception".
                listener.onError(500, null, e, "local exception");
            }
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }
        return null;
    }

    /**
     * onError carries either the server's response details or the 500 produced by a local
     * exception.
     */
    public interface EquipmentUpdateListener {
        void onSuccess(int statusCode, String response);

        void onError(int statusCode, Headers headers, Exception error, String responseString);
    }


    /**
     * Adds no behavior to the base upload thread; the override only forwards the result.
     */
    class EquipmentPictureUploadJob extends PictureUploadThread {
        private Picture jobPicture;

        private CountDownLatch jobLatch;

        private List<String> failedPaths;

        public EquipmentPictureUploadJob(Picture pic, CountDownLatch latch, List<String> failedPaths) {
            super(pic, latch, failedPaths);
            this.jobPicture = pic;
            this.jobLatch = latch;
            this.failedPaths = failedPaths;

        }

        @Override
        public void onUploadFinished(boolean isSuccess) {
            super.onUploadFinished(isSuccess);
        }
    }
}
