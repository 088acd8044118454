/*
 * Uploads locally stored equipment rows to the server endpoint api/equipment/equipment, in batches
 * grouped by QR code. startUpload uses a static flag to refuse overlapping runs, then runs the
 * task. When the network and settings allow, doInBackground loads the rows with status 10 and
 * attaches properties, meter data, site relation and QR code to each. It then splits them into
 * batches of at most 50 per QR code, or groups of 10 for equipment that has a site relation but no
 * QR code. Each batch runs as an EquipmentUploadThread on the task's cached pool: it uploads the
 * batch's local pictures through PictureUploadTask, waits on a latch, posts one form request, and
 * then replaces or re-marks the local rows based on the response. EntityCache holds each equipment
 * while its batch is in flight, so an overlapping run skips it.
 */
package com.welretor.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.Picture;
import com.welretor.dao.Qrcode;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.event.IndexEvent;
import com.welretor.event.PreviewQrcodeEquipmentEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.manager.ReminderManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.EquipmentParser;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.ReminderSync;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传离线状态创建的设备
 */
public class UploadEquipmentTask extends AsyncTask<Void, Void, Void>{
    /**
     * Shared by every PictureUploadTask started in this run; it is a synchronized list because
     * those tasks run concurrently on pool threads.
     */
    private List<String> failedPicturePaths = Collections.synchronizedList(new ArrayList<String>());
    private String tag = UploadEquipmentTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Equipment";
    private String taskName = "UploadEquipment";
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Largest number of equipments sent in one request for a single QR code; for example, 120
     * equipments under one code go out as 50, 50 and 20.
     */
    private static int BATCH_SIZE = 50;
    /**
     * Static, so it spans instances: onPreExecute sets it, onPostExecute clears it, and
     * startUpload refuses a new run while it is true. It is cleared once dispatching ends, not
     * when the batches finish, so batches of an earlier run may still be in flight when the next
     * run starts.
     */
    private static boolean isUploading = false;
    /**
     * This cached pool runs the batch threads and also their picture uploads. Because it adds
     * threads on demand, a batch blocked on its latch does not keep its own picture tasks from
     * running.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    private final AtomicBoolean retryScheduled = new AtomicBoolean(false);

    /**
     * The constructor is private, so startUpload is the only way to create and run the task, and
     * its flag check cannot be bypassed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private UploadEquipmentTask(){

    }

    /**
     * Returns false and does nothing when a run is already marked in progress; otherwise it starts
     * a new task and returns true. AsyncTask.execute calls onPreExecute before returning, so the
     * flag is already set by the time this method returns true.
     */
    public static boolean startUpload(){
        if (isUploading) return false;
        new UploadEquipmentTask().execute();
        return true;
    }

    @Override
    protected void onPreExecute() {
        isUploading = true;
        // Listeners are told the upload began; the matching end event is posted in onPostExecute.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_EQUIPMENT_START));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload equipment task begin"));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing is uploaded when no user is logged in, but onPostExecute still runs, posts the
        // end event and starts BindEquipmentTask.
        if (!EwinApplication.isLoggedIn()) return null;
        startTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线新建设备-----[开始]----");
        Context context = EwinApplication.getInstance();
        // Uploads only with a network connection, and over mobile data only when the setting
        // allows it; otherwise the method returns without queuing any batch.
        if (NetworkUtil.isNetworkAvailable(context) && (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(context))) {
            List<Equipment> equipments = null;
            try {
                //查询等待重试的设备
                List<Equipment> waitEquipments = EquipmentManager.getInstance().listByStatus(12);
                // Rows with status 12 are not uploaded here. When any exist, a one-shot timer
                // fires after 2*60*1000 = 120000 ms, calls markOutOfServiceEquipments and asks for
                // a new run, which startUpload declines if a run is still marked in progress.
                if (waitEquipments.size() > 0) {
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "has some wait equipment,size:" + waitEquipments.size()));
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "timer start,begin to check equipment status,and retry"));
                            EquipmentManager.getInstance().markOutOfServiceEquipments();
                            UploadEquipmentTask.startUpload();
                        }
                    }, 2*60*1000);
                }
                //查询未上传的设备
                equipments = EquipmentManager.getInstance().listByStatus(10);
                // Only rows with status 10 are candidates for this run.
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "Upload equipments size:" + equipments.size()));

                // Batches are keyed by QR code id for equipment with a stored QR code, and by
                // random six-character strings for equipment that has a site relation but no
                // stored QR code.
                Map<String,List<Equipment>> qrcodeEquipmentMap = new HashMap<>();
                Map<String,List<Equipment>> noQrcodeEquipmentMap = new HashMap<>();
                // The current key for the no-QR-code group. A new random key is drawn whenever the
                // group under it already holds 10 entries, so 23 such equipments form groups of
                // 10, 10 and 3.
                String noQrcodeKey = StringUtils.randomString(6);
                //遍历设备列表
                for (int i=0; i<equipments.size(); i++){
                    // An equipment already in EntityCache belongs to a batch still in flight and
                    // is skipped. Otherwise it is put in the cache here and stays there until its
                    // batch succeeds, fails or throws.
                    Equipment item = equipments.get(i);
                    //当设备数据缓存池中存在该设备id，则跳过
                    if (EntityCache.containsEquipment(item.getEquipmentId())) continue;
                    else EntityCache.putEquipment(item);
                    //查询设备属性
                    List<EquipmentPropertyValue> properties = EquipmentManager.getInstance().listPropertyValues(item.getEquipmentId());
                    //查询表计属性
                    MeterProperty meterProperty = EquipmentManager.getInstance().getMeterProperty(item.getEquipmentId());
                    // Properties and meter data are attached to the entity so that
                    // buildRequestParams can read them without querying again.
                    item.setProperties(properties);
                    item.setMeterProperty(meterProperty);
                    //根据设备id获取二维码、楼层、房间信息
                    EquipmentSiteRelation siteRelation = EquipmentManager.getInstance().getSiteRelation(item.getEquipmentId());
                    // Equipment without a site relation is left out of every batch and only
                    // logged.
                    if (siteRelation != null){
                        item.setEquipmentLocationRel(siteRelation);//保存二维码、地点id
                        Qrcode qrcode = QrcodeManager.getInstance().findQrcode(siteRelation.getQrcodeId());
                        if (qrcode != null){
                            item.setQrcode(qrcode);//保存二维码信息
                            // Equipments sharing a QR code id go into one list, which may exceed
                            // BATCH_SIZE until it is split below.
                            if (qrcodeEquipmentMap.get(item.getQrcode().getQrcodeId()) != null){
                                qrcodeEquipmentMap.get(item.getQrcode().getQrcodeId()).add(item);
                            }else{
                                List<Equipment> equipList = new ArrayList<>();
                                equipList.add(item);
                                qrcodeEquipmentMap.put(item.getQrcode().getQrcodeId(), equipList);
                            }
                        }else{
                            if (noQrcodeEquipmentMap.get(noQrcodeKey) != null){
                                if (noQrcodeEquipmentMap.get(noQrcodeKey).size() >= 10){
                                    noQrcodeKey = StringUtils.randomString(6);
                                    List<Equipment> equipList = new ArrayList<Equipment>();
                                    equipList.add(item);
                                    noQrcodeEquipmentMap.put(noQrcodeKey, equipList);
                                }else{
                                    noQrcodeEquipmentMap.get(noQrcodeKey).add(item);
                                }
                            }else{
                                List<Equipment> equipList = new ArrayList<Equipment>();
                                equipList.add(item);
                                noQrcodeEquipmentMap.put(noQrcodeKey, equipList);
                            }
                        }
                    }else{
                        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName,
                                "some equipment has no site_relation,equipmentId:"+item.getEquipmentId()+",equipmentName:"+item.getEquipmentName()));
                    }
                }
                //按二维码分批上传设备
                Set<String> qrcodeIds = qrcodeEquipmentMap.keySet();
                // Each QR code's list is sent in batches of at most BATCH_SIZE; a list of exactly
                // 50 is not larger than the limit and is sent whole by the else branch.
                for (String qrcodeId : qrcodeIds){
                    List<Equipment> qrcodeBelowEquipments = qrcodeEquipmentMap.get(qrcodeId);
                    if (qrcodeBelowEquipments.size() > BATCH_SIZE){
                        // Number of full batches. For 120 equipments this is 2, and the 20 left
                        // after the loop go out as a third batch; for 100 nothing is left over.
                        int size = qrcodeBelowEquipments.size() / BATCH_SIZE;
                        for (int i=0; i<size; i++){
                            List<Equipment> subEquipments = qrcodeBelowEquipments.subList(0, BATCH_SIZE);
                            // subList is a view of the list that is cleared a few lines below, so
                            // the batch gets its own copy. Collections.copy needs a destination
                            // that is already as long as the source, hence the list of nulls that
                            // it overwrites.
                            List<Equipment> list = new ArrayList<>(Arrays.asList(new Equipment[subEquipments.size()]));
                            Collections.copy(list, subEquipments);
                            EquipmentUploadThread equipmentUploadThread = new EquipmentUploadThread(list, qrcodeId, true);
                            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + list.size()));
                            Log.d(tag, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + list.size());
                            // Removing the prefix just copied makes the next iteration's
                            // subList(0, BATCH_SIZE) take the following 50.
                            qrcodeBelowEquipments.subList(0, BATCH_SIZE).clear();
                            //上传当前二维码下的设备
                            threadPool.execute(equipmentUploadThread);
                        }
                        // The remainder is smaller than BATCH_SIZE and is passed without copying,
                        // since this loop does not modify the list afterwards.
                        if (!qrcodeBelowEquipments.isEmpty()){
                            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + qrcodeBelowEquipments.size()));
                            Log.d(tag, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + qrcodeBelowEquipments.size());
                            EquipmentUploadThread equipmentUploadThread = new EquipmentUploadThread(qrcodeBelowEquipments, qrcodeId, true);
                            threadPool.execute(equipmentUploadThread);
                        }
                    }else{
                        //上传当前二维码下的设备
                        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + qrcodeEquipmentMap.get(qrcodeId).size()));
                        Log.d(tag, "upload qrcode equipment,qrcode:" + qrcodeId + "size:" + qrcodeEquipmentMap.get(qrcodeId).size());
                        EquipmentUploadThread equipmentUploadThread = new EquipmentUploadThread(qrcodeBelowEquipments, qrcodeId, true);
                        threadPool.execute(equipmentUploadThread);
                    }
                }

                Set<String> noQrcodeKeys = noQrcodeEquipmentMap.keySet();
                // No-QR-code groups are sent without a qrcodeId and with hasQrcode false, so
                // buildRequestParams leaves out the qrcodeId and type fields.
                for (String key : noQrcodeKeys){
                    logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload no qrcode equipment,size:" + noQrcodeEquipmentMap.get(key).size()));
                    Log.d(tag, "upload no qrcode equipment,size:" + noQrcodeEquipmentMap.get(key).size());
                    EquipmentUploadThread uploadThread = new EquipmentUploadThread(noQrcodeEquipmentMap.get(key), null, false);
                    threadPool.execute(uploadThread);
                }
            } catch (Exception e) {
                // Any exception while listing or grouping lands here. Every listed equipment is
                // removed from EntityCache so that a later run can pick it up again.
                logger.debug(KeepWatchLogFormatter.buildRunErrorLog(moduleName, taskName, "upload equipment has exception,exception", e));
                e.printStackTrace();
                MobclickAgent.reportError(EwinApplication.getInstance(),e);
                if (equipments != null && equipments.size() > 0) {
                    for (Equipment equipment : equipments) {
                        EntityCache.removeEquipment(equipment);
                    }
                }
            }
        }
        // Returns as soon as the batches are queued and does not wait for them, so onPostExecute
        // can run while uploads are still in progress.
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        EventBus.getDefault().post(new IndexEvent(IndexEvent.POST_EQUIPMENT_END));
        // BindEquipmentTask starts at the end of every run, even when nothing was uploaded.
        new BindEquipmentTask().execute();
        endTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线新建设备-----[结束]----消耗时间：" + (endTime-startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload equipment task end"));
        isUploading = false;
    }

    /**
     * Sends one batch: pictures are uploaded first, then a single form request creates every
     * equipment of the batch. Only its run method is used, called by the pool as a Runnable, so
     * the Thread itself is never started. hasQrcode is true exactly when the caller passed a QR
     * code id.
     */
    class EquipmentUploadThread extends Thread{
        private List<Equipment> equipments;
        private String qrcodeId;
        private boolean hasQrcode;
        public EquipmentUploadThread(List<Equipment> list, String qrcodeId, boolean hasQrcode){
            this.equipments = list;
            this.qrcodeId = qrcodeId;
            this.hasQrcode = hasQrcode;
        }

        @Override
        public void run() {
            try {
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload thread,qrcode:"+qrcodeId+"  start,equipment size:"+equipments.size()));
                // Pictures queued for upload across the whole batch; this list also stops one
                // picture from being sent twice.
                List<Picture> uploadPictureList = new ArrayList<>();
                for (Equipment equipment : equipments){
                    List<Picture> pictures = equipment.getPictureList();
                    // The pictures listed for this equipment in the request. A picture is kept and
                    // queued for upload when its local file exists; if the file is gone, it is
                    // kept only when both its preview URL and URL are set, and otherwise dropped.
                    // A picture already queued for an earlier equipment of the batch is skipped
                    // before being added, so only that earlier equipment lists it.
                    List<Picture> equipmentPictureList = new ArrayList<>();
                    if (pictures != null && pictures.size() > 0){
                        for (Picture picture : pictures){
                            //跳过已加入上传列表的图片
                            if (uploadPictureList.contains(picture)) continue;
                            File file = new File(picture.getPath());
                            if (file.exists()) {
                                uploadPictureList.add(picture);
                                equipmentPictureList.add(picture);
                            }else{
                                if (StringUtils.isEmpty(picture.getPreviewUrl()) || StringUtils.isEmpty(picture.getUrl())){
                                }else{
                                    equipmentPictureList.add(picture);
                                }
                            }
                        }
                    }
                    // Replaces the equipment's picture list with the filtered one that
                    // buildRequestParams reads.
                    equipment.setPictures(equipmentPictureList);
                }
                // One count per queued picture; await returns only after the latch has been
                // counted down that many times, and returns at once when no picture was queued.
                CountDownLatch latch = new CountDownLatch(uploadPictureList.size());
                String imageLog = "prepare to upload image,size:" + uploadPictureList.size();
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, imageLog));
                for (Picture pic : uploadPictureList){
                    PictureUploadTask uploadTask = new PictureUploadTask(pic, latch, failedPicturePaths);
                    threadPool.execute(uploadTask);
                }
                latch.await();

                // Params are built only after the latch releases, that is, after every queued
                // picture upload has ended.
                final HttpClient.RequestParams params = buildRequestParams();
                // The random tag ties the request log to its matching success or failure log.
                String randomTag = StringUtils.randomString(6);
                String requestTag = "create equipment,RandomTag:" + randomTag;
                logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/equipment/equipment", params, requestTag));
                Log.d(tag, "upload Equipment,params:" + params.toString());
                // The response is handled in one of the two callbacks below, and each of them
                // removes the batch from EntityCache.
                HttpClient.postFormSync("api/equipment/equipment", params, new HttpClient.Callback(){
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers, String content) {
                        Log.d("PostEquipmentThread", "post equipment success,size:" + equipments.size());
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/equipment/equipment", headers, params, content, requestTag));
                        boolean saved = false;
                        try {
                            JSONObject object = new JSONObject(content);
                            // The parser gets the building id of the first equipment of the batch;
                            // a failure here or during parsing leaves saved false.
                            EquipmentParser parser = new EquipmentParser(equipments.get(0).getEquipmentLocationRel().getBuildingId());
                            List<Equipment> returnedList = parser.parseList(object.getJSONArray("equipments").toString());
                            // Local rows are deleted by their local ids before the server's rows
                            // are stored; if storing fails, the finally block saves the local
                            // entities back.
                            for (Equipment equipment : equipments){
                                EquipmentManager.getInstance().deleteMeterProperty(equipment.getEquipmentId());
                                EquipmentManager.getInstance().deleteEquipment(equipment.getEquipmentId());
                            }
                            for (Equipment equipment : returnedList){
                                // Server rows are stored with status 0, which buildRequestParams
                                // skips, and each meter property is tied to the id the server
                                // returned.
                                equipment.setStatus(0);
                                if (equipment.getMeterProperty() != null){
                                    equipment.getMeterProperty().setEquipmentId(equipment.getEquipmentId());
                                }
                            }
                            EquipmentManager.getInstance().saveEquipmentsWithRelations(returnedList);
                            saved = true;
                            for (Equipment equipment : returnedList){
                                if (equipment.getPictures() != null && equipment.getPictures().size() > 0){
                                    Log.d(tag, "picture size " + equipment.getPictures().size());
                                    for (Picture picture : equipment.getPictures()){
                                        // Each returned picture is stored with type 11 and linked
                                        // to the server's equipment id.
                                        picture.setType(11);
                                        picture.setRelationId(equipment.getEquipmentId());
                                    }
                                    PictureManager.getInstance().savePictures(equipment.getPictures());
                                }
                            }
                            // Posted only when every returned row and picture was saved without an
                            // exception.
                            EventBus.getDefault().post(new PreviewQrcodeEquipmentEvent(9999));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(EwinApplication.getInstance(),e);
                        } catch (Exception e){
                            MobclickAgent.reportError(EwinApplication.getInstance(),e);
                        } finally {
                            // If parsing or saving failed, the local rows are stored again so a
                            // later pass can upload them; the cache entries are released on every
                            // path.
                            if (!saved) {
                                EquipmentManager.getInstance().saveEquipmentsWithRelations(equipments);
                            }
                            for (Equipment equipment : equipments){
                                EntityCache.removeEquipment(equipment);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String content) {
                        Log.d("PostEquipmentThread", "post equipment failed,size:" + equipments.size() + ",statusCode:" + statusCode + ",response:" + content);
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/equipment/equipment", headers, params, content, statusCode, requestTag));
                        for (Equipment equipment : equipments){
                            EntityCache.removeEquipment(equipment);
                        }
                        // A status code of 0 is handled as "no response from the server" and
                        // schedules UploadLocationTask after 3 minutes (3*60*1000 ms), once per
                        // run however many batches fail. The equipment rows are left as they are.
                        if (statusCode == 0) {
                            if (!retryScheduled.compareAndSet(false, true)) return;
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    new UploadLocationTask().execute();
                                }
                            }, 3*60*1000);
                        }else if (statusCode == 406){
                            // On status 406 the batch is stored with status 13, so later runs,
                            // which pick only status 10, leave it alone. A repeat reminder is
                            // created and saved for the QR code unless one already exists.
                            for (Equipment equipment : equipments){
                                equipment.setStatus(13);
                            }
                            EquipmentManager.getInstance().saveEquipmentsWithRelations(equipments);
                            MobclickAgent.reportError(EwinApplication.getInstance(),"statusCode:"+statusCode+",qrcode is in use,params:"+params.toString()+",headers:"+headers);
                            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "qrcode is in use，statusCode:"+statusCode+",params="+params.toString()));
                            QrcodeRepeatReminder qrcodeReminder = ReminderManager.getInstance().findQrcodeReminder(qrcodeId);
                            if (qrcodeReminder == null){
                                qrcodeReminder = ReminderSync.createRepeatReminder(EwinApplication.getInstance(), qrcodeId);
                                ReminderManager.getInstance().saveQrcodeReminder(qrcodeReminder);
                            }
                        }else{
                            // Any other status is reported; the rows keep their status and, once
                            // released from EntityCache, are picked up by a later run.
                            MobclickAgent.reportError(EwinApplication.getInstance(),"statusCode:"+statusCode+",upload equipments failed,params:"+params.toString()+",headers:"+headers);
                            for (Equipment equipment : equipments){
                                EntityCache.removeEquipment(equipment);
                            }
                        }

                    }
                });
            } catch (InterruptedException e) {
                // If the wait for picture uploads is interrupted, no request is sent and the batch
                // is released from EntityCache.
                e.printStackTrace();
                for (Equipment equipment : equipments){
                    EntityCache.removeEquipment(equipment);
                }
            }
        }

        /**
         * Builds indexed form fields for every equipment of the batch whose status is not 0.
         */
        private HttpClient.RequestParams buildRequestParams(){
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            if (hasQrcode) {
                params.add("qrcodeId", qrcodeId);
                // type is the user type of the first equipment's QR code; every equipment in a QR
                // code batch shares the same code id.
                params.add("type", String.valueOf(equipments.get(0).getQrcode().getUserType()));
            }
            // The form index advances only for equipments actually sent, so indices stay
            // contiguous. For example, in a batch of three whose second item has status 0, the
            // first and third are sent as equipments[0] and equipments[1].
            int actualIndex = 0;
            for (int i=0; i<equipments.size(); i++){
                Equipment equipment = equipments.get(i);
                if (equipment.getStatus() == 0) continue;
                params.add("equipments[" + actualIndex + "].equipmentType.equipmentTypeId", String.valueOf(equipment.getEquipmentTypeId()));
                params.add("equipments[" + actualIndex + "].equipmentName", equipment.getEquipmentName());
                params.add("equipments[" + actualIndex + "].model", equipment.getModel());
                // A missing durable-years value is sent as 0.
                params.add("equipments[" + actualIndex + "].durableYears", String.valueOf(equipment.getDurableYears() == null ? 0 : equipment.getDurableYears()));
                params.add("equipments[" + actualIndex + "].ownCode", equipment.getOwnCode());
                params.add("equipments[" + actualIndex + "].factoryCode", equipment.getFactoryCode());
                params.add("equipments[" + actualIndex + "].factoryName", equipment.getFactoryName());
                params.add("equipments[" + actualIndex + "].uniqueTag", equipment.getUniqueTag());
                // Dates are sent in yyyy-MM-dd format and only when they are set.
                if (equipment.getBuyDate() != null)
                    params.add("equipments[" + actualIndex + "].buyDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getBuyDate()));
                if (equipment.getProduceDate() != null)
                    params.add("equipments[" + actualIndex + "].produceDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getProduceDate()));
                if (equipment.getInstallDate() != null)
                    params.add("equipments[" + actualIndex + "].installDate", DateUtils.formatDate("yyyy-MM-dd", equipment.getInstallDate()));
                params.add("equipments[" + actualIndex + "].propertyType", String.valueOf(equipment.getPropertyType()));

                // locationText and coordinate are top-level, unindexed fields, added once for each
                // equipment that has a QR code. A location text containing 定位失败 is not sent, and
                // coordinate is sent as longitude,latitude only when both values are present.
                if (equipment.getQrcode() != null){
                    if (!StringUtils.isEmpty(equipment.getQrcode().getLocationText())) {
                        if (!equipment.getQrcode().getLocationText().contains("定位失败"))
                            params.add("locationText", equipment.getQrcode().getLocationText());
                    }
                    if (equipment.getQrcode().getLongitude() != null && equipment.getQrcode().getLatitude() != null)
                        params.add("coordinate", equipment.getQrcode().getLongitude().toString() + "," + equipment.getQrcode().getLatitude().toString());
                }
                // Every sent equipment needs a site relation here; the grouping in doInBackground
                // only batches equipment that has one.
                params.add("equipments[" + actualIndex + "].equipmentLocationRel.building.buildingId", equipment.getEquipmentLocationRel().getBuildingId());
                params.add("equipments[" + actualIndex + "].equipmentLocationRel.apartment.apartmentId", String.valueOf(equipment.getEquipmentLocationRel().getApartmentId()));
                params.add("equipments[" + actualIndex + "].equipmentLocationRel.floor.floorId", String.valueOf(equipment.getEquipmentLocationRel().getFloorId()));
                params.add("equipments[" + actualIndex + "].equipmentLocationRel.location.locationId", String.valueOf(equipment.getEquipmentLocationRel().getLocationId()));
                List<Picture> pictures = equipment.getPictures();
                if (pictures != null && pictures.size() > 0) {
                    for (int j = 0; j < pictures.size(); j++) {
                        // Pictures with status 0 are skipped, but j follows each picture's
                        // position in the list, so skipped pictures leave gaps in the picture
                        // indices. thumbnailUrl is filled with the preview URL.
                        if (equipment.getPictures().get(j).getStatus() == 0) continue;
                        params.add("equipments[" + actualIndex + "].pictures[" + j + "].url", pictures.get(j).getUrl());
                        params.add("equipments[" + actualIndex + "].pictures[" + j + "].previewUrl", pictures.get(j).getPreviewUrl());
                        params.add("equipments[" + actualIndex + "].pictures[" + j + "].thumbnailUrl", pictures.get(j).getPreviewUrl());
                    }
                }

                // Properties are sent in list order under their index k.
                for (int k = 0; k < equipment.getProperties().size(); k++) {
                    params.add("equipments[" + actualIndex + "].properties[" + k + "].propertyId", String.valueOf(equipment.getProperties().get(k).getPropertyId()));
                    params.add("equipments[" + actualIndex + "].properties[" + k + "].propertyValue", equipment.getProperties().get(k).getPropertyValue());
                }
                // Meter fields are sent only when a meter property exists; its rowNum and
                // priceType are converted to strings.
                if (equipment.getMeterProperty() != null){
                    params.add("equipments[" + actualIndex + "].meterProperty.rate", String.valueOf(equipment.getMeterProperty().getRate()));
                    params.add("equipments[" + actualIndex + "].meterProperty.place", equipment.getMeterProperty().getPlace());
                    params.add("equipments[" + actualIndex + "].meterProperty.companyName", equipment.getMeterProperty().getCompanyName());
                    params.add("equipments[" + actualIndex + "].meterProperty.rowNum", equipment.getMeterProperty().getRowNum().toString());
                    params.add("equipments[" + actualIndex + "].meterProperty.priceType", equipment.getMeterProperty().getPriceType().toString());
                }
                actualIndex++;
            }
            return params;
        }
    }

    /**
     * Adds no behaviour to PictureUploadThread: the override only passes the result on to the
     * superclass.
     */
    class PictureUploadTask extends PictureUploadThread{
        public PictureUploadTask(Picture picture, CountDownLatch latch, List<String> failedPaths) {
            super(picture, latch, failedPaths);
        }

        @Override
        public void onUploadFinished(boolean success) {
            super.onUploadFinished(success);
        }
    }

}
