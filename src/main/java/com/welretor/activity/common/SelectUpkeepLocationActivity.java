/*
 * Location picker for the upkeep flow. It hides the location card and runs the base class setup
 * after setting its layout. The upkeep button calls startMissionByType only after
 * checkSelectionComplete passes.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;

public class SelectUpkeepLocationActivity extends BaseSelectMissionLocationActivity {
	private Button upkeepButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_upkeep_location);
		View cardView = findViewById(R.id.location_card);
		cardView.setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}
	
	private void initStartButton() {
		upkeepButton = (Button) findViewById(R.id.upkeep);
		upkeepButton.setOnClickListener(new View.OnClickListener() {
			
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
