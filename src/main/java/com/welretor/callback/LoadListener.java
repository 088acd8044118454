/*
 * Callbacks for a data load: start, failure with a code and message, and success with a result
 * object.
 */
package com.welretor.callback;

/**
 * 加载数据回调接口
 *
 */
public interface LoadListener {

    void onStart();
    void onFailed(int code, String msg);

    void onSuccess(Object data);


}
