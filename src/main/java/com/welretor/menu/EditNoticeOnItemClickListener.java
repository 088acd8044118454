/*
 * On click, posts a NoticeReplyEvent with code 9925 to the default EventBus;
 * DeleteNoticeOnItemClickListener posts the same type with 9118.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.NoticeReplyEvent;

import org.greenrobot.eventbus.EventBus;

public class EditNoticeOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new NoticeReplyEvent(9925));
    }
}
