/*
 * Shows a malfunction report passed in through the launching Intent under the key "mission": its
 * reporter, report time, equipment, location, note and pictures. Confirming through a dialog sends
 * the same report back to the caller under "malfunction" with RESULT_OK and closes the page.
 * onCreate must load the report before initViews runs, because every view-filling step reads it.
 * It also cancels two notifications and reports the page's start and end to analytics.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

/**
 *待分配报障详情
 */
public class ReportMalfunctionInfoActivity extends BaseActivity{
	/**
	 * Set once in onCreate; it is the only data source for every view and for the returned result.
	 */
	private MalfunctionReport report;
	private TextView reporterText;
	private TextView reportTimeText;
	private TextView equipmentText;
	private TextView locationText;
	private TextView descriptionText;
	private NoScrollGridView picturesGrid;
	private Button confirmButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((R.layout.activity_report_malfuntion_info));
		// The extra is cast directly, so a value of another Serializable type under "mission"
		// would throw here.
		report = (MalfunctionReport) getIntent().getSerializableExtra("mission");
		
		// The early return keeps initTitleBar and initViews from running with no report, since
		// initViews dereferences it.
		if(report==null){
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
			PageNavigator.finishActivitySlide(this);
			return;
		}
		
		initTitleBar();
		initViews();
		// Cancels the notifications posted under ids 4000 and 5000 once the report is on screen.
		EwinApplication.getInstance().getNotificationManager().cancel(4000);
		EwinApplication.getInstance().getNotificationManager().cancel(5000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so that analytics pairs the start and
		// end events.
		MobclickAgent.onPageStart(ReportMalfunctionInfoActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ReportMalfunctionInfoActivity.class.getSimpleName());
	}
	
	private void initTitleBar() {
		CommonTitleView mTitle = (CommonTitleView) findViewById(R.id.title);
		mTitle.setTitleText(R.string.circulation_info);
		mTitle.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(ReportMalfunctionInfoActivity.this);
			}
		});
	}
	
	private void initViews() {
		reporterText = (TextView) findViewById(R.id.malfunction_reporter);
		reportTimeText = (TextView) findViewById(R.id.malfunction_report_time);
		equipmentText = (TextView) findViewById(R.id.report_equipment);
		locationText = (TextView) findViewById(R.id.equipment_location);
		descriptionText = (TextView) findViewById(R.id.report_description);
		picturesGrid = (NoScrollGridView) findViewById(R.id.pictures_grid);
		confirmButton = (Button) findViewById(R.id.btn);
		User user = UserManager.getInstance().findUser(report.getReporterId());
		reporterText.setText(UserUtils.getUserName(user,this));
		// A missing report time shows the literal text "无" instead of a string resource.
		reportTimeText.setText(report.getReportTime() != null ? DateUtils.formatShortTime(report.getReportTime().getTime()) : "无");
		
		// With no equipment id, the location comes from the report's own location id. If that id
		// is also null, the location view keeps its layout default.
		if (StringUtils.isEmpty(report.getEquipmentId())){
			equipmentText.setText(getString(R.string.none));
			if(report.getLocationId() != null)
				locationText.setText(BuildingManager.getInstance().getLocationPath(report.getLocationId().longValue()));
		}else{
			// With an equipment id, the location is taken from the equipment's location, not from
			// the report. If the equipment is not found, both fields show the unknown
			// placeholders.
			Equipment equipment = EquipmentManager.getInstance().getEquipment(report.getEquipmentId());
			if(equipment != null){
				locationText.setText(BuildingManager.getInstance().getLocationPath(EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId())));
				equipmentText.setText(equipment.getEquipmentName());
			}else{
				locationText.setText(getString(R.string.unknown_location));
				equipmentText.setText(getString(R.string.unknown_equipment));
			}
		}
		// An empty note falls back to the same "none" text used for a missing equipment.
		if(!StringUtils.isEmpty(report.getNote()))
			descriptionText.setText(report.getNote());
		else
			descriptionText.setText(getString(R.string.none));
		
		//初始化图片
		showPictures();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(ReportMalfunctionInfoActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object object) {
						Intent returnData = new Intent();
						// Returns the report object that was received, but under a different key
						// than the one it was read from, so the caller must read "malfunction".
						returnData.putExtra("malfunction", report);
						setResult(RESULT_OK, returnData);
						PageNavigator.finishActivitySlide(ReportMalfunctionInfoActivity.this);
					}
					
					// Cancelling sets no result and keeps the activity open.
					@Override
					public void onCancel() {
						
					}
				}, getString(R.string.confirm), getString(R.string.back));
				dialog.setMessage(getString(R.string.confirm_cancel_malfunction));
				dialog.show();
			}
		});
	}
	
	/**
	 * 初始化图片
	 */
	private void showPictures(){
		// The report's picture list is handed to PictureViewUtil, which binds it to the
		// non-scrolling grid.
		PictureViewUtil.bindNoScrollGrid(report.getPictures(), picturesGrid, this);
	}
}
