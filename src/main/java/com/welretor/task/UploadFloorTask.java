/*
 * Uploads floors that were created offline and, after a run that had a usable network, starts the
 * room upload task. doInBackground checks login and network, then posts each pending floor through
 * submitFloor. On success the floor's local id is replaced by the server id and equipment on that
 * floor is updated; on failure a new task is scheduled on the shared timer. Without a usable
 * network it returns false and registers a one-shot connectivity listener that starts a new task
 * when the network returns.
 */
package com.welretor.task;

import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.PreviewAddEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.net.NetworkChangeReceiver;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 新增楼层
 *
 */
public class UploadFloorTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * One timer shared by all task instances; a run schedules at most one retry on it, however
     * many floors fail.
     */
    private static final Timer retryTimer = new Timer(true);

    /**
     * Per-instance flag, so only the first failing floor of a run schedules a retry; each retry is
     * a new task with a fresh flag, so a retry that fails again schedules another one.
     */
    private final AtomicBoolean retryScheduled = new AtomicBoolean(false);

    private String tag = UploadFloorTask.class.getSimpleName();

    private Logger logger = Logger.getLogger(tag);

    private String moduleName = "Building";

    private String taskName = "UploadFloor";

    private long startTime = 0;
    private long endTime = 0;

    @Override
    protected void onPreExecute() {
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload floor task begin"));
    }

    /**
     * The result tells onPostExecute whether to start the room upload: false when logged out or
     * without a usable network, true otherwise, even when the loop threw partway.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        //return whether or not to upload jobs
        if (!EwinApplication.isLoggedIn()) {
            return false;
        }
        startTime = System.currentTimeMillis();
        Log.d("**task**","--------上传离线新建楼层-----[开始]----");
        // A usable network means connected and either on Wi-Fi or with mobile-data uploads allowed
        // in settings; connected over mobile data with that setting off takes the else branch.
        if (NetworkUtil.isNetworkAvailable(EwinApplication.getInstance())
                && (EwinApplication.getSettings().isMobileNetworkUploadEnabled() || NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
            try {
                Log.d(tag, "post floor thread start");
                //检查是否有待提交的楼层，负责提交
                List<Floor> needPostList = BuildingManager.getInstance().getPendingFloors();

                Log.d(tag, "unpost floor size is:" + needPostList.size());
                logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "unPost floor size is:" + needPostList.size()));
                // An exception from any floor leaves the loop, so the remaining floors stay
                // pending for a later run.
                for (final Floor floorItem : needPostList) {
                    submitFloor(floorItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
                KeepWatchLogFormatter.buildRunErrorLog(moduleName, taskName, "upload floor has exception", e);
                MobclickAgent.reportError(EwinApplication.getInstance(), e);
            }
        } else {
            // A new task is started because an AsyncTask instance can only be executed once.
            NetworkChangeReceiver.addOneShotListener(new NetworkChangeReceiver.ConnectivityListener() {
                @Override
                public void onDisconnected() {
                }

                @Override
                public void onConnected(NetworkInfo networkInfo) {
                    new UploadFloorTask().execute();
                }
            });
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            //楼层上传任务执行后，启动房间提交
            new UploadLocationTask().execute();
        }

        endTime= System.currentTimeMillis();
        Log.d("**task**","--------上传离线新建楼层-----[结束]----消耗时间："+(endTime - startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, taskName, "upload floor task end"));

    }

    /**
     * 上传单个新增的楼层
     */
    private void submitFloor(final Floor floorItem) {
        //提交一个楼层
        Log.d(tag, "begin to submit floor:" + floorItem.getFloorName());
        logger.debug("begin to submit floor:" + floorItem.getFloorName());
        RequestParams params = new RequestParams();
        // The apartment id goes as the nested field apartment.apartmentId, and numeric fields are
        // sent as strings.
        params.add("floorName", floorItem.getFloorName());
        params.add("apartment.apartmentId", String.valueOf(floorItem.getApartmentId()));
        params.add("code", floorItem.getCode());
        params.add("height", String.valueOf(floorItem.getHeight()));
        params.add("note", floorItem.getNote());

        Log.d(tag, "begin to upload floor,params:" + params.toString());
        logger.debug("begin to upload floor,params:" + params.toString());

        // The random six-character suffix ties this request's log entry to its matching success or
        // failure entry.
        String randomTag = "create floor,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/base/floor", params, randomTag));
        HttpClient.postFormSync("api/base/floor", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String content) {
                //上传成功，获取服务器返回id，保存该楼层的数据库
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/base/floor", headers, params, content, randomTag));
                Log.d(tag, "upload floor success");
                // The pre-upload id is kept so updateFloorId can replace it with the server id
                // parsed from the body; a body that is not a plain decimal number makes
                // Long.parseLong throw, and nothing below runs.
                long floorIdTemp = floorItem.getFloorId();
                long floorId = Long.parseLong(content);
                floorItem.setFloorId(floorId);
                //更新数据库中本地id和服务器id
                BuildingManager.getInstance().updateFloorId(floorIdTemp, floorId);
                Floor floor = BuildingManager.getInstance().getFloor(floorId);

                // Both events carry the same array: the old local id first, then the floor
                // reloaded by its server id.
                Object[] objects = new Object[]{floorIdTemp, floor};
                EventBus.getDefault().post(new AddEquipmentEvent(8813, objects));
                EventBus.getDefault().post(new PreviewAddEquipmentEvent(8813, objects));
                // Equipment under the new floor id is re-saved with status 10 only when its site
                // relation points to a location whose status is neither 12 nor 10 and its own
                // status is 12 or -10; equipment with no relation or no location is left
                // unchanged.
                List<Equipment> unUploadeds = EquipmentManager.getInstance().listByFloor(floorId);
                for (Equipment equipment : unUploadeds) {
                    EquipmentSiteRelation relation = EquipmentManager.getInstance().getSiteRelation(equipment.getEquipmentId());
                    if (relation != null) {
                        Location location = BuildingManager.getInstance().getLocation(relation.getLocationId());
                        if (location != null && location.getStatus() != 12 && location.getStatus() != 10) {
                            if (equipment.getStatus() == 12 || equipment.getStatus() == -10) {
                                //更新设备的房间ID
                                relation.setLocationId(location.getLocationId());
                                equipment.setStatus(10);
                                equipment.setEquipmentLocationRel(relation);
                                EquipmentManager.getInstance().saveEquipment(equipment);
                            }
                        }
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String content) {
                //上传失败，两分钟后重试
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/base/floor", headers, params, content, statusCode, randomTag));
                Log.d(tag, "upload floor failed,statusCode:" + statusCode + ",upload floor failed,params:" + params.toString() + ",headers:" + headers);
                MobclickAgent.reportError(EwinApplication.getInstance(), "upload floor failed,statusCode:" + statusCode + ",params:" + params.toString() + ",headers:" + headers);
                // compareAndSet lets only one failure per run schedule the retry, which runs
                // 120000 ms (two minutes) later on the daemon timer.
                if (retryScheduled.compareAndSet(false, true)) {
                    retryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            new UploadFloorTask().execute();
                        }
                    }, 120000);
                }
            }
        });
    }
}
