/*
 * Downloads an update APK over HTTP into the app directory on a worker thread, shows its progress
 * in an ongoing notification, and opens the package installer when the stream ends. A bound client
 * drives it through DownloadBinder: startDownload shows the notification, then a short-lived
 * thread clears the stop flag and starts the worker. The worker never touches the notification
 * itself. It posts messages to the handler (1 for progress, MSG_FINISHED at end of stream, 2 for
 * failure or cancel) and also pushes percentages straight to an optional listener. onCreate must
 * run before any binder call, because it sets the URL, path, manager and application.
 */
package com.welretor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.setting.NotificationUpdateActivity;
import com.welretor.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class UploadDownloadService extends Service {
    private DownloadBinder binder;
    private String downloadUrl;
    /**
     * Read once when the class loads; apkPath appends the file name to it with no separator, so
     * the two strings are joined exactly as given.
     */
    private static final String downloadDir = StoragePaths.getAppDirectory();
    private static final int MSG_FINISHED = 0;
    /**
     * Set only by the handler when a progress message reaches 100, and reported to clients through
     * isCompleted.
     */
    private boolean completed = false;

    private EwinApplication app;
    private int progress;
    private String apkPath;
    private Context context = this;
    private Thread downloadThread;
    /**
     * Checked by the worker after each read; set by stopDownload, by end of stream or by an
     * IOException, and cleared only by restartDownload.
     */
    private boolean stopRequested;
    private Notification notification;
    private NotificationManager notificationManager;

    private NotificationUpdateActivity.ProgressCallback progressListener;

    /**
     * Created with the no-argument constructor while the service is built, so it uses the main
     * looper and all notification changes happen on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by the worker once read reports end of stream: removes notification 0 and
                // starts the installer for the saved file.
                case MSG_FINISHED: {
                    app.setDownloading(false);
                    notificationManager.cancel(0);
                    installApk();
                    break;
                }
                // arg1 carries the percentage. Below 100 the existing custom layout is updated in
                // place; at 100 it is swapped for a plain completion notification whose tap opens
                // NotificationUpdateActivity with completed=yes, and the service asks to stop
                // itself.
                case 1: {
                    int percent = msg.arg1;
                    app.setDownloading(true);
                    if (percent < 100) {
                        RemoteViews layout = notification.contentView;
                        layout.setTextViewText(R.id.tv_progress, percent + "%");
                        layout.setProgressBar(R.id.progressbar, 100, percent, false);
                    } else {
                        System.out.println("下载完毕!!!!!!!!!!!");
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView = null;

                        Intent completedIntent = new Intent(context, NotificationUpdateActivity.class);
                        completedIntent.putExtra("completed", "yes");

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, completedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = new NotificationCompat.Builder(getApplicationContext()).setContentTitle("下载完成").setContentText("文件已下载完毕").setContentIntent(pendingIntent).build();
                        completed = true;
                        stopSelf();
                    }
                    // Both branches re-post under id 0, which replaces whatever notification is
                    // currently shown for this service.
                    notificationManager.notify(0, notification);
                    break;
                }
                // Sent on an IOException or by cancelNotification: clears the application's
                // downloading flag and removes the notification.
                case 2: {
                    app.setDownloading(false);
                    notificationManager.cancel(0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public class DownloadBinder extends Binder {

        /**
         * A new download starts only when no worker is alive. progress is reset and the
         * notification is built first, so the first progress message finds contentView set.
         */
        public void startDownload() {
            if (downloadThread == null || !downloadThread.isAlive()) {
                progress = 0;
                showStartNotification();
                new Thread() {
                    public void run() {
                        restartDownload();
                    }
                }.start();
            }
        }

        /**
         * Only raises the flag; the worker sees it after its current read, leaves the loop and
         * closes both streams.
         */
        public void stopDownload() {
            stopRequested = true;
        }

        public int getProgress() {
            return progress;
        }

        public boolean isStopped() {
            return stopRequested;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * Goes through the handler so the notification is removed on the main thread.
         */
        public void cancelNotification() {
            handler.sendEmptyMessage(2);
        }

        public void setProgressListener(NotificationUpdateActivity.ProgressCallback progressListener) {
            UploadDownloadService.this.progressListener = progressListener;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        System.out.println("是否执行了 onBind");
        // The same binder, created in onCreate, is returned to every client that binds.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("downloadservice ondestroy");
        app.setDownloading(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("downloadservice onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        System.out.println("downloadservice onRebind");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The URL is read once here, so a later change in the application is not seen until the
        // service is created again.
        downloadUrl = EwinApplication.getInstance().getUpdateDownloadUrl();
        apkPath = downloadDir + "ewin.apk";
        binder = new DownloadBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        app = (EwinApplication) getApplication();
    }

    /**
     * Clearing the flag first keeps an earlier stop request from ending the new download after its
     * first read.
     */
    private void restartDownload() {
        stopRequested = false;
        startDownloadThread();
    }

    private void showStartNotification() {
        long when = System.currentTimeMillis();
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the download
        // runs.
        notification = new Notification(R.drawable.ic_launcher, "开始下载", when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews layout = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        layout.setTextViewText(R.id.name, "Wefavo.apk 正在下载...");

        notification.contentView = layout;

        Intent notifyIntent = new Intent(this, NotificationUpdateActivity.class);
        // Both PendingIntents use request code 0 and FLAG_UPDATE_CURRENT, so the later completion
        // intent replaces this one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        notificationManager.notify(0, notification);
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The Content-Length value is the divisor for every percentage computed below.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File dir = new File(downloadDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String fileName = apkPath;
                File apkPathFile = new File(fileName);
                FileOutputStream fos = new FileOutputStream(apkPathFile);

                int count = 0;

                byte[] buffer = new byte[1024];
                while (true) {
                    int readCount = is.read(buffer);
                    count += readCount;
                    // Computed in float and then truncated, e.g. 51200 of 204800 bytes gives 25.
                    progress = (int) (((float) count / length) * 100);

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    // only report when progress has advanced by at least one percent
                    if (progress >= lastReportedProgress + 1) {
                        // With lastReportedProgress at 25, reads that still truncate to 25 are
                        // dropped; the first read reaching 26 sends the message and calls the
                        // listener, so each percent causes at most one update.
                        handler.sendMessage(msg);
                        lastReportedProgress = progress;
                        if (progressListener != null) {
                            progressListener.onProgress(progress);
                        }
                    }
                    // read returns -1 at end of stream. That sends MSG_FINISHED and sets the stop
                    // flag, so the loop exits after this pass.
                    if (readCount > 0) {
                        fos.write(buffer, 0, readCount);
                    } else {
                        handler.sendEmptyMessage(MSG_FINISHED);
                        stopRequested = true;
                    }
                    if (stopRequested) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                stopRequested = true;
                handler.sendEmptyMessage(2);
            }

        }
    };

    private void startDownloadThread() {
        // Each call makes a fresh thread; startDownload checks this field to decide whether a
        // download is already running.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Returns quietly if the file is missing. Otherwise it opens the installer with a file URI
     * from the service context, which needs FLAG_ACTIVITY_NEW_TASK, and then sends the listener
     * the string finish.
     */
    private void installApk() {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);

        if (progressListener != null) {
            progressListener.onProgress("finish");
        }
    }

    /**
     * Threshold for the next progress report; written only by the worker thread.
     */
    private int lastReportedProgress = 0;
}
