/*
 * Location picker for the keep-watch flow. It sets its own layout, hides the location card, runs
 * the inherited title and view setup, and binds a button that starts the mission only when
 * checkSelectionComplete passes. Unlike the inspection screen, it leaves missionType as the base
 * class holds it.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;

public class SelectKeepWatchLocationActivity extends
		BaseSelectMissionLocationActivity {

	private Button keepWatchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_keep_watch_location);
		View cardView = findViewById(R.id.location_card);
		cardView.setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}
	
	private void initStartButton() {
		keepWatchButton = (Button) findViewById(R.id.keep_watch);
		keepWatchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMissionIfComplete();
			}
		});
	}
	
	private void startMissionIfComplete(){
		if (checkSelectionComplete()) {
			startMissionByType();
		}
	}

}
