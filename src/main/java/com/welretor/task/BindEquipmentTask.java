/*
 * Uploads equipment-to-QR-code bindings that were saved offline. The constructor loads the
 * bindings that have post status 10. doInBackground groups them by QR code id and gives each group
 * to a QrcodeBindThread on a cached thread pool. Each thread posts one bindQrcode request that
 * carries the group's equipment ids joined by commas. On success, each equipment gets a site
 * relation saved, its pending binding deleted and its status set to 0. If the network check fails,
 * a one-shot connectivity listener starts a fresh task on the next connection.
 */
package com.welretor.task;

import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.BindEquipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Qrcode;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.net.NetworkChangeReceiver;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 绑定接口按照二维码区分的异步任务
 *
 */
public class BindEquipmentTask extends AsyncTask<Void,Void,Void>{

    private String tag = BindEquipmentTask.class.getSimpleName();

    private List<BindEquipment> equipments;

    private String moduleName = "data download";

    private Logger logger = Logger.getLogger(tag);

    /**
     * Used only for the elapsed-time log in onPostExecute. startTime is set only after
     * doInBackground passes the login check.
     */
    private long startTime=0, endTime =0;

    /**
     * Each task instance owns its own pool, so the bind threads of one run execute concurrently.
     * doInBackground returns without waiting for them, so the logged time covers only grouping and
     * dispatch.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public BindEquipmentTask(){
        int postStatus = 10;
        // The bindings whose post status is 10 are loaded. They are read when the task is
        // constructed, not when it executes.
        equipments = EquipmentManager.getInstance().listBindEquipments(postStatus);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When logged out, nothing is posted and no reconnect listener is registered, so the
        // pending bindings wait for a later task.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }

        logger.debug("begin to bind equipment qrcode");

        startTime=System.currentTimeMillis();

        Log.d("**task**", "--------上传离线绑定设备记录-----[开始]----");


        // The upload runs only when a network is available and either mobile upload is enabled or
        // Wi-Fi is connected. For example, with mobile data only and mobile upload disabled,
        // control falls to the else branch.
        if(NetworkUtil.isNetworkAvailable(EwinApplication.getInstance())
                && (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance()))){

            final Map<String,List<BindEquipment>> map = new HashMap<String,List<BindEquipment>>();

            //按二维码分组
            for (BindEquipment equipment : equipments) {
                // Builds qrcodeId to bindings in list order. For example, (E1,Q1), (E2,Q2),
                // (E3,Q1) gives Q1 to [E1,E3] and Q2 to [E2].
                if(map.get(equipment.getQrcodeId()) == null){
                    List<BindEquipment> equipmentList = new ArrayList<BindEquipment>();
                    equipmentList.add(equipment);
                    map.put(equipment.getQrcodeId(), equipmentList);
                }else{
                    List<BindEquipment> equipmentList = map.get(equipment.getQrcodeId());
                    equipmentList.add(equipment);
                }

            }
            Set<String> qrcodeIds = map.keySet();
            for (String qrcodeId : qrcodeIds) {
                List<BindEquipment> equipmentList = map.get(qrcodeId);
                StringBuilder equipmentBuilder = new StringBuilder();
                for (BindEquipment bindEquipment : equipmentList) {
                    equipmentBuilder.append(bindEquipment.getEquipmentId()).append(",");
                }
                // Every group is created holding one binding, so the builder always ends with a
                // trailing comma, and this removes it. The group [E1,E3] becomes "E1,E3".
                equipmentBuilder.setLength(equipmentBuilder.length()-1);
                // Building, QR code, apartment, floor and location come from the group's first
                // binding only. The location fields of the other bindings in the group are not
                // sent.
                QrcodeBindThread qrcodeBindThread = new QrcodeBindThread(equipmentList.get(0).getBuildingId(), equipmentList.get(0).getQrcodeId(),
                        equipmentList.get(0).getApartmentId(),equipmentList.get(0).getFloorId(),equipmentList.get(0).getLocationId()
                , equipmentBuilder.toString());
                executor.execute(qrcodeBindThread);

            }
        }else{
            // onConnected builds a new task, whose constructor reloads the pending bindings,
            // because an AsyncTask instance can only execute once. Disconnection is ignored.
            NetworkChangeReceiver.addOneShotListener(new NetworkChangeReceiver.ConnectivityListener() {

                @Override
                public void onConnected(NetworkInfo networkInfo) {
                    new BindEquipmentTask().execute();
                }

                @Override
                public void onDisconnected() {
                }

            });
            logger.debug("no connect,return");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        endTime=System.currentTimeMillis();
        Log.d("**task**","--------上传离线绑定设备记录-----[结束]----消耗时间："+(endTime-startTime));
    }

    /**
     * Executed as a Runnable by the pool, not started as its own thread. It carries one QR code
     * group: its location ids and its comma-joined equipment ids.
     */
    class QrcodeBindThread extends Thread{
        private String buildingId;
        private long apartmentId;
        private long floorId;
        private long locationId;
        private String equipmentIds;
        private String qrcodeId;
        private Qrcode qrcode;


        public QrcodeBindThread(String buildingId, String qrcodeId,long apartmentId, long floorId, long locationId,String equipmentIds) {
            this.buildingId = buildingId;
            this.qrcodeId = qrcodeId;
            this.apartmentId = apartmentId;
            this.floorId = floorId;
            this.locationId = locationId;
            this.equipmentIds = equipmentIds;
            // The lookup runs when the thread is built on the doInBackground thread, not in run().
            // It may yield null.
            qrcode = QrcodeManager.getInstance().findQrcode(qrcodeId);

        }

        @Override
        public void run() {
            logger.debug("begin to bind qrcode:" + qrcodeId + ",equipment:" + equipmentIds);

            final RequestParams params = new RequestParams();
            params.add("buildingId",buildingId);
            params.add("apartmentId",String.valueOf(apartmentId));
            params.add("floorId",String.valueOf(floorId));
            params.add("locationId",String.valueOf(locationId));
            params.add("equipmentIds",equipmentIds);
            params.add("qrcodeId",qrcodeId);

            // qrcodeType falls back to 0 when the QR code isn't found locally or has no user type.
            if (qrcode!=null&&qrcode.getUserType() != null) {
                params.add("qrcodeType", String.valueOf(qrcode.getUserType()));
            } else {
                params.add("qrcodeType", String.valueOf(0));
            }

            // The six random characters tag the request, success and failure log lines of this one
            // call, so they can be matched in the log.
            final String randomTag = "equipment binding queryQrcode,RandomTag:"+ StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/equipment/equipment/bindQrcode", params, randomTag));

            HttpClient.postFormSync("api/equipment/equipment/bindQrcode", params, new Callback() {
                @Override
                public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/equipment/equipment/bindQrcode", headers, params, response, randomTag));

                    // Splits the joined ids back apart. For "E1,E3", both E1 and E3 get a relation
                    // to this QR code and location, lose their pending binding and get status 0.
                    for (String equipmentId : equipmentIds.split(",")) {
                        EquipmentSiteRelation relation = new EquipmentSiteRelation(equipmentId,
                                qrcodeId,Long.valueOf(locationId),Long.valueOf(floorId),Long.valueOf(apartmentId), buildingId);
                        EquipmentManager.getInstance().saveSiteRelation(relation);
                        EquipmentManager.getInstance().deleteBindEquipment(equipmentId);
                        EquipmentManager.getInstance().updateEquipmentStatus(equipmentId, 0);
                    }
                    Log.d(tag, "bind equipment success");
                }

                @Override
                public void onFailure(int statusCode, okhttp3.Headers headers, Exception ex, String response) {
                    Log.d(tag, "bind equipment failed");
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/equipment/equipment/bindQrcode", headers, params, response, statusCode, randomTag));

                        // Nothing is deleted or updated on failure, so these bindings stay stored
                        // with status 10 and are loaded again by the next task. Only non-zero
                        // status codes are sent to analytics.
                        if(statusCode != 0){
                            MobclickAgent.reportError(EwinApplication.getInstance(),"bind equipment failed,statusCode["+statusCode+"]" +
                                    "exception:"+(ex!=null?ex.getMessage():"")
                                    +"response:"+response);
                        }

                    }

            });

        }
    }

}
