/*
 * Generic mission location picker. After the inherited setup it hides the location card and binds
 * the confirm button, which calls startMissionByType only when checkSelectionComplete passes. It
 * also reports page start and end to the analytics agent in onResume and onPause, keyed by the
 * class's simple name.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;
import com.umeng.analytics.MobclickAgent;

public class SelectMissionLocationActivity extends BaseSelectMissionLocationActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mission_location);
		View cardView = findViewById(R.id.location_card);
		cardView.setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectMissionLocationActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectMissionLocationActivity.class.getSimpleName());
	}
	
	private void initStartButton() {
		
		Button button = (Button) findViewById(R.id.confirm);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkSelectionComplete()) {
					startMissionByType();
				}
			}
		});
		
	}
}
