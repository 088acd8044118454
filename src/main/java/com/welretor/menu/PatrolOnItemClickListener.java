/*
 * Clicking starts InspectionMissionsActivity: an explicit Intent built from this.getActivity() is
 * passed, with that activity, to PageNavigator.startActivitySlide; no extras are added.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.inspection.InspectionMissionsActivity;
import com.welretor.util.PageNavigator;

/**
 * 巡检的监听
 */

public class PatrolOnItemClickListener extends BaseOnClickListener {
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.getActivity(), InspectionMissionsActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
	}
}
