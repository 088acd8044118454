/*
 * On click, posts a WorkTaskReplyEvent with code 9925 to the default EventBus;
 * DeleteWorkTaskOnItemClickListener posts the same type with 9118.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.WorkTaskReplyEvent;

import org.greenrobot.eventbus.EventBus;

public class EditWorkTaskOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new WorkTaskReplyEvent(9925));
    }
}
