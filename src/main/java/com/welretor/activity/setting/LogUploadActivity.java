/*
 * Packs the log4j directory under the app directory into one zip file and uploads it to OSS under
 * the "app-log/" prefix, showing progress on this screen. A click zips first and then checks the
 * network. On a mobile connection it asks for confirmation, showing the zip size, before
 * uploading. The upload callbacks post LogUploadEvent objects on the default EventBus, and onEvent
 * turns them into progress, success or failure updates on the main thread. packLogs sets
 * zipFileName and zipFilePath, and the confirm dialog and startUpload read them, so packing must
 * come first.
 */
package com.welretor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ServiceException;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.config.StoragePaths;
import com.welretor.event.LogUploadEvent;
import com.welretor.net.OssCallback;
import com.welretor.net.OssTransferClient;
import com.welretor.util.DateUtils;
import com.welretor.util.FileUtil;
import com.welretor.util.NetworkUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ZipUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogUploadActivity extends BaseActivity {

    private CommonTitleView titleView;
    private TextView progressText, tipText;
    private ProgressBar progressBar;
    private Button uploadButton;
    /**
     * The original button text, kept so a failed upload can restore it after startUpload has
     * replaced it.
     */
    private CharSequence uploadButtonLabel;
    private LinearLayout progressLayout;
    private String logDir;
    /**
     * Set on each click by packLogs; showCellularConfirm and startUpload read it.
     */
    private String zipFilePath;
    private String zipFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any upload can start, and unregistered in onDestroy, so
        // events that arrive after the screen is destroyed are not delivered here.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_log_upload);
        // This directory is both counted for the tip text and packed into the zip.
        logDir = StoragePaths.getAppDirectory() + "log4j" + File.separator;
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.upload_error_log);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(LogUploadActivity.this);
            }
        });
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        uploadButtonLabel = uploadButton.getText();
        tipText = (TextView) findViewById(R.id.tv_tip);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);

        initUploadButton();
    }

    private void initUploadButton() {
        File file = new File(logDir);
        File[] files = file.listFiles();
        // listFiles() returns null when the log directory does not exist yet
        tipText.setText(String.format(getString(R.string.upload_error_log_tip), files == null ? 0 : files.length));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new zip is made on every click, even when the network check below then stops
                // the upload.
                if (!packLogs()) {
                    showUploadFailed();
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                    return;
                }
                if (NetworkUtil.isMobileNetwork(getApplicationContext())) {
                    showCellularConfirm();
                } else {
                    startUpload();
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogUploadEvent event) {
        int type = event.getEventType();

        // The codes match those posted in startUpload: 9116 carries a percentage, 9121 is posted
        // on success and 9923 on error. Any other type is ignored.
        switch (type) {
            case 9116:
                int value = event.getValue();
                updateProgress(value);
                break;
            case 9121:
                showUploadSuccess();
                break;
            case 9923:
                showUploadFailed();
                break;
            default:
                break;
        }
    }

    private void showCellularConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                startUpload();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.setTitle(R.string.remind);
        // The size shown is that of the zip just written by packLogs.
        confirmDialog.setMessage(String.format(getString(R.string.upload_error_log_3g_confirm), FileUtil.formatFileSize(zipFilePath)));
        confirmDialog.show();

    }

    private void startUpload() {
        // The button stays disabled until a failure re-enables it; after success it stays disabled
        // with the success label.
        uploadButton.setText(R.string.uploading);
        uploadButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        // The object key is the prefix plus the zip name, so each upload goes to its own key.
        OssTransferClient.asyncUploadFile("app-log/" + zipFileName, zipFilePath, new OssCallback() {
            @Override
            public void onProgress(String bucketKey, long currentSize, long totalSize) {
                // The percentage is an integer rounded down. For example, 512 of 2048 bytes gives
                // 51200 / 2048 = 25. Multiplying before dividing keeps the fraction from
                // truncating to 0.
                long percentSize = (currentSize * 100) / totalSize;
                EventBus.getDefault().post(new LogUploadEvent(9116, (int) percentSize));
            }

            @Override
            public void onError(String bucketKey, ServiceException exception) {
                // After a failure a toast is shown and the button is restored so the user can
                // retry.
                EventBus.getDefault().post(new LogUploadEvent(9923));
            }

            @Override
            public void onSuccess(String bucketKey, String url) {
                EventBus.getDefault().post(new LogUploadEvent(9121));
            }
        });
    }

    private boolean packLogs() {
        // The name joins the company code, user id and a timestamp with underscores, so clicks in
        // different seconds produce different files.
        zipFileName = EwinApplication.getCompanyCode() + "_"
                + EwinApplication.getUserUniqueId() + "_"
                + DateUtils.formatDate("yyyy-MM-dd_HH:mm:ss", new Date() )+ ".zip";
        // The zip is written in the app directory beside the log4j folder, not inside it, so it is
        // not packed into the next zip.
        zipFilePath = StoragePaths.getAppDirectory() + zipFileName;
        try {
            ZipUtils.zipPath(logDir, zipFilePath);
            return true;
        } catch (IOException e) {
            // A zip failure is shown as a failed upload, and nothing is uploaded.
            e.printStackTrace();
            return false;
        }
    }

    public void updateProgress(int value) {
        // value runs from 0 to 100, as computed in onProgress.
        progressText.setText(String.valueOf(value) + "%");
        progressBar.setProgress(value);
    }

    public void showUploadFailed() {
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.upload_failed);
        uploadButton.setText(uploadButtonLabel);
        uploadButton.setEnabled(true);
    }

    public void showUploadSuccess() {
        // Set directly because the last progress event may have shown less than 100.
        progressText.setText("100%");
        uploadButton.setText(R.string.upload_success);
    }

}
