package com.welretor.push;

import android.util.Log;

import com.welretor.event.IndexEvent;

import org.greenrobot.eventbus.EventBus;

public class IndexRefresher {

    public static void sendIndexRefresh() {
        Log.d("EventBus","发送更新首页数字的消息,接收人:IndexActivity");
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

    }
}
