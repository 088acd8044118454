/*
 * Shows the inspection lines of one building, loaded from the "api/inspection/line/option"
 * endpoint, and runs in one of two modes set by the "building_id" extra. With an id, tapping a
 * line hands it back to the caller as the result; without one, the user can switch buildings
 * through the list header and tapping a line opens its detail screen. The header also starts line
 * creation through a type dialog, and results come back through onActivityResult. EventBus events
 * add or remove single lines. The building field is shared by all these paths: loading and
 * creation do nothing while it is null.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.adapter.InspectionLineAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionLine;
import com.welretor.event.SelectInspectionLineEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectInspectionLineActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a building-picker result from a
	 * line-creation result.
	 */
	public static final int REQUEST_SELECT_BUILDING = 2332;
	// 创建巡检路线
	public static final int REQUEST_CREATE_LINE = 2334;

	private static String TAG = "SelectInspectionLineActivity";
	private static String MODULE_NAME = "Inspection";
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(TAG);

	private ListView lineListView;
	private InspectionLineAdapter lineAdapter;
	private RelativeLayout selectBuildingLayout;
	private TextView selectBuildingTitle;
	private TextView buildingNameText;
	private RelativeLayout createLineLayout;
	private LinearLayout emptyView;

	private ProgressDialogUtil progressDialog;
	/**
	 * Starts as the "inspection_line" extra, so the adapter can mark it as chosen, and is replaced
	 * by whichever row the user taps.
	 */
	private InspectionLine selectedLine;
	/**
	 * Taken from the "building_id" extra, else the first known building, else whatever the picker
	 * returns; null blocks loading and creation.
	 */
	private Building building;
	/**
	 * A non-empty value means picker mode: rows are ticked, the building row is hidden and a tap
	 * returns the line.
	 */
	private String buildingId;
	/**
	 * Order matters: the create dialog maps position 0 to an equipment line and any other position
	 * to a location line.
	 */
	private ArrayList<String> lineTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_inspection_line);
		// Unregistered in onDestroy; events arrive on the main thread through onEvent.
		EventBus.getDefault().register(this);
		selectedLine = (InspectionLine) getIntent().getSerializableExtra(
				"inspection_line");
		buildingId = getIntent().getStringExtra("building_id");
		if (!StringUtils.isEmpty(buildingId)) {
			building = BuildingManager.getInstance().getBuildingById(buildingId);
		}
		// Must be created before initListView, because that method ends by calling
		// loadInspectionLines, which shows this dialog.
		progressDialog = new ProgressDialogUtil(this);
		initTitleBar();
		// Builds the header first, which may set building to the first known one, then loads lines
		// for that building.
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics records the time spent on this screen.
		MobclickAgent.onPageStart(SelectInspectionLineActivity.class
				.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectInspectionLineActivity.class
				.getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 初始化标题栏
	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(String.format(
				getString(R.string.select_line_format),
				getString(R.string.inspection)));

		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(SelectInspectionLineActivity.this);
			}
		});
	}

	private void initListView() {
		ArrayList<InspectionLine> lines = new ArrayList<InspectionLine>();
		View headerView = createHeaderView();
		lineListView = (ListView) findViewById(R.id.building_list);
		emptyView = (LinearLayout) findViewById(R.id.no_line);
		lineAdapter = new InspectionLineAdapter(SelectInspectionLineActivity.this,
				lines);

		if (StringUtils.isEmpty(buildingId)) {
			// Ticks are hidden when no building was passed in, because a tap then opens the detail
			// screen instead of choosing a line.
			lineAdapter.setShowTicks(false);
		}

		if (selectedLine != null) {
			lineAdapter.setSelectedLine(selectedLine);
		}
		lineListView.addHeaderView(headerView);
		lineListView.setAdapter(lineAdapter);

		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// List positions include the header rows, so the header count is subtracted to get
				// the adapter index. With one header, position 3 maps to item 2, and tapping the
				// header (position 0) gives -1 and is ignored.
				if (position - lineListView.getHeaderViewsCount() > -1) {
					selectedLine = (InspectionLine) lineAdapter
							.getItem(position
									- lineListView.getHeaderViewsCount());
					// 指定了楼宇时返回所选路线，否则进入路线详情
					if (!StringUtils.isEmpty(buildingId)) {
						returnSelectedLine();
					} else {
						Intent intent = new Intent(
								SelectInspectionLineActivity.this,
								InspectionLineDetailActivity.class);
						intent.putExtra("inspection_line_id",
								selectedLine.getInspectionLineId());
						intent.putExtra("is_manage_line", true);
						PageNavigator.startActivitySlide(SelectInspectionLineActivity.this,
								intent);
					}
				}
			}
		});
		// Built before the first load; the create dialog shows these labels in this order.
		lineTypes = new ArrayList<String>();
		lineTypes.add(getString(R.string.equipment_inspection));
		lineTypes.add(getString(R.string.location_inspection));
		loadInspectionLines();
	}

	private View createHeaderView() {
		View headerView = getLayoutInflater().inflate(
				R.layout.activity_select_inspection_line_header, null);

		LinearLayout buildingLayout = (LinearLayout) headerView
				.findViewById(R.id.building_ll);

		selectBuildingTitle = (TextView) headerView
				.findViewById(R.id.select_building_title);
		buildingNameText = (TextView) headerView.findViewById(R.id.building_name);

		selectBuildingLayout = (RelativeLayout) headerView
				.findViewById(R.id.select_building);

		createLineLayout = (RelativeLayout) headerView
				.findViewById(R.id.create_line);

		// Uses the application's custom display name for buildings when one is set, otherwise the
		// generic buildings string.
		selectBuildingTitle.setText(String.format(
				getString(R.string.plz_select_format),
				StringUtils.isEmpty(EwinApplication.getBuildingShowName())
						? getString(R.string.buildings)
						: EwinApplication.getBuildingShowName()));

		// When the caller fixed the building, the picker row is hidden and only the name is shown;
		// an unknown id shows a placeholder name.
		if (!StringUtils.isEmpty(buildingId)) {
			buildingLayout.setVisibility(View.GONE);
			buildingNameText
					.setText(building != null
							? building.getBuildingName()
							: getString(R.string.unknown_building));
		} else {
			buildingLayout.setVisibility(View.VISIBLE);
			// Defaults to the first building so a list can load right away; with no buildings, the
			// label asks the user to pick one.
			List<Building> list = BuildingManager.getInstance().getAllBuildings();
			if (list != null && list.size() > 0) {
				building = list.get(0);
			}
			buildingNameText
					.setText(building != null
							? building.getBuildingName()
							: String.format(
									getString(R.string.plz_select_format),
									StringUtils.isEmpty(EwinApplication.getBuildingShowName())
											? getString(R.string.buildings)
											: EwinApplication.getBuildingShowName()));

			this.selectBuildingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							SelectBuildingActivity.class);
					// Passes the current building along so the picker can start from it.
					if (SelectInspectionLineActivity.this.building != null) {
						intent.putExtra("building",
								SelectInspectionLineActivity.this.building);
					}

					PageNavigator.startActivityForResultSlide(SelectInspectionLineActivity.this, intent,
							REQUEST_SELECT_BUILDING);
				}
			});
		}

		createLineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creation needs a building id, so a tap does nothing until a building is known.
				if (building != null) {
					UserSelectDialog dialog = new UserSelectDialog(
							SelectInspectionLineActivity.this,
							R.style.listview_AlertDialog_style, lineTypes,
							"请选择路线类型");
					dialog.setListener(new UserSelectDialog.UserSelectListener() {
						@Override
						public void onSelect(int position, String option) {
							Intent intent;
							// Position 0 is the first lineTypes entry, the equipment type; any
							// other position opens the location-line form.
							if (position == 0) {
								intent = new Intent(getApplicationContext(),
										CreateInspectionEquipmentLineActivity.class);
							} else {
								intent = new Intent(getApplicationContext(),
										CreateInspectionLocationLineActivity.class);
							}
							intent.putExtra("building_id", building.getBuildingId());
							intent.putExtra(
									"title",
									String.format(
											SelectInspectionLineActivity.this
													.getString(R.string.create_line_format),
											SelectInspectionLineActivity.this
													.getString(R.string.inspection)));
							PageNavigator.startActivityForResultSlide(SelectInspectionLineActivity.this,
									intent, REQUEST_CREATE_LINE);
						}
						@Override
						public void onCancel() {

						}
					});

					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
		});

		return headerView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECT_BUILDING) {
				// setBuilding also reloads the list for the newly picked building.
				setBuilding((Building) data.getSerializableExtra("building"));
			} else if (requestCode == REQUEST_CREATE_LINE) {
				InspectionLine line = (InspectionLine) data
						.getSerializableExtra("inspection_line");
				// The new line is added only if it was created for the building now shown, so
				// lines from another building never appear in this list.
				if (data.getStringExtra("building_id").equals(building.getBuildingId())
						&& line != null) {
					lineAdapter.addLine(line);
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Replaces the building, updates the header label and fetches that building's lines again.
	 */
	private void setBuilding(Building building) {
		this.building = building;
		this.buildingNameText.setText(this.building.getBuildingName());
		loadInspectionLines();
	}

	/**
	 * Hands the tapped line back as the activity result and closes the screen.
	 */
	private void returnSelectedLine() {
		Intent intent = new Intent();
		intent.putExtra("inspection_line", selectedLine);
		setResult(RESULT_OK, intent);
		PageNavigator.finishActivitySlide(this);
	}

	private void loadInspectionLines() {
		if (building == null) {
			return;
		}
		// Dismissed in both callbacks, so the dialog stays up until the request succeeds or fails.
		progressDialog.show(getString(R.string.update_line));

		final RequestParams params = new RequestParams();
		params.add("buildingId", this.building.getBuildingId());
		// A random 6-character suffix lets the request log line be matched with its success or
		// failure log line.
		final String tag = "query inspectionLine by building," + "RandomTag:"
				+ StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(MODULE_NAME,
				"api/inspection/line/option", params, tag));

		Log.d("query inspectionLine", String.valueOf(System.currentTimeMillis()));

		HttpClient.getQuery("api/inspection/line/option", params,
				new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, Headers headers,
							String body) {
						Log.d("query inspectionLine",
								String.valueOf(System.currentTimeMillis()));
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(MODULE_NAME,
								"api/inspection/line/option", headers, params,
								body, tag));
						ArrayList<InspectionLine> lines = new ArrayList<InspectionLine>();
						try {
							// An empty body leaves the current list and empty view unchanged.
							if (!StringUtils.isEmpty(body)) {
								JSONArray lineArray = new JSONArray(body);
								// Each array element is read as an object; "id" becomes the line
								// id and "text" the name, and no other fields are set.
								for (int i = 0; i < lineArray.length(); i++) {
									JSONObject item = lineArray.getJSONObject(i);
									InspectionLine line = new InspectionLine();
									line.setInspectionLineId(item.getLong("id"));
									line.setInspectionLineName(item.getString("text"));
									lines.add(line);
								}

								// Replaces the whole adapter list, so lines from the previously
								// shown building are dropped.
								lineAdapter.setInspectionLines(lines);

								if (lines.size() > 0) {
									emptyView.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Headers headers,
							Exception e, String body) {
						logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(MODULE_NAME,
								"api/inspection/line/option", headers, params,
								body, statusCode, tag));
						// Status 0 is treated as no network connection; any other failure status
						// shows the server error toast.
						if (statusCode == 0) {
							ToastHelper.showResourceToastDefault(
									getApplicationContext(), R.string.no_network_tip);
						} else {
							ToastHelper.showResourceToastDefault(
									getApplicationContext(), R.string.server_error);
						}
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Adds one line and keeps the empty view in step with the adapter count.
	 */
	private void addLine(InspectionLine line) {
		this.lineAdapter.addLine(line);
		if (lineAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes by line id and shows the empty view once nothing is left.
	 */
	private void removeLine(long lineId) {
		this.lineAdapter.removeLine(lineId);
		if (lineAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SelectInspectionLineEvent event) {
		// Type 11114 removes the line with the event's id and type 11115 adds the event's line;
		// every other type is ignored.
		switch (event.getEventType()) {
			case 11114 :
				removeLine(event.getLineId());
				break;
			case 11115 :
				addLine(event.getInspectionLine());
				break;
			default :
				break;
		}
	}
}
