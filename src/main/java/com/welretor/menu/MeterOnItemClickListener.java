/*
 * A click builds an explicit Intent for MeterActivity and launches it through
 * PageNavigator.startActivitySlide from this.getActivity(); the view argument is unused.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.meter.MeterActivity;
import com.welretor.util.PageNavigator;

/**
 * 抄表的监听
 */

public class MeterOnItemClickListener extends BaseOnClickListener {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.getActivity(), MeterActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
	}

}
