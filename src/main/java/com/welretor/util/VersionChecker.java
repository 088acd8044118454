package com.welretor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.bean.Version;
import com.welretor.net.HttpClient;

import org.apache.log4j.Logger;

/**
 * 版本检测
 */
public class VersionChecker {

    private static String logTag = "ch";
    private static String tag = "CheckVersion";
    private static Logger logger = Logger.getLogger(logTag);


    /**
     * The server's version code is stored under the account-prefixed key in "user_info" before the
     * callback runs. hasNewVersion reads that stored value, so it only reflects the last
     * successful check.
     */
    public static void checkVersion(final VersionCallback callback) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        String uri = "api/mix/version/android";
        String requestTag = tag + ",RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRunLog(tag, uri, requestTag));
        HttpClient.getQuery(uri, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int retCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(tag, uri, headers, responseString, requestTag));

                try {
                    // A parse failure, or a null Version, lands in the catch block. In that case
                    // neither callback is invoked, so callers waiting on the result get no answer.
                    Version version = JSON.parseObject(responseString, Version.class);
                    SharedPreferencesUtil.putInt(EwinApplication.getInstance(),
                            EwinApplication.getUserAccount() + "_version_code",
                            version.getVersionCode(), "user_info");

                    if (callback != null) {
                        callback.onSuccess(version);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int retCode, okhttp3.Headers headers, Exception exception, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(tag, uri, headers, responseString, retCode, requestTag));

                if (callback != null) {
                    callback.onError(retCode, responseString);
                }
            }
        });
    }

    /**
     * Both values are read from the account-company preference file. New data is reported only
     * when the stored data time is strictly greater than the building value saved for this user
     * and company.
     */
    public static boolean hasNewData(Context context) {
        long lastDownloadTime = SharedPreferencesUtil.getLong(context,
                EwinApplication.getUserAccount() + "_" + EwinApplication.getCompanyCode() + "_building", EwinApplication.getAccountCompanyKey());
        long newDataTime = SharedPreferencesUtil.getLong(context,
                EwinApplication.getAccountCompanyKey() + "_data_time",
                EwinApplication.getAccountCompanyKey());
        return newDataTime > lastDownloadTime;
    }

    public static boolean hasNewVersion(Context context) {
        int serverVersionCode = SharedPreferencesUtil.getInt(context,
                EwinApplication.getUserAccount() + "_version_code",
                "user_info");
        // Compares the server version code last saved by checkVersion with the installed
        // versionCode. This is true only when the server's code is strictly higher.
        return serverVersionCode > getVersionCode();
    }

    public static String getVersionName() {
        PackageInfo info = null;
        try {
            info = EwinApplication.getInstance().getPackageManager().getPackageInfo(EwinApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = null;
        try {
            info = EwinApplication.getInstance().getPackageManager().getPackageInfo(EwinApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns 0 when the package lookup fails. In that case hasNewVersion reports true for any
        // positive stored code.
        return info != null ? info.versionCode : 0;
    }

    public static int getAppUid() {
        ApplicationInfo info = null;
        try {
            info = EwinApplication.getInstance().getPackageManager().getApplicationInfo(EwinApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns 0 when the lookup fails, so callers cannot tell that case apart from a real uid
        // of 0.
        return info != null ? info.uid : 0;
    }

    public interface VersionCallback {
        void onSuccess(Version version);

        void onError(int retCode, String responseString);
    }
}
