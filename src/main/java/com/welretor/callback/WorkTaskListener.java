/*
 * Callbacks for loading a WorkTask: start, failure with a code and message, and the loaded task.
 */
package com.welretor.callback;

import com.welretor.dao.WorkTask;

/**
 * 工作任务加载监听器
 */
public interface WorkTaskListener {

    void onStart();

    void onFailed(int code, String msg);

    void onWorkTaskLoaded(WorkTask data);

}
