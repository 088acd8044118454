/*
 * On click, posts an InspectionMissionDetailEvent carrying Delete_Mission to the default EventBus;
 * this listener opens no screen itself.
 */
package com.welretor.menu;

import android.view.View;

import com.welretor.event.InspectionMissionDetailEvent;

import org.greenrobot.eventbus.EventBus;

public class DeleteInspectionOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.Delete_Mission));
    }
}
