/*
 * Lets the user create a new patrol line, or edit one passed in the intent, by filling a form and
 * picking a building, weekdays and patrol points on other screens. The picker results come back
 * through onActivityResult, matched by request code. They replace the shared fields building,
 * weekList and locations, which submit later reads. submit checks every field in a fixed order and
 * asks for confirmation. It then converts the interval to minutes, numbers the points' sort order
 * and calls the create or modify API; on success it hands the saved line and building id back to
 * the caller and closes.
 */
package com.welretor.activity.keepwatch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.activity.common.SelectWeekRelsActivity;
import com.welretor.dao.Building;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.KeepWatchPatrolLineApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建或修改巡检路线
 */
public class CreateKeepWatchLineActivity extends BaseActivity {
	/**
	 * Request codes sent to the three pickers and matched in onActivityResult to tell which result
	 * arrived, so the values must stay distinct.
	 */
	public final static int REQUEST_WEEK_RELS = 2330;
	public final static int REQUEST_PATROL_LOCATIONS = 2331;
	public final static int REQUEST_BUILDING = 2332;

	/**
	 * Used both to show stored minutes as hours and to turn entered hours back into minutes.
	 */
	private static final int MINUTES_PER_HOUR = 60;
	/**
	 * Upper bound for intervals entered in hours: submit rejects 24 and above, so valid hour
	 * values run from 1 to 23.
	 */
	private static final int MAX_HOUR_INTERVAL = 24;

	private ProgressDialogUtil progressDialog;
	/**
	 * The line being edited, or null when creating. This null check decides create versus modify,
	 * the confirm message, and whether the building can be changed.
	 */
	private PatrolLine patrolLine;
	/**
	 * Currently chosen building. Patrol points can only be picked once it is set, and its id goes
	 * into the create request and the returned result.
	 */
	private Building building;

	private String buildingId;
	private String title;

	// view
	private LinearLayout locationsContainer;
	private ContainsEmojiEditText lineNameEdit;
	private TextView buildingName;
	private ContainsEmojiEditText intervalEdit;
	private ContainsEmojiEditText noteEdit;
	private TextView weekRelsText;
	private TextView timeUnitText;
	private TextView selectBuildingTitle;
	private RelativeLayout weekRelsLayout;

	private RelativeLayout selectLocationLayout;
	private RelativeLayout selectBuildingLayout;

	/**
	 * Holds only the note field of the last row built by refreshLocationViews; each row's own
	 * listener writes to its own location.
	 */
	private ContainsEmojiEditText locationNoteEdit;

	/**
	 * Ordered patrol points, whose list position becomes each point's sort value at submit. A
	 * picker result replaces the whole list, and changing the building clears it.
	 */
	private List<PatrolLineLocation> locations = new ArrayList<>();
	/**
	 * Selected weekdays as integers, parsed from the line's comma-separated weeks string or
	 * returned by the weekday picker.
	 */
	private List<Integer> weekList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_keep_watch_line);
		// All three extras are optional: without a line the screen is in create mode, and without
		// a building id building stays null until the user picks one.
		buildingId = getIntent().getStringExtra("building_id");
		patrolLine = (PatrolLine) getIntent().getSerializableExtra(
				"keep_watch_line");
		title = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(buildingId)) {
			building = BuildingManager.getInstance()
					.getBuildingById(buildingId);
		}
		if (patrolLine != null) {
			if (!StringUtils.isEmpty(patrolLine.getWeeks())) {
				// For example, a weeks string of "1,3" becomes the list [1, 3].
				String[] weekRels = patrolLine.getWeeks().split(",");
				for (String week : weekRels) {
					weekList.add(Integer.parseInt(week));
				}
			}
			// Stored points are loaded by line id so the edit form starts with them; in create
			// mode the list stays empty.
			locations = KeepWatchService.getInstance().getLineLocations(
					patrolLine.getPatrolLineId());
		}
		progressDialog = new ProgressDialogUtil(this);
		// initViews reads building, patrolLine and weekList, so they must be set before it runs.
		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(this.title);
		// The title bar's back button goes through the same discard confirmation as the hardware
		// back key.
		title.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PATROL_LOCATIONS) {
				// The picker's list replaces the local list outright, and the rows are rebuilt
				// from it.
				locations = (List<PatrolLineLocation>) data
						.getSerializableExtra("patrol_line_locations");
				refreshLocationViews();
			} else if (requestCode == REQUEST_BUILDING) {
				onBuildingSelected((Building) data
						.getSerializableExtra("building"));
			} else if (requestCode == REQUEST_WEEK_RELS) {
				// The returned list may be in any order; getWeekRelsText sorts it for display.
				weekList = (List<Integer>) data
						.getSerializableExtra("week_rels");
				weekRelsText.setText(getWeekRelsText());
			}
		}
	}

	private void initViews() {

		selectBuildingTitle = (TextView) findViewById(R.id.select_building_title);
		buildingName = (TextView) findViewById(R.id.building_name);
		selectBuildingLayout = (RelativeLayout) findViewById(R.id.select_building);
		lineNameEdit = (ContainsEmojiEditText) findViewById(R.id.line_name);
		selectLocationLayout = (RelativeLayout) findViewById(R.id.select_location);
		locationsContainer = (LinearLayout) findViewById(R.id.locations);
		intervalEdit = (ContainsEmojiEditText) findViewById(R.id.interval_time);
		weekRelsLayout = (RelativeLayout) findViewById(R.id.week_rels_rl);
		weekRelsText = (TextView) findViewById(R.id.week_rels);
		noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
		timeUnitText = (TextView) findViewById(R.id.time_unit);
		Button post = (Button) findViewById(R.id.post);

		post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}

		});
		// The label names the value of EwinApplication.getBuildingShowName() when it is set, otherwise
		// the generic buildings string.
		selectBuildingTitle.setText(String.format(
				getString(R.string.plz_select_format),
				StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings)
						: EwinApplication.getBuildingShowName()));

		// Shows the name of a preset building, or a fallback text when the id did not resolve to a
		// building.
		if (!StringUtils.isEmpty(buildingId)) {
			buildingName
					.setText(building != null ? building.getBuildingName()
							: getString(R.string.unknown_building));
		}
		// 只有创建时才可以进行楼宇重新选择
		selectBuildingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the tap does nothing, so an existing line keeps its building.
				if (patrolLine == null) {
					Intent intent = new Intent(getApplicationContext(),
							SelectBuildingActivity.class);
					// Passing the current building lets the picker start from the existing choice.
					if (building != null) {
						intent.putExtra("building", building);
					}
					PageNavigator.startActivityForResultSlide(
							CreateKeepWatchLineActivity.this, intent,
							REQUEST_BUILDING);
				}
			}
		});

		if (patrolLine != null) {
			lineNameEdit.setText(patrolLine.getPatrolLineName());
			noteEdit.setText(patrolLine.getNote());
			// 时间间隔不小于60分钟时按小时显示，否则显示分钟
			if (patrolLine.getIntervalMinute() >= MINUTES_PER_HOUR) {
				// Integer division drops leftover minutes: 120 stored minutes show as 2 in hours,
				// while 45 shows as 45 in minutes.
				int intervalHour = patrolLine.getIntervalMinute() / MINUTES_PER_HOUR;
				intervalEdit.setText(intervalHour + "");
				timeUnitText.setText(R.string.hour);
			} else {
				int intervalMinute = patrolLine.getIntervalMinute();
				intervalEdit.setText(intervalMinute + "");
				timeUnitText.setText(R.string.minute);
			}
		}
		// Runs in both modes, so the label shows either the chosen days or the prompt text.
		weekRelsText.setText(getWeekRelsText());
		weekRelsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SelectWeekRelsActivity.class);
				// The current selection is sent so the picker can start from it.
				intent.putExtra("week_rels", (Serializable) weekList);
				intent.putExtra("title", getString(R.string.select_keep_watch_week_rel));
				PageNavigator.startActivityForResultSlide(
						CreateKeepWatchLineActivity.this, intent,
						REQUEST_WEEK_RELS);
			}
		});

		// The dialog offers these two labels, and the chosen label text is later compared against
		// the same strings in submit and getIntervalMinutes.
		final List<String> timeUnits = getTimeUnits();
		timeUnitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				UserSelectDialog dialog = new UserSelectDialog(
						CreateKeepWatchLineActivity.this,
						R.style.listview_AlertDialog_style, timeUnits, "请选择时间单位");
				dialog.setListener(new UserSelectDialog.UserSelectListener() {

					@Override
					public void onSelect(int position, String str) {
						timeUnitText.setText(str);
					}

					@Override
					public void onCancel() {
					}

				});
				// Preselects the unit already shown, so reopening the dialog highlights it.
				if (!StringUtils.isEmpty(timeUnitText.getText().toString())) {
					dialog.setSelectedItem(timeUnitText.getText().toString());
				}
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

			}
		});

		selectLocationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points belong to a building, so without one the tap only shows the same prompt
				// as the building label.
				if (building == null) {
					ToastHelper.showToastDefault(getApplicationContext(),
							String.format(
									getString(R.string.plz_select_format),
									StringUtils.isEmpty(EwinApplication
											.getBuildingShowName()) ? getString(R.string.buildings)
											: EwinApplication.getBuildingShowName()));
				} else {
					Intent intent = new Intent(getApplicationContext(),
							SelectKeepWatchLineLocationActivity.class);
					intent.putExtra("building_id", building.getBuildingId());
					intent.putExtra("patrol_line_locations",
							(Serializable) locations);
					PageNavigator.startActivityForResultSlide(
							CreateKeepWatchLineActivity.this, intent,
							REQUEST_PATROL_LOCATIONS);
				}
			}
		});
		refreshLocationViews();
	}

	/**
	 * 重新选择了楼宇
	 */
	private void onBuildingSelected(Building building) {
		// Only a different building resets the points; picking the same building again keeps them.
		// Points from the old building no longer apply, hence the clear below.
		if (this.building == null
				|| !this.building.getBuildingId().equals(
						building.getBuildingId())) {
			this.building = building;
			buildingName.setText(this.building.getBuildingName());
			// 清空巡更点
			locations.clear();
			refreshLocationViews();
		}
	}

	private void refreshLocationViews() {
		// Every row is rebuilt from scratch, so each row's index and listeners match the current
		// list.
		locationsContainer.removeAllViews();
		for (int i = 0; i < locations.size(); i++) {
			final PatrolLineLocation location = locations.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.list_keep_watch_line_location_item, null);
			TextView name = (TextView) view.findViewById(R.id.location_name);
			locationNoteEdit = (ContainsEmojiEditText) view.findViewById(R.id.location_note);
			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			name.setText(BuildingManager.getInstance()
					.getLocationName(location.getLocationId()));
			if (!StringUtils.isEmpty(location.getNote())) {
				locationNoteEdit.setText(location.getNote());

			}
			// Edits go straight into the matching PatrolLineLocation. Text containing emoji is not
			// stored and only shows a toast, so the location keeps its previous note.
			locationNoteEdit.addTextChangedListener(new TextWatcher() {


				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}


				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}


				@Override
				public void afterTextChanged(Editable s) {
					if (ContainsEmojiEditText.containsEmoji(s.toString())) {
						Toast.makeText(getApplicationContext(), R.string.con_not_input_emoji, Toast.LENGTH_SHORT).show();
					}else{
						location.setNote(s.toString());
					}

				}

			});
			// Captured per row so the click removes the item at its position in this build;
			// rebuilding after each removal keeps later indexes correct.
			final int index = i;
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeLocation(index);
				}
			});
			locationsContainer.addView(view);
		}
	}

	private void removeLocation(int index) {
		locations.remove(index);
		refreshLocationViews();
	}

	/**
	 * 提交修改/创建巡检路线
	 */
	private void submit() {
		// The checks stop at the first failure and show one toast, in this order: points, name,
		// weekdays, interval, then unit.
		if (locations.size() == 0) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_select_keeo_watch_location));
			return;
		}
		if (StringUtils.isEmpty(lineNameEdit.getText().toString())) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_input_line_name));
			return;
		}

		if (weekList == null || weekList.size() == 0) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_select_keep_watch_week_rel));
			return;
		}

		if (StringUtils.isEmpty(intervalEdit.getText().toString())) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_input_interval_time));
			return;
		} else {
			// Zero is rejected here; the unit-specific upper limits follow below.
			if (Integer.parseInt(intervalEdit.getText().toString()) == 0) {
				ToastHelper.showToastDefault(getApplicationContext(),
						getString(R.string.input_interval_time_error_toast));
				return;
			}

		}
		if (StringUtils.isEmpty(timeUnitText.getText().toString())) {
			ToastHelper.showToastDefault(getApplicationContext(),
					getString(R.string.please_select_time_unit));
			return;
		} else {
			// Minutes must be below 60 and hours below 24, so a valid interval is 1 to 59 minutes
			// or 1 to 23 hours, at most 1380 minutes.
			if (timeUnitText.getText().toString()
					.equals(getString(R.string.minute))) {
				if (Integer.parseInt(intervalEdit.getText().toString()) >= MINUTES_PER_HOUR) {
					ToastHelper.showToastDefault(getApplicationContext(),
							getString(R.string.interval_time_minute_error_toast));
					return;
				}
			} else if (timeUnitText.getText().toString()
					.equals(getString(R.string.hour))) {
				if (Integer.parseInt(intervalEdit.getText().toString()) >= MAX_HOUR_INTERVAL) {
					ToastHelper.showToastDefault(getApplicationContext(),
							getString(R.string.interval_time_hour_error_toast1));
					return;
				}
			}

		}

		ConfirmDialog dialog = new ConfirmDialog(
				CreateKeepWatchLineActivity.this,
				R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(Object params) {

						// Edit mode changes the passed-in line in place, while create mode builds
						// a fresh PatrolLine. Both paths number the points 0, 1, 2 in list order
						// before sending.
						if (patrolLine != null) {
							patrolLine.setIntervalMinute(getIntervalMinutes());
							patrolLine.setPatrolLineName(lineNameEdit
									.getText().toString());
							if (!StringUtils.isEmpty(noteEdit.getText()
									.toString())) {
								patrolLine.setNote(noteEdit.getText()
										.toString());
							}else{
								// An empty note is stored as an empty string, so clearing the
								// field replaces the old note.
								patrolLine.setNote("");
							}
							patrolLine.setWeekList(weekList);
							for (int i = 0; i < locations.size(); i++) {
								PatrolLineLocation location = locations.get(i);

								location.setSort(i);
							}

							updatePatrolLine(patrolLine);
						} else {
							PatrolLine pl = new PatrolLine();

							pl.setIntervalMinute(getIntervalMinutes());
							pl.setPatrolLineName(lineNameEdit.getText()
									.toString());
							pl.setWeekList(weekList);
							if (!StringUtils.isEmpty(noteEdit.getText()
									.toString())) {
								pl.setNote(noteEdit.getText().toString());
							}else{
								pl.setNote("");
							}
							for (int i = 0; i < locations.size(); i++) {
								PatrolLineLocation location = locations.get(i);

								location.setSort(i);
							}

							createPatrolLine(pl);
						}

					}

					@Override
					public void onCancel() {
					}
				});
		if (patrolLine != null) {
			dialog.setMessage(getString(R.string.is_modify_keep_watch_line));
		} else {
			dialog.setMessage(getString(R.string.is_create_keep_watch_line));
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}


	private void updatePatrolLine(final PatrolLine pl) {
		progressDialog.show(getString(R.string.modifying_line));
		KeepWatchPatrolLineApi.modifyPatrolLine(pl, locations,
				new KeepWatchPatrolLineApi.PatrolLineModifyCallback() {
					@Override
					public void onSuccess(PatrolLine entity) {
						progressDialog.dismiss();
						ToastHelper.showToastDefault(getApplicationContext(),
								getString(R.string.modify_success));
						Intent intent = new Intent();
						intent.putExtra("keep_watch_line", entity);
						// Falls back to the id from the intent when that id did not resolve to a
						// building.
						intent.putExtra("building_id", building != null ? building.getBuildingId() : buildingId);
						setResult(RESULT_OK, intent);
						PageNavigator
								.finishActivitySlide(CreateKeepWatchLineActivity.this);

					}

					@Override
					public void onFailure(String msg) {
						progressDialog.dismiss();
						ToastHelper.showToastDefault(getApplicationContext(),
								msg);
					}
				});
	}

	private void createPatrolLine(final PatrolLine pl) {
		progressDialog.show(getString(R.string.creating_line));
		// building is non-null here: submit requires at least one point, and points can only be
		// picked after a building is chosen.
		KeepWatchPatrolLineApi.createPatrolLine(building.getBuildingId(), pl,
				locations, new KeepWatchPatrolLineApi.PatrolLineCreateCallback() {

					@Override
					public void onSuccess(PatrolLine entity) {
						// The analytics event is recorded only after a successful creation.
						MobclickAgent.onEvent(getApplicationContext(),
								"CreateKeepwatchLine");
						progressDialog.dismiss();
						ToastHelper.showToastDefault(getApplicationContext(),
								getString(R.string.create_succeed));
						Intent intent = new Intent();
						intent.putExtra("keep_watch_line", entity);
						intent.putExtra("building_id", building.getBuildingId());
						setResult(RESULT_OK, intent);
						PageNavigator
								.finishActivitySlide(CreateKeepWatchLineActivity.this);

					}

					@Override
					public void onFailure(String msg) {
						progressDialog.dismiss();
						ToastHelper.showToastDefault(getApplicationContext(),
								msg);
					}

				});
	}
	/**
	 * 获取时间单位
	 */
	private List<String> getTimeUnits() {
		List<String> units = new ArrayList<String>();
		units.add(getString(R.string.minute));
		units.add(getString(R.string.hour));
		return units;
	}

	/**
	 * Example: a weekList of [3, 1] is sorted to [1, 3], and the two weekday texts are joined with
	 * ";".
	 */
	private String getWeekRelsText() {
		if (weekList == null || weekList.size() == 0) {
			return getString(R.string.select_keep_watch_week_rel);
		} else {
			int[] relWeeks = new int[weekList.size()];
			for (int i = 0; i < weekList.size(); i++) {
				relWeeks[i] = weekList.get(i);
			}

			Arrays.sort(relWeeks);

			StringBuilder sb = new StringBuilder();
			for (int rel : relWeeks) {
				sb.append(PatrolLine.getWeekText(String.valueOf(rel))).append(
						";");
			}
			// Drops the trailing separator; the list is non-empty here, so at least one ";" was
			// appended.
			sb.setLength(sb.length() - 1);

			return sb.toString();
		}
	}

	/**
	 * 获取以分钟为单位的巡检时间间隔
	 */
	public int getIntervalMinutes(){
		// The unit is read from the label text: "3" with the hour label gives 180, and a label
		// matching neither unit returns 0.
		if (timeUnitText.getText().toString().equals(getString(R.string.minute))) {
			return Integer.parseInt(intervalEdit.getText().toString());
		}else if (timeUnitText.getText().toString().equals(getString(R.string.hour))) {
			return Integer.parseInt(intervalEdit.getText().toString())*MINUTES_PER_HOUR;
		}else{
			return 0;
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * The onCancel callback closes the screen without saving. onConfirm is empty, so the other
	 * button leaves the user on the form.
	 */
	private void confirmExit() {
		ConfirmDialog dialog = new ConfirmDialog(
				CreateKeepWatchLineActivity.this,
				R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(Object params) {
					}

					@Override
					public void onCancel() {
						PageNavigator
								.finishActivitySlide(CreateKeepWatchLineActivity.this);
					}
				}, getResources().getString(
						R.string.continues), getResources().getString(
						R.string.give_up));
		dialog.setMessage(String.format(
				getString(R.string.cancel_create_line_format_toast),
				getString(R.string.keep_watch)));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking start and end are paired on resume and pause under the class's simple
		// name.
		MobclickAgent.onPageStart(CreateKeepWatchLineActivity.class
				.getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd(CreateKeepWatchLineActivity.class.getSimpleName());
	}
}
