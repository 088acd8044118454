/*
 * Shows the installed version name and a new-version marker, and offers three entries: a feedback
 * screen, a manual update check and a license page in a web view. The update check shows a
 * progress dialog, asks VersionChecker for the latest release and compares its version code with
 * the installed one. A newer release opens a confirm dialog. Confirming it stores the download URL
 * in EwinApplication and opens NotificationUpdateActivity. Page start and end are reported to
 * MobclickAgent in onResume and onPause, so each visible stretch of the screen is timed.
 */
package com.welretor.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.bean.Version;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.VersionChecker;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

public class AboutEwinActivity extends BaseActivity {
    private TextView versionTextView;
    /**
     * Created in onCreate and set to null in onDestroy, so the version callbacks can tell whether
     * the screen still exists.
     */
    private ProgressDialogUtil progressDialog;
    /**
     * Only showVersionName changes this view, and only to make it visible; nothing here hides it
     * again.
     */
    private View newVersionTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ewin);
        // Must exist before initViews wires the update-check click, because that click calls show
        // on it.
        progressDialog = new ProgressDialogUtil(this);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same class-name key as onPageEnd in onPause, so every page span that is opened
        // is also closed.
        MobclickAgent.onPageStart(AboutEwinActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AboutEwinActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a version callback arriving after destroy finds null; both callbacks check for
        // that before dismissing.
        progressDialog = null;
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.about_ewin);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(AboutEwinActivity.this);
            }
        });
    }

    private void initViews() {
        versionTextView = (TextView) findViewById(R.id.current_version);
        newVersionTip = findViewById(R.id.new_version_tip);
        showVersionName();

        findViewById(R.id.opinion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OpinionActivity.class);
                PageNavigator.startActivitySlide(AboutEwinActivity.this, intent);
            }
        });
        findViewById(R.id.functions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the asynchronous check starts; both callbacks dismiss it while the
                // activity is alive.
                progressDialog.show(R.string.checking_version);
                VersionChecker.checkVersion(new VersionChecker.VersionCallback() {
                    @Override
                    public void onSuccess(final  Version version) {
                        if (progressDialog == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        // A newer server code opens the update dialog. For example, server 12
                        // against installed 11 opens it, while 11 or lower only shows the
                        // newest-version toast. Equal codes count as up to date.
                        if (version.getVersionCode() > VersionChecker.getVersionCode()) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(
                                    AboutEwinActivity.this,
                                    R.style.listview_AlertDialog_style,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Object data) {
                                            // The download URL is passed to the update screen
                                            // through the application's update download URL, so it must be
                                            // stored before that activity starts.
                                            EwinApplication.getInstance().setUpdateDownloadUrl(version.getDownloadUrl());
                                            Intent intent = new Intent(AboutEwinActivity.this, NotificationUpdateActivity.class);
                                            startActivity(intent);
                                            // Set after the update screen is launched, which starts
                                            // the download service only while this flag is set.
                                            EwinApplication.getInstance().setDownloading(true);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    },
                                    getString(R.string.update_immediate),
                                    getString(R.string.update_later));
                            confirmDialog.setTitle(getString(R.string.new_version));
                            // The format string takes two arguments in order: the version name,
                            // then the description.
                            confirmDialog.setMessage(String.format(getString(R.string.new_version_toast), version.getVersionName(), version.getVersionDescription()));
                            confirmDialog.show();
                        } else {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.newest_version));
                        }
                    }

                    @Override
                    public void onError(int statusCode, String description) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // 304 is HTTP Not Modified, so it is reported as "already newest" rather
                        // than as a failed check.
                        if (statusCode == 304) {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.newest_version));
                        } else {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.check_version_failed));
                        }
                    }
                });
            }
        });
        findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", "http://www.company.example/common/license.html");
                // The web view screen receives its page and heading under the "url" and "title"
                // extra keys.
                intent.putExtra("title", getString(R.string.law_title));
                PageNavigator.startActivitySlide(AboutEwinActivity.this, intent);
            }
        });
    }
    private void showVersionName(){
        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 asks only for the basic package info, which is enough to read versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getApplication().getPackageName(), 0);
            String version = packageInfo.versionName;
            versionTextView.setText(version);
            // The marker is only switched on here; with no newer version known it keeps its layout
            // visibility.
            if(VersionChecker.hasNewVersion(getApplicationContext())){
                newVersionTip.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps its layout value and the new-version
            // marker is not checked.
            e.printStackTrace();
        }
    }
}
