/*
 * Scans the app's log4j directory and starts one asynchronous OSS upload per file found, through
 * OssTransferClient. The call returns once the uploads are started, not when they finish.
 */
package com.welretor.log;

import com.alibaba.sdk.android.oss.ServiceException;
import com.welretor.EwinApplication;
import com.welretor.config.StoragePaths;
import com.welretor.net.OssCallback;
import com.welretor.net.OssTransferClient;

import java.io.File;

public class LogUploader {
    public static void uploadLogs(){

        // The directory string is joined without a separator, so getAppDirectory() must end with
        // one for this path to point inside it.
        File logDir = new File(StoragePaths.getAppDirectory() + "log4j");
        File[] files = logDir.listFiles();
        // listFiles() returns null when the path is missing or is not a directory, and an empty
        // array when it holds nothing; both cases upload nothing.
        if(files!=null&&files.length>0) {
            for (File file : files) {
                // The object key sits under /log/log4j/ and is named from the current user account
                // plus ".log".
                String storeName = "/log/log4j/" + EwinApplication.getUserAccount() + ".log";
                OssTransferClient.asyncUploadFile(storeName, file.getPath(), new OssCallback() {
                    @Override
                    public void onProgress(String storeName, long currentSize, long totalSize) {

                    }

                    @Override
                    public void onError(String storeName, ServiceException ex) {

                    }

                    @Override
                    public void onSuccess(String storeName, String path) {

                    }
                });
            }
        }
    }

    public static void cleanUp(){

    }

}
