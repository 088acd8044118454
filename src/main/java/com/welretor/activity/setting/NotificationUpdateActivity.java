/*
 * Shows the progress of an app update download run by UploadDownloadService. While the application
 * reports a download in progress, onResume and onNewIntent start the service and bind to it. On
 * connection, the binder gets progressCallback and is told to start downloading. Progress values
 * set the bar directly and reach the percentage text through a Handler message whose what field
 * carries the number, while the value finish closes the screen. The cancel button stops the
 * download and its notification, and onDestroy unbinds and stops the service if the binder reports
 * it stopped.
 */
package com.welretor.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.service.UploadDownloadService;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class NotificationUpdateActivity extends Activity {
    private static final String TAG = "UpdateActivity";
    private Button cancelButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private UploadDownloadService.DownloadBinder downloadService;
    private boolean bound;
    /**
     * Starts true and is cleared in onStop, so after the screen has been stopped, coming back to
     * it no longer starts or binds the service.
     */
    private boolean active = true;// 页面的活动状态
    private CommonTitleView titleView;
    private EwinApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        app = (EwinApplication) getApplication();
        cancelButton = (Button) findViewById(R.id.cancel);
        progressText = (TextView) findViewById(R.id.currentPos);
        progressBar = (ProgressBar) findViewById(R.id.progressbar1);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // downloadService stays null until the connection is made, so cancelling before
                // then only closes the screen.
                if (downloadService != null) {
                    downloadService.stopDownload();
                    downloadService.cancelNotification();
                }
                finish();
            }
        });
        initTitle();
    }

    private void initTitle() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.download_new_version);
        // The title's left action is set to a listener that does nothing.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(NotificationUpdateActivity.class.getSimpleName());
        if (active) {
            if (app.isDownloading()) {
                Intent i = new Intent(this, UploadDownloadService.class);
                startService(i);
                // startService keeps the service running after this screen unbinds, while the
                // binding hands the binder to serviceConnection.
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        Log.d(TAG, "notification onresume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (active) {
            if (app.isDownloading()) {
                Intent i = new Intent(this, UploadDownloadService.class);
                startService(i);
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        Log.d(TAG, " notification  onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, " notification  onPause");
        MobclickAgent.onPageEnd(NotificationUpdateActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        Log.d(TAG, " notification  onStop");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (bound) {
            Log.d(TAG, "onDestroy   unbindservice");
            unbindService(serviceConnection);
        }
        // The service is stopped only when the binder reports the download stopped, so a download
        // still running outlives this screen.
        if (downloadService != null && downloadService.isStopped()) {
            Log.d(TAG, "onDestroy   stopservice");
            stopService(new Intent(this, UploadDownloadService.class));
        }

    }


    /**
     * 启动下载后台服务
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = (UploadDownloadService.DownloadBinder) service;
            Log.d(TAG, "服务启动!!!");
            bound = true;
            downloadService.setProgressListener(progressCallback);
            downloadService.startDownload();
        }
    };
    /**
     * Sets the text from msg.what; for example, progress 42 arrives as message 42 and shows as
     * 42%.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressText.setText("当前进度 ： " + msg.what + "%");
        }

    };

    /**
     * 下载APK进度条
     */
    private ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void onProgress(Object progress) {
            // The string finish is tested before the cast; any other value must be an Integer
            // percentage, or the cast throws.
            if ("finish".equals(progress)) {
                finish();
                return;
            }
            int currentProgress = (Integer) progress;
            progressBar.setProgress(currentProgress);
            handler.sendEmptyMessage(currentProgress);
        }

    };

    public interface ProgressCallback {
        void onProgress(Object progress);
    }
}
