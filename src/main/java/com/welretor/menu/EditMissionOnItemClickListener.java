/*
 * On click, posts a MaintenanceMissionDetailEvent with code 9925 to the default EventBus;
 * DeleteMissionOnItemClickListener posts the same type with 9118.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.MaintenanceMissionDetailEvent;

import org.greenrobot.eventbus.EventBus;

public class EditMissionOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new MaintenanceMissionDetailEvent(9925));
    }
}
