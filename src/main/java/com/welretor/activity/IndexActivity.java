package com.welretor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.malfunction.TakeMalfunctionsActivity;
import com.welretor.activity.remind.WorkRemindersClassifyActivity;
import com.welretor.activity.setting.NotificationUpdateActivity;
import com.welretor.activity.warning.WarnActivity;
import com.welretor.adapter.FunctionGridAdapter;
import com.welretor.bean.Version;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.User;
import com.welretor.event.IndexEvent;
import com.welretor.manager.MenuManager;
import com.welretor.manager.UserManager;
import com.welretor.task.AppInitTask;
import com.welretor.task.StartupTaskScheduler;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.EwinMenuLoader;
import com.welretor.util.InspectionUnreadCounter;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.LoginSessionHelper;
import com.welretor.util.MalfunctionCountPrefs;
import com.welretor.util.MaterialPrefs;
import com.welretor.util.NoticeStatus;
import com.welretor.util.PageNavigator;
import com.welretor.util.ReminderCounts;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.ReportMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.SystemWarnPrefs;
import com.welretor.util.UpkeepPrefs;
import com.welretor.util.UserUtils;
import com.welretor.util.VersionChecker;
import com.welretor.util.WorkTaskUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页: the module grid (root menus of api/mix/index and the asset list, filtered by the login
 * modules and the function settings), their unread badges, the reminder, warning and
 * open-malfunction entries, and the prompts other classes send it through IndexEvent.
 */
public class IndexActivity extends BaseActivity {
    private static final String TAG = IndexActivity.class.getSimpleName();
    private static final String LOGIN_INVALID_MESSAGE = "登录状态已失效，请重新登录";

    private CommonTitleView titleView;
    private ImageView headImageView;
    private TextView userNameText;
    private TextView warnCountText;
    private View takeMalfunctionView;
    private TextView takeMalfunctionCountText;
    private FunctionGridAdapter adapter;
    /**
     * Downloads and uploads that posted their start and not yet their end; the title shows the
     * loading mark while any runs.
     */
    private int runningTasks = 0;
    private boolean logoutPromptShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
        loadMenus();
        refreshUser();
        refreshUnreadCounts();

        // Stored credentials opened this page without a login; a session the app has marked as
        // lost must still be ended through the login prompt.
        if (getIntent().getBooleanExtra("is_auto_login", true) && !EwinApplication.isLoggedIn()) {
            showLogoutPrompt(LOGIN_INVALID_MESSAGE);
        }

        new AppInitTask(getApplicationContext()).execute();
        new StartupTaskScheduler().scheduleTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadCounts();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.hideLeft();
        String organizationName = EwinApplication.getOrganizationName();
        if (StringUtils.isEmpty(organizationName)) {
            titleView.setTitleText(R.string.app_name);
        } else {
            titleView.setTitleText(organizationName);
        }
        titleView.setRightIcon(R.drawable.icon_system_reminder);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WorkRemindersClassifyActivity.class);
                PageNavigator.startActivitySlide(IndexActivity.this, intent);
            }
        });
    }

    private void initViews() {
        headImageView = (ImageView) findViewById(R.id.head);
        userNameText = (TextView) findViewById(R.id.user_name);
        warnCountText = (TextView) findViewById(R.id.warn_count);
        takeMalfunctionView = findViewById(R.id.take_malfunction);
        takeMalfunctionCountText = (TextView) findViewById(R.id.take_malfunction_count);
        findViewById(R.id.warn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WarnActivity.class);
                PageNavigator.startActivitySlide(IndexActivity.this, intent);
            }
        });
        takeMalfunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TakeMalfunctionsActivity.class);
                PageNavigator.startActivitySlide(IndexActivity.this, intent);
            }
        });

        GridView gridView = (GridView) findViewById(R.id.functions);
        adapter = new FunctionGridAdapter(this, new ArrayList<EwinMenu>());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EwinMenu menu = (EwinMenu) adapter.getItem(position);
                // Padding cells and menus naming no listener class open nothing.
                View.OnClickListener listener = menu.getOnclickListener(IndexActivity.this);
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * Root menus the login modules allow, less those switched off in the function settings,
     * padded to whole grid rows.
     */
    private void loadMenus() {
        List<EwinMenu> newMenus = new ArrayList<>();
        for (EwinMenu menu : MenuManager.getInstance().filterMenus(getApplicationContext())) {
            // The function settings offer no switch for data acquisition.
            if ("data_acquisition".equals(menu.getName()) || EwinApplication.isFunctionEnabled(menu.getName())) {
                newMenus.add(menu);
            }
        }
        EwinMenuLoader.padMenus(newMenus);
        adapter.setMenus(newMenus);
    }

    private void refreshUser() {
        User user = UserManager.getInstance().findUser(Long.valueOf(EwinApplication.getUserUniqueId()));
        userNameText.setText(user != null ? user.getUserName() : EwinApplication.getUserAccount());
        UserUtils.loadAvatar(this, headImageView, user);
    }

    /**
     * Shows the counts AppInitTask, the push handlers and the list screens keep in preferences.
     */
    private void refreshUnreadCounts() {
        setMenuCounts("notice", NoticeStatus.getNoticeUnreadCount(), NoticeStatus.getNoticeCount());
        setMenuCounts("work_task", WorkTaskUtils.getUnreadCount(), WorkTaskUtils.getCount());
        setMenuCounts("report_malfunction", ReportMalfunctionCounter.getUnreadCount(), ReportMalfunctionCounter.getCount());
        setMenuCounts("repair", RepairMalfunctionCounter.getUnreadCount(), RepairMalfunctionCounter.getCount());
        setMenuCounts("inspection", InspectionUnreadCounter.getUnreadCount(), InspectionUnreadCounter.getCount());
        setMenuCounts("keep_watch", KeepWatchCounter.getUnreadCount(), KeepWatchCounter.getCount());
        setMenuCounts("upkeep", UpkeepPrefs.getUnreadCount(), UpkeepPrefs.getCount());
        setMenuCounts("detection", DetectionUnreadStore.getUnreadCount(), DetectionUnreadStore.getCount());
        setMenuCounts("material", MaterialPrefs.getUnreadCount(), MaterialPrefs.getCount());
        EwinMenu settingsMenu = adapter.findMenuByEnName("settings");
        if (settingsMenu != null) {
            settingsMenu.setTips(VersionChecker.hasNewVersion(getApplicationContext()));
        }
        adapter.notifyDataSetChanged();

        if (ReminderCounts.getTotalRemindCount() > 0) {
            titleView.showDot();
        } else {
            titleView.hideDot();
        }
        int warnCount = SystemWarnPrefs.getUnreadCount();
        warnCountText.setText(warnCount > 0 ? String.valueOf(warnCount) : "");
        // troubleGrabConfig of api/mix/index: 1 lets this user take open malfunctions.
        int takePermission = SharedPreferencesUtil.getInt(getApplicationContext(), "take_malfunction_permission",
                EwinApplication.getAccountCompanyKey());
        takeMalfunctionView.setVisibility(takePermission == 1 ? View.VISIBLE : View.GONE);
        int takeCount = MalfunctionCountPrefs.getMalfunctionCount();
        takeMalfunctionCountText.setText(takeCount > 0 ? String.valueOf(takeCount) : "");
    }

    private void setMenuCounts(String enName, int unread, int total) {
        EwinMenu menu = adapter.findMenuByEnName(enName);
        if (menu != null) {
            menu.setUnread(unread);
            menu.setMessage(total > 0 ? String.format(getString(R.string.count_format), total) : null);
        }
    }

    private void showLogoutPrompt(String message) {
        if (logoutPromptShown) {
            return;
        }
        logoutPromptShown = true;
        LoginSessionHelper.showLogoutDialog(this, message);
    }

    private void showNewVersion(final Version version) {
        if (version == null || version.getVersionCode() <= VersionChecker.getVersionCode()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(IndexActivity.this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        EwinApplication.getInstance().setUpdateDownloadUrl(version.getDownloadUrl());
                        Intent intent = new Intent(IndexActivity.this, NotificationUpdateActivity.class);
                        startActivity(intent);
                        EwinApplication.getInstance().setDownloading(true);
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                getString(R.string.update_immediate),
                getString(R.string.update_later));
        confirmDialog.setTitle(getString(R.string.new_version));
        confirmDialog.setMessage(String.format(getString(R.string.new_version_toast), version.getVersionName(), version.getVersionDescription()));
        confirmDialog.show();
    }

    /**
     * Binds this device's push messages to the user; UserInfoActivity removes the same alias on
     * logout.
     */
    private void addPushAlias() {
        PushAgent.getInstance(getApplicationContext()).addAlias("uniqueId_" + EwinApplication.getUserUniqueId(), "EWIN",
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.d("InitUmeng", "add alias,success:" + (isSuccess ? "true" : "false") + ", message:" + message);
                    }
                });
    }

    private void taskStarted() {
        runningTasks++;
        titleView.showLoading();
    }

    private void taskEnded() {
        if (runningTasks > 0) {
            runningTasks--;
        }
        if (runningTasks == 0) {
            titleView.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexEvent event) {
        switch (event.getEventType()) {
            case IndexEvent.REFRESH_UNREAD_COUNT:
                refreshUnreadCounts();
                break;
            case IndexEvent.REFRESH_FUNCTIONS:
                loadMenus();
                refreshUnreadCounts();
                break;
            case IndexEvent.REFRESH_UMENG_TAG:
                addPushAlias();
                break;
            case IndexEvent.SSO_LOGIN:
                showLogoutPrompt((String) event.getValue());
                break;
            case IndexEvent.REFRESH_HEAD_ICON:
                refreshUser();
                break;
            case IndexEvent.CHECK_VERSION:
                showNewVersion((Version) event.getValue());
                refreshUnreadCounts();
                break;
            case IndexEvent.LOGIN_STATUS_INVALID:
                showLogoutPrompt(LOGIN_INVALID_MESSAGE);
                break;
            case IndexEvent.DOWNLOAD_DATA_START:
            case IndexEvent.POST_MALFUNCTION_REPORT_START:
            case IndexEvent.POST_MALFUNCTION_RECORD_START:
            case IndexEvent.POST_INSPECTION_RECORD_START:
            case IndexEvent.POST_KEEP_WATCH_RECORD_START:
            case IndexEvent.POST_EQUIPMENT_START:
            case IndexEvent.POST_MAINTENANCE_RECORD_START:
                taskStarted();
                break;
            case IndexEvent.DOWNLOAD_DATA_END:
            case IndexEvent.POST_MALFUNCTION_REPORT_END:
            case IndexEvent.POST_MALFUNCTION_RECORD_END:
            case IndexEvent.POST_INSPECTION_RECORD_END:
            case IndexEvent.POST_KEEP_WATCH_RECORD_END:
            case IndexEvent.POST_EQUIPMENT_END:
            case IndexEvent.POST_MAINTENANCE_RECORD_END:
                taskEnded();
                refreshUnreadCounts();
                break;
            default:
                break;
        }
    }
}
