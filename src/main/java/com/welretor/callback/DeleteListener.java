/*
 * Callbacks for a delete: start, failure with a code and message, and success with a result
 * object.
 */
package com.welretor.callback;

public interface DeleteListener {

    /**
     * 删除开始
     *
     */
    void onStart();

    /**
     * 删除失败
     *
     */
    void onFailed(int code, String msg);

    /**
     * 删除成功
     *
     */
    void onSuccess(Object data);
}
