/*
 * Downloads the account's base data in a fixed sequence on an AsyncTask background thread:
 * equipment types, equipment fields, equipment properties, building contacts and the organization
 * list. Each step makes a blocking HttpClient.getSync call whose callback parses the response and
 * stores it. Every step that finishes reports a weight through notifyProgress, and a Handler sums
 * the weights, 50 + 10 + 10 + 15 + 15, calling the listener's onSuccess when the sum reaches 100.
 * The three equipment steps retry a failed request up to three more times and then call onFailure,
 * while the two contact steps report their share even on failure or when a ten-minute throttle
 * skips them. After doInBackground returns, onDownloadComplete starts DownloadSecondlyDataTask and
 * logs the elapsed time.
 */
package com.welretor.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.BuildingUser;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.User;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.BuildingUserParser;
import com.welretor.parser.EquipmentFieldParser;
import com.welretor.parser.EquipmentPropertyParser;
import com.welretor.parser.EquipmentTypeParser;
import com.welretor.parser.UserListParser;
import com.welretor.sync.DownloadSecondlyDataTask;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 下载基础数据类，加载设备类型、设备字段、设备属性、联系人、组织结构数据
 *
 */
public class BaseDataDownloadTask extends AsyncTask<Void, String, Void> {
    final String tag = BaseDataDownloadTask.class.getSimpleName();
    private String taskName = "DownloadBaseData";
    /**
     * Message codes for the handler; a MSG_PROGRESS message carries its integer weight in obj.
     */
    public static final int MSG_PROGRESS = 12306;
    public static final int MSG_EXECUTE = 12307;
    public static final int MSG_DONE = 12308;
    /**
     * Running sum of the weights received; it is read and written only in handleMessage.
     */
    private int progress = 0;
    /**
     * Retries left for each equipment step; each failed request decrements its own counter, so a
     * step makes at most four attempts.
     */
    private int equipmentTypeRetries = 3;
    private int equipmentFieldRetries = 3;
    private int equipmentPropertyRetries = 3;

    private Logger logger = Logger.getLogger(tag);

    private BaseDataListener listener;
    /**
     * startTime is set again at the start of every equipment type attempt, so after retries the
     * elapsed time logged in onDownloadComplete counts from the last attempt.
     */
    private long startTime = 0;
    private long endTime = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public BaseDataDownloadTask(BaseDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void unused) {
        onDownloadComplete(unused);
    }

    public interface BaseDataListener {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the task, and handleMessage runs there rather than on the background thread.
     * Example: weights arrive as 50, 10, 10, 15, 15; progress goes 50, 60, 70, 85, and the last
     * message makes 100, which calls onSuccess without storing the new sum. If equipment fields
     * never report, the sum stops at 90 and onSuccess is not called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    int newProgress = (int) msg.obj + progress;
                    if (newProgress >= 100) {
                        Log.d(tag, "download data done");
                        logger.debug("download data done");
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        progress = newProgress;
                    }
                    break;
                // MSG_EXECUTE reports success directly, without looking at progress.
                case MSG_EXECUTE:
                    Log.d(tag, "Handler execute");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * weight is the step's share of the total, not the running total.
     */
    public synchronized void notifyProgress(int weight) {
        // Posting to the handler keeps all arithmetic on progress on the handler's thread,
        // whichever thread calls this.
        Message message = new Message();
        message.what = MSG_PROGRESS;
        message.obj = weight;
        handler.sendMessage(message);
    }

    /**
     * Sends startTime only when a cached type has an update time, so without a cache the request
     * has no lower bound. getSync runs the callback before it returns, and a failed attempt calls
     * this method again from inside onFailure, so retries nest on the stack.
     */
    private void downloadEquipmentTypes() {
        startTime = System.currentTimeMillis();
        // 统计耗时从获取设备类型开始
        Log.d("**task**","--------下载联系人，设备类型等数据-----[开始]----");
        logger.debug("start to download 【equipmentType】 data");
        EquipmentType cache = EquipmentTypeManager.getInstance().getCachedEquipmentType();
        RequestParams params = new RequestParams();
        if (cache != null && cache.getUpdateTime() != null) {
            params.add("startTime", String.valueOf(cache.getUpdateTime().getTime()));
        }

        // The random suffix ties together the request, success and failure log lines of one
        // attempt.
        String randomTag = "Get EquipmentType,RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/equipment/type", params, randomTag));
        HttpClient.getSync("api/equipment/type", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/equipment/type", headers, params, response, randomTag));
                try {
                    // An empty body or an empty JSON array still counts the full 50, so progress
                    // can reach 100 with nothing new saved.
                    if (StringUtils.isEmpty(response) || "[]".equals(response)) {
                        notifyProgress(50);
                        return;
                    }

                    EquipmentTypeParser parser = new EquipmentTypeParser();
                    List<EquipmentType> equipmentTypes = parser.parse(response);
                    parser.save(equipmentTypes);
                    Log.d("测试", "download 【equipmentType】 success");
                    notifyProgress(50);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                Log.d("测试", "download 【equipmentType】 failed,retry:" + equipmentTypeRetries);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/equipment/type", headers, params, response, statusCode, randomTag));

                // Only non-zero status codes go to analytics: the exception on every failed
                // attempt, the summary message only once the retries are used up.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }

                // Example with the starting value 3: failures leave 2, 1, 0 and retry each time;
                // the fourth failure finds 0 and falls through to onFailure.
                if (equipmentTypeRetries > 0) {
                    equipmentTypeRetries--;
                    downloadEquipmentTypes();
                    return;
                }

                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentType failed,reason:" + response + ",headers:" + headers.toString());
                }

                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    private void downloadBuildingContacts() {
        Log.d("测试", "begin to update building contact");
        // The throttle timestamp is stored per account company key in the user_info preferences.
        final String key = EwinApplication.getAccountCompanyKey() + "_building_contact";
        long updateTime = SharedPreferencesUtil.getLong(EwinApplication.getInstance(), key, "user_info");
        // Skips the request when the last successful fetch was under 600000 ms (ten minutes) ago,
        // e.g. 240000 ms ago, but still reports its 15 so the progress sum can reach 100.
        if (System.currentTimeMillis() - updateTime < 600000L) {
            notifyProgress(15);
            Log.d("测试", "building contact no need to update");
            return;
        }

        final String URL_BUILDING_CONTACT = "api/base/contact/building";
        String randomTag = "download ProjectInfo,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, URL_BUILDING_CONTACT, randomTag));
        HttpClient.getSync(URL_BUILDING_CONTACT, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                // The timestamp is saved before parsing, so a body that fails to parse still
                // suppresses refetching for ten minutes.
                SharedPreferencesUtil.putLong(EwinApplication.getInstance(), key,
                        System.currentTimeMillis(), "user_info");
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(taskName, URL_BUILDING_CONTACT, headers, response, randomTag));

                if (StringUtils.isEmpty(response)) {
                    notifyProgress(15);
                    return;
                }

                // Parse or save errors are reported and swallowed; the step reports its 15 either
                // way.
                try {
                    BuildingUserParser parser = new BuildingUserParser();
                    List<BuildingUser> list = parser.parseBuildingUsers(response);

                    UserManager.getInstance().saveBuildingUsers(list);
                } catch (Exception e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    e.printStackTrace();
                }

                notifyProgress(15);
                Log.d("测试", "building contact update success");
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(taskName, URL_BUILDING_CONTACT, headers, response, statusCode, randomTag));
                Log.d("测试", "download Project failed");
                if (statusCode != 0) {
                    if (e != null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download project info failed,reason:,response:" + response + ",headers:" + headers.toString());
                    }
                }
                // Failure also reports 15, so this step never keeps the listener from onSuccess.
                notifyProgress(15);
            }
        });
    }

    /**
     * Same throttle and progress rules as downloadBuildingContacts, with its own preference key;
     * here the body is checked with isBlank instead of isEmpty, and parse errors are only printed,
     * not reported.
     */
    private void downloadOrganizations() {
        Log.d("测试", "begin to update organization");
        final String key = EwinApplication.getAccountCompanyKey() + "_organization";
        long updateTime = SharedPreferencesUtil.getLong(EwinApplication.getInstance(), key, "user_info");
        if (System.currentTimeMillis() - updateTime < 600000L) {
            notifyProgress(15);
            Log.d("测试", "organization no need to update");
            return;
        }
        final String URL_ORGANIZATION = "api/base/contact/organization";
        HttpClient.getSync(URL_ORGANIZATION, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                SharedPreferencesUtil.putLong(EwinApplication.getInstance(), key,
                        System.currentTimeMillis(), "user_info");

                if (StringUtils.isBlank(response)) {
                    notifyProgress(15);
                    return;
                }

                try {
                    UserListParser parser = new UserListParser();
                    List<User> list = parser.parseUsers(response);
                    UserManager.getInstance().saveUsersAndRelations(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyProgress(15);
                Log.d("测试", "organization update success");
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                if (statusCode != 0) {
                    if (e != null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download project info failed,reason:,response:" + response + ",headers:" + headers.toString());
                    }
                }
                notifyProgress(15);
            }
        });
    }

    /**
     * Unlike equipment types, startTime is always sent, as 0 when there is no cached field or
     * update time. Retries use the same counter scheme, and analytics hears only the final summary
     * for a non-zero status.
     */
    private void downloadEquipmentFields() {
        Log.d("测试", "begin to downloadEquipmentField");

        EquipmentField cache = EquipmentTypeManager.getInstance().getCachedEquipmentField();
        long updateTime = 0;
        if (cache != null && cache.getUpdateTime() != null) {
            updateTime = cache.getUpdateTime().getTime();
        }

        final RequestParams params = new RequestParams();
        params.add("startTime", String.valueOf(updateTime));
        String randomTag = "Get Equipment Field,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/equipment/field", params, randomTag));
        HttpClient.getSync("api/equipment/field", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                Log.d("测试", "downloadEquipmentField success");
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/equipment/field", headers, params, response, randomTag));
                EquipmentFieldParser parser = new EquipmentFieldParser();
                // The parsed result is not used here. If parse throws, notifyProgress(10) is
                // skipped and onFailure is called.
                try {
                    parser.parse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }

                notifyProgress(10);
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                Log.d("测试", "downloadEquipmentField failed ,failed count=" + equipmentFieldRetries);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/equipment/field", headers, params, response, statusCode, randomTag));
                // After the last failure this calls onFailure, yet doInBackground still goes on to
                // the properties and contact steps, so the listener can receive onFailure more
                // than once in a run.
                if (equipmentFieldRetries > 0) {
                    equipmentFieldRetries--;
                    downloadEquipmentFields();
                    return;
                } else {
                    Log.d(tag, "download equipmentField success");
                }

                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentField failed,reason:" + response + ",headers:" + headers.toString());
                }

                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Mirrors downloadEquipmentFields with its own cache lookup, endpoint, retry counter and
     * weight of 10; startTime is 0 without a cached update time.
     */
    private void downloadEquipmentProperties() {
        Log.d("测试", "begin to downloadEquipmentProperty");

        EquipmentProperty cache = EquipmentTypeManager.getInstance().getCachedEquipmentProperty();
        long updateTime = 0;
        if (cache != null && cache.getUpdateTime() != null) {
            updateTime = cache.getUpdateTime().getTime();
        }

        final RequestParams params = new RequestParams();
        params.add("startTime", String.valueOf(updateTime));
        String randomTag = "Get Equipment Property,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/equipment/property", params, randomTag));
        HttpClient.getSync("api/equipment/property", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/equipment/property", headers, params, response, randomTag));
                Log.d("测试", "download equipmentProperty success");

                EquipmentPropertyParser parser = new EquipmentPropertyParser();
                // The parsed result is not used here. If parse throws, the 10 progress is skipped
                // and onFailure is called.
                try {
                    parser.parse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }

                notifyProgress(10);
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                Log.d("测试", "downloadEquipmentProperty failed ,failed count=" + equipmentPropertyRetries);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/equipment/property", headers, params, response, statusCode, randomTag));

                // Unlike the type step, no exception is reported on each failed attempt; only the
                // final summary is reported, and only for a non-zero status.
                if (equipmentPropertyRetries > 0) {
                    equipmentPropertyRetries--;
                    downloadEquipmentProperties();
                    return;
                } else {
                    Log.d("测试", "download equipmentProperty success");
                }

                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), "download equipmentProperty failed,reason:" + response + ",headers:" + headers.toString());
                }

                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * The five downloads run one after another, each handling its response before the next
     * starts.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // When not logged in, nothing is downloaded, but onPostExecute still calls
        // onDownloadComplete, which starts DownloadSecondlyDataTask.
        if (!EwinApplication.isLoggedIn()) return null;

        // An exception escaping a step ends the sequence there; later steps do not run and their
        // weights are never reported.
        try {
            downloadEquipmentTypes();
            downloadEquipmentFields();
            downloadEquipmentProperties();
            downloadBuildingContacts();
            downloadOrganizations();
        } catch (Exception e) {
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            e.printStackTrace();
            Log.d(tag, e.getMessage());
        }
        return null;
    }

    /**
     * This runs once doInBackground returns, after all five responses have been handled.
     */
    protected void onDownloadComplete(Void result) {
        // Starts the next download whether or not the base data succeeded; the three arguments are
        // passed as they stand.
        DownloadSecondlyDataTask.start(null, false, false);

        // startTime stays 0 when doInBackground returned early, so the logged duration is then the
        // raw clock value.
        endTime = System.currentTimeMillis();
        Log.d("**task**","--------下载联系人，设备类型等数据-----[结束]----" + "消耗时间："+(endTime-startTime));
        logger.debug("--------下载联系人，设备类型等数据-----[结束]----" + "消耗时间："+(endTime-startTime));
    }
}
