package com.welretor.push;

import android.content.Context;
import android.util.Log;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentType;
import com.welretor.event.IndexEvent;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.EquipmentFieldParser;
import com.welretor.parser.EquipmentPropertyParser;
import com.welretor.parser.EquipmentTypeParser;
import com.welretor.sync.DownloadSecondlyDataTask;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentDataSyncer {

    private static String TAG = "i";

    private static Logger LOGGER = Logger.getLogger(TAG);
    private static String LOG_TAG = TAG;

    private int fieldRetries = 3;
    private int propertyRetries = 3;
    private int typeRetries = 3;

    public static EquipmentDataSyncer newInstance() {
        return new EquipmentDataSyncer();
    }


    public void onSyncRequest(Context context, JSONObject object) {

        try {
            int type = object.getInt("type");
            if (type == 3 || type == 2 || type == 1) {
                SharedPreferencesUtil.putLong(context, EwinApplication.getAccountCompanyKey() + "_data_time", System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());

                DownloadSecondlyDataTask.start(null, false, false);


            } else if (type == 5) {
                //设备
                downloadEquipmentType();
            } else if (type == 4) {

                downloadEquipmentField();

            } else if (type == 6) {
                //设备

                downloadEquipmentProperty();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onLoginConflict(Context context, JSONObject object) {
        try {
            String deviceInfo = object.getString("deviceInfo");
            long onlineTime = object.getLong("exitTime");

            String onlineDate = DateUtils.formatMillis("yyyy-MM-dd HH:mm", onlineTime);
            String conflictToast = String.format(Locale.CHINA, context.getString(R.string.login_conflict_toast), onlineDate, deviceInfo);
            //通知首页重复登录
            Log.d("EventBus", "发送重复登录的消息,接收人:IndexActivity");
            EventBus.getDefault().post((new IndexEvent(8894, conflictToast)));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //获取设备类目
    private void downloadEquipmentType() {

        EquipmentType cachedEquipmentType = EquipmentTypeManager.getInstance().getCachedEquipmentType();

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        if (cachedEquipmentType != null && cachedEquipmentType.getUpdateTime() != null) {
            params.add("startTime", String.valueOf(cachedEquipmentType.getUpdateTime().getTime()));
        }

        String randomTag = "downloadEquipmentTypeData,RandomTag:" + StringUtils.randomString(6);

        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_TAG, "api/equipment/type", params, randomTag));

        HttpClient.getQuery("api/equipment/type", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_TAG, "api/equipment/type", headers, params, response, randomTag));

                try {
                    if (!StringUtils.isEmpty(response)) {
                        EquipmentTypeParser parser = new EquipmentTypeParser();

                        parser.save(parser.parse(response));
                        Log.d(TAG, "download 【equipmentType】 success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception exception, String response) {

                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_TAG, "api/equipment/type", headers, params, response, statusCode, randomTag));

                Log.d(TAG, "download 【equipmentType】 failed,retry:" + typeRetries);
                LOGGER.debug("download 【equipmentType】 failed,retry:"+typeRetries+",response:"+response+",headers:"+headers.toString());
                if(statusCode != 0){
                    MobclickAgent.reportError(EwinApplication.getInstance(), exception);

                }
                if (typeRetries > 0) {
                    typeRetries--;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {

                            downloadEquipmentType();
                        }
                    },   60 * 1000);
                } else{
                    MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentType failed,reason:"+response+",headers:"+headers.toString());

                }

            }


        });
    }

    //获取设备属性
    private void downloadEquipmentField() {

        EquipmentField cachedEquipmentField = EquipmentTypeManager.getInstance().getCachedEquipmentField();

        long lastSyncTime = 0;
        if (cachedEquipmentField != null && cachedEquipmentField.getUpdateTime() != null) {
            lastSyncTime = cachedEquipmentField.getUpdateTime().getTime();
        }
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("startTime", String.valueOf(lastSyncTime));

        String randomTag = "downloadEquipmentField,RandomTag:" + StringUtils.randomString(6);

        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_TAG, "api/equipment/field", params, randomTag));
        HttpClient.getQuery("api/equipment/field", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_TAG, "api/equipment/field", headers, params, response, randomTag));

                //保存属性
                Log.d(TAG, "download equipmentField success");
                EquipmentFieldParser parser = new EquipmentFieldParser();

                parser.parse(response);

            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception exception, String response) {

                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_TAG, "api/equipment/field", headers, params, response, statusCode, randomTag));

                if (fieldRetries > 0) {
                    fieldRetries--;
                    downloadEquipmentField();
                } else {

                    Log.d(TAG, "download equipmentField failed");
                    if(statusCode != 0){
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentField failed,reason:"+response+",headers:"+headers.toString());

                    }
                }
            }
        });

    }

    //获取设备属性
    private void downloadEquipmentProperty() {

        EquipmentProperty cachedEquipmentProperty = EquipmentTypeManager.getInstance().getCachedEquipmentProperty();

        long lastSyncTime = 0;
        if (cachedEquipmentProperty != null && cachedEquipmentProperty.getUpdateTime() != null) {
            lastSyncTime = cachedEquipmentProperty.getUpdateTime().getTime();
        }

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("startTime", String.valueOf(lastSyncTime));


        String randomTag = "downloadEquipmentProperty,RandomTag:" + StringUtils.randomString(6);

        LOGGER.debug(KeepWatchLogFormatter.buildRequestLog(LOG_TAG, "api/equipment/property", params, randomTag));

        HttpClient.getQuery("api/equipment/property", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                LOGGER.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_TAG, "api/equipment/property", headers, params, response, randomTag));
                //保存属性

                EquipmentPropertyParser parser = new EquipmentPropertyParser();

                parser.parse(response);


            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception exception, String response) {


                LOGGER.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_TAG, "api/equipment/property", headers, params, response, statusCode, randomTag));

                if (propertyRetries > 0) {
                    propertyRetries--;
                    downloadEquipmentProperty();
                } else{
                    if(statusCode != 0){
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentProperty failed,reason:"+response+",headers:"+headers.toString());

                    }

                }


            }


        });

    }
}
