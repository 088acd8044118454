/*
 * On click, posts a NoticeReplyEvent with code 9118 to the default EventBus;
 * EditNoticeOnItemClickListener posts the same type with 9925.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.NoticeReplyEvent;

import org.greenrobot.eventbus.EventBus;

public class DeleteNoticeOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new NoticeReplyEvent(9118));
    }
}
