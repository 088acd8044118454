/*
 * Lets the user choose or manage keep-watch patrol lines for one building, working in two modes
 * set by the "building_id" extra. With a building id, the building chooser is hidden and tapping a
 * line returns it to the caller as "keep_watch_line". Without one, selection ticks are hidden, the
 * first known building is preselected and can be changed, and tapping a line opens
 * KeepWatchLineDetailActivity in manage mode. Lines are fetched from the server by building id and
 * replace the adapter's contents. Lines created through CreateKeepWatchLineActivity are appended.
 * SelectKeepWatchLineEvents posted elsewhere remove or replace single lines while this screen is
 * registered.
 */
package com.welretor.activity.keepwatch;

import android.content.Intent;
import android.os.Bundle;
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
import com.welretor.adapter.PatrolLineAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.PatrolLine;
import com.welretor.event.SelectKeepWatchLineEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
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

public class SelectKeepWatchLineActivity extends BaseActivity {
    /**
     * Both request codes are only compared in onActivityResult to tell the building picker's
     * result from the create-line result.
     */
    public static final int REQUEST_SELECT_BUILDING = 2332;
    public static final int REQUEST_CREATE_LINE = 2334;

    private static String logTag = "SelectKeepWatchLineActivity";
    private static String logModule = "KeepWatch";
    private static Logger logger = Logger.getLogger(logTag);

    /**
     * Either the line passed in by the caller, used to preselect it, or the line most recently
     * tapped.
     */
    private PatrolLine selectedLine;
    /**
     * Set from the building_id extra, the first building in createHeaderView, or the picker
     * result. Line loading and line creation do nothing while it is null.
     */
    private Building building;
    private ListView listView;
    private PatrolLineAdapter lineAdapter;
    private ProgressDialogUtil progressDialog;
    private LinearLayout emptyView;
    private String buildingId;
    private TextView buildingNameText, selectBuildingTitle;
    private RelativeLayout selectBuildingLayout, createLineLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_keep_watch_line);
        EventBus.getDefault().register(this);

        // Null when the caller passes no current line; the adapter is then left without a
        // selection.
        this.selectedLine = (PatrolLine) this.getIntent().getSerializableExtra("keep_watch_line");
        buildingId = this.getIntent().getStringExtra("building_id");
        // The lookup can still return null, and createHeaderView falls back to the "please select"
        // text in that case.
        if(!StringUtils.isEmpty(buildingId)) {
            building = BuildingManager.getInstance().getBuildingById(buildingId);
        }
        progressDialog = new ProgressDialogUtil(this);

        initTitleBar();
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectKeepWatchLineActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectKeepWatchLineActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView)this.findViewById(R.id.title);
        titleView.setTitleText(String.format(getString(R.string.select_line_format),
                getString(R.string.keep_watch)));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectKeepWatchLineActivity.this);
            }
        });
    }

    private void initListView() {
        List<PatrolLine> lines = new ArrayList<PatrolLine>();
        // The header is built before loadPatrolLines runs because createHeaderView may pick the
        // first building that the load needs. It is also added before setAdapter, the order older
        // ListView versions require.
        View headerView = createHeaderView();

        emptyView = (LinearLayout)this.findViewById(R.id.no_line);
        listView = (ListView)this.findViewById(R.id.building_list);
        lineAdapter = new PatrolLineAdapter(this, lines);
        if(StringUtils.isEmpty(buildingId)) {
            lineAdapter.setShowTicks(false);
        }
        if (this.selectedLine != null) {
            lineAdapter.setSelectedLine(this.selectedLine);
        }
        listView.addHeaderView(headerView);
        listView.setAdapter(lineAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows. With one header, a tap on position 0 is the
                // header and gives -1, so it is skipped; position 3 maps to adapter item 2.
                if(position - listView.getHeaderViewsCount() > -1) {
                    // Caller mode returns the line at once; manage mode opens its detail screen
                    // and keeps this screen open.
                    if(!StringUtils.isEmpty(buildingId)) {
                        selectedLine = (PatrolLine) lineAdapter.getItem(position - listView.getHeaderViewsCount());
                        finishWithSelectedLine();
                    } else {
                        selectedLine = (PatrolLine)lineAdapter.getItem(position - listView.getHeaderViewsCount());
                        Intent intent = new Intent(SelectKeepWatchLineActivity.this, KeepWatchLineDetailActivity.class);
                        intent.putExtra("is_manage_line", true);
                        intent.putExtra("patrol_line_id", selectedLine.getPatrolLineId());
                        PageNavigator.startActivitySlide(SelectKeepWatchLineActivity.this, intent);
                    }
                }
            }
        });

        loadPatrolLines();
    }

    private View createHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.activity_select_keep_watch_line_header, null);
        LinearLayout buildingLayout = (LinearLayout)headerView.findViewById(R.id.building_ll);
        selectBuildingTitle = (TextView)headerView.findViewById(R.id.select_building_title);
        buildingNameText = (TextView)headerView.findViewById(R.id.building_name);
        selectBuildingLayout = (RelativeLayout)headerView.findViewById(R.id.select_building);
        createLineLayout = (RelativeLayout)headerView.findViewById(R.id.create_line);

        // Uses the app's custom building label when one is set, otherwise the generic buildings
        // string.
        selectBuildingTitle.setText(String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));

        if(!StringUtils.isEmpty(buildingId)) {
            buildingLayout.setVisibility(View.GONE);
            buildingNameText.setText(building != null ? building.getBuildingName() : String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
        } else {
            buildingLayout.setVisibility(View.VISIBLE);
            List<Building> list = BuildingManager.getInstance().getAllBuildings();
            // With no buildings, building stays null, so loadPatrolLines returns early and the
            // create-line button does nothing.
            if(list != null && list.size() > 0){
                building = list.get(0);
            }
            buildingNameText.setText(building != null ? building.getBuildingName() : getString(R.string.select_building));
            selectBuildingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
                    // The current building is passed along so the picker can show it as selected.
                    if (building != null) {
                        intent.putExtra("building", building);
                    }
                    PageNavigator.startActivityForResultSlide(SelectKeepWatchLineActivity.this, intent, REQUEST_SELECT_BUILDING);
                }
            });
        }

        createLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a line needs a known building, whose id is sent with the request.
                if(building != null) {
                    Intent intent = new Intent(getApplicationContext(), CreateKeepWatchLineActivity.class);
                    intent.putExtra("building_id", building.getBuildingId());
                    intent.putExtra("title", String.format(getString(R.string.create_line_format), getString(R.string.keep_watch)));
                    PageNavigator.startActivityForResultSlide(SelectKeepWatchLineActivity.this, intent, REQUEST_CREATE_LINE);
                }
            }
        });

        return headerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so data is expected to be non-null from here on.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_BUILDING) {
                setSelectedBuilding((Building) data.getSerializableExtra("building"));
            } else if(requestCode == REQUEST_CREATE_LINE){
                PatrolLine patrolLine = (PatrolLine)data.getSerializableExtra("keep_watch_line");
                String new_building_id = data.getStringExtra("building_id");
                // Appends the new line only if it was created for the building currently shown.
                // This needs the result to carry "building_id" and a current building to be set.
                if(new_building_id.equals(building.getBuildingId()) && patrolLine != null) {
                    lineAdapter.addLine(patrolLine);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Expects a non-null building, whose name is shown before its lines are reloaded.
     */
    private void setSelectedBuilding(Building building) {
        this.building = building;
        this.buildingNameText.setText(this.building.getBuildingName());
        loadPatrolLines();
    }

    /**
     * Hands the chosen line back under the same "keep_watch_line" key the caller used to pass the
     * preselected line.
     */
    private void finishWithSelectedLine() {
        Intent intent = new Intent();
        intent.putExtra("keep_watch_line", this.selectedLine);
        setResult(RESULT_OK, intent);
        PageNavigator.finishActivitySlide(this);
    }

    /**
     * The empty placeholder is shown again whenever the adapter ends up with no lines.
     */
    private void replaceLine(PatrolLine patrolLine) {
        lineAdapter.replaceLine(patrolLine);
        if(lineAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void removeLineById(long patrolLineId) {
        lineAdapter.removeLine(patrolLineId);
        if(lineAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a building nothing is requested and no dialog is shown. Otherwise the dialog stays
     * up until either callback dismisses it.
     */
    private void loadPatrolLines() {
        if(building == null) return;
        progressDialog.show(getString(R.string.update_line));
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("buildingId", this.building.getBuildingId());
        // A random six-character suffix ties this request's debug log line to its success or
        // failure log line.
        final String requestTag = "query patrolLines by building ,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule, "api/keepwatch/patrolLine/option", params, requestTag));
        HttpClient.getQuery("api/keepwatch/patrolLine/option", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int i, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, "api/keepwatch/patrolLine/option", headers, params, content, requestTag));
                List<PatrolLine> resultList = new ArrayList<PatrolLine>();
                try {
                    if(!StringUtils.isEmpty(content)) {
                        // The body is a JSON array of {"id", "text"} objects. For example,
                        // [{"id":7,"text":"North"}] yields one PatrolLine with id 7 and name
                        // North. The adapter is only replaced for a non-empty body.
                        JSONArray jsonArray = new JSONArray(content);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            PatrolLine patrolLine = new PatrolLine();
                            patrolLine.setPatrolLineId(object.getLong("id"));
                            patrolLine.setPatrolLineName(object.getString("text"));
                            resultList.add(patrolLine);
                        }
                        lineAdapter.setPatrolLines(resultList);
                    }

                    if(resultList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Headers headers, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, "api/keepwatch/patrolLine/option", headers, params, content, i, requestTag));
                // A status of 0 shows the no-network tip; any other failing status shows the
                // server-error message.
                if(i == 0) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Delivered on the main thread, so the adapter and empty view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectKeepWatchLineEvent event) {
        switch (event.getEventType()) {
            // 11114 removes a line by id and 11115 passes the changed line to replaceLine; other
            // event types are ignored.
            case 11114:
                removeLineById(event.getLineId());
                break;
            case 11115:
                replaceLine(event.getPatrolLine());
                break;
            default:
                break;
        }
    }
}
