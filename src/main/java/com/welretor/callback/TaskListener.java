/*
 * Task callbacks: start, progress reported as two integers, and failure with a code and message.
 */
package com.welretor.callback;

/**
 * 任务状态监听器
 *
 */
public interface TaskListener {

    void onStart();
    void onProgress(int total, int max);
    void onFailed(int code, String msg);
}
