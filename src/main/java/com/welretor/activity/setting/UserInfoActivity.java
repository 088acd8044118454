/*
 * Shows the signed-in user's name, account and avatar, and handles avatar change, the password
 * check before a reset, and logout. A new avatar goes from photo picker to crop screen to
 * AvatarUploadThread, which scales and uploads two copies and then posts a PayloadEvent. onEvent
 * then sends the object key to the user API. Logout races a server call against a 15-second timer;
 * whichever ends first posts event 203. Event 203 clears the login state and opens the login
 * screen. Background threads and HTTP callbacks reach the UI only through PayloadEvent codes 200
 * (upload done), 500 (upload failed) and 203 (finish logout), which onEvent receives on the main
 * thread.
 */
package com.welretor.activity.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.CropImageActivity;
import com.welretor.activity.common.ShowPhotoSingleActivity;
import com.welretor.activity.common.SingleImageActivity;
import com.welretor.activity.maintenance.UpkeepMissionsActivity;
import com.welretor.config.StoragePaths;
import com.welretor.dao.User;
import com.welretor.event.Event;
import com.welretor.event.IndexEvent;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.net.OssTransferClient;
import com.welretor.sync.DownloadSecondlyDataTask;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.UserUtils;
import com.welretor.util.DigestUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.ConfirmPasswordDialog;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity {
    private CommonTitleView titleView;
    private User currentUser;
    private String className = UserInfoActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String logTag = "UserInfo";
    /**
     * Request codes for onActivityResult; capture and select results both lead to the crop screen,
     * and the crop result starts the upload.
     */
    static final int REQUEST_CAPTURE_PHOTO = 0x001;
    static final int REQUEST_CROP_AVATAR = 0x002;
    static final int REQUEST_SELECT_PHOTO = 0x910;
    /**
     * Target sizes passed to PictureUtil.saveScaledPicture: 200x200 for the preview copy and
     * 1280x720 for the full copy.
     */
    private static int PREVIEW_HEIGHT = 200;
    private static int PREVIEW_WIDTH = 200;
    private static int IMAGE_HEIGHT = 720;
    private static int IMAGE_WIDTH = 1280;
    private static final int REQUEST_CAMERA = 1;
    private String capturePath;
    /**
     * Path of the cropped image, set from the crop result; AvatarUploadThread reads it as its
     * source, and uploadHeadIcon decodes it for display after the server accepts the new key.
     */
    private String cropSavePath;
    private ProgressDialogUtil progressDialog;
    ImageView headImageView;
    TipDialogHelper tipPopup;
    /**
     * MD5 hex of the last password typed in the dialog; it is kept between attempts because it is
     * a field, not a local.
     */
    String encryptedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes first so that events posted by a later upload or logout can reach
        // onEvent; onDestroy undoes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        //注册EventBus
        EventBus.getDefault().register(this);
        tipPopup = new TipDialogHelper(UserInfoActivity.this);
        // currentUser can be null if no stored user matches the id; initViews and the avatar click
        // handler both check for that.
        this.currentUser = UserManager.getInstance().findUser(Long.valueOf(EwinApplication.getUserUniqueId()));
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
        MobclickAgent.onPageStart(UpkeepMissionsActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UpkeepMissionsActivity.class.getSimpleName());//跟踪页面结束
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
    }


    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.personal_info);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void initViews() {
        progressDialog = new ProgressDialogUtil(UserInfoActivity.this);
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userAccount = (TextView) findViewById(R.id.user_account);
        headImageView = (ImageView) findViewById(R.id.head);
        userAccount.setText(EwinApplication.getUserAccount());
        // With no user record the name falls back to the unknown_user string, while the account
        // text comes from the application either way.
        userName.setText(currentUser != null ? currentUser.getUserName() : getString(R.string.unknown_user));
        UserUtils.loadAvatar(this, headImageView, currentUser);
        findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShowPhotoSingleActivity.class);
                PageNavigator.startActivityForResultSlide(UserInfoActivity.this, intent, UserInfoActivity.REQUEST_SELECT_PHOTO);
            }
        });
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingleImageActivity.class);
                // Without a user there is no head icon URL to preview, so the tap does nothing.
                if (currentUser == null) {
                    return;
                }
                intent.putExtra("preview_url", currentUser.getHeadIcon());
                PageNavigator.startActivitySlide(UserInfoActivity.this, intent);
            }
        });
        findViewById(R.id.password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(getString(R.string.password_dialog_title)).show();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records not yet sent to the server; if any exist the user must confirm, with the
                // count filled into the logout_toast message, before logout runs.
                final int pendingRecordCount = RecordTypeHelper.getPendingRecordCount();
                if (pendingRecordCount > 0) {
                    //弹出对话框
                    ConfirmDialog dialog = new ConfirmDialog(UserInfoActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Object payload) {
                            logout();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.setTitle(getString(R.string.dialog_tip_title));
                    dialog.setMessage(String.format(getString(R.string.logout_toast), pendingRecordCount));
                    dialog.show();
                } else {
                    logout();
                }
            }
        });
    }

    /**
     * Builds but does not show the dialog; the caller calls show(). Confirming hashes the input
     * with MD5 hex and compares it with the hash stored under "user_password" in the "user_info"
     * preferences. Only on a match does the reset screen open.
     */
    private ConfirmPasswordDialog showPasswordDialog(String title) {
        ConfirmPasswordDialog dialog = new ConfirmPasswordDialog(UserInfoActivity.this,
                R.style.listview_AlertDialog_style, new ConfirmPasswordDialog.ConfirmListener() {
            @Override
            public void onConfirm(String currentpassword) {
                // An empty input stops here with a prompt, so no digest is computed for it.
                if (StringUtils.isEmpty(currentpassword)) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.input_password);
                    return;
                }
                try {
                    encryptedPassword = DigestUtils.md5Hex(currentpassword);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(encryptedPassword)) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.input_password);
                } else {
                    String password = SharedPreferencesUtil.getString(getApplicationContext(), "user_password", "user_info");
                    if (!encryptedPassword.equals(password)) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.password_error);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), UserPasswordRestActivity.class);
                        // Request code 2 has no case in onActivityResult, so the reset screen's
                        // result is not acted on here.
                        PageNavigator.startActivityForResultSlide(UserInfoActivity.this, intent, 2);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE_PHOTO:
                if (resultCode == RESULT_OK) {
                    startCrop(capturePath);
                }
                break;
            case REQUEST_CROP_AVATAR:
                if (resultCode == RESULT_OK) {
                    //upload avatar
                    cropSavePath = data.getExtras().getString("save_path");
                    progressDialog.show(R.string.avatar_replace);
                    new AvatarUploadThread().start();
                }
                break;
            case REQUEST_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The picker returns the chosen file under "selectPhotoPaths"; it is cropped
                    // before any upload.
                    String path = bundle.getString("selectPhotoPaths");
                    startCrop(path);
                }
                break;
        }
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the upload thread, the logout
     * timer and HTTP callbacks may all post here and still touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayloadEvent event) {
        int eventType = event.getEventType();
        switch (eventType) {
            // 200 carries the uploaded remote object key, e.g. "img/avatar/<16 random chars>.png",
            // which is now saved to the user profile.
            case 200:
                uploadHeadIcon((String) event.getPayload());
                break;
            case 500:
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                break;
            // 203 finishes logout whether the server answered, failed or the 15-second timer
            // fired. It marks the stored login state false, clears notifications, logs out the
            // application, stops the secondary download task, then opens the login screen.
            case 203:
                SharedPreferencesUtil.putBoolean(this.getApplicationContext(),
                        "login_state", false, "share_current_login_user_info");//保存退出状态
                EwinApplication.getInstance().getNotificationManager().cancelAll();//清空所有的通知栏消息
                EwinApplication.getInstance().logout();
                DownloadSecondlyDataTask.cancel();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing login screen in the task and
                // finishes the activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                progressDialog.dismiss();
                startActivity(intent);
                break;
        }
    }

    /**
     * Each crop gets a fresh output name in the avatar directory, "H_" plus the current
     * milliseconds plus ".png", so earlier crops are not overwritten.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(getApplicationContext(), CropImageActivity.class);
        intent.putExtra("src_path", path);
        intent.putExtra("save_path", StoragePaths.getAvatarDirectory() + "H_" + System.currentTimeMillis() + ".png");
        PageNavigator.startActivityForResultSlide(UserInfoActivity.this, intent, REQUEST_CROP_AVATAR);
    }

    /**
     * Tears down the session in a fixed order: start the fallback timer, show progress, remove the
     * push alias "uniqueId_<id>" of type "EWIN", clear the DAO session, then call the logout API
     * with the device token. Both API outcomes post 203 and cancel the timer, so logout completes
     * even when the server call fails.
     */
    private void logout() {
        final Timer timer = new Timer();
        // If no HTTP callback arrives within 15 seconds the timer thread posts 203 itself, so the
        // user is never left on the progress dialog.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PayloadEvent(203));
            }
        }, 1000 * 15);//超时时间为15秒，超过15秒未有返回则退出app
        progressDialog.show(R.string.logout_ing);
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.removeAlias("uniqueId_" + EwinApplication.getUserUniqueId(), "EWIN", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("InitUmeng", "remove alias,success:" + (isSuccess ? "true" : "false") + ", message:" + message);
            }
        });
        // Clears the DAO session before the network call, so nothing in that session stays tied to
        // the old user once logout starts.
        EwinApplication.getInstance().getDaoSession().clear();
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("deviceToken", mPushAgent.getRegistrationId());
        // The random six-character tag ties together the request log line and its matching success
        // or failure line.
        final String RandomTag = "user logout,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/base/account/logout", params, RandomTag));
        HttpClient.postForm("api/base/account/logout", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int httpStatusCode, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/account/logout", headers, params, content, RandomTag));
                EventBus.getDefault().post(new PayloadEvent(203));
                timer.cancel();
                timer.purge();
            }

            @Override
            public void onFailure(int httpStatusCode, Headers headers, Exception requestException, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/base/account/logout", headers, params, content, httpStatusCode, RandomTag));
                EventBus.getDefault().post(new PayloadEvent(203));
                timer.cancel();
                timer.purge();
            }
        });
    }

    private void refreshUi() {
    }

    /**
     * Sends the uploaded object key to the user API as "headIcon". Only after the server accepts
     * it does the screen show the cropped file, store the key on the local user and tell the index
     * screen to reload its avatar.
     */
    private void uploadHeadIcon(final String avatarObjectKey) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("headIcon", avatarObjectKey);
        logger.debug("begin to upload head icon,objectKey:" + avatarObjectKey);
        final String RandomTag = "change user headIcon,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/base/user", params, RandomTag));
        HttpClient.put("api/base/user", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int httpStatusCode, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/base/user", headers, params, content, RandomTag));
                progressDialog.dismiss();
                headImageView.setImageBitmap(BitmapFactory.decodeFile(cropSavePath));
                // The local user record is updated only on success, so a failed request leaves the
                // old head icon in both the database and the view.
                currentUser.setHeadIcon(avatarObjectKey);
                UserManager.getInstance().saveUser(currentUser);
                //告知首页头像改动
                Log.d("EventBus", "发送更新首页头像的消息,接收人:IndexActivity");
                EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_HEAD_ICON));
                showTip(getString(R.string.change_icon_success));
            }

            @Override
            public void onFailure(int httpStatusCode, Headers headers, Exception requestException, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/base/user", headers, params, content, httpStatusCode, RandomTag));
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
            }
        });
    }

    private void showTip(String content) {
        tipPopup.showCustomTip(content);
        // The tip closes by itself after 2 seconds; each call starts its own Timer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                tipPopup.dismissCustomTip();
            }
        }, 2 * 1000);
    }

    /**
     * Scales the cropped image into a preview copy and a full copy under one random 16-character
     * name, and uploads both. It makes up to three attempts with a 2-second pause after each
     * failure. The result is posted as PayloadEvent 200 with the remote key, or 500 after the last
     * failed attempt.
     */
    class AvatarUploadThread extends Thread {
        private int retry = 3;

        @Override
        public void run() {
            boolean uploadSuccess = false;
            String fileName = StringUtils.randomString(16) + ".png";
            String smallerFileName = "preview_" + fileName;
            String remoteFile = "img/avatar/" + fileName;
            String remotePreViewFile = "img/avatar/" + smallerFileName;
            String smallerFilePath = StoragePaths.getAvatarDirectory() + smallerFileName;
            String filePath = StoragePaths.getAvatarDirectory() + fileName;
            // retry is decremented before the work, so attempt 1 leaves 2, attempt 2 leaves 1 and
            // attempt 3 leaves 0; after a third failure the finally block sees 0 and posts 500,
            // and the loop ends.
            while (retry > 0 && !uploadSuccess) {
                try {
                    retry--;
                    // Both scaled files are rewritten on every attempt, so a retry starts from the
                    // cropped source again rather than from a half-written file.
                    PictureUtil.saveScaledPicture(cropSavePath, smallerFilePath, PREVIEW_WIDTH, PREVIEW_HEIGHT, true);
                    PictureUtil.saveScaledPicture(cropSavePath, filePath, IMAGE_WIDTH, IMAGE_HEIGHT, true);
                    // The && means the preview is uploaded only after the full image succeeds, and
                    // success needs both uploads.
                    uploadSuccess = OssTransferClient.uploadFile(remoteFile, filePath)
                            && OssTransferClient.uploadFile(remotePreViewFile, smallerFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on an IOException too, so a failed scale or upload
                    // counts as a failed attempt in the same way as a false result.
                    if (retry == 0 && !uploadSuccess) {
                        EventBus.getDefault().post(new PayloadEvent(500));
                    } else if (!uploadSuccess) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = remoteFile;
                        // Only the full image's remote key is sent on; the preview key follows
                        // from it by the "preview_" prefix on the same file name.
                        EventBus.getDefault().post(new PayloadEvent(200, remoteFile));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Event type plus an optional payload, carried over EventBus from threads and callbacks to
     * onEvent. Type 200 carries the remote avatar key as a String; types 500 and 203 carry none.
     */
    class PayloadEvent extends Event {

        /**
         * 传递的数据，用于不同的操作传递对应的数据
         **/
        private Object payload;

        public Object getPayload() {
            return payload;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public PayloadEvent(int eventType) {
            super(eventType);
        }

        public PayloadEvent(int eventType, Object payload) {
            super(eventType);
            this.payload = payload;
        }
    }
}
