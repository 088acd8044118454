/*
 * Lets the user pick a building, and optionally an apartment inside it, as a location for report
 * subscription, and hands the choice back to the caller as a BaseLocation under "base_location".
 * The caller passes the buildings and apartments it already holds. The actual picking happens in
 * SelectBuildingActivity and SelectApartmentActivity, whose results return through
 * onActivityResult and update selectedBuilding and selectedApartment. Changing the building clears
 * the apartment, and the apartment picker opens only after a building is set. The confirm button
 * runs confirmSelection, which checks the choice against the caller's lists before returnResult
 * finishes the activity.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectApartmentActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.bean.BaseLocation;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.util.StringUtils;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 选择订阅通知所需要的位置
 */
public class SelectReportSubscribeLocationActivity extends BaseActivity {

	/**
	 * Being final with constant initializers makes these constant variables, which lets them act
	 * as case labels in the switch in onActivityResult. The two values must differ so the results
	 * can be told apart.
	 */
	private final int buildingRequestCode = 112;// 选择楼宇请求码
	private final int apartmentRequestCode = 113;// 选择房屋请求码

	private TextView buildingTitleView;// 楼宇标题框
	private TextView apartmentTitleView;// 房屋标题框

	private TextView buildingNameView;// 楼宇名
	private TextView apartmentNameView;// 房屋名

	private View buildingLayout;// 选择楼宇布局
	private View apartmentLayout;// 选择房屋布局

	/**
	 * Locations the caller has already chosen, read from the intent in onCreate. They are
	 * forwarded to the pickers and used by confirmSelection to detect repeats.
	 */
	private List<Building> selectedBuildings;
	private List<Apartment> selectedApartments;

	/**
	 * Both start null. selectedApartment is reset to null whenever a different building is picked,
	 * so it always belongs to selectedBuilding.
	 */
	private Building selectedBuilding;// building对象
	private Apartment selectedApartment; // apartment对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_report_subscribe_location);
		// These are unchecked casts of the intent extras; each is null when the caller did not
		// supply that key.
		selectedBuildings = (List<Building>) getIntent().getSerializableExtra("selected_buildings");
		selectedApartments = (List<Apartment>) getIntent().getSerializableExtra("selected_apartments");
		// The confirm button set up here calls confirmSelection, which reads the two lists loaded
		// just above.
		initTitleBar();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started and ended with the same simple class name, so each onResume/onPause pair records
		// one page visit.
		MobclickAgent.onPageStart(SelectReportSubscribeLocationActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectReportSubscribeLocationActivity.class.getSimpleName());
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(getString(R.string.select_location));
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PageNavigator.finishActivitySlide(SelectReportSubscribeLocationActivity.this);
			}
		});

		titleView.setRightText(getString(R.string.confirm));
		titleView.setRightOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				confirmSelection();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		buildingLayout = findViewById(R.id.select_building);
		apartmentLayout = findViewById(R.id.select_apartment);

		buildingNameView = (TextView) findViewById(R.id.building_name);
		apartmentNameView = (TextView) findViewById(R.id.apartment_name);

		buildingTitleView = (TextView) findViewById(R.id.select_building_title);
		apartmentTitleView = (TextView) findViewById(R.id.select_apartment_title);

		// bindViews uses all six view fields, so it must run after they are looked up above.
		bindViews();
	}

	/**
	 * 绑定界面数据
	 */
	private void bindViews() {
		// The label is taken from EwinApplication.getBuildingShowName() when that is non-empty, and
		// falls back to the building string resource otherwise. The same fallback is repeated
		// wherever the building label appears.
		buildingTitleView.setText((StringUtils.isEmpty(EwinApplication.getBuildingShowName())) ?
				getString(R.string.building) :
				EwinApplication.getBuildingShowName());

		apartmentTitleView.setText((StringUtils.isEmpty(EwinApplication.getApartmentShowName())) ?
				getString(R.string.apartment) :
				EwinApplication.getApartmentShowName());

		// Both selections are null at this point, so each label first shows the "select" prompt.
		updateBuildingName();
		updateApartmentName();

		buildingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
				// Passes the current building and the caller's list to the picker; the picker's
				// result comes back to onActivityResult under buildingRequestCode.
				intent.putExtra("building", selectedBuilding);
				intent.putExtra("selected_buildings", (Serializable) selectedBuildings);
				PageNavigator.startActivityForResultSlide(SelectReportSubscribeLocationActivity.this, intent, buildingRequestCode);
			}
		});

		apartmentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The apartment picker is keyed by building id, so without a building a tap only
				// shows a prompt that names the building label.
				if (selectedBuilding != null) {
					Intent intent = new Intent(getApplicationContext(), SelectApartmentActivity.class);
					intent.putExtra("apartment", selectedApartment);
					intent.putExtra("is_can_create", false);
					intent.putExtra("selected_apartments", (Serializable) selectedApartments);
					intent.putExtra("building_id", selectedBuilding.getBuildingId());
					PageNavigator.startActivityForResultSlide(SelectReportSubscribeLocationActivity.this, intent, apartmentRequestCode);
				} else {
					ToastHelper.showToastDefault(
							getApplicationContext(),
							String.format(getString(R.string.plz_select_format),
									(StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName())));
				}
			}
		});
	}

	/**
	 * 更新楼宇名字
	 */
	private void updateBuildingName() {
		// With no building chosen, select_format is filled with the building label, which is the
		// show name or, when that is empty, the building string resource.
		if (selectedBuilding != null) {
			buildingNameView.setText(selectedBuilding.getBuildingName());
		} else {
			buildingNameView.setText(String.format(getString(R.string.select_format),
					(StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName())));
		}
	}

	/**
	 * 更新房屋名字
	 */
	private void updateApartmentName() {
		if (selectedApartment != null) {
			apartmentNameView.setText(selectedApartment.getApartmentName());
		} else {
			apartmentNameView.setText(String.format(getString(R.string.select_format),
					(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName())));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the current selection unchanged, and data is read only when the
		// result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case buildingRequestCode: {
					Building building = (Building) data.getSerializableExtra("building");
					// A first pick, or a building with a different id, replaces the old one and
					// clears the apartment. For example, with building A and an apartment chosen,
					// picking A again keeps the apartment, while picking B resets the apartment
					// label to its prompt.
					if (selectedBuilding == null || !building.getBuildingId().equals(selectedBuilding.getBuildingId())) {
						selectedBuilding = building;
						selectedApartment = null;
						updateBuildingName();
						updateApartmentName();
					}
					break;
				}
				case apartmentRequestCode: {
					Apartment apartment = (Apartment) data.getSerializableExtra("apartment");
					// The apartment is replaced only when none is chosen yet or its id differs, so
					// re-picking the same apartment skips the label update.
					if (selectedApartment == null || selectedApartment.getApartmentId() != (apartment.getApartmentId())) {
						this.selectedApartment = apartment;
						updateApartmentName();
					}
					break;
				}
			}
		}
	}

	/**
	 * 操作确认操作<br/>
	 * 1、如果没有选择楼宇不允许选择<br/>
	 * 2、如果楼宇已选择过，选择其房屋时需要确认
	 */
	private void confirmSelection() {
		// 如果选择了楼宇等信息继续操作
		if (selectedBuilding != null) {
			// The checks run in this order. If the building is already held and an apartment is
			// chosen, a confirm dialog appears. If the building is already held and no apartment
			// is chosen, an "already selected" toast appears. If the building is new and the
			// apartment is already held, the same toast appears. Otherwise the result is returned.
			// contains compares using the types' equals.
			if (selectedBuildings.contains(selectedBuilding)) {
				if (selectedApartment != null) {
					showConfirmDialog(selectedBuilding.getBuildingName());
				} else {
					// 如果楼宇已选择过，并且没有选择房屋，提示已选择
					ToastHelper.showToastDefault(
							getApplicationContext(),
							String.format(getString(R.string.is_selected_format),
									StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName()));
				}
				// This return keeps an already-held building from reaching returnResult below,
				// except through the dialog.
				return;
			} else if (selectedApartment != null) {
				if (selectedApartments.contains(selectedApartment)) {
					ToastHelper.showToastDefault(
							getApplicationContext(),
							String.format(getString(R.string.is_selected_format),
									StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
				} else {
					returnResult();
				}
				return;
			}
			// Reached only for a building not yet held when no apartment is chosen.
			returnResult();
		} else {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.plz_select_location_scope));
		}
	}

	/**
	 * Asks before returning an apartment whose building is already held. Confirm returns the
	 * result; cancel, back or an outside touch only closes the dialog and leaves this screen open.
	 */
	private void showConfirmDialog(String buildingName) {
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm(Object object) {
				returnResult();
			}
			
			@Override
			public void onCancel() {
			}
		}, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
		dialog.setMessage(String.format(getString(R.string.scope_is_selected_tip), buildingName));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 返回选择结果
	 */
	private void returnResult() {
		BaseLocation baseLocation;
		if (selectedApartment != null) {
			// Attaches the building to the apartment so the returned location carries both. An
			// apartment, when chosen, takes precedence over the building alone.
			selectedApartment.setBuilding(selectedBuilding);
			baseLocation = selectedApartment;
		} else {
			baseLocation = selectedBuilding;
		}
		Intent result = new Intent();
		result.putExtra("base_location", baseLocation);
		setResult(RESULT_OK, result);
		PageNavigator.finishActivitySlide(this);
	}
}
