/*
 * Callbacks for a save: start, failure with a code and message, and success with a result object.
 */
package com.welretor.callback;

/**
 * 保存数据回调接口
 *
 */
public interface SaveListener {

    void onStart();
    void onFailed(int code, String msg);

    void onSuccess(Object data);
}
