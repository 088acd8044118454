/*
 * Edits an existing detection or upkeep maintenance mission. The screen receives a serialized
 * mission and pre-fills its building, dates, executors, quantity, note, equipment type and cycle.
 * It then asks the server for the current month's plan, so the typed quantity can be checked
 * against it. Equipment can be chosen in a separate picker screen; while any is selected, the
 * quantity box is cleared and disabled and the request carries equipment ids instead of a count.
 * Submitting runs validateInput, then a confirmation dialog, then a form request; on success
 * prepareMission refills the mission from the form, and the mission is saved locally, broadcast on
 * EventBus and returned to the caller. The fields building, equipmentType, planQuantity,
 * planLoaded and selectedEquipments are shared state: the selection callbacks reset them, and the
 * validation and posting steps read them.
 */
package com.welretor.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectEquipmentActivity;
import com.welretor.adapter.UserGridAdapter;
import com.welretor.bean.KVItem;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.User;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.MissionManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.util.DateUtils;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeyboardUtil;
import com.welretor.util.MissionUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.UpkeepPrefs;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The maintenanceType extra selects wording and events: 2 means detection, and any other value is
 * treated as upkeep in titles, dialogs and events.
 */
public class CreateMaintenanceMissionActivity extends BaseActivity {
	/**
	 * Request codes for child screens; onActivityResult dispatches on them and ignores any result
	 * that is not RESULT_OK.
	 */
	private final static int REQUEST_EXECUTORS = 0x91a;
	private final static int REQUEST_EQUIPMENTS = 0x91b;
	private final static int REQUEST_BUILDING = 0x91c;
	private final static int REQUEST_CYCLE = 0x91d;
	private View rootView;
	private TextView missionCycleText;
	private TextView selectBuildingTitle;
	private NoScrollGridView executorGrid;
	private ContainsEmojiEditText quantityEdit;
	private ContainsEmojiEditText noteEdit;
	private TextView startDateText;
	private TextView endDateText;
	private TextView buildingNameText;
	private TextView equipmentTypeNameText;
	private TextView planText;
	private View startDateLayout;
	private View endDateLayout;
	private ProgressBar planLoadProgress;
	private TextView loadFailedView;
	private LinearLayout loadSuccessView;
	private LinearLayout loadingView;
	private RelativeLayout selectEquipmentLayout;
	private LinearLayout equipmentContainer;
	private Button postButton;
	private String tag = CreateMaintenanceMissionActivity.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String logModule = "MaintenanceMission";
	private UserGridAdapter executorAdapter;
	/**
	 * Read from the maintenance_type extra, with default 0. It is sent as maintenanceTypeId to the
	 * server and copied onto the mission in prepareMission.
	 */
	private int maintenanceType;
	private TipDialogHelper toastHelper;
	/**
	 * Filled from loadPlan's response. planQuantity is the upper bound for both the typed quantity
	 * and the number of selected equipments.
	 */
	private int planQuantity;
	private int finishQuantity;
	private int maintenanceCycle;
	private Building building;
	private EquipmentType equipmentType;
	/**
	 * Stays false until a plan response parses. While it is false, the quantity watcher does not
	 * clamp and validateInput refuses to submit.
	 */
	private boolean planLoaded = false;
	private MaintenanceMission mission;
	private String title;
	/**
	 * Equipment chosen for the mission. When the list is non-empty, the quantity box is disabled
	 * and the list size becomes the mission quantity.
	 */
	private List<Equipment> selectedEquipments = new ArrayList<>();
	private ProgressDialogUtil progressDialog;
	/**
	 * Cycle option shown in missionCycleText. Its key is sent as missionCycle, or 0 when no cycle
	 * was chosen.
	 */
	private KVItem selectedCycle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_maintenance_mission);
		maintenanceType = getIntent().getIntExtra("maintenance_type", 0);
		// Without a mission extra there is nothing to edit, so the else branch shows a not-found
		// toast and closes the screen.
		mission = (MaintenanceMission) getIntent().getSerializableExtra("mission");
		if (null != mission) {
			// Rebuilds the equipment selection from the locally stored mission equipments. Ids
			// whose Equipment record is missing are skipped, so the list can be shorter than the
			// stored one.
			List<MaintenanceMissionEquipment> equipmentList = MissionManager.getInstance()
					.getMissionEquipments(mission.getMissionId());
			for (MaintenanceMissionEquipment me : equipmentList) {
				Equipment equipment = EquipmentManager.getInstance().getEquipment(me.getEquipmentId());
				if (null != equipment) {
					selectedEquipments.add(equipment);
				}
			}
			// A mission bound to specific equipment is reported as not modifiable and the screen
			// is closed; the setup lines below still execute on this instance.
			if (selectedEquipments.size() > 0) {
				ToastHelper.showResourceToastDefault(getApplicationContext(),
						R.string.can_not_modify_mission);
				PageNavigator.finishActivitySlide(this);
			}
			// These helpers are used later by the posting path, the success tips and the
			// server-error path.
			this.progressDialog = new ProgressDialogUtil(this);
			this.toastHelper = new TipDialogHelper(this);
			initTitleBar();
			bindViews();
		} else {
			ToastHelper.showResourceToastDefault(getApplicationContext(),
					R.string.mission_delete_or_not_found);
			PageNavigator.finishActivitySlide(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_BUILDING) {
				// A new building invalidates the plan, the type and the equipment, which
				// onBuildingSelected resets. The quantity box is re-enabled because no equipment
				// remains selected.
				Building building = (Building) data.getSerializableExtra("building");
				onBuildingSelected(building);
				quantityEdit.setEnabled(true);
				selectedEquipments.clear();
			}
			else if (requestCode == REQUEST_EXECUTORS) {
				@SuppressWarnings("unchecked")
				ArrayList<Long> ids = (ArrayList<Long>) data.getSerializableExtra("ids");
				onExecutorsSelected(ids);
			}
			else if (requestCode == REQUEST_CYCLE) {
				KVItem item = (KVItem) data.getSerializableExtra("select_cycle");
				onCycleSelected(item);
			}
			else if (requestCode == REQUEST_EQUIPMENTS) {
				@SuppressWarnings("unchecked")
				List<Equipment> equipments = (List<Equipment>) data.getSerializableExtra("equipments");
				// A non-empty pick replaces the selection and clears and disables the quantity
				// box, so the post sends equipmentIds and uses the list size as the quantity. An
				// empty or missing list resets to an empty selection and lets a count be typed
				// again.
				if (null != equipments && equipments.size() > 0) {
					this.selectedEquipments = equipments;
					quantityEdit.setText("");
					quantityEdit.setEnabled(false);
				} else {
					this.selectedEquipments = new ArrayList<>();
					quantityEdit.setEnabled(true);
				}
				refreshEquipmentList();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same simple class name. The
		// event name depends on maintenanceType, with 2 counting as detection.
		MobclickAgent.onPageStart(CreateMaintenanceMissionActivity.class.getSimpleName());
		if (maintenanceType == 2) {
			MobclickAgent.onEvent(getApplicationContext(), "AssignDetectionMission");
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "AssignUpkeepMission");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CreateMaintenanceMissionActivity.class.getSimpleName());
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-input check as the title bar's left button.
		confirmLeave();
	}

	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		// A non-empty title extra wins. Otherwise the modify format is filled with detection for
		// type 2 and with upkeep for anything else. The result is kept in title and reused in the
		// confirm-modify message.
		title = getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(title)) {
			if (maintenanceType == 2) {
				title = String.format(getString(R.string.modify_mission_format), getString(R.string.detection));
			} else {
				title = String.format(getString(R.string.modify_mission_format), getString(R.string.upkeep));
			}
		}
		titleView.setTitleText(title);
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLeave();
			}
		});
	}

	private void bindViews() {
		rootView = findViewById(R.id.root);
		missionCycleText = (TextView) findViewById(R.id.mission_cycle_tv);
		selectBuildingTitle = (TextView) findViewById(R.id.select_building_title);
		executorGrid = (NoScrollGridView) findViewById(R.id.receivers);
		buildingNameText = (TextView) findViewById(R.id.building_name);
		equipmentTypeNameText = (TextView) findViewById(R.id.equipment_type_name);
		startDateText = (TextView) findViewById(R.id.start_date);
		endDateText = (TextView) findViewById(R.id.end_date);
		planText = (TextView) findViewById(R.id.plan);
		quantityEdit = (ContainsEmojiEditText) findViewById(R.id.mission_quantity);
		noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
		postButton = (Button) findViewById(R.id.post);
		planLoadProgress = (ProgressBar) findViewById(R.id.plan_load_progress);
		loadFailedView = (TextView) findViewById(R.id.load_failed);
		loadSuccessView = (LinearLayout) findViewById(R.id.load_success);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		startDateLayout = findViewById(R.id.start_date_ll);
		endDateLayout = findViewById(R.id.end_date_ll);
		selectEquipmentLayout = (RelativeLayout) findViewById(R.id.select_equipment);
		equipmentContainer = (LinearLayout) findViewById(R.id.equipment_ll);
		// The executor grid starts empty; fillMissionData fills it with the mission's executors,
		// and onExecutorsSelected replaces them.
		executorAdapter = new UserGridAdapter(this, new ArrayList<User>());
		executorGrid.setAdapter(executorAdapter);
		// The label uses the application's custom building name when one is set and falls back to
		// the generic buildings string.
		selectBuildingTitle.setText(String.format(getString(R.string.plz_select_format),
				StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));

		selectEquipmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker needs both a building id and an equipment type id, so a missing value
				// stops the click with a toast. The current selection is passed along with them.
				if (null == building) {
					ToastHelper.showToastDefault(
							getApplicationContext(),
							String.format(CreateMaintenanceMissionActivity.this.getString(R.string.plz_select_format),
									StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? CreateMaintenanceMissionActivity.this.getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
					return;
				}
				if (null == equipmentType) {
					ToastHelper.showToastDefault(getApplicationContext(),
							getString(R.string.please_select_equipment_type));
					return;
				}

				Intent intent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
				intent.putExtra("building_id", building.getBuildingId());
				intent.putExtra("equipment_type_id", equipmentType.getEquipmentTypeId());
				intent.putExtra("equipments", (Serializable) selectedEquipments);
				PageNavigator.startActivityForResultSlide(CreateMaintenanceMissionActivity.this, intent,
						REQUEST_EQUIPMENTS);
			}
		});

		// Tapping the failure text retries the plan query.
		loadFailedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPlan();
			}
		});

		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on whether a mission is being edited: modify sends a PUT for the
				// existing mission id, and create posts a new mission.
				if (mission == null) {
					submitCreate();
				} else {
					submitModify();
				}
			}
		});

		// The watcher is attached before fillMissionData sets the quantity text. planLoaded is
		// still false at that point, so the prefilled value is not clamped.
		addQuantityWatcher();
		fillMissionData();
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the root hides the soft keyboard. Returning false leaves the event
				// unconsumed, so child views still receive it.
				KeyboardUtil.hideKeyboard(selectBuildingTitle);
				return false;
			}
		});
	}

	/**
	 * 填充任务数据。
	 */
	private void fillMissionData() {
		if (null == mission) {
			return;
		}

		// Dates are shown as yyyy-MM-dd, the same pattern that validateInput and prepareMission
		// parse back.
		startDateText.setText(DateUtils.formatDate("yyyy-MM-dd", mission
				.getStartTime()));
		endDateText.setText(DateUtils.formatDate("yyyy-MM-dd", mission
				.getCutoffTime()));

		// The building comes from local storage. If it is not found, the name and the adapter's
		// building id stay unset, and loadPlan will show the failure state.
		building = BuildingManager.getInstance().getBuildingById(
				mission.getBuildingId());
		if (null != building) {
			buildingNameText.setText(building.getBuildingName());
			executorAdapter.setBuildingId(building.getBuildingId());
		}

		// The cast requires the executors list to be an ArrayList; any other List type throws
		// ClassCastException here.
		executorAdapter.setUsers((ArrayList<User>) mission.getExecutors());
		// Equipment-based missions keep the quantity box disabled and show the list. Count-based
		// missions replace the picker's click handler with a toast, so only their count can be
		// changed here.
		if (selectedEquipments.size() > 0) {
			quantityEdit.setEnabled(false);
			refreshEquipmentList();
		} else {
			selectEquipmentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastHelper.showToastDefault(
							getApplicationContext(),
							getString(R.string.change_maintenance_count_toast));
				}
			});
			quantityEdit.setText(String.valueOf(mission.getEquipmentQuantity()));
			quantityEdit.setSelection(String.valueOf(
					mission.getEquipmentQuantity()).length());
			// Mission status 2 also locks the count, and validateInput skips the plan-quantity
			// comparison for that status.
			if (mission.getMissionStatus() == 2) {
				quantityEdit.setEnabled(false);
			}
		}
		if (!StringUtils.isEmpty(mission.getNote()))
			noteEdit.setText(mission.getNote());

		// The plan query needs an equipment type id, so loadPlan runs only when the mission's type
		// is found locally.
		equipmentType = EquipmentTypeManager
				.getInstance().getEquipmentType(
						mission.getEquipmentTypeId());
		if (null != equipmentType) {
			equipmentTypeNameText.setText(equipmentType.getEquipmentTypeName());
			loadPlan();
		}
		// Maps the stored cycle number to its option. showPlanLoaded leaves this choice alone
		// because mission is non-null.
		if (null != mission.getMissionCycle()) {
			onCycleSelected(MissionUtils.getCycleOption(mission.getMissionCycle()));
		}
	}

	/**
	 * 增加数量改变的监听器。
	 */
	private void addQuantityWatcher() {
		quantityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without a loaded plan there is no bound to check against.
				if (!planLoaded) {
					return;
				}
				// Empty text is allowed here; validateInput decides later whether a count or
				// equipment is required.
				if (!StringUtils.isEmpty(s.toString())) {

					int n = 0;
					// Non-numeric input, including a number too large for an int, shows a toast
					// and leaves the text as typed.
					try {
						n = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastHelper.showResourceToastDefault(
								getApplicationContext(),
								R.string.plz_input_number);
						return;
					}

					// Clamps the count to the plan. With planQuantity 5, typing 8 shows a toast
					// and rewrites the box to 5; setText fires this watcher again with 5, which
					// passes, so the re-entry stops after one step. A negative planQuantity is
					// clamped to 0, which also passes the n > 0 test on re-entry.
					if (n > 0 && planQuantity < n) {

						ToastHelper
								.showToastDefault(
										getApplicationContext(),
										getString(R.string.quantity_greater_than_equipment_plan_quantity));
						n = planQuantity;
						if (n < 0) {
							n = 0;
						}
						quantityEdit.setText(String.valueOf(n));
						quantityEdit.setSelection(String.valueOf(n).length());
					}
				}
			}
		});
	}

	/**
	 * 刷新一下选中的设备。
	 */
	private void refreshEquipmentList() {
		// Rebuilds every row from selectedEquipments on each call, so callers only change the list
		// and then call this.
		equipmentContainer.removeAllViews();
		for (final Equipment equipment : selectedEquipments) {
			View view = getLayoutInflater().inflate(
					R.layout.list_create_inspection_equipment_item, null);
			TextView equipmentName = (TextView) view
					.findViewById(R.id.equipment_name);
			TextView locationName = (TextView) view
					.findViewById(R.id.location_name);
			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			equipmentName
					.setText(equipment != null ? equipment.getEquipmentName()
							: getString(R.string.unknown_equipment));
			// The location is found through the equipment's location id. A null equipment or an
			// empty id shows the unknown-location text instead.
			if (null != equipment && !StringUtils.isEmpty(equipment.getEquipmentId())) {
				Long lId = EquipmentManager.getInstance().getLocationId(
						equipment.getEquipmentId());
				locationName.setText(BuildingManager.getInstance()
						.getLocationName(lId));
			} else {
				locationName.setText(getString(R.string.unknown_location));
			}
			// Each row's delete button captures its own equipment and passes it to
			// removeEquipment.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeEquipment(equipment);
				}
			});
			equipmentContainer.addView(view);
		}
	}

	/**
	 * 删除一个设备。
	 * @param e 要删除的设备。
	 */
	private void removeEquipment(Equipment e) {
		// Matches by equipment id rather than by object identity, removes the first match and
		// stops. Removing the last item re-enables the quantity box so a count can be typed
		// instead.
		for (int i = 0; i < selectedEquipments.size(); i++) {
			if (selectedEquipments.get(i).getEquipmentId()
					.equals(e.getEquipmentId())) {
				selectedEquipments.remove(i);
				refreshEquipmentList();
				if (selectedEquipments.size() == 0) {
					quantityEdit.setEnabled(true);
				}
				break;
			}
		}
	}

	/**
	 * 查询计划。
	 */
	private void loadPlan() {

		// Switches the plan area to its loading state before the early return, so a missing
		// building goes straight to the failure view.
		loadFailedView.setVisibility(View.GONE);
		loadSuccessView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		planLoadProgress.setIndeterminate(true);
		if (null == building) {
			showPlanLoadFailed();
			return;
		}
		// The plan is requested for the building, the equipment type, the current year and month,
		// and maintenanceType. equipmentType must be non-null here.
		RequestParams params = new RequestParams();
		params.add("buildingId", building.getBuildingId());
		params.add("equipmentTypeId", String.valueOf(equipmentType
				.getEquipmentTypeId()));
		params.add("theYear", DateUtils.getCurrentYear());
		params.add("theMonth", DateUtils.getCurrentMonth());
		params.add("maintenanceTypeId", String.valueOf(maintenanceType));
		final String url = "api/du/mission/dict";
		// A random six-character tag links the run, success and failure log lines of one request.
		final String randomTag1 = "Complete number query by mission,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, url, randomTag1));
		HttpClient.getQuery(url, params, new HttpClient.Callback() {
			@Override
			public void onSuccess(int statusCode, Headers resp, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, url, resp, params, response, randomTag1));
				try {
					JSONObject json = new JSONObject(response);
					// All three fields must be present. A JSONException leaves planLoaded false
					// and the loading view showing, because neither show method is called.
					planQuantity = json.getInt("equipmentTypeQuantity");
					finishQuantity = json.getInt("finishQuantity");
					maintenanceCycle = json.getInt("maintenanceCycle");
					// Setting planLoaded turns on the quantity watcher's clamp and lets
					// validateInput pass its plan check.
					planLoaded = true;
					showPlanLoaded();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Headers resp, Exception error, String response) {
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, url, resp, params, response, statusCode, randomTag1));
				showPlanLoadFailed();
			}

		});
	}

	/**
	 * Leaves only the failure text visible. That text is clickable and calls loadPlan again.
	 */
	private void showPlanLoadFailed() {
		loadFailedView.setVisibility(View.VISIBLE);
		loadSuccessView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示计划已被成功加载。
	 */
	private void showPlanLoaded() {
		loadFailedView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadSuccessView.setVisibility(View.VISIBLE);
		// The format arguments are the current period, the type name, the planned count, the type
		// name again and the finished count.
		String plan = String.format(
				getString(R.string.maintenance_equipment_done_quantity_format),
				DateUtils.getCurrentPeriod(), typeName(maintenanceType), planQuantity,
				typeName(maintenanceType), finishQuantity);
		planText.setText(plan);
		// A new mission takes the plan's maintenanceCycle as its default cycle; an edited mission
		// keeps the cycle set from its own data.
		if(mission == null)
			onCycleSelected(MissionUtils.getCycleOption(maintenanceCycle));
	}

	/**
	 * 选择建筑物。
	 */
	private void onBuildingSelected(Building building) {
		// A different building makes the old type, plan and equipment meaningless, so all of them
		// are reset. Setting planLoaded to false blocks submission until a plan loads again. The
		// building must be non-null.
		this.building = building;

		buildingNameText.setText(building.getBuildingName());
		planQuantity = 0;
		finishQuantity = 0;
		equipmentType = null;
		planLoaded = false;
		equipmentTypeNameText.setText(R.string.plz_select_equipment_type);
		quantityEdit.setText("");
		planText.setText(R.string.plz_select_equipment_type);
		selectedEquipments.clear();
		equipmentContainer.removeAllViews();

		// Only the adapter's building id changes; the executors already chosen are kept.
		executorAdapter.setBuildingId(building.getBuildingId());
	}

	/**
	 * 选择循环。
	 */
	private void onCycleSelected(KVItem item) {
		// item must be non-null, since its name is read straight away.
		this.selectedCycle = item;
		missionCycleText.setText(item.getName());
	}

	/**
	 * 执行人已被选中。
	 */
	private void onExecutorsSelected(ArrayList<Long> ids) {

		// Ids are resolved through UserManager, and ids with no local user are dropped. The grid
		// contents are replaced, not merged.
		ArrayList<User> users = new ArrayList<>();
		for (Long id : ids) {
			User user = UserManager.getInstance().findUser(id);
			if (null != user) {
				users.add(user);
			}
		}
		executorAdapter.setUsers(users);
	}

	/**
	 * 保养类型的名字。
	 */
	private String typeName(int type) {
		// Only type 3 yields the upkeep name; every other value, including the default 0, yields
		// detection.
		if (type == 3) {
			return getString(R.string.upkeep);
		} else {
			return getString(R.string.detection);
		}
	}

	/**
	 * 确定后离开。
	 */
	private void confirmLeave() {
		// Leaves at once only when nothing is filled in: no equipment type, no executors, an empty
		// note and an empty quantity. Otherwise a dialog asks first. Its confirm button (continue)
		// does nothing and keeps the screen, and its cancel button (give up) closes the screen.
		if (equipmentType == null && executorAdapter.getUsers().size() == 0
				&& StringUtils.isEmpty(noteEdit.getText().toString())
				&& StringUtils.isEmpty(quantityEdit.getText().toString())
		) {
			PageNavigator.finishActivitySlide(this);
		} else {
			ConfirmDialog confirmDialog = new ConfirmDialog(
					this,
					R.style.listview_AlertDialog_style,
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(Object p0) {
						}

						@Override
						public void onCancel() {
							PageNavigator.finishActivitySlide(CreateMaintenanceMissionActivity.this);
						}
					},
					getResources().getString(R.string.continues),
					getResources().getString(R.string.give_up));
			if (maintenanceType == 2) {
				confirmDialog.setMessage(String.format(getString(R.string.give_up_create_mission_dialog_title), getString(R.string.detection)));
			} else {
				confirmDialog.setMessage(String.format(getString(R.string.give_up_create_mission_dialog_title), getString(R.string.upkeep)));
			}
			confirmDialog.setCancelable(true);
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.show();
		}
	}

	/**
	 * 验证输入。
	 */
	private boolean validateInput() {

		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// type, plan, a count or equipment, a non-zero count, the plan bound, executors, then
		// dates.
		if (null == equipmentType) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_select_equipment_type));
			return false;
		}

		if (!planLoaded) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.get_maintenance_plan_failed));
			return false;
		}
		// Either a typed count or at least one selected equipment is required.
		if (StringUtils.isEmpty(quantityEdit.getText().toString()) && selectedEquipments.size() == 0) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_fill_equipment_quantity));
			return false;
		}
		// A non-numeric count returns false here, which ensures that the later parseInt in the
		// plan-bound test cannot throw.
		try {
			if (!StringUtils.isEmpty(quantityEdit.getText().toString())
					&& Integer.parseInt(quantityEdit.getText().toString()) == 0)
			{
				ToastHelper.showToastDefault(getApplicationContext(),
						getString(R.string.plz_input_equipment_quantity));
				return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ToastHelper.showResourceToastDefault(getApplicationContext(),
					R.string.plz_input_number);
			return false;
		}

		// Passes the bound when the mission has status 2, when the count is empty (equipment mode)
		// or when the count is at most planQuantity. For example, a plan of 5 with a count of 6
		// falls to the else branch and fails with the too-many toast.
		if ((mission != null && mission.getMissionStatus() == 2) || StringUtils.isEmpty(quantityEdit.getText().toString())
				|| planQuantity >= Integer.parseInt(quantityEdit.getText().toString())) {
			if (selectedEquipments.size() > 0) {
				// In equipment mode the list size must not exceed the plan: a plan of 3 with 4
				// selected fails.
				if (planQuantity < selectedEquipments.size()) {
					ToastHelper.showToastDefault(getApplicationContext(),
							getString(R.string.equipment_size_greater_than_equipment_plan_quantity));
					return false;
				}
			}

			// At least one executor is required; postCreate and postModify rely on this when they
			// trim the joined id string.
			if (executorAdapter.getUsers().size() == 0) {
				ToastHelper
						.showToastDefault(getApplicationContext(),
								getString(R.string.please_select_executor));
				return false;
			}

			Date startDate = DateUtils.parseDate(startDateText.getText()
					.toString(), "yyyy-MM-dd");
			Date endDate = DateUtils.parseDate(
					endDateText.getText().toString(), "yyyy-MM-dd");

			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			startCalendar.setTime(startDate);
			endCalendar.setTime(endDate);
			// Equal start and end dates pass; only a start strictly after the end fails.
			if (startCalendar.after(endCalendar)) {
				ToastHelper.showToastDefault(getApplicationContext(),
						getString(R.string.end_date_before_start_date));
				return false;
			}
			// The end date, taken at midnight, is compared with midnight of the current day.
			if (endDate.before(DateUtils.parseDate(DateUtils.formatDate("yyyy-MM-dd", new Date()), "yyyy-MM-dd"))) {
				ToastHelper.showToastDefault(getApplicationContext(),
						getString(R.string.end_date_before_today));
				return false;
			}
		} else {
			ToastHelper
					.showToastDefault(
							getApplicationContext(),
							getString(R.string.quantity_greater_than_equipment_plan_quantity));
			return false;
		}

		return true;
	}

	/**
	 * 提交创建。
	 */
	private void submitCreate() {
		// Validation must pass before the confirmation dialog, and the request itself starts only
		// from the dialog's confirm button.
		if (validateInput()) {
			confirmCreate();
		}
	}

	/**
	 * 提交修改。
	 */
	private void submitModify() {
		// Same two-step path as create: validate, then confirm, and only the dialog's confirm
		// button sends the request.
		if (validateInput()) {
			confirmModify();
		}
	}

	/**
	 * Joins the selected equipment ids with commas and drops the trailing comma: ids a, b, c give
	 * "a,b,c", and an empty selection gives an empty string.
	 */
	private String joinEquipmentIds() {
		StringBuilder sb = new StringBuilder();
		for (Equipment equipment : selectedEquipments) {
			sb.append(equipment.getEquipmentId());
			sb.append(",");
		}
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 确定创建。
	 */
	private void confirmCreate() {
		// The confirm button starts postCreate and cancel does nothing. The message names
		// detection for type 2 and upkeep otherwise.
		ConfirmDialog confirmDialog = new ConfirmDialog(
				this,
				R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object p0) {
						postCreate();
					}

					@Override
					public void onCancel() {
					}
				},
				getResources().getString(R.string.confirm),
				getResources().getString(R.string.cancel));
		if (maintenanceType == 2) {
			confirmDialog.setMessage(String.format(getString(R.string.confirm_assign_mission_format), getString(R.string.detection)));
		} else {
			confirmDialog.setMessage(String.format(getString(R.string.confirm_assign_mission_format), getString(R.string.upkeep)));
		}
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	/**
	 * 确定修改。
	 */
	private void confirmModify() {
		ConfirmDialog confirmDialog = new ConfirmDialog(
				this,
				R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object params) {
						postModify();
					}

					@Override
					public void onCancel() {
					}
				},
				getResources().getString(R.string.confirm),
				getResources().getString(R.string.cancel));
		// The message reuses the title chosen in initTitleBar.
		confirmDialog.setMessage(String.format(getString(R.string.confirm_format), title));
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	/**
	 * 提交创建。
	 */
	private void postCreate() {

		// The progress dialog stays up until showServerError or the delayed close after success
		// dismisses it.
		progressDialog.show(R.string.posting_please_wait);
		RequestParams params = new RequestParams();
		StringBuilder sb = new StringBuilder();
		for (User u : executorAdapter.getUsers()) {
			sb.append(u.getUniqueId()).append(",");
		}
		// Drops the trailing comma. validateInput has ensured at least one executor, so the
		// builder is never empty here.
		sb.setLength(sb.length() - 1);
		params.add("building.buildingId", building.getBuildingId());
		params.add("executorIds", sb.toString());
		// A typed count is sent alone. Otherwise the selected equipment ids are sent, with the
		// list size as missionQuantity.
		if (!StringUtils.isEmpty(quantityEdit.getText().toString())) {
			params.add("missionQuantity", quantityEdit.getText().toString());
		} else {
			params.add("equipmentIds", joinEquipmentIds());
			params.add("missionQuantity", String.valueOf(selectedEquipments.size()));
		}
		// equipmentTotal and maintenanceCycle come from the loaded plan, not from the mission.
		params.add("equipmentTotal", String.valueOf(planQuantity));
		params.add("maintenanceCycle", String.valueOf(maintenanceCycle));
		params.add("startTime", startDateText.getText().toString());
		params.add("cutoffTime", endDateText.getText().toString());
		params.add("note", noteEdit.getText().toString());
		params.add("maintenanceTypeId", String.valueOf(maintenanceType));
		params.add("equipmentType.equipmentTypeId",
				String.valueOf(equipmentType.getEquipmentTypeId()));
		params.add("equipmentType.equipmentTypeName",
				equipmentType.getEquipmentTypeName());
		params.add("missionCycle", selectedCycle == null ? "0" : selectedCycle.getKey());
		params.add("theYear", DateUtils.getCurrentYear());
		params.add("theMonth", DateUtils.getCurrentMonth());
		final String url = "api/du/mission";
		final String randomTag2 = "Create MaintenanceMission,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, url, randomTag2));
		HttpClient.postForm(url,
				params,
				new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, Headers resp, String response) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, url, resp, params, response, randomTag2));
						MaintenanceMission maintenanceMission;
						if (!StringUtils.isEmpty(response)) {

							try {
								// The response body is parsed as a mission. When parsing yields
								// one, prepareMission applies the form values before the mission
								// is stored with its details.
								JsonReader reader = new JsonReader(new StringReader(response));
								maintenanceMission = MaintenanceJsonParser.parseMission(reader);
								reader.close();
								if (null != maintenanceMission) {
									prepareMission(maintenanceMission);
									MissionManager.getInstance().saveMissionDetails(
											maintenanceMission);

									onAssignSuccess(maintenanceMission);
								}

							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								MobclickAgent.reportError(EwinApplication.getInstance(), e);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Headers resp, Exception error, String response) {
						logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, "api/du/mission", resp, params, response, statusCode, randomTag2));
						// Status 0 is routed to onNetworkError. Any other status shows the
						// server-error toast, which also closes the progress dialog.
						if (statusCode == 0) {
							onNetworkError();
						} else {
							showServerError();
						}
					}
				});
	}

	/**
	 * 发送修改请求。
	 */
	private void postModify() {
		progressDialog.show(R.string.posting_please_wait);
		RequestParams params = new RequestParams();
		StringBuilder sb = new StringBuilder();
		for (User u : executorAdapter.getUsers()) {
			sb.append(u.getUniqueId()).append(",");
		}
		sb.setLength(sb.length() - 1);
		// Unlike create, modify sends only the mission id and the editable fields; building, type
		// and plan totals are not sent.
		params.add("missionId", String.valueOf(mission.getMissionId()));
		params.add("executorIds", sb.toString());
		if(!StringUtils.isEmpty(quantityEdit.getText().toString())) {
			params.add("missionQuantity", quantityEdit.getText().toString());
		} else {
			params.add("equipmentIds", joinEquipmentIds());
			params.add("missionQuantity", String.valueOf(selectedEquipments.size()));
		}
		params.add("startTime", startDateText.getText().toString());
		params.add("cutoffTime", endDateText.getText().toString());
		params.add("note", noteEdit.getText().toString());
		params.add("missionCycle", selectedCycle == null ? "0" : selectedCycle.getKey());
		final String url = "api/du/mission";
		final String randomTag3 = "Modify MaintenanceMission,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRunLog(logModule, url, randomTag3));
		HttpClient.put(url, params,
				new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, Headers resp, String response) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, url, resp, params, response, randomTag3));
						// prepareMission updates the existing mission object in place from the
						// form; the result is then saved with saveMission and passed to
						// onModifySuccess.
						MaintenanceMission maintenanceMission = CreateMaintenanceMissionActivity.this.prepareMission(mission);
						MissionManager.getInstance().saveMission(maintenanceMission);
						onModifySuccess(maintenanceMission);
						// The fragment for the mission's type receives event 9119 carrying the
						// updated mission.
						if(mission.getMaintenanceTypeId() == 2) {
							EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
						} else {
							EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
						}
					}

					@Override
					public void onFailure(int statusCode, Headers resp, Exception error, String response) {
						logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, url, resp, params, response, statusCode, randomTag3));
						if (statusCode == 0) {
							onNetworkError();
						} else {
							showServerError();
						}
					}
				});
	}

	/**
	 * 创建成功。
	 *
	 * @param maintenanceMission 保养任务
	 */
	private void onAssignSuccess(final MaintenanceMission maintenanceMission) {
		toastHelper.showCustomTipRes(R.string.assign_success);
		// Type 2 updates the detection unread store and posts event 14; other types post
		// AddMission and update the upkeep prefs counter. Both helpers are called with -1.
		if (maintenanceType == 2) {
			DetectionUnreadStore.decreaseCount(-1);
			EventBus.getDefault().post(new DetectionFragmentEvent(14, maintenanceMission));
		} else {
			EventBus.getDefault().post(new UpkeepFragmentEvent(UpkeepFragmentEvent.AddMission, maintenanceMission));
			UpkeepPrefs.reduceCount(-1);
		}
		// After 200 ms the progress dialog and the success tip close and the screen finishes, so
		// the tip is visible only briefly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				toastHelper.dismissCustomTip();
				PageNavigator.finishActivitySlide(CreateMaintenanceMissionActivity.this);
			}
		}, 200);
	}

	/**
	 * 修改成功。
	 *
	 * @param missionToModify 保养任务
	 */
	private void onModifySuccess(final MaintenanceMission missionToModify) {
		toastHelper.showCustomTipRes(R.string.modify_success);
		if (maintenanceType == 2) {
			EventBus.getDefault().post(new DetectionFragmentEvent(9119, missionToModify));
		} else {
			EventBus.getDefault().post(new UpkeepFragmentEvent(9119, missionToModify));
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				toastHelper.dismissCustomTip();
				// The updated mission is returned to the caller with RESULT_OK under the mission
				// key, the same key onCreate reads.
				Intent intent = new Intent();
				intent.putExtra("mission", missionToModify);
				setResult(RESULT_OK, intent);
				PageNavigator.finishActivitySlide(CreateMaintenanceMissionActivity.this);
			}
		}, 200);
	}

	/**
	 * Copies the form onto m and returns the same object. The creator is set to the current user,
	 * status fields and read status are reset to 0, dates are parsed from the text views, and the
	 * quantity comes from the selection size or else the typed count. The typed-count branch needs
	 * a non-empty number, which validateInput ensures when no equipment is selected. Executors are
	 * also assigned through MissionExecutorManager, and the participants are reloaded from
	 * MissionManager.
	 */
	private MaintenanceMission prepareMission(MaintenanceMission m) {
		m.setCreatorId(EwinApplication.getUserUniqueId());
		m.setMaintenanceTypeId(maintenanceType);
		m.setStartTime(DateUtils.parseDate(startDateText.getText().toString(), "yyyy-MM-dd"));
		m.setCutoffTime(DateUtils.parseDate(endDateText.getText().toString(), "yyyy-MM-dd"));
		m.setMissionStatus(0);
		m.setStatus(0);
		m.setCreateTime(new Date(System.currentTimeMillis()));
		m.setUpdateTime(new Date(System.currentTimeMillis()));
		m.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
		// A completed count already on the mission is kept; only a missing one becomes 0.
		if (null == m.getCompletedQuantity()) {
			m.setCompletedQuantity(0);
		}
		if (selectedEquipments.size() > 0) {
			List<MaintenanceMissionEquipment> mes = new ArrayList<>();
			for (Equipment equipment : selectedEquipments) {
				// Each selected equipment becomes a mission-equipment link with status 0 under m's
				// id.
				mes.add(new MaintenanceMissionEquipment(m.getMissionId(), equipment.getEquipmentId(), 0));
			}
			m.setMissionEquipments(mes);
			m.setEquipmentQuantity(selectedEquipments.size());
		} else {
			m.setEquipmentQuantity(Integer.parseInt(quantityEdit.getText().toString()));
		}
		m.setNote(noteEdit.getText().toString());
		m.setBuildingId(building.getBuildingId());
		// The cycle key is parsed to an Integer. No choice gives 0, which matches the missionCycle
		// parameter that was sent.
		m.setMissionCycle(selectedCycle == null ? 0 : Integer.valueOf(selectedCycle.getKey()));
		if (m.getType() == null) {
			m.setType(0);
		}
		m.setReadStatus(0);
		if (null != executorAdapter.getUsers() && executorAdapter.getUsers().size() > 0) {
			m.setExecutors(executorAdapter.getUsers());
			MissionExecutorManager.getInstance().assignExecutors(m.getMissionId(), m.getMaintenanceTypeId(), m.getExecutors());
			m.setParticipants(MissionManager.getInstance().getMissionParticipants(m.getMissionId()));
		}
		return m;
	}

	/**
	 * Shows the server-error toast and closes the progress dialog, so the form can be submitted
	 * again.
	 */
	private void showServerError() {
		ToastHelper.showResourceToastDefault(getApplicationContext(),
				R.string.server_error);
		progressDialog.dismiss();
	}

	private void onNetworkError() {
	}
}
