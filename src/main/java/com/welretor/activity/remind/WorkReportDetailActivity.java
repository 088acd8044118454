/*
 * Shows one work report's task statistics for a single building, lets the user switch buildings
 * and shares the report as a link. initData reads the report and a starting building id from the
 * launching intent. It then looks up the views, fills the statistics for that building and wires
 * up the building selector and the share button. The report's building-details map, keyed by
 * building id, is the one data source: showBuildingDetails, the selector and getShareUrl all read
 * the list stored under the current buildingId field. The reply, participant, material and
 * relation hooks required by the base class return null, false, zero or an empty string.
 */
package com.welretor.activity.remind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Building;
import com.welretor.dao.Reply;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.manager.BuildingManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All setup happens in initData, an override from BaseDetailActivity; no onCreate is declared
 * here.
 */
public class WorkReportDetailActivity extends BaseDetailActivity
{
    private CommonTitleView titleView;

    private View buildingSelector;
    private TextView buildingNameView;
    private ImageView shareButton;

    /**
     * The statistic views form five rows (repair, detection, upkeep, keep-watch, inspection), each
     * with four columns: total, done, undone and completion rate. showDetails fills them and
     * clearDetails resets all twenty to "-".
     */
    private TextView repairMissionCountView;
    private TextView detectionMissionCountView;
    private TextView upkeepMissionCountView;
    private TextView keepWatchMissionCountView;
    private TextView inspectionMissionCountView;

    private TextView repairDoneCountView;
    private TextView detectionDoneCountView;
    private TextView upkeepDoneCountView;
    private TextView keepWatchDoneCountView;
    private TextView inspectionDoneCountView;

    private TextView repairUndoneCountView;
    private TextView detectionUndoneCountView;
    private TextView upkeepUndoneCountView;
    private TextView keepWatchUndoneCountView;
    private TextView inspectionUndoneCountView;

    private TextView repairRateView;
    private TextView detectionRateView;
    private TextView upkeepRateView;
    private TextView keepWatchRateView;
    private TextView inspectionRateView;

    /**
     * Id of the building currently shown. It starts as the intent value and is replaced when the
     * user picks another building. It is the key into report.getBuildingDetails().
     */
    private String buildingId;

    /**
     * Launchers must supply the WORK_REPORT_KEY extra, because showBuildingDetails,
     * initBuildingSelector and the share methods dereference it without a null check.
     */
    private WorkReport report;
    /**
     * Building matching buildingId, resolved through BuildingManager in initBuildingSelector. It
     * stays null when the manager has no entry for that id, and sharing then falls back to the
     * name shown on screen.
     */
    private Building building;

    @Override
    protected void initData()
    {
        initWeChatApi();

        //设置布局文件
        setContentView(R.layout.activity_remind_work_report_detail);

        //获取传递过来的对象
        report = (WorkReport) getIntent().getSerializableExtra(IntentExtras.WORK_REPORT_KEY);

        // Must be a non-null key of report.getBuildingDetails(), since showBuildingDetails and
        // getShareUrl iterate the list stored under it and initBuildingSelector calls equals on
        // it.
        buildingId = getIntent().getStringExtra(IntentExtras.BUILDING_ID_KEY);

        initTitleBar();
        // Looks up every statistics view; this must run before showBuildingDetails, which writes
        // into them through showDetails.
        initViews();
        showBuildingDetails(buildingId);
        // Runs after showBuildingDetails, so the building-name label already holds the name from
        // the details. The selector only resolves the Building object and registers the click
        // handler.
        initBuildingSelector();
        initShareButton();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar()
    {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                PageNavigator.finishActivitySlide(WorkReportDetailActivity.this);
            }
        });
        // The title comes from the report, so report must already be read from the intent;
        // initData does this before calling initTitleBar.
        showTitle();
    }

    /**
     * 设置标题
     */
    private void showTitle()
    {
        // With no report, the layout's default title is left in place.
        if (report != null)
        {
            titleView.setTitleText(report.getTitle());
        }


    }

    /**
     * 显示指定建筑物的工作报告详情
     *
     * @param buildingId 建筑物id
     */
    private void showBuildingDetails(String buildingId)
    {
        // Looks up the detail list for the given id and repaints every statistic row; initViews
        // must have run first.
        showDetails(report.getBuildingDetails().get(buildingId));
    }

    /**
     * 初始化统计控件
     */
    private void initViews()
    {
        buildingNameView = (TextView) findViewById(R.id.building);
        buildingSelector = findViewById(R.id.building_selector);
        shareButton = (ImageView) findViewById(R.id.share);

        repairMissionCountView = (TextView) findViewById(R.id.repair_mission_count);
        repairDoneCountView = (TextView) findViewById(R.id.repair_done_count);
        repairUndoneCountView = (TextView) findViewById(R.id.repair_undone_count);
        repairRateView = (TextView) findViewById(R.id.repair_complete_rate);

        detectionMissionCountView = (TextView) findViewById(R.id.detection_mission_count);
        detectionDoneCountView = (TextView) findViewById(R.id.detection_done_count);
        detectionUndoneCountView = (TextView) findViewById(R.id.detection_undone_count);
        detectionRateView = (TextView) findViewById(R.id.detection_complete_rate);

        upkeepMissionCountView = (TextView) findViewById(R.id.upkeep_mission_count);
        upkeepDoneCountView = (TextView) findViewById(R.id.upkeep_done_count);
        upkeepUndoneCountView = (TextView) findViewById(R.id.upkeep_undone_count);
        upkeepRateView = (TextView) findViewById(R.id.upkeep_complete_rate);

        keepWatchMissionCountView = (TextView) findViewById(R.id.keep_watch_mission_count);
        keepWatchDoneCountView = (TextView) findViewById(R.id.keep_watch_done_count);
        keepWatchUndoneCountView = (TextView) findViewById(R.id.keep_watch_undone_count);
        keepWatchRateView = (TextView) findViewById(R.id.keep_watch_complete_rate);

        inspectionMissionCountView = (TextView) findViewById(R.id.inspection_mission_count);
        inspectionDoneCountView = (TextView) findViewById(R.id.inspection_done_count);
        inspectionUndoneCountView = (TextView) findViewById(R.id.inspection_undone_count);
        inspectionRateView = (TextView) findViewById(R.id.inspection_complete_rate);
    }

    private void initBuildingSelector()
    {
        // Collects a Building for each key of the details map that BuildingManager can resolve.
        // Unknown ids are left out, so the dialog list can be shorter than the map.
        final List<Building> buildings = new ArrayList<>();
        for (Map.Entry<String, List<WorkReportDetail>> entry : report.getBuildingDetails().entrySet())
        {
            Building building = BuildingManager.getInstance().getBuildingById(entry.getKey());
            if (building != null)
            {
                // While scanning, keeps the Building whose id matches the current one, so the
                // dialog can pre-select it and sharing can use its name.
                if (buildingId.equals(building.getBuildingId()))
                {
                    this.building = building;
                }

                buildings.add(building);
            }

        }

        buildingSelector.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // When no building could be resolved, the tap does nothing.
                if (buildings.size() > 0)
                {
                    final SelectBuildingDialog dialog = new SelectBuildingDialog(WorkReportDetailActivity.this, R.style.listview_AlertDialog_style, buildings);

                    dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener()
                    {

                        @Override
                        public void onCancel()
                        {
                        }

                        @Override
                        public void onItemSelected(int position, Building building)
                        {
                            // Picking the building already shown skips the repaint, and the
                            // dismiss call below is skipped as well.
                            if (buildingId.equals(building.getBuildingId()))
                            {
                                return;
                            }

                            // Updates the Building, the id and the label together before
                            // repainting, because getShareDescription and getShareUrl read this
                            // state later.
                            WorkReportDetailActivity.this.building = building;
                            buildingId = building.getBuildingId();
                            buildingNameView.setText(building.getBuildingName());

                            showBuildingDetails(buildingId);
                            dialog.dismiss();
                        }
                    });

                    // Reads the field at tap time, so the dialog pre-selects the latest choice
                    // rather than the building from the intent.
                    dialog.setSelectedBuilding(building);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 显示buildingId的Details
     */
    private void showDetails(List<WorkReportDetail> details)
    {
        // Resets every row to "-" first, so a type missing from this building's list does not keep
        // the previous building's numbers.
        clearDetails();

        for (WorkReportDetail detail : details)
        {
            // The label is set from every detail, so it ends up with the last entry's building
            // name. With an empty list it keeps its previous text.
            buildingNameView.setText(detail.getBuildingName());

            // Each maintenance-type id fills one row: 4 repair, 2 detection, 3 upkeep, 6
            // keep-watch and 1 inspection. Any other id is ignored and its row stays "-". If two
            // details share a type, the later one overwrites the row.
            switch (detail.getMaintenanceTypeId())
            {
                case 4:
                    repairMissionCountView.setText(String.valueOf(detail
                                                                          .getMissionCount()));
                    repairDoneCountView.setText(String.valueOf(detail
                                                                       .getFinishCount()));
                    // The repair row's undone column reads getUnDistributeCount, while the other
                    // four rows read getUnFinishCount.
                    repairUndoneCountView.setText(String.valueOf(detail
                                                                         .getUnDistributeCount()));
                    // The rate is shown exactly as the string the detail provides; no formatting
                    // happens here.
                    repairRateView.setText(detail.getPercent());
                    break;
                case 2:
                    detectionMissionCountView.setText(String.valueOf(detail
                                                                             .getMissionCount()));
                    detectionDoneCountView.setText(String.valueOf(detail
                                                                          .getFinishCount()));
                    detectionUndoneCountView.setText(String.valueOf(detail
                                                                            .getUnFinishCount()));
                    detectionRateView.setText(detail.getPercent());
                    break;
                case 3:
                    upkeepMissionCountView.setText(String.valueOf(detail
                                                                          .getMissionCount()));
                    upkeepDoneCountView.setText(String.valueOf(detail.getFinishCount()));
                    upkeepUndoneCountView.setText(String.valueOf(detail
                                                                         .getUnFinishCount()));
                    upkeepRateView.setText(detail.getPercent());
                    break;
                case 6:
                    keepWatchMissionCountView.setText(String.valueOf(detail
                                                                             .getMissionCount()));
                    keepWatchDoneCountView.setText(String.valueOf(detail
                                                                          .getFinishCount()));
                    keepWatchUndoneCountView.setText(String.valueOf(detail
                                                                            .getUnFinishCount()));
                    keepWatchRateView.setText(detail.getPercent());
                    break;
                case 1:
                    inspectionMissionCountView.setText(String.valueOf(detail
                                                                              .getMissionCount()));
                    inspectionDoneCountView.setText(String.valueOf(detail
                                                                           .getFinishCount()));
                    inspectionUndoneCountView.setText(String.valueOf(detail
                                                                             .getUnFinishCount()));
                    inspectionRateView.setText(detail.getPercent());
                    break;
                default:
            }
        }
    }

    /**
     * 清空统计数据
     */
    private void clearDetails()
    {
        repairMissionCountView.setText("-");
        repairDoneCountView.setText("-");
        repairUndoneCountView.setText("-");
        repairRateView.setText("-");

        detectionMissionCountView.setText("-");
        detectionDoneCountView.setText("-");
        detectionUndoneCountView.setText("-");
        detectionRateView.setText("-");

        upkeepMissionCountView.setText("-");
        upkeepDoneCountView.setText("-");
        upkeepUndoneCountView.setText("-");
        upkeepRateView.setText("-");

        keepWatchMissionCountView.setText("-");
        keepWatchDoneCountView.setText("-");
        keepWatchUndoneCountView.setText("-");
        keepWatchRateView.setText("-");

        inspectionMissionCountView.setText("-");
        inspectionDoneCountView.setText("-");
        inspectionUndoneCountView.setText("-");
        inspectionRateView.setText("-");
    }

    @Override
    protected List<Reply> getReplies()
    {
        // Returns null: this screen supplies no replies to the base class.
        return null;
    }

    @Override
    protected String getShareDescription()
    {
        // The description is the report content, followed by " - " and the building name when a
        // Building was resolved. For example, content "Weekly" and building "Tower A" give "Weekly
        // - Tower A".
        String desc = report.getContent();
        if (building != null)
        {
            desc += " - " + building.getBuildingName();
        }

        return desc;
    }

    @Override
    protected String getShareTitle()
    {
        return report.getTitle();
    }

    @Override
    protected String getShareUrl()
    {
        // Builds the share link from the fixed page address plus query parameters: the title, the
        // building name, then one group of five fields per handled maintenance type of the current
        // building.
        StringBuilder builder = new StringBuilder();
        builder.append("http://www.reports.example/share/pages/work_report.html");
        builder.append("?");

        try
        {
            builder.append("title=").append(URLEncoder.encode(report.getTitle(), "utf-8"));
            // Prefers the resolved Building's name and falls back to the label text when
            // BuildingManager had no entry for the id.
            String buildingName = building != null ? building.getBuildingName() : buildingNameView.getText().toString();
            builder.append("&bn=").append(URLEncoder.encode(buildingName, "utf-8"));
            // Reads the same buildingId list as the screen, so the link matches the building
            // currently displayed.
            for (WorkReportDetail detail : report.getBuildingDetails().get(buildingId))
            {
                // Each handled type appends a prefixed group: count, a fixed 0, undone, done and
                // the URL-encoded rate. For example, a type-2 detail with 8 missions, 3
                // unfinished, 5 finished and rate "62.5%" yields
                // &dc=8&dtc=0&duc=3&ddc=5&dr=62.5%25. The ids handled here are 5, 2, 3, 6 and 1;
                // others add nothing.
                switch (detail.getMaintenanceTypeId())
                {
                    case 5:
                        builder.append("&rc=").append(detail.getRepairTotal());
                        builder.append("&rtc=").append(0);
                        builder.append("&ruc=").append(detail.getUnFinishCount());
                        builder.append("&rdc=").append(detail.getFinishCount());
                        builder.append("&rr=").append(URLEncoder.encode(detail.getPercent(), "utf-8"));
                        break;
                    case 2:
                        builder.append("&dc=").append(detail.getMissionCount());
                        builder.append("&dtc=").append(0);
                        builder.append("&duc=").append(detail.getUnFinishCount());
                        builder.append("&ddc=").append(detail.getFinishCount());
                        builder.append("&dr=").append(URLEncoder.encode(detail.getPercent(), "utf-8"));
                        break;
                    case 3:
                        builder.append("&uc=").append(detail.getMissionCount());
                        builder.append("&utc=").append(0);
                        builder.append("&uuc=").append(detail.getUnFinishCount());
                        builder.append("&udc=").append(detail.getFinishCount());
                        builder.append("&ur=").append(URLEncoder.encode(detail.getPercent(), "utf-8"));
                        break;
                    case 6:
                        builder.append("&kc=").append(detail.getMissionCount());
                        builder.append("&ktc=").append(0);
                        builder.append("&kuc=").append(detail.getUnFinishCount());
                        builder.append("&kdc=").append(detail.getFinishCount());
                        builder.append("&kr=").append(URLEncoder.encode(detail.getPercent(), "utf-8"));
                        break;
                    case 1:
                        builder.append("&ic=").append(detail.getMissionCount());
                        builder.append("&itc=").append(0);
                        builder.append("&iuc=").append(detail.getUnFinishCount());
                        builder.append("&idc=").append(detail.getFinishCount());
                        builder.append("&ir=").append(URLEncoder.encode(detail.getPercent(), "utf-8"));
                        break;
                    default:
                }
            }
        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the partly built URL would still be returned.
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * 设置分享按钮
     */
    private void initShareButton()
    {
        // Each tap shares first and then records a "WorkReportShare" analytics event.
        shareButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                shareToWeChat();
                MobclickAgent.onEvent(getApplicationContext(), "WorkReportShare");
            }
        });
    }

    @Override
    protected int getMaintenanceType()
    {
        return 0;
    }

    @Override
    protected boolean isParticipantEnabled()
    {
        return false;
    }

    @Override
    protected long getRelationId()
    {
        return 0;
    }

    @Override
    protected void refreshContent()
    {

    }

    @Override
    protected void onReplyAdded(Reply reply)
    {

    }

    @Override
    protected int getRelationType()
    {
        return 0;
    }

    @Override
    protected String getBuildingId()
    {
        // Returns an empty string, not the buildingId field; the field is what this screen's own
        // methods use.
        return "";
    }

    @Override
    protected boolean isShareEnabled()
    {
        // The base class's share switch is off; sharing on this screen is triggered from the
        // button wired in initShareButton.
        return false;
    }

    @Override
    protected boolean isReplyEnabled()
    {
        return false;
    }

    @Override
    protected boolean isMaterialEnabled()
    {
        return false;
    }

    @Override
    protected View getContentView()
    {
        return null;
    }

    @Override
    protected View getHeaderView()
    {
        return null;
    }

    @Override
    protected void onDeleteSucceeded()
    {
    }

    @Override
    protected List<MissionParticipant> getParticipants()
    {
        return null;
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return null;
    }

    /**
     * Keys for the two intent extras initData reads. Launchers put the Serializable WorkReport
     * under WORK_REPORT_KEY and the building id string under BUILDING_ID_KEY.
     */
    public interface IntentExtras
    {
        public static final String WORK_REPORT_KEY = "work_report";
        public static final String BUILDING_ID_KEY = "building_id";
    }
}
