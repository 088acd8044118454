/*
 * Builds the title bar and views once. It wires the mobile-upload checkbox to the Settings object
 * held by EwinApplication and five rows to the setting screens. onResume refreshes the user's name
 * and avatar and the new-version tip each time the screen comes back into view. headImageView,
 * userNameText and newVersionTip are kept as fields only so that refresh can reach them.
 */
package com.welretor.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.Settings;
import com.welretor.util.UserUtils;
import com.welretor.util.VersionChecker;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: edits the network setting kept by EwinApplication and opens the setting screens. Logging
 * out happens on the user screen (UserInfoActivity).
 */
public class SettingsActivity extends BaseActivity {
    private ImageView headImageView;
    private TextView userNameText;
    private View newVersionTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user screen may have changed the avatar, the about screen the known version.
        refreshUser();
        // The tip is hidden with GONE, so it takes no space when there is no new version.
        newVersionTip.setVisibility(VersionChecker.hasNewVersion(getApplicationContext()) ? View.VISIBLE : View.GONE);
        MobclickAgent.onPageStart(SettingsActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SettingsActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.settings);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SettingsActivity.this);
            }
        });
    }

    private void initViews() {
        headImageView = (ImageView) findViewById(R.id.head);
        userNameText = (TextView) findViewById(R.id.user_name);
        newVersionTip = findViewById(R.id.new_version_tip);

        CheckBox mobileUpload = (CheckBox) findViewById(R.id.mobile_upload);
        // The stored value is set before the listener is attached, so setting up the box writes
        // nothing back.
        mobileUpload.setChecked(EwinApplication.getSettings().isMobileNetworkUploadEnabled());
        mobileUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read-modify-write: takes the current settings, changes one flag and stores the
                // whole object back through setSettings.
                Settings settings = EwinApplication.getSettings();
                settings.setMobileNetworkUploadEnabled(isChecked);
                EwinApplication.setSettings(settings);
            }
        });

        openOnClick(R.id.user_info, UserInfoActivity.class);
        openOnClick(R.id.functions_settings, FunctionsSettingsActivity.class);
        openOnClick(R.id.log_upload, LogUploadActivity.class);
        openOnClick(R.id.request_info, RequestInfoActivity.class);
        openOnClick(R.id.about, AboutEwinActivity.class);
    }

    /**
     * The class is final so the anonymous listener can capture it. Each row opens a new instance
     * of its screen with the slide transition.
     */
    private void openOnClick(int viewId, final Class<?> activityClass) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), activityClass);
                PageNavigator.startActivitySlide(SettingsActivity.this, intent);
            }
        });
    }

    private void refreshUser() {
        // The user is looked up on every resume. Without a local match, the account name is shown
        // and loadAvatar receives null.
        User user = UserManager.getInstance().findUser(Long.valueOf(EwinApplication.getUserUniqueId()));
        userNameText.setText(user != null ? user.getUserName() : EwinApplication.getUserAccount());
        UserUtils.loadAvatar(this, headImageView, user);
    }
}
