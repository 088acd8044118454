/*
 * Screen for entering a detection location; it reuses the selection logic of its base class, hides
 * the location card, and starts the mission from the detection button only after the selection is
 * complete.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welretor.R;

/**
 * 输入检测部位界面
 */
public class SelectDetectionLocationActivity extends BaseSelectMissionLocationActivity {
	private Button detectionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_detection_location);
		// 检测部位不显示位置卡片
		findViewById(R.id.location_card).setVisibility(View.GONE);
		initTitleView();
		initViews();
		initStartButton();
	}

	private void initStartButton() {
		detectionButton = (Button) findViewById(R.id.detection);
		detectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startMissionIfComplete();
			}
		});
	}

	/**
	 * When checkSelectionComplete returns false, the tap does nothing here.
	 */
	private void startMissionIfComplete() {
		if (checkSelectionComplete()) {
			startMissionByType();
		}
	}
}
