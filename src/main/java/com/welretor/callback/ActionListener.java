/*
 * Callbacks for an action: start, failure with a code and message, success with a result object,
 * and cancellation.
 */
package com.welretor.callback;

/**
 * 动作回调接口
 *
 */
public interface ActionListener {

    void onStart();
    void onFailed(int code, String msg);

    void onSuccess(Object data);
    void onCancel();
}
