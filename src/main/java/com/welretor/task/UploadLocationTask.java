/*
 * Uploads locations created offline, one synchronous form request per pending location, and then
 * starts the equipment upload. A successful response holds the server's id for the location. The
 * local id is swapped for it in BuildingManager, and two equipment events are posted with the old
 * id and the reloaded location. Without a usable network the task waits for the next connection
 * through a one-shot listener, and a failed request schedules one fresh task two minutes later.
 * After doInBackground returns, onPostExecute starts UploadEquipmentTask whatever happened.
 */
package com.welretor.task;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Location;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.PreviewAddEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.net.NetworkChangeReceiver;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class UploadLocationTask extends AsyncTask<Void, Integer, Boolean>
{
    /**
     * Created on the first failure only; it schedules one new task and its thread ends after that.
     */
    private Timer retryTimer;
    private String tag = UploadLocationTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(UploadLocationTask.class.getSimpleName());
    private String moduleName = "Building";
    private String operationName = "UploadLocation";
    private long startTime = 0;
    private long endTime = 0;

    @Override
    protected void onPreExecute()
    {
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "upload location task begin"));
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        //如果未登录则返回
        if (!EwinApplication.isLoggedIn())
            return null;

        startTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线新建层位置-----[开始]----");
        final Context context = EwinApplication.getInstance();
        // Same rule as the keep-watch upload: a network is needed, and on mobile data the
        // mobile-upload setting must also be on.
        if (!NetworkUtil.isNetworkAvailable(context) || !(EwinApplication.getSettings().isMobileNetworkUploadEnabled()
                || NetworkUtil.isWifiConnected(context)))
        {
            // The listener starts a new task on the next connection. This run returns false, but
            // onPostExecute still starts the equipment upload.
            NetworkChangeReceiver.addOneShotListener(new NetworkChangeReceiver.ConnectivityListener()
            {
                @Override
                public void onConnected(NetworkInfo networkInfo)
                {
                    new UploadLocationTask().execute();
                }

                @Override
                public void onDisconnected()
                {

                }
            });
            return false;
        }
        try
        {

            Log.d(tag, "post location thread start");
            // Pending locations are read fresh on each run, so a retry task picks up whatever is
            // still pending at that time.
            List<Location> locationList = BuildingManager.getInstance().getPendingLocations();
            Log.d(tag, "unpost location size is:" + locationList.size());
            logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "unPost location size is:" + locationList.size()));
            for (Location location : locationList)
            {
                if (location != null)
                {
                    // Each location is sent as its own request, handled before the next is sent.
                    uploadLocation(location);
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the remaining locations of this run; it is printed and reported,
            // and true is still returned.
            e.printStackTrace();
            KeepWatchLogFormatter.buildRunErrorLog(moduleName, operationName, "upload location has exception", e);
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }

        // true is returned even when some location requests failed; onPostExecute does not look at
        // the result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Starts after every location request has been handled, so the equipment upload sees the
        // replaced location ids.
        UploadEquipmentTask.startUpload();
        endTime = System.currentTimeMillis();
        Log.d("**task**", "--------上传离线新建层位置-----[结束]----消耗时间：" + (endTime - startTime));
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "upload location task end"));

    }

    private void uploadLocation(final Location location)
    {
        Log.d(tag, "begin to submit location:" + location.getLocationName());
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName, operationName, "begin to submit location:" + location.getLocationName()));

        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("locationName", location.getLocationName());
        params.add("floor.floorId", String.valueOf(location.getFloorId()));
        params.add("code", location.getCode());
        params.add("note", location.getNote());
        params.add("uniqueTag", location.getUniqueTag());

        Log.d(tag, "begin to upload location,params:" + params.toString());
        final String randomTag = "create location,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/base/location", params, randomTag));
        HttpClient.postFormSync("api/base/location", params, new HttpClient.Callback()
        {
            @Override
            public void onSuccess(final int statusCode, okhttp3.Headers headers, final String response)
            {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/base/location", headers, params, response, randomTag));
                Log.d(tag, "upload location success");
                if (StringUtils.isBlank(response))
                    return;
                // The body must be the new numeric id, so "1052" becomes 1052L; a blank body
                // returns above and leaves the location unchanged.
                long newLocationId = Long.parseLong(response);
                //更新位置
                long oldLocationId = location.getLocationId();
                // The in-memory Location gets the server id as well as the stored data.
                location.setLocationId(newLocationId);
                //更新该位置下的所有设备的位置id和status
                BuildingManager.getInstance().updateLocationId(oldLocationId, newLocationId);
                Log.d(tag, "update equipment location and status,oldLocation:" + oldLocationId + ",new locationId:" + newLocationId + ",status:10");
                //通知当前位置上传成功
                Location newLocation = BuildingManager.getInstance().getLocation(newLocationId);
                // Both events get the same pair with code 8812: the old id first, then the
                // reloaded Location.
                Object[] objects = new Object[]{oldLocationId, newLocation};
                EventBus.getDefault().post(new AddEquipmentEvent(8812, objects));
                EventBus.getDefault().post(new PreviewAddEquipmentEvent(8812, objects));
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response)
            {
                Log.d(tag, "upload location failed,params:" + params.toString());
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/base/location", headers, params, response, statusCode, randomTag));
                // Status 0 is not reported to analytics; any other code is reported with the
                // request params.
                if (statusCode != 0)
                {
                    MobclickAgent.reportError(EwinApplication.getInstance(), "statusCode:" + statusCode + ", upload location failed,params:" + params.toString());
                }

                //延迟后再次上传
                synchronized (UploadLocationTask.this)
                {
                    // The lock makes the null check and the creation one step, so three failing
                    // locations in one run still schedule a single retry, 120000 ms (1000*60*2)
                    // later.
                    if (retryTimer != null)
                        return;
                    retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Cancelling ends the timer thread; the new task then retries every
                            // location still pending.
                            retryTimer.cancel();
                            new UploadLocationTask().execute();
                        }
                    }, 1000 * 60 * 2);
                }


            }

        });


    }


}
