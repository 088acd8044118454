/*
 * Sets up analytics, push registration, the OSS transfer client and log4j file logging when the
 * process starts, then serves as a process-wide holder for the logged-in user's state. User id,
 * account, company code and organization name live in static fields that mirror the "user_info"
 * preferences: setters write the preference and then the field, and getters reload from
 * preferences while the field is 0 or empty. The account and company code together name the
 * per-user database, so DaoMaster and DaoSession can be built only once both are set.
 * clearUserData and resetCache null those caches so the next call reopens the database. The static
 * helpers pass `instance` as their Context, so they depend on onCreate having assigned it.
 */
package com.welretor;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.welretor.config.StoragePaths;
import com.welretor.dao.DaoMaster;
import com.welretor.dao.DaoSession;
import com.welretor.dao.OpenHelper;
import com.welretor.dao.ReleaseOpenHelper;
import com.welretor.dao.User;
import com.welretor.event.IndexEvent;
import com.welretor.manager.UserManager;
import com.welretor.net.OssTransferClient;
import com.welretor.push.UmengMessageReceiver;
import com.welretor.util.NetworkSettingsStore;
import com.welretor.util.Settings;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.ShowNameCache;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * eWin Application类
 */

public class EwinApplication extends MultiDexApplication {
    /**
     * In the shown code this is used only as the message of the database-creation log entry in
     * getDaoMaster.
     */
    public static final String APP_NAME = "ewin";
    // 当前应用实例
    private static EwinApplication instance;
    // 用户唯一ID
    private static long userUniqueId;
    // 用户工号
    private static String userAccount;
    // 公司代码
    private static long companyCode;
    /**
     * Cached copy of "ewin_organization_name" from "user_info"; null or empty means it has not
     * been loaded yet.
     */
    private static String organizationName;
    /**
     * Bound to the database named after the current account and company code; clearUserData and
     * resetCache set it to null so the next getDaoMaster opens the database for whoever is logged
     * in then.
     */
    private static DaoMaster daoMaster;
    /**
     * Created from daoMaster and dropped together with it; see getDaoSession for the periodic
     * cache clearing.
     */
    private static DaoSession daoSession;


    //日志
    private static Logger logger;
    //线程池
    private static ExecutorService executor;
    /**
     * Network settings cache; whether it is reloaded or reused is decided in getSettings.
     */
    private static Settings settings;

    /**
     * Activities registered through addActivity, finished together by finishAllActivities on
     * logout; entries leave only through removeActivity.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * 通知管理器
     */
    private NotificationManager notificationManager;

    /**
     * Set by the update download code through setDownloading and read through isDownloading; it is
     * not persisted.
     */
    private boolean downloading = false;

    /**
     * Download address of the pending update, kept only in memory.
     */
    private String updateDownloadUrl;

    public static EwinApplication getInstance() {
        return instance;
    }

    /**
     * Mirrors the "last_clear_dao_session" preference; getDaoSession reloads it from storage on
     * every call instead of trusting this field.
     */
    private static long lastClearTime;
    /**
     * Log tag for push registration messages.
     */
    private final String umengTag = "InitUmeng";

    /**
     * Whether the update download is running
     *
     * @param downloading
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    public void setUpdateDownloadUrl(String url) {
        updateDownloadUrl = url;
    }

    @Override
    public void onCreate() {
        // The framework's onCreate runs first, so multidex setup is done before any library below
        // is touched.
        super.onCreate();

        // Umeng
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);
        // Uncaught exceptions are captured and sent as analytics error reports.
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Registration starts before `instance` is assigned; the callbacks use only Log and the
        // event bus, so they do not need it.
        initUmeng();
        // From here on the static getters, which pass `instance` to SharedPreferencesUtil, have a
        // usable Context.
        instance = this;
        OssTransferClient.initClient(getApplicationContext());
        // Configures file output for the "EwinLog" logger that getLogger hands out.
        initLog4j();
    }


    private void initUmeng() {
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        // Push notifications are shown even while the app is in the foreground.
        mPushAgent.setNotificaitonOnForeground(true);
        mPushAgent.setMessageHandler(new UmengMessageReceiver());
        Log.d(umengTag, "begin to register umeng push ,wait callback");
        // Registration is asynchronous; the outcome arrives later through one of the two callbacks
        // below.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d(umengTag, "init Umeng Push Success,deviceToken:" + deviceToken);
                // Fires on a push registration callback thread; subscribers of IndexEvent code
                // REFRESH_UMENG_TAG learn that a device token is now available.
                EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UMENG_TAG));
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failure is only logged; nothing here retries the registration.
                Log.d(umengTag, "init Umeng Push Failure,s:" + s + ",s1:" + s1);
            }
        });
    }

    /**
     * Created lazily as a single-thread pool, so submitted tasks run one at a time in submit
     * order.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        return executor;
    }


    public static boolean isLoggedIn() {
        // Reads the "login_state" flag from the "share_current_login_user_info" preferences rather
        // than from the user_info fields cached here.
        return SharedPreferencesUtil.getBoolean(EwinApplication.getInstance(), "login_state",
                "share_current_login_user_info");
    }

    /**
     * 设置用户唯一id
     *
     * @param id
     */
    public static void setUserUniqueId(long id) {
        // The preference is written before the field, so a later reload after resetCache returns
        // the same id.
        SharedPreferencesUtil.putLong(instance, "user_unique_id",
                id, "user_info");
        userUniqueId = id;
    }

    /**
     * 获取当前用户唯一id
     *
     * @return
     */
    public static long getUserUniqueId() {
        // 0 means "not loaded"; while the stored value is also 0, each call reads the preferences
        // again.
        if (userUniqueId == 0) {
            userUniqueId = SharedPreferencesUtil.getLong(instance, "user_unique_id",
                    "user_info");
        }
        return userUniqueId;
    }

    /**
     * The logged-in user as stored locally; null when the user is not stored.
     */
    public static User getCurrentUser() {
        // Looks up by getUserUniqueId, which is 0 when no id was ever stored.
        return UserManager.getInstance().findUser(getUserUniqueId());
    }

    public static String getAccountCompanyKey() {
        // Joins account and company code with an underscore, e.g. account "A100" and code 12 give
        // "A100_12".
        return getUserAccount() + "_" + getCompanyCode();
    }

    /**
     * 获取已登录用户的工号
     *
     * @return
     */
    public static String getUserAccount() {
        // Null or empty both trigger a reload from "user_account" in the "user_info" preferences.
        if (StringUtils.isEmpty(userAccount)) {
            userAccount = SharedPreferencesUtil.getString(instance, "user_account",
                    "user_info");
        }
        return userAccount;
    }

    /**
     * 设置已登录用户的工号
     *
     * @param account
     */
    public static void setUserAccount(String account) {
        SharedPreferencesUtil.putString(instance, "user_account",
                account, "user_info");
        userAccount = account;
    }

    /**
     * Plain int read of "trouble_server" from "user_info"; the value is not cached.
     */
    public static int getTroubleServer() {
        return SharedPreferencesUtil.getInt(instance, "trouble_server",
                "user_info");
    }

    public static int getWorkConfig(int key) {
        // The numeric key is turned into its decimal text, e.g. 3 is looked up as "3" in the
        // "work_config" preferences.
        return SharedPreferencesUtil.getInt(instance, String.valueOf(key),
                "work_config");
    }

    public static boolean isFunctionEnabled(String functionName) {
        // Defaults to true, so a function with no stored switch counts as enabled.
        return com.welretor.util.SharedPreferencesUtil.getBoolean(instance,
                functionName, "function_setting", true);
    }

    /**
     * 设置公司代码
     *
     * @param code
     */
    public static void setCompanyCode(long code) {
        SharedPreferencesUtil.putLong(instance, "ewin_company_code",
                code, "user_info");
        companyCode = code;
    }

    /**
     * 获取公司代码
     *
     * @return
     */
    public static long getCompanyCode() {
        // Same lazy reload as getUserUniqueId: 0 means unset and triggers a read of
        // "ewin_company_code".
        if (companyCode == 0) {
            companyCode = SharedPreferencesUtil.getLong(instance, "ewin_company_code",
                    "user_info");
        }
        return companyCode;
    }

    /**
     * 设置公司名
     *
     * @param name
     */
    public static void setOrganizationName(String name) {
        SharedPreferencesUtil.putString(instance, "ewin_organization_name",
                name, "user_info");
        organizationName = name;
    }

    /**
     * 获取公司名
     *
     * @return
     */
    public static String getOrganizationName() {
        // Reloads from "ewin_organization_name" while the cached name is null or empty.
        if (StringUtils.isEmpty(organizationName)) {
            organizationName = SharedPreferencesUtil.getString(instance, "ewin_organization_name",
                    "user_info");
        }
        return organizationName;
    }

    public SQLiteDatabase openDatabase() {
        // Without both an account and a company code there is no database name, so no database is
        // opened.
        if (StringUtils.isEmpty(getUserAccount()) || getCompanyCode() == 0) {
            return null;
        }
        // The name is account and code concatenated with no separator, e.g. "A100" and 12 give
        // "A10012". A new helper is built on every call; the result is not stored in daoMaster.
        ReleaseOpenHelper helper = new ReleaseOpenHelper(getApplicationContext(), getUserAccount() + getCompanyCode(), null);
        return helper.getWritableDatabase();

    }

    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            try {
                Log.d("Create DataBase", EwinApplication.APP_NAME);
                // Returning here leaves daoMaster null, so a later call tries again once the
                // account and company code are set.
                if (StringUtils.isEmpty(getUserAccount()) || getCompanyCode() == 0) {
                    return null;
                }
                OpenHelper helper = new ReleaseOpenHelper(getApplicationContext(), getUserAccount() + getCompanyCode(), null);
                daoMaster = new DaoMaster(helper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
        return daoMaster;
    }

    /**
     * Removes the password, id, company code and access token. The stored account and organization
     * name, and their static fields, are kept.
     */
    public void clearUserData() {
        com.welretor.util.SharedPreferencesUtil.remove(getApplicationContext(),
                "user_password", "user_info");
        com.welretor.util.SharedPreferencesUtil.remove(getApplicationContext(),
                "user_unique_id", "user_info");
        com.welretor.util.SharedPreferencesUtil.remove(getApplicationContext(),
                "ewin_company_code", "user_info");
        com.welretor.util.SharedPreferencesUtil.remove(getApplicationContext(),
                "access_token",
                "share_current_login_user_info");
        userUniqueId = 0;
        companyCode = 0;
        // Nulling both forces the next getDaoSession to open the database named by whatever
        // account and company code are current then.
        daoSession = null;
        daoMaster = null;
    }

    public void logout() {
        // User data is cleared before the tracked activities finish.
        clearUserData();
        finishAllActivities();
    }

    /**
     * Returns null while getDaoMaster yields null. On later calls the same session is returned,
     * and at most once per two minutes, tracked per account, its identity cache is cleared on a
     * background thread.
     */
    public DaoSession getDaoSession() throws IllegalStateException {
        if (daoSession == null) {
            if (getDaoMaster() != null) {
                daoSession = getDaoMaster().newSession();
            }
        } else {
            long now = System.currentTimeMillis();
            // The timestamp lives in a preferences file named after the user account, so each
            // account has its own clearing interval.
            lastClearTime = SharedPreferencesUtil.getLong(this,
                    "last_clear_dao_session", getUserAccount());
            // 2 * 60 * 1000 = 120000 ms; e.g. a stored 1,000,000 and now = 1,121,000 differ by
            // 121,000, so the cache is cleared and 1,121,000 is stored.
            if ((now - lastClearTime) > 2 * 60 * 1000) {
                SharedPreferencesUtil.putLong(this, "last_clear_dao_session",
                        now, getUserAccount());
                // Captured in a local so the thread clears this session even if the field is reset
                // before it runs.
                final DaoSession sessionToClear = daoSession;
                // The clear runs asynchronously; the caller gets the same session back immediately
                // and does not wait for it.
                new Thread() {
                    @Override
                    public void run() {
                        Log.d("DaoSession", "clear cache");
                        sessionToClear.clear();
                    }
                }.start();
            }
        }
        return daoSession;
    }

    /**
     * <p/>
     * Description: 清理缓存
     */
    public void resetCache() {
        // Drops the same in-memory state as clearUserData but leaves the preferences alone, so the
        // getters reload the stored values on their next call.
        userUniqueId = 0;
        companyCode = 0;
        daoSession = null;
        daoMaster = null;
    }

    /**
     * 把当前活动的activity保存在列表中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 删除不需要的activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 遍历活动列表中所有的activity，并结束他们
     */
    public void finishAllActivities() {
        // The list is left as it is; finishing an activity does not remove it here.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * <p/>
     * Description: 获取通知管理器
     *
     * @return 通知管理器
     */
    public NotificationManager getNotificationManager() {
        // Looked up once and cached for the life of the application object.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * 获取最外层的activity的 type class
     *
     * @return 返回最外层的activity的type，fullPackageName+className
     */
    public String getTopActivityName() {
        String topActivityName = null;
        ActivityManager activityManager =
                (ActivityManager) (EwinApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
        // Only the topmost task is requested; its top activity's fully qualified class name is
        // returned, or null when the call returns no list.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityName = topActivity.getClassName();
        }
        return topActivityName;
    }


    public static Settings getSettings() {
        // Once settings have been saved they are reloaded from the store on every call; until then
        // they are loaded once and the cached object is reused.
        if (NetworkSettingsStore.isSettingsSaved()) {
            settings = NetworkSettingsStore.loadSettings(instance);
        } else {
            if (null == settings) {
                settings = NetworkSettingsStore.loadSettings(instance);
            }
        }
        return settings;
    }

    public static void setSettings(Settings newSettings) {
        // The field is updated first, then persisted through NetworkSettingsStore.
        settings = newSettings;
        NetworkSettingsStore.saveSettings(instance, settings);
    }


    /**
     * 对Log4j进行配制
     */
    private void initLog4j() {
        try {
            // The same "EwinLog" logger that getLogger returns.
            logger = Logger.getLogger("EwinLog");
            LogConfigurator logConfigurator = new LogConfigurator();
            // Log file path is the app directory followed by "log4j/log4j.txt".
            logConfigurator.setFileName(StoragePaths.getAppDirectory() + "log4j" + File.separator + "log4j.txt");
            // Everything at DEBUG and above is logged, except org.apache classes, which log only
            // ERROR and above.
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            // Each line: date, level padded to five characters, last two parts of the logger name,
            // source line number, then the message.
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // Files roll over at 1 MiB (1,048,576 bytes), with up to 10 backups kept.
            logConfigurator.setMaxFileSize(1024 * 1024L);
            logConfigurator.setMaxBackupSize(10);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取log日志的实例
     *
     * @return Logger
     */
    public static Logger getLogger() {
        // Fetched lazily in case this runs before initLog4j has assigned it.
        if (logger == null) {
            logger = Logger.getLogger("EwinLog");
        }
        return logger;
    }

    public static String getBuildingShowName() {
        // All four show-name getters key on the current user id and company code and return what
        // ShowNameCache yields for that pair.
        return ShowNameCache.getBuildingShowName(EwinApplication.getInstance(), getUserUniqueId(), getCompanyCode());
    }

    public static String getApartmentShowName() {
        return ShowNameCache.getApartmentShowName(EwinApplication.getInstance(), getUserUniqueId(), getCompanyCode());
    }

    public static String getFloorShowName() {
        return ShowNameCache.getFloorShowName(EwinApplication.getInstance(), getUserUniqueId(), getCompanyCode());
    }

    public static String getLocationShowName() {
        return ShowNameCache.getLocationShowName(EwinApplication.getInstance(), getUserUniqueId(), getCompanyCode());
    }
}
