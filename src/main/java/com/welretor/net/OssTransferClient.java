/*
 * Wraps one static OSS client for uploading and downloading objects, in blocking and asynchronous
 * forms, each with a default-bucket shortcut. initClient must run first, since every transfer uses
 * the ossClient and uid it sets. Each transfer samples the app uid's received and sent byte
 * counters before it starts and again when it ends, and logTraffic stores the difference as a
 * TrafficDetail. Downloads are written to a local path by saveStreamToFile; asynchronous downloads
 * route progress and results through a Handler, while asynchronous uploads call the OssCallback
 * directly from the SDK callbacks.
 */
package com.welretor.net;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welretor.EwinApplication;
import com.welretor.dao.TrafficDetail;
import com.welretor.repository.TrafficStore;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.VersionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class OssTransferClient {

    private static final String OSS_TAG = "AliyunOssClient";
    private static final String TRAFFIC_TAG = "TrafficStatistics";

    /**
     * Distinct what codes for the download Handler's progress, success and failure messages.
     */
    private static final int MSG_PROGRESS = 10086;
    private static final int MSG_SUCCESS = 10087;
    private static final int MSG_FAILURE = 10088;

    /**
     * Shared by every transfer method and set only by initClient, so that call must come first;
     * before it the field is null.
     */
    private static OSS ossClient;
    /**
     * App uid whose TrafficStats counters are sampled around each transfer; assigned in
     * initClient.
     */
    private static int uid;

    /**
     * Stores the app uid and builds the client; calling it again replaces the shared client for
     * all later transfers.
     */
    public static void initClient(Context context){
        uid = VersionChecker.getAppUid();

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");

        // Both timeouts are given in milliseconds, so 15 * 1000 means 15 seconds.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数
        conf.setSocketTimeout(15 * 1000); // socket超时

        ossClient = new OSSClient(context, "oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf);
    }

    /**
     * Blocking download from the default bucket; returns false on any download failure.
     */
    public static boolean downloadFile(String objectKey, String path){
        return downloadFileFromBucket("smart-irsp", objectKey, path);
    }

    /**
     * Blocks until the object is fully written to path and returns true only after
     * saveStreamToFile completes; SDK client and service errors, and the RuntimeException
     * saveStreamToFile throws on I/O failure, are logged and turned into false.
     */
    public static boolean downloadFileFromBucket(String bucketName, String objectKey, String path){
        // 创建下载请求
        long startRxBytes = TrafficStats.getUidRxBytes(uid);
        long startTxBytes = TrafficStats.getUidTxBytes(uid);
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        try {
            GetObjectResult getResult = ossClient.getObject(get);
            InputStream inputStream = getResult.getObjectContent();
            long totalLength = getResult.getContentLength();
            // A null handler turns off progress messages for this blocking call.
            saveStreamToFile(inputStream, path, totalLength, null);
            Log.d(OSS_TAG, "download file success ,objectKey:" + objectKey + "  path:" + path);

            logTraffic(objectKey, startRxBytes, startTxBytes,
                    TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid), 200);
        } catch (ClientException e) {
            EwinApplication.getLogger().debug("download from aliyun failed,bucketName:" + bucketName + "; objectKey:" + objectKey + "; path:" +
                    path + "; ClientException:" + StringUtils.getStackTraceText(e));
            e.printStackTrace();
            return false;
        } catch (ServiceException e) {
            e.printStackTrace();
            EwinApplication.getLogger().debug("download from aliyun failed,bucketName:" + bucketName + "; objectKey:" + objectKey + "; path:" +
                    path + "; ServiceException:" + StringUtils.getStackTraceText(e));
            // 服务异常
            Log.d("RequestId", e.getRequestId());
            Log.d("ErrorCode", e.getErrorCode());
            Log.d("HostId", e.getHostId());
            Log.d("RawMessage", e.getRawMessage());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            EwinApplication.getLogger().debug("download from aliyun failed,bucketName:" + bucketName + "; objectKey:" + objectKey + "; path:" +
                    path + "; exception:" + StringUtils.getStackTraceText(e));
            return false;
        }

        return true;
    }

    public static OSSAsyncTask asyncDownloadFile(final String objectKey, final String path,
                                                 final OssCallback callback) {
        return asyncDownloadFileFromBucket("smart-irsp", objectKey, path, callback);
    }

    /**
     * Starts a download and returns the SDK task at once. The completion callback writes the
     * stream to path and reports through the Handler below, so OssCallback methods run on the
     * thread that called this method; the no-argument Handler constructor needs that thread to
     * have a Looper.
     */
    public static OSSAsyncTask asyncDownloadFileFromBucket(
            final String bucketName, final String objectKey, final String path,
            final OssCallback callback) {
        // 创建下载请求
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Data travels in obj: progress sends {path, bytes read, total length} and failure
                // sends {objectKey, serviceException}, while success uses the captured objectKey
                // and path, so download progress reports path where upload progress reports
                // objectKey.
                switch (msg.what) {
                    case MSG_PROGRESS:
                        Object[] progressParms = (Object[]) msg.obj;
                        if (callback != null) {
                            callback.onProgress((String) progressParms[0], (long) progressParms[1], (long) progressParms[2]);
                        }
                        break;
                    case MSG_SUCCESS:
                        if (callback != null) {
                            callback.onSuccess(objectKey, path);
                        }
                        break;
                    case MSG_FAILURE:
                        Object[] failureParms = (Object[]) msg.obj;
                        if (callback != null) {
                            callback.onError((String) failureParms[0], (ServiceException) failureParms[1]);
                        }
                        break;
                }
            }
        };
        // Sampled when the call is made, before the request starts, and captured by both
        // completion callbacks.
        final long startRxBytes = TrafficStats.getUidRxBytes(uid);
        final long startTxBytes = TrafficStats.getUidTxBytes(uid);

        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        return ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                long totalLength = result.getContentLength();
                try {
                    // saveStreamToFile reports I/O failure as a RuntimeException; it is wrapped in
                    // a ClientException and routed to onFailure so the caller sees an error rather
                    // than a success.
                    saveStreamToFile(inputStream, path, totalLength, handler);
                } catch (RuntimeException e) {
                    onFailure(request, new ClientException(e), null);
                    return;
                }
                Log.d(OSS_TAG, "download file success ,objectKey:" + objectKey + "  path:" + path);

                long endRxBytes = TrafficStats.getUidRxBytes(uid);
                long endTxBytes = TrafficStats.getUidTxBytes(uid);
                logTraffic(objectKey, startRxBytes, startTxBytes, endRxBytes, endTxBytes, 200);

                // Sent after the file is complete and traffic is logged, so onSuccess arrives
                // after every progress message queued on the same Handler.
                Message msg = new Message();
                msg.what = MSG_SUCCESS;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                long endRxBytes = TrafficStats.getUidRxBytes(uid);
                long endTxBytes = TrafficStats.getUidTxBytes(uid);
                logTraffic(objectKey, startRxBytes, startTxBytes, endRxBytes, endTxBytes, 200);

                // onError receives only objectKey and serviceException; for the wrapped write
                // error above serviceException is null and the ClientException is only printed.
                Message msg = handler.obtainMessage();
                msg.what = MSG_FAILURE;
                msg.obj = new Object[]{objectKey, serviceException};
                handler.sendMessage(msg);
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.d("ErrorCode", serviceException.getErrorCode());
                    Log.d("RequestId", serviceException.getRequestId());
                    Log.d("HostId", serviceException.getHostId());
                    Log.d("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public static boolean uploadFile(String objectKey, String path){
       return uploadFileToBucket("smart-irsp", objectKey, path);
    }

    /**
     * Blocking upload of the local file at path under objectKey; client and service errors return
     * false, and any other exception propagates to the caller.
     */
    public static boolean uploadFileToBucket(String bucketName, String objectKey, String path){
        // 创建上传请求
        try {
            long startRxBytes = TrafficStats.getUidRxBytes(uid);
            long startTxBytes = TrafficStats.getUidTxBytes(uid);

            PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, path);
            // Blocks until the upload finishes; the success log and the traffic record happen only
            // when it returns without an exception.
            ossClient.putObject(put);
            Log.d(OSS_TAG, "upload file success ,objectKey:" + objectKey + "  path:" + path);

            logTraffic(objectKey, startRxBytes, startTxBytes,
                    TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid), 200);
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
            return false;
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
            Log.d("ErrorCode", e.getErrorCode());
            Log.d("RequestId", e.getRequestId());
            Log.d("HostId", e.getHostId());
            Log.d("RawMessage", e.getRawMessage());
            return false;
        }

        return true;
    }

    public static OSSAsyncTask asyncUploadFile(final String objectKey, String path,
                                               final OssCallback callback){
        return asyncUploadFileToBucket("smart-irsp", objectKey, path, callback);
    }

    /**
     * Starts an upload and returns the SDK task. Unlike the asynchronous download, progress and
     * completion call OssCallback directly from the SDK callbacks, with no Handler, so the
     * callback runs on whichever thread the SDK calls back on.
     */
    public static OSSAsyncTask asyncUploadFileToBucket(final String bucketName, final String objectKey, final String path,
                                                       final OssCallback callback) {
        final long startRxBytes = TrafficStats.getUidRxBytes(uid);
        final long startTxBytes = TrafficStats.getUidTxBytes(uid);

        // 创建上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.onProgress(objectKey, currentSize, totalSize);
                }
            }
        });
        return ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(OSS_TAG, "upload file success ,objectKey:" + objectKey + "  path:" + path);

                long endRxBytes = TrafficStats.getUidRxBytes(uid);
                long endTxBytes = TrafficStats.getUidTxBytes(uid);
                logTraffic(objectKey, startRxBytes, startTxBytes, endRxBytes, endTxBytes, 200);

                if (callback != null) {
                    callback.onSuccess(objectKey, path);
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                long endRxBytes = TrafficStats.getUidRxBytes(uid);
                long endTxBytes = TrafficStats.getUidTxBytes(uid);
                logTraffic(objectKey, startRxBytes, startTxBytes, endRxBytes, endTxBytes, 200);

                if (callback != null) {
                    // Only serviceException is passed on; a clientException never reaches the
                    // callback.
                    callback.onError(objectKey, serviceException);
                }
            }
        });
    }

    /**
     * Read or write errors are printed, the partial file at path is deleted and the error is
     * rethrown unchecked.
     */
    private static void saveStreamToFile(InputStream inputStream, String path, long totalLength, final Handler handler){
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // Opening the FileOutputStream creates the file or truncates an existing one, so any
            // earlier content at path is overwritten.
            fos = new FileOutputStream(file);
            if (!file.exists()){
                file.createNewFile();
            }
            long totalRead = 0;
            int read = 0;
            byte[] buf = new byte[2048];
            while ((read = inputStream.read(buf)) != -1) {
                // Example: a 5000-byte object read in full chunks yields progress totals 2048,
                // 4096 and 5000, each with totalLength 5000.
                totalRead += read;
                fos.write(buf, 0, read);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    msg.obj = new Object[]{path, totalRead, totalLength};
                    handler.sendMessage(msg);
                }
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            throw new RuntimeException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the byte deltas to kilobytes with two decimals and saves them with url, status and
     * a fixed type string. Example: 1536 received bytes give 1536 / 1024f = 1.5, formatted as
     * "1.50".
     */
    private static void logTraffic(String url, long startRxBytes, long startTxBytes,
                                   long endRxBytes, long endTxBytes, int status){
        DecimalFormat df   = new DecimalFormat("0.00");
        String downTraffic = df.format((endRxBytes-startRxBytes)/1024f);
        String upTraffic = df.format((endTxBytes-startTxBytes)/1024f);

        Log.d(TRAFFIC_TAG, "interface:" + url+ "上行:" + upTraffic + "KB,下行:" + downTraffic + "KB");

        TrafficDetail trafficDetail = new TrafficDetail();
        trafficDetail.setDown(downTraffic);
        trafficDetail.setUp(upTraffic);
        // The pattern has no year field, so each record keeps only month, day and time of day.
        trafficDetail.setTime(DateUtils.formatDate("MM/dd HH:mm:ss", new Date()));
        trafficDetail.setUrl(url);
        trafficDetail.setType("aliyun");
        trafficDetail.setHttpStatus(status);
        TrafficStore.saveTrafficDetail(trafficDetail);
    }

}
