/*
 * Lets the user set a new password after the old one has been checked on the previous screen. The
 * title bar's right button starts submitNewPassword, which validates both inputs and hashes the
 * new one with MD5. It then sends the old and new hashes to the password API. On HTTP 200 the new
 * hash replaces the stored one, so later local checks compare against the new password.
 */
package com.welretor.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import okhttp3.Headers;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.net.HttpClient;
import com.welretor.util.DigestUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class UserPasswordRestActivity extends BaseActivity {
    private CommonTitleView titleView;
    private Context context;
    private String className = UserPasswordRestActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String logTag = "UserInfo";
    /**
     * password1 holds the raw new password until validation passes and the MD5 hex of it
     * afterwards; the success callback reads it at that point to store the hash.
     */
    private String password1 = null;
    private String password2 = null;
    EditText newPasswordInput;
    EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password_reset);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.password_info);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(UserPasswordRestActivity.this);
            }
        });
        titleView.setRightText(R.string.password_commit);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UserPasswordRestActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UserPasswordRestActivity.class.getSimpleName());
    }

    private void initViews() {
        newPasswordInput = (EditText) findViewById(R.id.Password1);
        confirmPasswordInput = (EditText) findViewById(R.id.Password2);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its own message: new password
     * empty, confirmation empty, the two differ, then length. The length rule is 6 to 16
     * characters inclusive on the raw text, so "abc12" (5) and a 17-character input get
     * invalid_password while 6 or 16 characters pass.
     */
    private void submitNewPassword() {
        password1 = newPasswordInput.getText().toString();
        password2 = confirmPasswordInput.getText().toString();
        if (StringUtils.isEmpty(password1)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.input_password1);
        } else if(StringUtils.isEmpty(password2)){
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.input_confirm_password);
        } else if(!password1.equals(password2)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.password_same);
        } else if (password1.length() <= 16 && password1.length() >= 6){
            try{
                password1 = DigestUtils.md5Hex(password1);
            }catch (NoSuchAlgorithmException e){
                e.printStackTrace();
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            // The old password sent to the server is the hash stored at login, not text typed
            // here, so both values in the request are MD5 hex strings.
            String Oldpassword = SharedPreferencesUtil.getString(getApplicationContext(), "user_password", "user_info");
            final HttpClient.RequestParams params = new HttpClient.RequestParams();
            params.add("oldPwd", Oldpassword);
            params.add("newPwd",password1);
            // masked copy of the parameters, so no password hash reaches the log
            final HttpClient.RequestParams logParams = new HttpClient.RequestParams();
            logParams.add("oldPwd", "***");
            logParams.add("newPwd", "***");
            final String RandomTag = "rest user password,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/base/account/password", logParams, RandomTag));
            HttpClient.put("api/base/account/password", params, new HttpClient.Callback() {
                @Override
                public void onSuccess(int httpStatusCode, Headers headers, String content) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account/password", headers, logParams, content, RandomTag));
                    // Only status 200 counts as done; any other status that still reaches
                    // onSuccess shows nothing and keeps the screen open.
                    if(200 == httpStatusCode){
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.modify_success);
                        // The stored hash is replaced only after the server confirms, so a failed
                        // change leaves the old hash for the next password check in
                        // UserInfoActivity.
                        SharedPreferencesUtil.putString(getApplicationContext(), "user_password", password1, "user_info");
                        PageNavigator.finishActivitySlide(UserPasswordRestActivity.this);
                    }
                }

                @Override
                public void onFailure(int httpStatusCode, Headers headers, Exception requestException, String content) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/base/account/password", headers, logParams, content, httpStatusCode, RandomTag));
                    // 400 means the new password was rejected and 401 means the old one did not
                    // match; any other failure gets the generic modify_failed message.
                    switch (httpStatusCode){
                        case 400:
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.invalid_password);
                            break;
                        case 401:
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.src_pwd_error);
                            break;
                        default:
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.modify_failed);
                            break;
                    }
                }
            });
        } else {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.invalid_password);
        }
    }
}
