/*
 * On click, posts a WorkTaskReplyEvent with code 9118 to the default EventBus;
 * EditWorkTaskOnItemClickListener posts the same type with 9925.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.WorkTaskReplyEvent;

import org.greenrobot.eventbus.EventBus;

public class DeleteWorkTaskOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new WorkTaskReplyEvent(9118));
    }
}
