/*
 * Drives sign-in in two server round trips. attemptLogin checks the inputs and hashes the
 * password. preLogin posts the credentials to get the organizations the account belongs to.
 * realLogin posts them again with the chosen organization number to get an access token. The steps
 * are chained by LoginEvent posts on the default EventBus, which onEvent receives on the main
 * thread, so the activity must stay registered between onCreate and onDestroy for the chain to go
 * on. After login a base-data download runs, and only when it succeeds does the app open
 * IndexActivity and close this screen.
 */
package com.welretor.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.Headers;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.bean.LoginEvent;
import com.welretor.dao.Organization;
import com.welretor.net.HttpClient;
import com.welretor.task.BaseDataDownloadTask;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.LoginSessionHelper;
import com.welretor.util.NetworkUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DigestUtils;
import com.welretor.view.dialog.LoginStatusLostDialog;
import com.welretor.view.dialog.SelectOrganizationDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description 登录界面
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Class simple name, reused as the Log tag, the log4j logger name and the tag given to the
     * request log formatter.
     */
    private String simpleName = LoginActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(simpleName);
    private String logTag = simpleName;

    EditText accountInput;
    EditText passwordInput;
    private Button loginButton;

    /**
     * Filled by attemptLogin and read later by preLogin and realLogin; attemptLogin replaces
     * password with its MD5 hex digest before any request uses it.
     */
    private String account;
    private String password;

    /**
     * One progress dialog shared by every step; each step either dismisses it or replaces its
     * message before the next stage shows.
     */
    private ProgressDialogUtil progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        友盟消息推送
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        setContentView(R.layout.activity_login);
        // Registration lets onEvent receive the LoginEvent posts that chain preLogin, realLogin
        // and the data download; onDestroy undoes it.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialogUtil(this);
        accountInput = (EditText) findViewById(R.id.user_account);
        passwordInput = (EditText) findViewById(R.id.password);
        // Pre-fills the account stored under user_account in the user_info preferences; when the
        // lookup returns null the field stays empty.
        String account = SharedPreferencesUtil.getString(getApplicationContext(), "user_account", "user_info");
        if (account != null) {
            accountInput.setText(account);
        }

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // Both links open WebViewActivity with a title and a page address passed as the title and
        // url extras.
        findViewById(R.id.about_ewin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.about_ewin));
                intent.putExtra("url", "http://ew119.com/#about");
                PageNavigator.startActivitySlide(LoginActivity.this, intent);
            }
        });
        findViewById(R.id.contacts_ewin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.contacts_ewin));
                intent.putExtra("url", "http://ew119.com/#contact");
                PageNavigator.startActivitySlide(LoginActivity.this, intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start here is paired with the page end in onPause, so page time is
        // counted while the screen is in the foreground.
        MobclickAgent.onPageStart(LoginActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "Login");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this a destroyed activity no longer receives LoginEvent posts, such as one sent by
        // a request callback that finishes late.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shown through onEvent when the base-data download posts event 9120.
     */
    public void showInitDataFailed() {
        Snackbar.make(findViewById(R.id.login_view),
                R.string.login_failed_init_data_failed, Snackbar.LENGTH_LONG).show();
    }

    public void showLoginFailed() {
        Snackbar.make(findViewById(R.id.login_view),
                R.string.login_failed, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs when realLogin posts event 9117. BaseDataDownloadTask reports through the listener
     * below. On success the listener opens IndexActivity with is_auto_login false and finishes
     * this screen. On failure it logs out at application level and posts event 9120, so onEvent
     * shows the failure message.
     */
    public void initDataAfterLogin() {
        Log.d(simpleName, "login success,begin to init data");
        // Dismissing first clears the login-loading dialog that realLogin left up, then the same
        // dialog is shown with the data-loading message.
        progressDialog.dismiss();
        progressDialog.show(R.string.login_init_data_ing);
        BaseDataDownloadTask task = new BaseDataDownloadTask(new BaseDataDownloadTask.BaseDataListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
                intent.putExtra("is_auto_login", false);
                PageNavigator.startActivitySlide(LoginActivity.this, intent);
                finish();
            }

            @Override
            public void onFailure() {
                EwinApplication.getInstance().logout();
                progressDialog.dismiss();
                Log.d("EventBus", "发送下载数据失败的消息,接收人:" + LoginActivity.class.getSimpleName());
                // Reports through the event bus rather than calling showInitDataFailed directly;
                // onEvent shows the Snackbar on the main thread.
                EventBus.getDefault().post(new LoginEvent(9120));
            }
        });
        Log.d(simpleName, "begin to download data");
        task.execute();
    }

    /**
     * 登录前校验
     */
    private void attemptLogin() {
        // Stops at the first empty field, moves focus to it and shows one Snackbar; for example,
        // with both fields empty only the account message shows.
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        // 校验用户名
        if (StringUtils.isEmpty(account)) {
            accountInput.requestFocus();
            Snackbar.make(findViewById(R.id.login_view),
                    R.string.user_account_null_tips, Snackbar.LENGTH_LONG).show();
            return;
        }
        // 校验密码
        if (StringUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            Snackbar.make(findViewById(R.id.login_view),
                    R.string.password_null_tips, Snackbar.LENGTH_LONG).show();
            return;
        }
        try {
            // Requests send only the MD5 hex digest, and realLogin stores it after success; if the
            // digest call throws, the exception is printed and login goes on with whatever
            // password then holds.
            password = DigestUtils.md5Hex(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        preLogin();
    }

    /**
     * 预登录，根据用户名密码获取用户所属的机构
     */
    private void preLogin() {
        // Checked before the progress dialog shows; the Snackbar action opens the Wi-Fi settings
        // screen, and the try catches the exception startActivity throws when no activity handles
        // that intent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Snackbar.make(loginButton, R.string.no_network_tip, Snackbar.LENGTH_LONG)
                    .setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_WIFI_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
            return;
        }
        progressDialog.show(R.string.login_loading_tips);
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("username", account);
        params.add("password", password);
        // The random six-character suffix lets the request log line and its matching result log
        // line be paired.
        final String tag = "realLogin,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/base/account/preLogin", params, tag));
        HttpClient.postForm("api/base/account/preLogin", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String rawResponse) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account/preLogin",
                        response, params, rawResponse, tag));
                try {
                    // The body is read as a JSON array of organizations; any exception in this
                    // block, including a body that is not an array, is caught and printed.
                    JSONArray object = new JSONArray(rawResponse);
                    // Sets the account at application level before any organization is chosen, so
                    // it is in place whichever branch runs.
                    EwinApplication.setUserAccount(account);
                    // With two or more entries the user picks one in a dialog; otherwise the first
                    // entry is applied at once. Both paths end by posting event 9119, which
                    // onEvent turns into realLogin.
                    if (object.length() > 1) {//多机构登录
                        List<Organization> organizations = new ArrayList<>();
                        try {
                            for (int i = 0; i < object.length(); i++) {
                                // A JSONException stops the loop, so the dialog lists only the
                                // entries parsed before it.
                                Organization organization = JSON.parseObject(object.getJSONObject(i).toString(), Organization.class);
                                organizations.add(organization);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SelectOrganizationDialog selectDialog = new SelectOrganizationDialog(LoginActivity.this,
                                R.style.listview_AlertDialog_style,
                                organizations, new SelectOrganizationDialog.OnOrganizationSelectListener() {
                            @Override
                            public void onOrganizationSelected(Organization organization) {
                                EwinApplication.setCompanyCode(organization.getOrganizationNo());
                                // The short name is preferred for display; the full organization
                                // name is used when the short one is empty.
                                if (StringUtils.isEmpty(organization.getSimpleName())) {
                                    EwinApplication.setOrganizationName(organization.getOrganizationName());
                                } else {
                                    EwinApplication.setOrganizationName(organization.getSimpleName());
                                }
                                Log.d("EventBus", "发送选择机构成功，准备正式登录的消息,接收人:" + LoginActivity.class.getSimpleName());
                                EventBus.getDefault().post(new LoginEvent(9119));
                            }
                        });
                        selectDialog.setTitle(getApplication().getResources().getString(R.string.login_title));
                        // In this branch the dialog is dismissed so the user can choose; in the
                        // single-organization branch it stays up until realLogin shows it again.
                        progressDialog.dismiss();
                        selectDialog.show();
                    } else {
                        Organization organization = JSON.parseObject(object.getJSONObject(0).toString(), Organization.class);
                        if (StringUtils.isEmpty(organization.getSimpleName())) {
                            EwinApplication.setOrganizationName(organization.getOrganizationName());
                        } else {
                            EwinApplication.setOrganizationName(organization.getSimpleName());
                        }
                        // This organization number is what realLogin sends as companyCode.
                        EwinApplication.setCompanyCode(organization.getOrganizationNo());
                        Log.d("EventBus", "发送选择机构成功，准备正式登录的消息,接收人:" + LoginActivity.class.getSimpleName());
                        EventBus.getDefault().post(new LoginEvent(9119));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Headers response, Exception exception, String rawResponse) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account/preLogin",
                        response, params, rawResponse, tag));
                progressDialog.dismiss();
                // Maps status to message: 400 wrong credentials, 404 account not found, 423
                // account not activated, 0 the no-network Snackbar with the Settings action. Any
                // other code only closes the progress dialog.
                switch (i) {
                    case 400: {
                        Snackbar.make(findViewById(R.id.login_view),
                                R.string.login_failed_error_account, Snackbar.LENGTH_LONG).show();
                        break;
                    }
                    case 404: {
                        Snackbar.make(findViewById(R.id.login_view),
                                R.string.login_failed_error_account_not_exist, Snackbar.LENGTH_LONG).show();
                        break;
                    }
                    case 423: {
                        Snackbar.make(findViewById(R.id.login_view),
                                R.string.login_failed_error_account_not_activate, Snackbar.LENGTH_LONG).show();
                        break;
                    }
                    case 0: {
                        Snackbar.make(findViewById(R.id.login_view),
                                R.string.no_network_tip, Snackbar.LENGTH_LONG)
                                .setAction(R.string.settings, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            startActivity(new Intent(
                                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                        break;
                    }
                }
            }
        });
    }


    /**
     * 实际登录请求
     */
    private void realLogin() {
        // Triggered by event 9119. Resends the account and hashed password together with the
        // company code that preLogin stored. On success it saves the session and posts 9117 to
        // start the base-data download.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Snackbar.make(findViewById(R.id.login_view),
                    R.string.no_network_tip, Snackbar.LENGTH_LONG).show();
            return;
        }
        Log.d(simpleName, "start real login");
        progressDialog.show(R.string.login_loading_tips);
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("username", account);
        params.add("password", password);
        params.add("companyCode", String.valueOf(EwinApplication.getCompanyCode()));
        final String tag = "realLogin for after selection account,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/base/account", params, tag));
        HttpClient.postForm("api/base/account", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String rawResponse) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account",
                        response, params, rawResponse, tag));
                try {
                    // The access token comes from the response headers, while the body is handed
                    // to LoginSessionHelper.saveLoginUser.
                    String accessToken = response.get("accessToken");

                    // 登录成功后所保存的access_token
                    SharedPreferencesUtil.putString(getApplicationContext(), "access_token", accessToken, "share_current_login_user_info");
                    LoginSessionHelper.saveLoginUser(getApplicationContext(), rawResponse);

                    // 手动设置虚拟登录状态为真
                    SharedPreferencesUtil.putBoolean(getApplicationContext(), "login_state", true, "share_current_login_user_info");
                    SharedPreferencesUtil.putString(getApplicationContext(), "user_password", password, "user_info");
                    // last_login holds the current time in epoch milliseconds.
                    SharedPreferencesUtil.putLong(getApplicationContext(), "last_login", System.currentTimeMillis(), "user_info");
                    Log.d("EventBus", "发送登录成功的消息,接收人:" + LoginActivity.class.getSimpleName());
                    // The progress dialog is left up here; initDataAfterLogin dismisses it and
                    // shows its own message.
                    EventBus.getDefault().post(new LoginEvent(9117));
                    EwinApplication.getLogger().debug(">>>>>   [AUTH]LoginSuccess <<<<<<");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Headers response, Exception exception, String rawResponse) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account",
                        response, params, rawResponse, tag));
                progressDialog.dismiss();
                // 403 gets a modal dialog with the account balance message; every other status
                // shows the general login failure Snackbar.
                switch (i) {
                    case 403: {
                        showMessageDialog(R.string.account_balance_short);
                        break;
                    }
                    default: {
                        Snackbar.make(findViewById(R.id.login_view),
                                R.string.login_failed, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * LoginStatusLostDialog serves as a plain message box for the given string resource, with null
     * as its third argument.
     */
    private void showMessageDialog(int res) {
        LoginStatusLostDialog dialog = new LoginStatusLostDialog(LoginActivity.this, R.style.listview_AlertDialog_style, null);
        dialog.setContent(getString(res));
        dialog.show();
    }


    /**
     * 事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, so handlers can touch views; event
        // types not listed are ignored.
        switch (event.getEventType()) {
            case 9117: {//登录成功，初始化基础数据
                initDataAfterLogin();
                break;
            }
            case 9118: {//登录失败，提示用户
                showLoginFailed();
                break;
            }
            case 9119: {//选择机构成功，提交登录请求
                realLogin();
                break;
            }
            case 9120: {//下载数据失败提示
                showInitDataFailed();
                break;
            }
        }
    }

}
