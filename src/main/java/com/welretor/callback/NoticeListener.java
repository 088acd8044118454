package com.welretor.callback;

import com.welretor.dao.Notice;

/**
 * 通知接口
 *
 */
public interface NoticeListener {
    
    /**
     * Callback for loading a single notice, with start and failure events.
     */
    void onStart();
    
    void onFailed(int code, String msg);

    void onNoticeLoaded(Notice notice);
}
