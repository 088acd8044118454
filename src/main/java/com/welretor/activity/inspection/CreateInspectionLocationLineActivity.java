/*
 * Lets the user create a new inspection route or edit one passed in as the "inspection_line"
 * extra, picking a building, ordered locations with per-location notes, weekdays, an interval and
 * a note. onCreate loads the building and, in edit mode, the route's weekdays and locations before
 * initViews renders them, so that order matters. The building, weekday and location pickers are
 * separate screens whose results come back through onActivityResult and replace the shared fields
 * building, weekRels and locations. submit validates the form, asks for confirmation, then hands
 * the route and locations to DataLoader. On success it returns the saved route and building id
 * with RESULT_OK and closes.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DataLoader;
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
 * 创建巡检路线
 */
public class CreateInspectionLocationLineActivity extends BaseActivity
{
	/**
	 * Request codes let onActivityResult tell which picker screen answered; each must differ from
	 * the other two.
	 */
	private final static int REQUEST_SELECT_WEEK_RELS = 2330; // 选择星期请求码
	private final static int REQUEST_SELECT_LOCATIONS = 2331; // 选择巡检位置请求码
	private final static int REQUEST_SELECT_BUILDING = 2332; // 选择大楼请求码
	/**
	 * Unit conversions used both to show a stored minute interval in its largest unit and to turn
	 * the entered value back into minutes.
	 */
	private final static int MINUTES_PER_DAY = 1440;
	private final static int HOURS_PER_DAY = 24;
	private final static int MINUTES_PER_HOUR = 60;
	/**
	 * Upper bound, in days, that submit enforces when the unit is days.
	 */
	private final static int MAX_INTERVAL_DAYS = 30;
	private TextView buildingNameText; // 选中的大楼名
	private TextView weekRelsText; // 星期文本
	private TextView timeUnitText; // 时间单位文本
	private ContainsEmojiEditText lineNameInput; // 路线名称输入框
	private ContainsEmojiEditText intervalInput; // 时间间隔输入框
	private ContainsEmojiEditText noteInput; // 说明输入框
	private LinearLayout locationsContainer;
	private String buildingId; // 大楼Id
	private String title; // 标题
	/**
	 * Shared route locations: replaced by the picker result, cleared on a building change, edited
	 * in place by the note watchers. The list order becomes each location's sort index on submit.
	 */
	private List<InspectionLocation> locations = new ArrayList<>(); // 巡检位置
	/**
	 * Weekday numbers; selectAllWeekRels fills them as 0 to 6, and submit demands at least one.
	 */
	private List<Integer> weekRels = new ArrayList<>(); // 巡检路线周期
	private ProgressDialogUtil progressDialogUtil;
	private Building building;
	/**
	 * Non-null means edit mode: the building is locked, the confirm text differs and submit calls
	 * modifyLine instead of createLine.
	 */
	private InspectionLine inspectionLine;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_inspection_location_line);
		buildingId = getIntent().getStringExtra("building_id");
		inspectionLine = (InspectionLine) getIntent().getSerializableExtra("inspection_line");
		title = getIntent().getStringExtra("title");
		if(!StringUtils.isEmpty(buildingId))
			building = BuildingManager.getInstance().getBuildingById(buildingId);
		if(inspectionLine != null)
		{
			// Weekdays are stored as a comma-separated string, so "1,3,5" becomes [1, 3, 5].
			if(!StringUtils.isEmpty(inspectionLine.getWeeks()))
				for(String s : inspectionLine.getWeeks().split(","))
					weekRels.add(Integer.parseInt(s));
			// In edit mode the empty starting list is swapped for the route's stored locations.
			locations = InspectionManager.getInstance().getLocationsOfLine(inspectionLine.getInspectionLineId());
		}
		// initViews runs last because it renders building, weekRels, locations and inspectionLine
		// loaded above.
		progressDialogUtil = new ProgressDialogUtil(this);
		initTitleBar();
		initViews();
	}

	private void initTitleBar()
	{
		CommonTitleView titleView = findViewById(R.id.title);
		titleView.setTitleText(title);
		titleView.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title back button goes through the same discard confirmation as the system
				// back key.
				submitOrExit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves all state unchanged.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == REQUEST_SELECT_LOCATIONS) // 选择位置
			{
				// The whole list is replaced by the picker's result, then the rows are rebuilt.
				locations = (List<InspectionLocation>) data.getSerializableExtra("inspection_locations");
				refreshLocationItems();
			}
			else if(requestCode == REQUEST_SELECT_BUILDING) // 修改大楼
			{
				Building building = (Building) data.getSerializableExtra("building");
				// changeBuilding clears the locations only when a different building came back.
				changeBuilding(building);
			}
			else if(requestCode == REQUEST_SELECT_WEEK_RELS) // 选择周
			{
				weekRels = (List<Integer>) data.getSerializableExtra("week_rels");
				weekRelsText.setText(getWeekRelsText());
			}
		}
	}

	// 初始化界面
	private void initViews()
	{
		TextView selectBuildingTitle = findViewById(R.id.select_building_title);
		buildingNameText = findViewById(R.id.building_name);
		RelativeLayout selectBuildingRl = findViewById(R.id.select_building);
		lineNameInput = findViewById(R.id.line_name);
		RelativeLayout selectLocationRl = findViewById(R.id.select_location);
		locationsContainer = findViewById(R.id.locations);
		intervalInput = findViewById(R.id.interval_time);
		RelativeLayout weekRelsRl = findViewById(R.id.week_rels_rl);
		weekRelsText = findViewById(R.id.week_rels);
		noteInput = findViewById(R.id.note);
		timeUnitText = findViewById(R.id.time_unit);
		Button postButton = findViewById(R.id.post);
		postButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		// The building label uses EwinApplication.getBuildingShowName() when it is set, otherwise the
		// generic "buildings" text.
		selectBuildingTitle.setText(String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
		// When an id was passed but no building matches it, the label shows the unknown-building
		// text.
		if(!StringUtils.isEmpty(buildingId))
			buildingNameText.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
		selectBuildingRl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A route's building can't change while editing, so only a toast is shown.
				if(inspectionLine != null)
				{
					ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.modify_line_toast), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
					if(building != null)
						intent.putExtra("building", building);
					PageNavigator.startActivityForResultSlide(CreateInspectionLocationLineActivity.this, intent, REQUEST_SELECT_BUILDING);
				}
			}
		});
		if(inspectionLine != null)
		{
			lineNameInput.setText(inspectionLine.getInspectionLineName());
			noteInput.setText(inspectionLine.getNote());
			// The stored minutes are shown in the largest unit they reach, using integer division:
			// 2880 shows as 2 days, 90 as 1 hour, 45 as 45 minutes.
			if(inspectionLine.getIntervalMinute() >= MINUTES_PER_DAY)
			{
				int time = inspectionLine.getIntervalMinute() / MINUTES_PER_DAY;
				intervalInput.setText("" + time);
				timeUnitText.setText(getString(R.string.day1));
			}
			else if(inspectionLine.getIntervalMinute() >= MINUTES_PER_HOUR)
			{
				int time = inspectionLine.getIntervalMinute() / MINUTES_PER_HOUR;
				intervalInput.setText("" + time);
				timeUnitText.setText(getString(R.string.hour));
			}
			else
			{
				int time = inspectionLine.getIntervalMinute();
				intervalInput.setText("" + time);
				timeUnitText.setText(getString(R.string.minute));
			}
		}
		// With no weekdays chosen, getWeekRelsText returns the prompt text instead.
		weekRelsText.setText(getWeekRelsText());
		weekRelsRl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), SelectWeekRelsActivity.class);
				// The current picks go to the picker so it can show them preselected.
				intent.putExtra("week_rels", (Serializable) weekRels);
				intent.putExtra("title", getString(R.string.select_inspection_week_rel));
				PageNavigator.startActivityForResultSlide(CreateInspectionLocationLineActivity.this, intent, REQUEST_SELECT_WEEK_RELS);
			}
		});
		// The unit labels double as unit identifiers: submit and getIntervalMinutes compare the
		// displayed text against these same strings.
		final List<String> timeUnits = getTimeUnits();
		timeUnitText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final UserSelectDialog userSelectDialog = new UserSelectDialog(CreateInspectionLocationLineActivity.this, R.style.listview_AlertDialog_style, timeUnits, getString(R.string.please_select_time_unit));
				userSelectDialog.setListener(new UserSelectDialog.UserSelectListener()
				{
					@Override
					public void onSelect(int position, String item)
					{
						// The chosen unit is kept only as the label text, which is read back at
						// submit time.
						timeUnitText.setText(item);
					}

					@Override
					public void onCancel()
					{

					}
				});
				// Preselects the unit already shown, if any.
				if(!StringUtils.isEmpty(timeUnitText.getText().toString()))
					userSelectDialog.setSelectedItem(timeUnitText.getText().toString());
				userSelectDialog.setCancelable(true);
				userSelectDialog.setCanceledOnTouchOutside(true);
				userSelectDialog.show();
			}
		});
		// 选择位置
		selectLocationRl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Locations belong to a building, so one must be chosen before the location picker
				// opens.
				if(building == null)
				{
					ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
					return;
				}
				Intent intent = new Intent(getApplicationContext(), SelectInspectionLocationActivity.class);
				intent.putExtra("building_id", building.getBuildingId());
				intent.putExtra("inspection_locations", (Serializable) locations);
				PageNavigator.startActivityForResultSlide(CreateInspectionLocationLineActivity.this, intent, REQUEST_SELECT_LOCATIONS);
			}
		});
		refreshLocationItems();
	}

	// 切换大楼
	private void changeBuilding(Building building)
	{
		// Reselecting the same building keeps the chosen locations; a different one clears them
		// because they belong to the old building.
		if(this.building == null || !this.building.getBuildingId().equals(building.getBuildingId()))
		{
			this.building = building;
			buildingNameText.setText(this.building.getBuildingName());
			locations.clear(); // 清除位置
			refreshLocationItems();
		}
	}

	// 更新位置列表
	private void refreshLocationItems()
	{
		// Rows are rebuilt from scratch after every change to locations.
		locationsContainer.removeAllViews();
		for(int i = 0; i < locations.size(); i++)
		{
			final InspectionLocation location = locations.get(i);
			// The captured index stays valid because every removal rebuilds all rows, renumbering
			// them.
			final int position = i;
			View item = getLayoutInflater().inflate(R.layout.list_create_inspection_location_item, null);
			TextView locationName = item.findViewById(R.id.location_name);
			ContainsEmojiEditText locationNote = item.findViewById(R.id.location_note);
			ImageView deleteButton = item.findViewById(R.id.delete);
			// The row shows the location name that BuildingManager resolves from the location id.
			locationName.setText(BuildingManager.getInstance().getLocationName(location.getLocationId()));
			if(!StringUtils.isEmpty(location.getNote()))
				locationNote.setText(location.getNote());
			// Typed notes are written straight into the InspectionLocation object, so they survive
			// row rebuilds and are sent on submit.
			locationNote.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Text containing emoji triggers a toast and is not stored, so the location
					// keeps its previous note.
					if(ContainsEmojiEditText.containsEmoji(s.toString()))
					{
						Toast.makeText(getApplicationContext(), R.string.con_not_input_emoji, Toast.LENGTH_SHORT).show();
					}
					else
						location.setNote(s.toString());
				}
			});
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					removeLocation(position);
				}
			});
			locationsContainer.addView(item);
		}
	}

	// 删除位置
	private void removeLocation(int position)
	{
		// Removes by index, not by object.
		locations.remove(position);
		refreshLocationItems();
	}

	// 提交
	private void submit()
	{
		// Checks run in form order; the first failing one shows a toast and stops the submit.
		if(locations.size() == 0)
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_inspection_location));
			return;
		}
		if(StringUtils.isEmpty(lineNameInput.getText().toString()))
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_input_line_name));
			return;
		}
		if(weekRels == null || weekRels.size() == 0)
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_inspection_week_rel));
			return;
		}
		if(StringUtils.isEmpty(intervalInput.getText().toString()))
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_input_interval_time));
			return;
		}
		else if(Integer.parseInt(intervalInput.getText().toString()) == 0)
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.input_interval_time_error_toast));
			return;
		}
		if(StringUtils.isEmpty(timeUnitText.getText().toString()))
		{
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_time_unit));
			return;
		}
		else
		{
			// Each unit caps its value so larger spans use the next unit: minutes below 60, hours
			// below 24, days at most 30.
			if(timeUnitText.getText().toString().equals(getString(R.string.minute)))
			{
				if(Integer.parseInt(intervalInput.getText().toString()) >= MINUTES_PER_HOUR)
				{
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_minute_error_toast));
					return;
				}
			}
			else if(timeUnitText.getText().toString().equals(getString(R.string.hour)))
			{
				if(Integer.parseInt(intervalInput.getText().toString()) >= HOURS_PER_DAY)
				{
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_hour_error_toast));
					return;
				}
			}
			else if(timeUnitText.getText().toString().equals(getString(R.string.day1)))
			{
				// A multi-day interval needs all seven weekdays; if not, all are selected for the
				// user and submit stops, so a second tap can pass. For example, 2 days with [1, 3]
				// becomes 0 to 6 with a toast.
				if(Integer.parseInt(intervalInput.getText().toString()) > 1 && weekRels.size() != 7)
				{
					selectAllWeekRels();
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.greater_than_one_day_toast));
					return;
				}
				// For example, 31 days is rejected while 30 passes.
				if(Integer.parseInt(intervalInput.getText().toString()) > MAX_INTERVAL_DAYS)
				{
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_day_error_toast));
					return;
				}
			}
		}
		ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener()
		{
			@Override
			public void onConfirm(Object obj)
			{
				// Edit mode updates the passed-in route object in place and sends it back.
				if(inspectionLine != null)
				{
					inspectionLine.setIntervalMinute(getIntervalMinutes());
					inspectionLine.setInspectionLineName(lineNameInput.getText().toString());
					if(!StringUtils.isEmpty(noteInput.getText().toString()))
						inspectionLine.setNote(noteInput.getText().toString());
					else
						inspectionLine.setNote("");
					inspectionLine.setWeekList(weekRels);
					// Sort order is the list order, starting from 0.
					for(int i = 0; i < locations.size(); i++)
						locations.get(i).setSort(i);
					modifyLine(inspectionLine);
				}
				else
				{
					InspectionLine line = new InspectionLine();
					line.setIntervalMinute(getIntervalMinutes());
					line.setInspectionLineName(lineNameInput.getText().toString());
					line.setWeekList(weekRels);
					// New routes are created with line type 1.
					line.setLineType(1);
					if(!StringUtils.isEmpty(noteInput.getText().toString()))
						line.setNote(noteInput.getText().toString());
					else
						line.setNote("");
					for(int i = 0; i < locations.size(); i++)
						locations.get(i).setSort(i);
					createLine(line);
				}
			}

			@Override
			public void onCancel()
			{

			}
		});
		if(inspectionLine != null)
		{
			confirmDialog.setMessage(getString(R.string.is_modify_inspection_line));
		}
		else
		{
			confirmDialog.setMessage(getString(R.string.is_create_inspection_line));
		}
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	// 编辑路线
	private void modifyLine(final InspectionLine line)
	{
		// The progress dialog is dismissed on both success and failure.
		progressDialogUtil.show(getString(R.string.modifying_line));
		DataLoader.modifyInspectionLine(line, locations, new DataLoader.ModifyLineCallback()
		{
			@Override
			public void onSuccess(InspectionLine inspectionLine)
			{
				progressDialogUtil.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_success));
				Intent intent = new Intent();
				intent.putExtra("inspection_line", inspectionLine);
				// building may be null in edit mode if the id matched nothing, so the passed-in id
				// is the fallback.
				intent.putExtra("building_id", building == null ? buildingId : building.getBuildingId());
				setResult(RESULT_OK, intent);
				PageNavigator.finishActivitySlide(CreateInspectionLocationLineActivity.this);
			}
			@Override
			public void onFailure(String msg)
			{
				progressDialogUtil.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), msg);
			}
		});
	}

	// 新增巡检路线
	private void createLine(final InspectionLine line)
	{
		progressDialogUtil.show(getString(R.string.creating_line));
		// In create mode locations can only be filled after a building is picked, and submit
		// requires a location, so building is set here.
		DataLoader.createInspectionLine(building.getBuildingId(), line, locations, new DataLoader.CreateLineCallback()
		{
			@Override
			public void onSuccess(InspectionLine inspectionLine)
			{
				progressDialogUtil.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.create_succeed));
				Intent intent = new Intent();
				intent.putExtra("inspection_line", inspectionLine);
				// The caller receives the saved route as returned by the server call, plus its
				// building id.
				intent.putExtra("building_id", building.getBuildingId());
				setResult(RESULT_OK, intent);
				PageNavigator.finishActivitySlide(CreateInspectionLocationLineActivity.this);
			}

			@Override
			public void onFailure(String msg)
			{
				progressDialogUtil.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), msg);
			}
		});
	}

	// 获取时间单位
	private List<String> getTimeUnits()
	{
		// The order here is the order shown in the unit dialog.
		List<String> list = new ArrayList<>();
		list.add(getString(R.string.minute));
		list.add(getString(R.string.hour));
		list.add(getString(R.string.day1));
		return list;
	}

	//选择每一天
	private void selectAllWeekRels()
	{
		// Replaces any selection with every weekday, 0 to 6, and refreshes the label.
		weekRels.clear();
		weekRels.add(0);
		weekRels.add(1);
		weekRels.add(2);
		weekRels.add(3);
		weekRels.add(4);
		weekRels.add(5);
		weekRels.add(6);
		weekRelsText.setText(getWeekRelsText());
	}

	// 获取巡检路线周期
	private String getWeekRelsText()
	{
		if(weekRels == null || weekRels.size() == 0)
			return getString(R.string.select_inspection_week_rel);
		else
		{
			// Sorting a copy keeps the label ascending without reordering weekRels, so picks [3,
			// 1] display day 1 then day 3.
			int[] days = new int[weekRels.size()];
			for(int i = 0; i < weekRels.size(); i++)
			{
				days[i] = weekRels.get(i);
			}
			Arrays.sort(days);
			StringBuilder sb = new StringBuilder();
			for(int day : days)
			{
				sb.append(PatrolLine.getWeekText(String.valueOf(day)));
				sb.append(";");
			}
			// Drops the trailing ";"; the list is non-empty here, so one exists.
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
	}

	// 获取间隔分钟数
	public int getIntervalMinutes()
	{
		// The interval text is converted by unit: 2 hours gives 120, 3 days gives 4320, and an
		// unrecognized or empty unit gives 0.
		if(timeUnitText.getText().toString().equals(getString(R.string.minute)))
			return Integer.parseInt(intervalInput.getText().toString());
		else if(timeUnitText.getText().toString().equals(getString(R.string.hour)))
			return Integer.parseInt(intervalInput.getText().toString()) * MINUTES_PER_HOUR;
		else if(timeUnitText.getText().toString().equals(getString(R.string.day1)))
			return Integer.parseInt(intervalInput.getText().toString()) * MINUTES_PER_DAY;
		else
			return 0;
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes directly; it always asks first.
		submitOrExit();
	}

	// 确认是否放弃编辑，放弃则退出
	private void submitOrExit()
	{
		// onConfirm does nothing, so the user stays on the form; onCancel closes the screen
		// without saving.
		ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener()
		{
			@Override
			public void onConfirm(Object obj)
			{

			}

			@Override
			public void onCancel()
			{
				PageNavigator.finishActivitySlide(CreateInspectionLocationLineActivity.this);
			}
		}, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
		confirmDialog.setMessage(String.format(getString(R.string.cancel_create_line_format_toast), getString(R.string.inspection)));
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Page timing is paired across onResume and onPause, and the event is counted on every
		// resume.
		MobclickAgent.onPageStart(CreateInspectionLocationLineActivity.class.getSimpleName());
		MobclickAgent.onEvent(getApplicationContext(), "CreateInspectionLine");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(CreateInspectionLocationLineActivity.class.getSimpleName());
	}
}
