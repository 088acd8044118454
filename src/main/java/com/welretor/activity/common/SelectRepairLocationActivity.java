/*
 * Location picker for the repair flow. It uses its own layout with the location card hidden and
 * runs the inherited title and view setup. Its repair button starts the mission through the base
 * class only when checkSelectionComplete passes.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;

public class SelectRepairLocationActivity extends BaseSelectMissionLocationActivity{
	
	private Button repairButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_repair_location);
		View cardView = findViewById(R.id.location_card);
		cardView.setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}
	
	private void initStartButton() {
		repairButton = (Button) findViewById(R.id.repair);
		repairButton.setOnClickListener(new View.OnClickListener() {
			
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
