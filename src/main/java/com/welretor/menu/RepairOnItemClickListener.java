/*
 * Clicking starts RepairMissionsActivity: an explicit Intent built from this.getActivity() is
 * handed, with that activity, to PageNavigator.startActivitySlide; the view is ignored.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.malfunction.RepairMissionsActivity;
import com.welretor.util.PageNavigator;

/**
 * 维修的监听
 */

public class RepairOnItemClickListener extends BaseOnClickListener {

	@Override
	public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), RepairMissionsActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
	}
}
