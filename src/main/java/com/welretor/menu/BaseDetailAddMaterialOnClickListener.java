/*
 * On click, posts a BaseDetailEvent with code 111 to the default EventBus for subscribers of that
 * event type to handle.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.BaseDetailEvent;

import org.greenrobot.eventbus.EventBus;

public class BaseDetailAddMaterialOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new BaseDetailEvent(111));
    }
}
