/*
 * A process-wide singleton runs the AMap location client in continuous high-accuracy mode until it
 * gets one usable fix or too many failures, then stops it. Callers either register a
 * LocationCallback or record a tagged request type, and either call starts the client if it is not
 * marked started. Listener results are posted as message codes to a Handler bound to the creating
 * thread. Code 0 marks the client started. Code 1 delivers the fix to every callback, saves
 * coordinates for each request through its manager, and stops. Code 3 reports the error to
 * callbacks after maxFailCount failures and stops.
 */
package com.welretor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MissionManager;
import com.welretor.task.UploadFailedMissionTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationHelper implements AMapLocationListener {
    private static LocationHelper instance;
    /**
     * Set true only when message 0 is handled, not when startLocation is called; stopLocation
     * resets it to false.
     */
    private static boolean started;
    /**
     * Count of unusable results tolerated in one session before it ends with message 3. failCount
     * is reset only by stopLocation.
     */
    private static int maxFailCount = 15;
    private static int failCount;
    private Context context;
    /**
     * Maps each request's unique tag to its location type; adding the same tag again replaces the
     * earlier type. The map is emptied after every success and every final failure.
     */
    private static Map<String, Integer> requestTypes = new HashMap<String, Integer>();
    /**
     * Callbacks waiting for the next outcome. Each one is invoked once and then removed.
     */
    private static List<LocationCallback> callbacks = new ArrayList<LocationCallback>();
    // 异步定位客户端
    private AMapLocationClient locationClient = null;
    // 异步定位参数
    private AMapLocationClientOption clientOption = null;
    // 时间间隔
    private final long interval = 2000;
    private boolean oneShot = true;

    /**
     * 定义消息类型。
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes are produced here: 0 by the add methods, 1 and 3 by onLocationChanged.
            switch (msg.what) {
                case 0: {
                    started = true;
                    break;
                }
                case 1: {
                    AMapLocation location = (AMapLocation) msg.obj;

                    String address = LocationUtils.getAddress(location);
                    double[] geo = LocationUtils.getCoordinates(location);

                    // Removing through the iterator empties the list, so a callback added later
                    // needs a new session to get a result.
                    if (callbacks.size() > 0) {
                        Iterator<LocationCallback> it = callbacks.iterator();
                        while (it.hasNext()) {
                            it.next().onLocationResult(address, geo);
                            it.remove();
                        }
                    }

                    // Coordinates are dispatched before stopping. stopLocation clears started, so
                    // the next add call restarts the client.
                    dispatchLocation(geo);
                    stopLocation();

                    break;
                }
                case 2: {
                    stopLocation();
                    break;
                }
                case 3: {
                    // Pending requests are dropped without coordinates; the upload task still runs
                    // if any were pending.
                    flushPending();
                    stopLocation();

                    AMapLocation location = (AMapLocation) msg.obj;

                    if (callbacks.size() > 0) {
                        Iterator<LocationCallback> it = callbacks.iterator();
                        while (it.hasNext()) {
                            // Every callback gets the error code and error info of the result that
                            // reached the failure limit.
                            it.next().onLocationFailed(location.getErrorCode(),
                                    location.getErrorInfo());
                            it.remove();
                        }
                    }
                    break;
                }
            }
        }
    };

    private LocationHelper(Context context) {
        this.context = context;
        // 初始化定位
        locationClient = new AMapLocationClient(this.context);
        clientOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // The client keeps reporting every interval instead of once, which lets failures pile up.
        // At 2000 ms per result, 15 failures take about 15 × 2000 ms = 30 s.
        clientOption.setOnceLocation(false);
        clientOption.setSensorEnable(true);
        clientOption.setInterval(interval);

        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位参数
        locationClient.setLocationOption(clientOption);
    }

    public interface LocationCallback {
        void onLocationResult(String address, double[] geo);

        void onLocationFailed(int errorCode, String errorInfo);
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * 添加一个回调。
     */
    public void addCallback(LocationCallback callback) {
        callbacks.add(callback);

        // The client starts only while not marked started, so a callback added during a running
        // session waits for that session's result.
        if (!started) {
            locationClient.startLocation();

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 添加一个定位请求。
     */
    public void addRequest(String uniqueTag, int locationType) {
        requestTypes.put(uniqueTag, locationType);

        if (!started) {
            locationClient.startLocation();

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 检查是否存在某一类型的定位请求。
     *
     * @param uniqueTag    请求唯一标识。
     * @param locationType 定位类型。
     * @return boolean
     */
    public static boolean hasRequest(String uniqueTag, int locationType) {
        // Unboxes the stored Integer for the comparison. A tag stored with type 1 and queried with
        // type 2 returns false, as does an unknown tag.
        return requestTypes.get(uniqueTag) != null && requestTypes.get(uniqueTag) == locationType;
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        locationClient.stopLocation();
        failCount = 0;
        started = false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A result counts as usable only if its error code is 0 and neither coordinate is
            // exactly 1. Null results are ignored and are not counted as failures.
            if (aMapLocation.getErrorCode() == 0
                    && aMapLocation.getLongitude() != 1 && aMapLocation.getLatitude() != 1) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = aMapLocation;
                handler.sendMessage(message);

                logLocation(aMapLocation);
            } else {
                failCount++;

                // Because the test is >=, the 15th failure posts message 3, and so does every
                // further failure that arrives before the stop is handled.
                if (failCount >= maxFailCount) {
                    Message message = handler.obtainMessage();
                    message.obj = aMapLocation;
                    message.what = 3;

                    handler.sendMessage(message);
                }

                Log.e("AmapInfo", "定位失败, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo() + ",satellites:" + aMapLocation.getSatellites());
            }
        }
    }

    private void logLocation(AMapLocation aMapLocation) {
        int locationSource = aMapLocation.getLocationType();
        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();
        float accuracy = aMapLocation.getAccuracy();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The log shows the fix's own timestamp, not the current time; a new formatter is built on
        // every call.
        Date date = new Date(aMapLocation.getTime());
        String occurTime = df.format(date);

        Log.d("AmapInfo", "定位成功" + "," +
                "定位来源:" + locationSource + "," +
                "经度:" + latitude + "," +
                "纬度:" + longitude + "," +
                "精度信息:" + accuracy + "," +
                "地址:" + aMapLocation.getAddress() + "," +
                "国家:" + aMapLocation.getCountry() + "," +
                "省份:" + aMapLocation.getProvince() + "," +
                "城市:" + aMapLocation.getCity() + "," +
                "城区:" + aMapLocation.getDistrict() + "," +
                "街道：" + aMapLocation.getStreet() + "," +
                "门牌：" + aMapLocation.getStreetNum() + "," +
                "城市编码:" + aMapLocation.getCityCode() + "," +
                "地区编码:" + aMapLocation.getAdCode() + "," +
                "定位点的AOI:" + aMapLocation.getAoiName());
    }

    private void dispatchLocation(double[] geo) {
        // Iterates a copy and then clears the shared map, so each tag is handled once per fix.
        Map<String, Integer> pendingRequestTypes = new HashMap<String, Integer>();
        pendingRequestTypes.putAll(requestTypes);

        if (pendingRequestTypes.size() > 0) {
            for (Map.Entry<String, Integer> entry : pendingRequestTypes.entrySet()) {
                Log.d("Location", "定位成功：" + entry.getKey());

                int locationType = entry.getValue();
                // Types 2 and 3 go to MissionManager, type 1 to InspectionManager and type 6 to
                // KeepWatchService. Any other type is dropped without saving.
                if (locationType == 3 || locationType == 2) {
                    MissionManager.getInstance().saveRecordLocation(entry.getKey(),
                            geo[0], geo[1]);
                } else if (locationType == 1) {
                    InspectionManager.getInstance().saveGeoPosition(entry.getKey(),
                            geo[0], geo[1]);
                } else if (locationType == 6) {
                    KeepWatchService.getInstance().saveCoordinates(entry.getKey(), geo[0], geo[1]);
                }
            }
        }

        requestTypes.clear();

        // The upload task runs after every successful fix, even when no requests were pending.
        UploadFailedMissionTask task = new UploadFailedMissionTask();
        task.execute();
    }

    private void flushPending() {
        // Unlike dispatchLocation, this starts the upload only when requests were pending.
        if (requestTypes.size() > 0) {
            // 不管是成功还是失败，都进行上传操作。
            UploadFailedMissionTask task = new UploadFailedMissionTask();
            task.execute();
        }

        requestTypes.clear();
    }
}
