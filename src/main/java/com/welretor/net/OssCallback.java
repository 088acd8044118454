/*
 * Callback for uploads, keyed by upload key, reporting progress, completion path, or service
 * error.
 */
package com.welretor.net;

import com.alibaba.sdk.android.oss.ServiceException;

public interface OssCallback {

    void onSuccess(String key, String path);

    void onProgress(String key, long currentSize, long totalSize);


    void onError(String key, ServiceException exception);

}
