/*
 * On click, posts a KeepWatchMissionDetailEvent carrying Modify_Mission to the default EventBus;
 * this listener opens no screen itself.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.KeepWatchMissionDetailEvent;

import org.greenrobot.eventbus.EventBus;

public class EditKeepWatchOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new KeepWatchMissionDetailEvent(KeepWatchMissionDetailEvent.Modify_Mission));
    }
}
