/*
 * Shows one inspection line: a header with its name, note, creator, interval and weekdays, then a
 * paged list of its locations (line type 1) or equipments (any other type), plus delete and modify
 * buttons for the line's creator. onCreate reads the line id from the intent, binds any locally
 * cached copy at once, then fetches the line from the server, saves it through InspectionManager
 * and rebinds from page 0. Further pages are read from InspectionManager as the user pulls up or
 * reaches the list end. Modify opens a create-line screen for result and rebinds with the returned
 * line; delete asks for confirmation and closes the screen on success.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Headers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.EquipmentListAdapter;
import com.welretor.adapter.InspectionLineLocationAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.util.DataLoader;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 巡检路线详情 页面
 */
public class InspectionLineDetailActivity extends BaseActivity {
    /**
     * Request code shared by the modify launch and onActivityResult, which only rebinds for this
     * code with RESULT_OK.
     */
    public static final int MODIFY_LINE_REQUEST_CODE = 2332;

    /**
     * 0 when the intent has no inspection_line_id extra; also used in the server URL and in every
     * paged query.
     */
    private long lineId;
    /**
     * Set only when modify is pressed, from the building of the line's first location or
     * equipment.
     */
    private String buildingId;
    private TextView lineNameText;
    private TextView creatorText;
    private TextView intervalText;
    private TextView weekText;
    private TextView noteText;
    private PullToRefreshListView lineListView;
    private InspectionLineLocationAdapter locationLineAdapter;
    private EquipmentListAdapter equipmentLineAdapter;
    private ProgressDialogUtil progressDialog;
    private Button deleteButton;
    private Button modifyButton;
    /**
     * Header holds the line info texts; footer holds the delete and modify buttons and is attached
     * only for the line's creator.
     */
    private View headerView;
    private View footerView;
    /**
     * The line being shown; replaced by the server result and by the line returned from the modify
     * screen.
     */
    private InspectionLine line;
    private String className = InspectionLineDetailActivity.class.getSimpleName();

    private Logger logger = Logger.getLogger(className);
    /**
     * Category passed to every KeepWatchLogFormatter call in requestLineFromServer.
     */
    private String logTag = "Inspection";

    /**
     * Zero-based page number for InspectionManager's paged queries; loadNextPage increments it and
     * every rebind resets it to 0 first.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * From the is_manage_line extra; only bindLineInfo's equipment-line branch checks it before
     * adding the footer.
     */
    private boolean isManageLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_line_detail);
        progressDialog = new ProgressDialogUtil(this);
        lineId = getIntent().getLongExtra("inspection_line_id", 0);
        isManageLine = getIntent().getBooleanExtra("is_manage_line", false);
        if (lineId == 0) {
            PageNavigator.finishActivitySlide(this);
        }
        initViews();
        initTitleBar();
        // A line already in InspectionManager is shown immediately; the server request below
        // replaces it once it succeeds.
        line = InspectionManager.getInstance().getLineById(lineId);
        if (line != null) {
            bindLineInfo();
        }
        requestLineFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class-name key, so the analytics page
        // timing covers the resumed period.
        MobclickAgent.onPageStart(InspectionLineDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InspectionLineDetailActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);

        titleView.setTitleText(R.string.line_preview);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(InspectionLineDetailActivity.this);

            }
        });

    }

    private void initViews() {
        // Header and footer are inflated without a parent; the header is added to the list here,
        // before any adapter is set in bindLineInfo, while the footer waits for the creator check.
        headerView = this.getLayoutInflater().inflate(R.layout.activity_inspection_line_detail_head, null);
        footerView = this.getLayoutInflater().inflate(R.layout.activity_inspection_line_detail_footer, null);
        lineListView = (PullToRefreshListView) findViewById(R.id.line_list);
        lineNameText = (TextView) headerView.findViewById(R.id.line_name);
        noteText = (TextView) headerView.findViewById(R.id.note);
        creatorText = (TextView) headerView.findViewById(R.id.line_creator);
        intervalText = (TextView) headerView.findViewById(R.id.inspection_interval_time);
        weekText = (TextView) headerView.findViewById(R.id.week_rels);
        deleteButton = (Button) footerView.findViewById(R.id.delete);
        modifyButton = (Button) footerView.findViewById(R.id.modify);
        lineListView.getRefreshableView().addHeaderView(headerView);

        lineListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item only loads more while pull-up mode is on, which
                // bindLineInfo and appendPage set only when the last page held 10 or more items.
                if (lineListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) loadNextPage();
            }
        });

        lineListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(InspectionLineDetailActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Object result) {
                        // 调用删除
                        InspectionLineDetailActivity.this.deleteLine();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                });
                dialog.setTitle(R.string.confirm);
                dialog.setMessage(getString(R.string.confirm_delete_line));
                dialog.show();
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Building building = null;
                // Type 1 lines are location lines and open the location-line editor; every other
                // type opens the equipment-line editor. The building comes from the first item of
                // the line in local storage.
                if (line.getLineType() == 1) {
                    intent = new Intent(getApplicationContext(), CreateInspectionLocationLineActivity.class);
                    List<InspectionLocation> locations = InspectionManager.getInstance().getLocationsOfLine(lineId);
                    if (locations != null && locations.size() > 0) {
                        building = BuildingManager.getInstance().getBuildingOfLocation(locations.get(0).getLocationId());
                    }
                } else {
                    intent = new Intent(getApplicationContext(), CreateInspectionEquipmentLineActivity.class);
                    List<InspectionEquipment> equipments = InspectionManager.getInstance().getEquipmentsOfLine(lineId);
                    // The equipment id is null-checked because it is passed on to find the
                    // equipment's location, whose building is then used.
                    if (equipments != null && equipments.size() > 0 && equipments.get(0).getEquipmentId() != null) { // 存在巡检设备获取建筑id
                        building = BuildingManager.getInstance().getBuildingOfLocation(EquipmentManager.getInstance().getLocationId(equipments.get(0).getEquipmentId()));
                    }
                }
                // Without a building the editor is not opened and a query error toast is shown
                // instead, e.g. for a line with no stored locations or equipments.
                if (building != null) {
                    buildingId = building.getBuildingId();
                    intent.putExtra("inspection_line", line);
                    intent.putExtra("title", getString(R.string.modify_line));
                    intent.putExtra("building_id", buildingId);
                    PageNavigator.startActivityForResultSlide(InspectionLineDetailActivity.this, intent, MODIFY_LINE_REQUEST_CODE);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_line_info_error);
                }
            }
        });
    }

    private void deleteLine() {
        progressDialog.show(R.string.deleting_line);
        // The progress dialog is dismissed on both outcomes; success closes this screen, failure
        // shows the message given by DataLoader.
        DataLoader.deleteInspectionLine(lineId, new DataLoader.Callback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.delete_success);
                PageNavigator.finishActivitySlide(InspectionLineDetailActivity.this);
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), message);
            }
        });

    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Incremented before appendPage so the paged query reads the next page; e.g. the first
        // pull-up moves from page 0 to page 1.
        pageIndex++;
        appendPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The modify screen returns the edited line in the inspection_line extra; the list is
        // rebuilt from page 0 for it.
        if (resultCode == RESULT_OK && requestCode == MODIFY_LINE_REQUEST_CODE) {
            line = (InspectionLine) data.getSerializableExtra("inspection_line");
            pageIndex = 0;
            bindLineInfo();
        }
    }

    private void bindLineInfo() {
        // Any exception while binding is printed and stops the remaining steps, leaving those
        // views as they were.
        try {
            lineNameText.setText(line.getInspectionLineName());
            noteText.setText(StringUtils.isEmpty(line.getNote()) ? getString(R.string.none) : line.getNote());
            if (line.getCreatorId() == null) {
                creatorText.setText(R.string.none);
            } else {
                creatorText.setText(UserUtils.getUserNameById(line.getCreatorId(), this));
            }

            // Interval minutes pick the largest unit that fits: under 60 shows minutes, 60 to 1439
            // shows minutes divided by 60, and 1440 or more shows minutes divided by 1440; e.g.
            // 180 shows 3 hours and 2880 shows 2 days.
            if (line.getIntervalMinute() < 60) {
                intervalText.setText(String.format(getString(R.string.minute_format), line.getIntervalMinute()));
            } else if (line.getIntervalMinute() >= 60 && line.getIntervalMinute() < 24 * 60) {
                intervalText.setText(String.format(getString(R.string.hour_format), (line.getIntervalMinute() / 60)));
            } else if (line.getIntervalMinute() >= 24 * 60) {
                intervalText.setText(String.format(getString(R.string.day_format), (line.getIntervalMinute() / 24 / 60)));
            }

            // An empty week string leaves the week text as it was.
            if (!StringUtils.isEmpty(line.getWeekString())) {
                weekText.setText(line.getWeekString());
            }

            // A new adapter replaces the old one on each bind, so the list restarts with just the
            // current page.
            if (line.getLineType() == 1) {
                List<InspectionLocation> locationList = queryLocationLines();
                locationLineAdapter = new InspectionLineLocationAdapter(this, locationList);
                lineListView.setAdapter(locationLineAdapter);
                // A page of fewer than 10 items is treated as the last one: pull-up is disabled
                // and, for the creator, the delete/modify footer is attached; otherwise pull-up
                // from the end stays enabled for the next page.
                if (locationList.size() < 10) {
                    lineListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    // The footer is added only while the list reports exactly one footer view;
                    // adding it raises the count, so later binds or pages do not add it twice.
                    if (line != null && line.getCreatorId().longValue() == EwinApplication.getUserUniqueId() && lineListView.getRefreshableView().getFooterViewsCount() == 1) { // 如果有删除和修改
                        lineListView.getRefreshableView().addFooterView(footerView);
                    }
                } else {
                    lineListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            } else {
                List<InspectionEquipment> equipmentList = queryEquipmentLines();
                equipmentLineAdapter = new EquipmentListAdapter(this, equipmentList);
                lineListView.setAdapter(equipmentLineAdapter);
                if (equipmentList.size() < 10) {
                    lineListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    // Equipment lines additionally require the is_manage_line flag for the footer.
                    if (isManageLine && line != null && line.getCreatorId().longValue() == EwinApplication.getUserUniqueId() && lineListView.getRefreshableView().getFooterViewsCount() == 1) { // 如果有删除和修改
                        lineListView.getRefreshableView().addFooterView(footerView);
                    }
                } else {
                    lineListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void appendPage() {
        // Ends the pull-up animation before the next page is appended.
        lineListView.onRefreshComplete();
        if (line.getLineType() == 1) {
            List<InspectionLocation> locationList = queryLocationLines();
            List<InspectionLocation> currentLocations = locationLineAdapter.getLocations();
            // The new page is appended to the adapter's current list, and the combined list is set
            // back on the adapter.
            currentLocations.addAll(locationList);
            locationLineAdapter.setLocations(currentLocations);
            if (locationList.size() < 10) {
                lineListView.setMode(PullToRefreshBase.Mode.DISABLED);
                // Same last-page rule and one-time footer check as bindLineInfo, with the creator
                // id null-checked here.
                if (line != null && line.getCreatorId() != null && line.getCreatorId().longValue() == EwinApplication.getUserUniqueId() && lineListView.getRefreshableView().getFooterViewsCount() == 1) { // 如果有删除和修改
                    lineListView.getRefreshableView().addFooterView(footerView);
                }
            } else {
                lineListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            List<InspectionEquipment> equipmentList = queryEquipmentLines();
            List<InspectionEquipment> currentExector = equipmentLineAdapter.getEquipments();
            currentExector.addAll(equipmentList);
            equipmentLineAdapter.setEquipments(currentExector);
            if (equipmentList.size() < 10) {
                lineListView.setMode(PullToRefreshBase.Mode.DISABLED);
                // The equipment branch here adds the footer for the creator regardless of
                // isManageLine.
                if (line != null && line.getCreatorId() != null && line.getCreatorId().longValue() == EwinApplication.getUserUniqueId() && lineListView.getRefreshableView().getFooterViewsCount() == 1) { // 如果有删除和修改
                    lineListView.getRefreshableView().addFooterView(footerView);
                }
            } else {
                lineListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }

    }

    private List<InspectionEquipment> queryEquipmentLines() {
        return InspectionManager.getInstance().getEquipmentsPaged(lineId, pageIndex, pageSize);
    }

    private List<InspectionLocation> queryLocationLines() {
        return InspectionManager.getInstance().getLocationsPaged(lineId, pageIndex, pageSize);
    }


    private void requestLineFromServer() {
        progressDialog.show(getString(R.string.querying_line));
        // e.g. line id 42 gives api/inspection/line/42.
        String url = String.format("api/inspection/line/%1$d", lineId);
        // The random six-character suffix tags the run, success and failure log entries of this
        // one request so they can be matched.
        String tag = "query inspectionLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(logTag, url, tag));
        HttpClient.getPlain(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(int code, Headers response, String responseAsString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(logTag, url, response, responseAsString, tag));
                try {
                    InspectionLine line = InspectionJsonParser.parseLine(new JsonReader(new StringReader(responseAsString)));
                    // A null parse is reported as a query error, which also dismisses the
                    // progress dialog.
                    if (line != null) {
                        // Saved locally before onLineLoaded rebinds; the rebind reads the list
                        // pages from InspectionManager.
                        InspectionManager.getInstance().saveLine(line);
                        onLineLoaded(line);
                    } else {
                        showQueryError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse errors dismiss the progress dialog and show a toast.
                    showQueryError();
                }

            }

            @Override
            public void onFailure(int code, Headers response, Exception ex, String responseAsString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(logTag, url, response, responseAsString, code, tag));
                // A code of 0 is taken as no network response; any other code is reported as a
                // server error. Both paths dismiss the progress dialog.
                if (code == 0) {
                    showNoNetworkTip();
                } else {
                    showServerError();
                }
            }
        });
    }

    /**
     * Dismisses the dialog shown by requestLineFromServer, adopts the server line and rebuilds the
     * list from page 0.
     */
    private void onLineLoaded(InspectionLine line) {
        progressDialog.dismiss();
        this.line = line;
        this.pageIndex = 0;
        bindLineInfo();
    }

    private void showServerError() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
    }

    private void showNoNetworkTip() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
    }

    private void showQueryError() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_line_error);
    }

}
