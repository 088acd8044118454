/*
 * Opens CreateMaintenanceMissionActivity with the extra maintenance_type set to 2, started from
 * getActivity() via PageNavigator.startActivitySlide; CreateUpkeepMissionOnClickListener opens the
 * same screen with 3.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.maintenance.CreateMaintenanceMissionActivity;
import com.welretor.util.PageNavigator;

public class CreateDetectionMissionOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateMaintenanceMissionActivity.class);
        intent.putExtra("maintenance_type", 2);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
