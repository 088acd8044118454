/*
 * Location picker for starting an inspection mission. It hides the location card, runs the
 * inherited setup and adds one start button. A tap sets the inherited missionType to 1 and starts
 * the mission only when checkSelectionComplete passes.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;

public class SelectInspectionMissionLocationActivity extends BaseSelectMissionLocationActivity {
	private Button inspectionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_inspection_location);
		View cardView = findViewById(R.id.location_card);
		cardView.setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}
	
	private void initStartButton() {
		inspectionButton = (Button) findViewById(R.id.equipment_inspection);
		inspectionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// missionType is set before the check, so it stays 1 even when the selection is
				// incomplete.
				missionType = 1;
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
