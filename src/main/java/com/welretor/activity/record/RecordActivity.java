/*
 * Shows a paged list of work records for one record type, one building and one day, and opens a
 * type-specific detail screen when a row is tapped. The type grid and a condition bar are added to
 * the ListView as two header views. A second condition bar outside the list is made visible only
 * once the in-list bar has scrolled to the top, and most label and count updates are written to
 * both bars. Changing the type, building, date, users or a condition updates the selected* fields
 * and then calls reloadRecords, which asks MenuRecordLoader for page 1. Pull-down and pull-up send
 * the same query with pageIndex reset or advanced, and a statistics panel in the header is filled
 * from a WorkReport for past dates on most types. All condition pop-ups share one PopupWindow and
 * remember which of the four buttons opened it.
 */
package com.welretor.activity.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Headers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.attendance.AttendanceRecordDetailActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.activity.inspection.InspectionLoopDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchLoopDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionRecordDetailActivity;
import com.welretor.activity.maintenance.MaintenanceRecordDetailActivity;
import com.welretor.activity.malfunction.MalfunctionRecordDetailActivity;
import com.welretor.activity.malfunction.MalfunctionReportRecordDetailActivity;
import com.welretor.activity.malfunction.MalfunctionTempRecordDetailActivity;
import com.welretor.activity.meter.MeterRecordDetailActivity;
import com.welretor.adapter.BuildingSubscriptionAdapter;
import com.welretor.adapter.DateListAdapter;
import com.welretor.adapter.SelectableMenuAdapter;
import com.welretor.adapter.KVItemAdapter;
import com.welretor.adapter.KeyValueGridAdapter;
import com.welretor.adapter.RecordAdapter;
import com.welretor.bean.KVItem;
import com.welretor.bean.Record;
import com.welretor.dao.Attendance;
import com.welretor.dao.AttendanceClazz;
import com.welretor.dao.Building;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.User;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.callback.UserListListener;
import com.welretor.manager.AttendanceManager;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.AttendanceParser;
import com.welretor.util.DateUtils;
import com.welretor.util.DensityUtil;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.MenuRecordLoader;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.RecordListHelper;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.WorkNoticeApi;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务记录页面
 */
public class RecordActivity extends BaseActivity {

    // 日志类型
    private static String LOG_MODULE = "Record";

    // 查询条件按钮索引
    protected static final int PAGE_TYPE_ONE = 0;
    /**
     * ONE stands for the building button, TWO for the user button, THREE for condition 1 and FOUR
     * for condition 2. The same values serve as activePopupIndex, as Message.what for
     * ButtonClickHandler and as the switch in selectCondition and selectConditions, so they must
     * stay distinct.
     */
    protected static final int PAGE_TYPE_TWO = 1;
    protected static final int PAGE_TYPE_THREE = 2;
    protected static final int PAGE_TYPE_FOUR = 3;

    /**
     * The tag is the simple name of WorkNoticeApi, so the log4j logger and the Log.d call in the
     * sign-class callback both write under that name rather than this activity's.
     */
    private static String TAG = WorkNoticeApi.class.getSimpleName();
    private static Logger logger = Logger.getLogger(TAG);

    /**
     * Fields without the header prefix belong to the fixed condition bar in the activity layout;
     * the header* fields of the same role belong to the copy inflated as a ListView header.
     * Setters usually write both so whichever bar is visible shows the same names and counts.
     */
    private TextView userCountText;
    private TextView condition1CountText;
    private TextView condition2CountText;
    private TextView buildingNameText;
    private TextView userNameText;
    private TextView condition1NameText;
    private TextView condition2NameText;
    private TextView headerBuildingNameText;
    private TextView headerUserNameText;
    private TextView headerCondition1NameText;
    private TextView headerCondition2NameText;
    private TextView timeText;
    /**
     * Filled by updateStatistics from the matching WorkReportDetail, or set to "-" when the report
     * has no detail for the current building and mission type.
     */
    private TextView missionCountText;
    private TextView undoneMissionCountText;
    private TextView undoneMissionCountTitleText;
    private TextView doneMissionCountText;
    private TextView missionCompleteRateText;
    private TextView missionCountTitleText;
    // 头部统计信息区域
    private LinearLayout statisticsInfoLayout;

    /**
     * refreshWorkReport reads this when it is non-null instead of requesting a new report; a
     * report fetched by MenuRecordLoader goes straight to updateStatistics without being stored
     * here.
     */
    private WorkReport workReport;

    /**
     * Cached view of the condition header, looked up lazily in onScroll. Once found it is reused,
     * and its top edge decides whether the fixed bar is shown.
     */
    private View headerView;

    // 当前选中的记录类型
    private EwinMenu selectedMenu;

    // 查询条件弹窗
    protected  PopupWindow activePopup;
    /**
     * Kept apart from activePopup so the date list can be toggled from the time text without
     * touching the state of the condition pop-ups.
     */
    protected  PopupWindow datePopup;
    // 所有楼栋
    private List<Building> buildings;
    // 当前弹窗对应的条件序号
    protected int activePopupIndex = 0;

    // 头部条件选中数量
    private TextView headerUserCountText;
    /**
     * Count badges of the header bar; they are shown with a number only for multi-select choices
     * and hidden for single-select ones.
     */
    private TextView headerCondition1CountText;
    private TextView headerCondition2CountText;
    // 判断头部是否被置顶的标志
    private boolean isHeaderPinned = false;
    // 查询条件头部距离顶部的距离(dp)
    private int spaceOffset;
    // 查询条件头部在ListView中的位置
    private int headerPosition;
    /**
     * Mirrors the fixed bar's visibility so onScroll calls setVisibility only when the pinned
     * state actually changes, not on every scroll event.
     */
    private boolean isConditionBarShown = false;
    // 加载进度框
    private ProgressDialogUtil progressDialog;

    /**
     * The fixed bar and the header bar; showPopup anchors the drop-down under whichever of the two
     * is visible at that moment.
     */
    private LinearLayout queryConditionLayout;
    private LinearLayout headerQueryConditionLayout;

    /**
     * When no building exists this stays null, and then every loader only shows a load_failed
     * toast after a short delay and ends the refresh indicator.
     */
    private Building selectedBuilding;
    /**
     * Kept as an ArrayList so the current selection can be put as an Intent extra when
     * MultiSelectUserActivity is opened.
     */
    private ArrayList<User> selectedUsers;
    /**
     * Condition values sent with every query. Single-select pop-ups keep at most one item here,
     * because selectCondition clears the list before adding; multi-select pop-ups replace the
     * whole contents on confirm.
     */
    private List<KVItem> selectedCondition1Items;
    private List<KVItem> selectedCondition2Items;
    /**
     * The four fixed-bar buttons carry the real click listeners; the header buttons forward to
     * them through ButtonClickHandler.
     */
    private RelativeLayout buildingButton;
    private RelativeLayout userButton;
    private RelativeLayout condition1Button;
    private RelativeLayout condition2Button;
    private RelativeLayout headerBuildingButton;
    private RelativeLayout headerUserButton;
    private RelativeLayout headerCondition1Button;
    private RelativeLayout headerCondition2Button;
    private RelativeLayout headerUserCountLayout;
    private RelativeLayout headerCondition1CountLayout;
    private RelativeLayout headerCondition2CountLayout;
    private RelativeLayout userConditionCountLayout;
    private RelativeLayout condition1CountLayout;
    private RelativeLayout condition2CountLayout;
    /**
     * Pull-to-refresh wrapper; getRefreshableView returns the inner ListView that holds the two
     * header views.
     */
    private PullToRefreshListView recordList;
    private RecordAdapter recordAdapter;
    /**
     * Created in onCreate before any header button can be tapped; it turns delayed messages into
     * clicks on the fixed-bar buttons.
     */
    private ButtonClickHandler handler;

    /**
     * One-based page number shared by the three loaders: reset to 1 by reloadRecords and
     * refreshRecords, raised by loadMoreRecords and lowered again when a page comes back empty.
     */
    private int pageIndex = 1;
    /**
     * Day under query, formatted "yyyy-MM-dd"; it is compared with today's date in the same format
     * to decide whether statistics are hidden.
     */
    private String selectedDate;

    // 动态更新的数据

    // 巡检线路选项
    private List<KVItem> patrolLineOptions = new ArrayList<>();
    // 巡检路线选项
    private List<KVItem> inspectionLineOptions = new ArrayList<>();
    // 班值选项
    private List<KVItem> signClassOptions = new ArrayList<>();

    /**
     * progressDialog and handler must exist before initViews, because initViews ends in
     * updateConditionViews, which calls reloadRecords and shows the progress dialog on the first
     * load when a building is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        progressDialog = new ProgressDialogUtil(this);
        handler = new ButtonClickHandler(this);
        initTitle();
        initViews();
    }

    /**
     * Page timing for the analytics SDK: onResume starts it and onPause ends it, using the same
     * class name so the two calls pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RecordActivity.class.getSimpleName());
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The title's left button closes this screen with the slide transition supplied by
        // PageNavigator.
        CommonTitleView commonTitle = (CommonTitleView) findViewById(R.id.title);
        commonTitle.setTitleText(R.string.mission_record);
        commonTitle.setLeftOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               PageNavigator.finishActivitySlide(RecordActivity.this);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Binds the fixed condition bar from the activity layout; the matching header views are
        // bound later in initHeaderViews, after the list exists.
        queryConditionLayout = (LinearLayout) findViewById(R.id.query_condition);
        userConditionCountLayout = (RelativeLayout) findViewById(R.id.user_condition_count);
        condition1CountLayout = (RelativeLayout) findViewById(R.id.rl_condition1_count);
        condition2CountLayout = (RelativeLayout) findViewById(R.id.rl_condition2_count);
        buildingButton = (RelativeLayout) findViewById(R.id.building_button);
        userButton = (RelativeLayout) findViewById(R.id.user_button);
        condition1Button = (RelativeLayout) findViewById(R.id.condition1);
        condition2Button = (RelativeLayout) findViewById(R.id.condition2);
        userCountText = (TextView) findViewById(R.id.user_count);
        condition1CountText = (TextView) findViewById(R.id.tv_condition1_count);
        condition2CountText = (TextView) findViewById(R.id.tv_condition2_count);
        buildingNameText = (TextView) findViewById(R.id.building_name);
        userNameText = (TextView) findViewById(R.id.user_name);
        condition1NameText = (TextView) findViewById(R.id.condition1_name);
        condition2NameText = (TextView) findViewById(R.id.condition2_name);
        // 监听顶部可见变化
        recordList = (PullToRefreshListView)findViewById(R.id.record_list);
        // Drives pinning: when the in-list condition header reaches the top of the list, the fixed
        // bar is shown in its place, and it is hidden again when the header moves back down.
        recordList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 计算查询条件头部距顶部的距离
                if (headerView == null) {
                    // headerPosition minus firstVisibleItem gives the header's index among the
                    // visible children; with headerPosition 1 and firstVisibleItem 0 this is child
                    // 1. When the header is scrolled off, the index is negative, getChildAt
                    // returns null and lookup is tried again on the next event. ListView does not
                    // recycle header views, so the cached view stays valid.
                    headerView = recordList.getRefreshableView().getChildAt(headerPosition - firstVisibleItem);
                }
                if (headerView != null) {
                    // The top edge is converted from pixels to dp. Until headerView is found,
                    // spaceOffset keeps its last value, which starts as 0.
                    spaceOffset = DensityUtil.pxToDp(getApplicationContext(), headerView.getTop());
                }
                // A top of 0 or less means the header has touched or passed the list's top edge;
                // for example, a top of -12 px gives a negative dp value, the header counts as
                // pinned and the fixed bar becomes visible.
                isHeaderPinned = (spaceOffset <= 0);
                Log.d("space", "space:" + spaceOffset);
                if (isHeaderPinned) {
                    if (!isConditionBarShown) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        isConditionBarShown = true;
                    }
                } else {
                    if (isConditionBarShown) {
                        queryConditionLayout.setVisibility(View.GONE);
                        isConditionBarShown = false;
                    }
                }
            }
        });

        // The adapter is set before initHeaderViews adds the headers; the ListView then wraps it
        // with its header views, which is why item clicks must subtract the header count.
        recordAdapter = new RecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count every header view the ListView holds. With two headers,
                // position 2 maps to adapter index 0; taps on the headers give a negative index
                // and are ignored by the bounds check.
                int index = position - recordList.getRefreshableView().getHeaderViewsCount();
                if (index >= 0 && index < recordAdapter.getCount()) {
                    Record record = (Record)recordAdapter.getItem(index);
                    if (record != null) {
                        openRecordDetail(record);
                    }
                }
            }
        });

        // Order matters: initHeaderViews sets selectedMenu, selectedDate and the header views that
        // initConditions writes, and initConditions creates the selection lists that
        // updateConditionViews clears before it reloads records.
        initHeaderViews();
        initConditions();
        updateConditionViews(selectedMenu);
    }

    /**
     * 初始化表头
     */
    private void initHeaderViews() {
        // Both headers are inflated without a parent and then added to the ListView; the type
        // header holds the type grid and the time text, while the condition header holds the
        // second condition bar and the statistics panel.
        View queryTypeHeader = getLayoutInflater().inflate(R.layout.activity_record_type_header, null);
        View queryConditionHeader = getLayoutInflater().inflate(R.layout.activity_record_query_condition_header, null);
        headerQueryConditionLayout = (LinearLayout) queryConditionHeader.findViewById(R.id.header_query_condition);
        headerBuildingButton = (RelativeLayout) queryConditionHeader.findViewById(R.id.header_building_button);
        headerUserButton = (RelativeLayout) queryConditionHeader.findViewById(R.id.header_user_button);
        headerCondition1Button = (RelativeLayout) queryConditionHeader.findViewById(R.id.header_condition1);
        headerCondition2Button = (RelativeLayout) queryConditionHeader.findViewById(R.id.header_condition2);
        headerBuildingNameText = (TextView) queryConditionHeader.findViewById(R.id.header_building_name);
        headerUserNameText = (TextView) queryConditionHeader.findViewById(R.id.header_username);
        headerCondition1NameText = (TextView) queryConditionHeader.findViewById(R.id.header_condition1_name);
        headerCondition2NameText = (TextView) queryConditionHeader.findViewById(R.id.header_condition2_name);
        headerUserCountLayout = (RelativeLayout) queryConditionHeader.findViewById(R.id.rl_header_user_count);
        headerCondition1CountLayout = (RelativeLayout) queryConditionHeader.findViewById(R.id.rl_header_condition1_count);
        headerCondition2CountLayout = (RelativeLayout) queryConditionHeader.findViewById(R.id.rl_header_condition2_count);
        headerUserCountText = (TextView) queryConditionHeader.findViewById(R.id.tv_header_user_count);
        headerCondition1CountText = (TextView) queryConditionHeader.findViewById(R.id.tv_header_condition1_count);
        headerCondition2CountText = (TextView) queryConditionHeader.findViewById(R.id.tv_header_condition2_count);
        // 任务统计信息
        missionCountText = (TextView) queryConditionHeader.findViewById(R.id.mission_count);
        undoneMissionCountText = (TextView) queryConditionHeader.findViewById(R.id.undone_mission_count);
        undoneMissionCountTitleText = (TextView) queryConditionHeader.findViewById(R.id.undone_mission_count_title);
        doneMissionCountText = (TextView) queryConditionHeader.findViewById(R.id.done_mission_count);
        missionCompleteRateText = (TextView) queryConditionHeader.findViewById(R.id.mission_complete_rate);
        missionCountTitleText = (TextView) queryConditionHeader.findViewById(R.id.mission_count_title);
        // 头部记录类型列表
        NoScrollGridView typeGridView = (NoScrollGridView) queryTypeHeader.findViewById(R.id.record_types);
        timeText = (TextView) queryTypeHeader.findViewById(R.id.time);
        statisticsInfoLayout  = (LinearLayout) queryConditionHeader.findViewById(R.id.statistics_info);
        // The grid lists the menus returned by RecordListHelper.getEwinMenus; the adapter keeps
        // the highlighted menu, which is separate from the selectedMenu field and is updated
        // alongside it.
        final SelectableMenuAdapter menuAdapter = new SelectableMenuAdapter(this, RecordListHelper.getEwinMenus());
        typeGridView.setAdapter(menuAdapter);
        typeGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A type tap rebuilds the condition bar for the new type, which clears all filters
                // and reloads page 1; statistics are refreshed afterwards, once selectedMenu
                // already holds the new type.
                selectedMenu = (EwinMenu)menuAdapter.getItem(position);
                menuAdapter.setSelectedMenu(selectedMenu);
                updateConditionViews(selectedMenu);
                refreshWorkReport();
            }
        });

        // The first menu is selected by default; this must happen here because initConditions
        // calls refreshWorkReport, and that reads selectedMenu.getName().
        selectedMenu = (EwinMenu)menuAdapter.getItem(0);
        menuAdapter.setSelectedMenu(selectedMenu);
        // The type header is added first and the condition header second; headerPosition is taken
        // as the header count minus one, so it points at the condition header only while that
        // header is the last one added.
        recordList.getRefreshableView().addHeaderView(queryTypeHeader);
        recordList.getRefreshableView().addHeaderView(queryConditionHeader);
        // Header bar taps do not open pop-ups themselves: delayClickButton posts the button index
        // and ButtonClickHandler later calls performClick on the matching fixed-bar button, so
        // only the fixed buttons need listeners.
        headerBuildingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delayClickButton(PAGE_TYPE_ONE);
            }
        });
        headerUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delayClickButton(PAGE_TYPE_TWO);
            }
        });
        headerCondition1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delayClickButton(PAGE_TYPE_THREE);
            }
        });
        headerCondition2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delayClickButton(PAGE_TYPE_FOUR);
            }
        });

        // 共添加了两个头部，查询条件头部为最后一个
        headerPosition = recordList.getRefreshableView().getHeaderViewsCount() - 1;

        // 设置日期点击事件
        timeText.setOnClickListener(new OnClickListener() {
            // Tapping the time text toggles the date list. When it is closed, a new content view
            // is built on each opening, and createDatePopup puts it into the single reused
            // PopupWindow.
            @Override
            public void onClick(View v) {
                // 如果已经显示了日期弹窗，则关闭
                if(datePopup != null && datePopup.isShowing()){
                    datePopup.dismiss();

                }else{
                    View view = createDatePopupView();
                    datePopup = createDatePopup(view);
                    datePopup.showAsDropDown(timeText);
                }
            }
        });
        // Today is the initial date, so statistics start hidden; the time text shows the same day
        // with its weekday.
        selectedDate = DateUtils.formatDate("yyyy-MM-dd", new Date());
        timeText.setText(DateUtils.formatWithWeekday("yyyy-MM-dd", new Date()));

        // 列表下拉刷新与上拉加载更多
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down reloads page 1 without the progress dialog, and pull-up requests the next
            // page; both callbacks end the pull indicator themselves.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRecords();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreRecords();
            }
        });
    }

    /**
     * 刷新头部统计信息
     */
    private void refreshWorkReport() {
        // Statistics are hidden for meter_reading and attendance and for today's date. For
        // example, inspection on yesterday's date with workReport null and a building selected
        // hides the panel and requests a report; only a successful reply shows it again, and
        // onError leaves it hidden.
        if (selectedMenu.getName().equals("meter_reading") ||
                selectedMenu.getName().equals("attendance") ||
                selectedDate.equals(DateUtils.formatDate("yyyy-MM-dd", new Date()))) {
            statisticsInfoLayout.setVisibility(View.GONE);
        } else {
            if (workReport != null) {
                updateStatistics(workReport);
            } else {
                statisticsInfoLayout.setVisibility(View.GONE);
                // Without a building no report can be requested, so the panel simply stays hidden.
                if (selectedBuilding != null) {
                    MenuRecordLoader.loadWorkReport(selectedDate, selectedMenu, selectedBuilding.getBuildingId(), new MenuRecordLoader.WorkReportCallback() {
                        @Override
                        public void onSuccess(WorkReport report) {
                            updateStatistics(report);
                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 更新统计信息
     */
    private void updateStatistics(WorkReport report) {
        // A null report hides the panel. Otherwise the panel is shown and the two titles are set
        // for the type; types without a mapping return -1, and the count texts then keep whatever
        // they showed before.
        if (report == null) {
            statisticsInfoLayout.setVisibility(View.GONE);
            return;
        }
        statisticsInfoLayout.setVisibility(View.VISIBLE);
        int missionType = setStatisticsTitles();
        if (missionType > 0) {
            // The detail is looked up by the current building id and the mission type. For
            // keep_watch this is type 6, so the entry whose maintenanceTypeId is 6 fills the four
            // numbers.
            WorkReportDetail workReportDetail = findWorkReportDetail(report, selectedBuilding.getBuildingId(), missionType);
            if (workReportDetail != null) {
                missionCountText.setText(String.valueOf(workReportDetail.getMissionCount()));
                undoneMissionCountText.setText(String.valueOf(workReportDetail.getUnFinishCount()));
                doneMissionCountText.setText(String.valueOf(workReportDetail.getFinishCount()));
                missionCompleteRateText.setText(workReportDetail.getPercent());
            } else {
                missionCountText.setText("-");
                undoneMissionCountText.setText("-");
                doneMissionCountText.setText("-");
                missionCompleteRateText.setText("-");
            }
        }
    }

    /**
     * 设置统计标题并返回当前记录类型对应的任务类型，未知类型返回-1
     */
    private int setStatisticsTitles() {
        // Maps the selected type name to the maintenance type id used in WorkReportDetail.
        // report_malfunction and repair share 4 but use different titles; only the total and
        // undone titles are set here.
        if (selectedMenu.getName().equals("report_malfunction")) {
            missionCountTitleText.setText(R.string.work_report_report_count);
            undoneMissionCountTitleText.setText(R.string.work_report_report_unassign_count);
            return 4;
        } else if (selectedMenu.getName().equals("repair")) {
            missionCountTitleText.setText(R.string.work_report_mission_count);
            undoneMissionCountTitleText.setText(R.string.undone);
            return 4;
        } else if (selectedMenu.getName().equals("keep_watch")) {
            missionCountTitleText.setText(R.string.work_report_mission_count);
            undoneMissionCountTitleText.setText(R.string.undone);
            return 6;
        } else if (selectedMenu.getName().equals("inspection")) {
            missionCountTitleText.setText(R.string.work_report_mission_count);
            undoneMissionCountTitleText.setText(R.string.undone);
            return 1;
        } else if (selectedMenu.getName().equals("detection")) {
            missionCountTitleText.setText(R.string.work_report_mission_count);
            undoneMissionCountTitleText.setText(R.string.undone);
            return 2;
        } else if (selectedMenu.getName().equals("upkeep")) {
            missionCountTitleText.setText(R.string.work_report_mission_count);
            undoneMissionCountTitleText.setText(R.string.undone);
            return 3;
        }
        return -1;
    }

    /**
     * 获取工作量统计明细
     */
    private WorkReportDetail findWorkReportDetail(WorkReport report, String buildingId, int missionType) {
        // The report groups details by building id. This returns the first detail in that
        // building's list whose maintenanceTypeId equals missionType, or null when the building or
        // the type is missing.
        if (report == null) {
            return null;
        }
        List<WorkReportDetail> workReportDetails = report.getBuildingDetails().get(buildingId);
        if (workReportDetails == null) {
            return null;
        }
        for (WorkReportDetail detail : workReportDetails) {
            if (detail.getMaintenanceTypeId().intValue() == missionType) {
                return detail;
            }
        }

        return null;
    }

    /**
     * 初始化查询条件
     */
    private void initConditions() {
        // The three selection lists are created here, before updateConditionViews clears them and
        // before any pop-up reads them; the lists are later cleared and refilled in place rather
        // than replaced.
        selectedCondition1Items = new ArrayList<>();
        selectedCondition2Items = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        // The first building returned by BuildingManager becomes the default. With none,
        // selectedBuilding stays null and the name texts keep their layout text.
        buildings = BuildingManager.getInstance().getAllBuildings();
        if (buildings != null && buildings.size() > 0) {
            selectedBuilding = buildings.get(0);
            buildingNameText.setText(selectedBuilding.getBuildingName());
            headerBuildingNameText.setText(selectedBuilding.getBuildingName());
        }

        // Each tap builds a new building list; showPopup closes the pop-up instead when the
        // building pop-up is already showing.
        buildingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = createBuildingPopupView();
                PopupWindow popup = createConditionPopup(view);
                showPopup(popup, PAGE_TYPE_ONE);
            }
        });

        userButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳入选择人员页面
                Intent intent = new Intent(getApplicationContext(), MultiSelectUserActivity.class);
                // The selection comes back through this listener, which replaces selectedUsers
                // with the returned list, shows or hides both user count badges (for example 3
                // users shows "3"), and reloads page 1.
                MultiSelectUserActivity.addSelectionListener(new UserListListener() {
                    @Override
                    public void onUsersLoaded(List<User> users) {
                        selectedUsers = (ArrayList)users;
                        if (users.size() == 0) {
                            headerUserCountLayout.setVisibility(View.INVISIBLE);
                            userConditionCountLayout.setVisibility(View.INVISIBLE);
                        } else {
                            headerUserCountLayout.setVisibility(View.VISIBLE);
                            userConditionCountLayout.setVisibility(View.VISIBLE);
                            headerUserCountText.setText(String.valueOf(users.size()));
                            userCountText.setText(String.valueOf(users.size()));
                        }
                        reloadRecords();
                    }
                });
                // The current selection is sent along so the picker can start from it; 2330 is
                // passed as the request code.
                intent.putExtra("selected_users", selectedUsers);
                PageNavigator.startActivityForResultSlide(RecordActivity.this, intent, 2330);
            }
        });

        // Runs after the default building is chosen so the first statistics request can carry a
        // building id.
        refreshWorkReport();
    }

    /**
     * 根据选中的头部类型更新条件选项
     */
    private void updateConditionViews(EwinMenu selectedMenu) {
        // 清空查询条件
        clearUserSelection();
        // All three filters are cleared first so values picked for the previous type are not sent
        // with the new type's query; the building and date are kept.
        clearCondition1Selection();
        clearCondition2Selection();

        // Each branch below sets the user and condition labels on both bars, shows or hides the
        // two condition buttons, and installs listeners on the fixed-bar buttons only. Types with
        // a single-select condition also preselect a default item.
        if (selectedMenu.getName().equals("report_malfunction")) {
            userNameText.setText(R.string.malfunction_reporter);
            headerUserNameText.setText(R.string.malfunction_reporter);
            condition1NameText.setText(R.string.status);
            headerCondition1NameText.setText(R.string.status);
            condition2NameText.setText(R.string.source);
            headerCondition2NameText.setText(R.string.source);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createAssignStatusView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });
            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createMalfunctionSourceView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
        } else if (selectedMenu.getName().equals("repair")) {
            // repair filters only by building, date and executor, so both condition buttons are
            // hidden.
            userNameText.setText(R.string.malfunction_executor);
            headerUserNameText.setText(R.string.malfunction_executor);

            condition1Button.setVisibility(View.GONE);
            headerCondition1Button.setVisibility(View.GONE);
            condition2Button.setVisibility(View.GONE);
            headerCondition2Button.setVisibility(View.GONE);
        } else if (selectedMenu.getName().equals("keep_watch")) {
            // keep_watch uses a multi-select status list for condition 1 and patrol lines fetched
            // from the server for condition 2.
            userNameText.setText(R.string.keep_watch_executor);
            condition1NameText.setText(R.string.status);
            condition2NameText.setText(R.string.line);
            headerUserNameText.setText(R.string.keep_watch_executor);
            headerCondition1NameText.setText(R.string.status);
            headerCondition2NameText.setText(R.string.line);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createKeepWatchStatusView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });
            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createPatrolLineConditionView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
        } else if (selectedMenu.getName().equals("inspection")) {
            // inspection uses a multi-select status list and inspection lines fetched for the
            // selected building.
            userNameText.setText(R.string.inspection_executor);
            condition1NameText.setText(R.string.status);
            condition2NameText.setText(R.string.line);
            headerUserNameText.setText(R.string.inspection_executor);
            headerCondition1NameText.setText(R.string.status);
            headerCondition2NameText.setText(R.string.line);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createInspectionStatusView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });
            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createInspectionLineConditionView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
        } else if (selectedMenu.getName().equals("detection")) {
            // detection uses a multi-select mission status and a single-select mission type list.
            userNameText.setText(R.string.detection_executor);
            condition1NameText.setText(R.string.status);
            condition2NameText.setText(R.string.selection_mission_type);
            headerUserNameText.setText(R.string.detection_executor);
            headerCondition1NameText.setText(R.string.status);
            headerCondition2NameText.setText(R.string.selection_mission_type);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createMissionStatusView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });

            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createDetectionView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
            // A default item keyed "1" is selected right after the lists were cleared, so
            // createDetectionView can read the first element of selectedCondition2Items when its
            // pop-up opens.
            selectCondition(PAGE_TYPE_FOUR, new KVItem("1", getString(R.string.selection_mission_type)));
        } else if (selectedMenu.getName().equals("upkeep")) {
            // upkeep uses the same status list as detection and a single-select record selection
            // list for condition 2.
            userNameText.setText(R.string.upkeep_executor);
            condition1NameText.setText(R.string.status);
            condition2NameText.setText(R.string.selection_mission_type);
            headerUserNameText.setText(R.string.upkeep_executor);
            headerCondition1NameText.setText(R.string.status);
            headerCondition2NameText.setText(R.string.selection_mission_type);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createMissionStatusView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });

            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createRecordSelectionView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
            // Same default as detection; createRecordSelectionView reads the first element of this
            // list.
            selectCondition(PAGE_TYPE_FOUR, new KVItem("1", getString(R.string.selection_mission_type)));
        } else if (selectedMenu.getName().equals("meter_reading")) {
            // meter_reading uses only condition 1, a single-select meter type without reset, which
            // starts on the water meter item so createMeterTypeView can read the first element.
            userNameText.setText(R.string.meter_reading_executor);
            condition1NameText.setText(R.string.type);
            headerUserNameText.setText(R.string.meter_reading_executor);
            headerCondition1NameText.setText(R.string.type);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.GONE);
            headerCondition2Button.setVisibility(View.GONE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createMeterTypeView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });
            // 默认选择
            selectCondition(PAGE_TYPE_THREE, new KVItem("Water_Meter", getString(R.string.water_meter)));
        } else if (selectedMenu.getName().equals("attendance")) {
            // attendance uses a single-select type with a reset entry and a multi-select list of
            // sign classes loaded from the server and the local store.
            userNameText.setText(R.string.attendance_people);
            condition1NameText.setText(R.string.type);
            condition2NameText.setText(R.string.sign_class);
            headerUserNameText.setText(R.string.attendance_people);
            headerCondition1NameText.setText(R.string.type);
            headerCondition2NameText.setText(R.string.sign_class);

            condition1Button.setVisibility(View.VISIBLE);
            headerCondition1Button.setVisibility(View.VISIBLE);
            condition2Button.setVisibility(View.VISIBLE);
            headerCondition2Button.setVisibility(View.VISIBLE);

            condition1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createAttendanceTypeView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_THREE);
                }
            });

            condition2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = createSignClassConditionView();
                    PopupWindow popup = createConditionPopup(view);
                    showPopup(popup, PAGE_TYPE_FOUR);
                }
            });
        }

        // Every type change ends with a page-1 query that uses the cleared filters plus any
        // default just selected.
        reloadRecords();
    }

    /**
     * 显示弹窗
     */
    protected void showPopup(PopupWindow popup, int index) {
        // 展示对应浮窗
        if (activePopup != null && activePopup.isShowing()) {
            // Tapping the button whose pop-up is open only closes it. Tapping another button
            // closes it and shows it again under the visible bar; since createConditionPopup
            // reuses one PopupWindow, this usually re-shows the same window with new content. For
            // example, with condition 1 open, tapping condition 2 switches the index from 2 to 3
            // and shows the new list.
            if (this.activePopupIndex == index) {
                activePopup.dismiss();
            } else {
                activePopup.dismiss();
                activePopup = popup;
                // 根据可见的查询条件栏选择锚点
                if (queryConditionLayout.getVisibility() == View.VISIBLE) {
                    activePopup.showAsDropDown((View) queryConditionLayout);
                } else {
                    activePopup.showAsDropDown((View) headerQueryConditionLayout);
                }
            }
        } else {
            activePopup = popup;
            // 根据可见的查询条件栏选择锚点
            if (queryConditionLayout.getVisibility() == View.VISIBLE) {
                activePopup.showAsDropDown((View) queryConditionLayout);
            } else {
                activePopup.showAsDropDown((View) headerQueryConditionLayout);
            }
        }
        // The index is stored in every branch, including a plain close, so the next tap on the
        // same button opens the pop-up again.
        this.activePopupIndex = index;
    }

    /**
     * 创建日期选择弹窗
     */
    protected PopupWindow createDatePopup(View view) {
        // One date window, 180 dp wide, is created on first use; later openings only swap in the
        // new content view.
        if (datePopup == null) {
            datePopup = new PopupWindow(view, DensityUtil.dpToPx(getApplicationContext(), 180.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            datePopup.setContentView(view);
        }
        // The window is made focusable and given a framed background before being returned; its
        // dismiss listener does nothing.
        datePopup.setFocusable(true);
        // 底色
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_frame_radius));
        datePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        return datePopup;
    }

    /**
     * 创建查询条件弹窗
     */
    protected PopupWindow createConditionPopup(View view) {
        // One full-width condition window is created on first use and reused for every condition,
        // with only its content view replaced.
        if (activePopup == null) {
            activePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            activePopup.setContentView(view);
        }
        activePopup.setFocusable(true);
        activePopup.setBackgroundDrawable(new BitmapDrawable());
        activePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return activePopup;
    }

    private View createDatePopupView() {
        // The date list shows RecordListHelper's recent dates, with today passed as a separate
        // item to the adapter.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_kv_item, null);
        final DateListAdapter adapter = new DateListAdapter(getApplicationContext(), RecordListHelper.getRecentDateItems(), RecordListHelper.getTodayItem());
        CustomListView listView = (CustomListView) view.findViewById(R.id.apartment_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KVItem kvItem = (KVItem)adapter.getItem(position);
                // Item keys are millisecond timestamps as strings, formatted to "yyyy-MM-dd" for
                // comparison; a non-numeric key would throw NumberFormatException.
                String key = DateUtils.formatMillis("yyyy-MM-dd", Long.parseLong(kvItem.getKey()));
                // 日期未变化时不做处理
                if (!key.equals(selectedDate)) {
                    // Choosing the day already selected does nothing and leaves the list open; a
                    // new day closes it, reloads page 1 and refreshes statistics for that day.
                    selectedDate = key;
                    timeText.setText(kvItem.getName());
                    datePopup.dismiss();
                    reloadRecords();
                    refreshWorkReport();
                }
            }
        });
        return view;
    }

    private void delayClickButton(int action) {
        // Posts the button index as Message.what, to be handled 200 ms later; if several taps come
        // before it runs, each one is delivered as a separate click.
        handler.sendEmptyMessageDelayed(action, 200);
    }

    /**
     * 创建楼栋列表界面
     */
    private View createBuildingPopupView() {
        // Lists all buildings loaded in initConditions, with the current one highlighted by the
        // adapter.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        final BuildingSubscriptionAdapter adapter = new BuildingSubscriptionAdapter(getApplicationContext(), buildings);
        ListView buildingListView = (ListView) view.findViewById(R.id.apartment_list);
        adapter.setSelectedBuilding(selectedBuilding);
        buildingListView.setAdapter(adapter);
        buildingListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Building building = (Building)adapter.getItem(position);
                // 选择了相同楼栋时不做处理
                if (selectedBuilding == null || !selectedBuilding.getBuildingId().equals(building.getBuildingId())) {
                    // Only a different building id counts as a change; picking the current
                    // building leaves the pop-up open and triggers no reload.
                    selectedBuilding = building;
                    // Inspection line options depend on the building, so they are dropped here and
                    // the next inspection line pop-up fetches them again for the new building.
                    inspectionLineOptions = new ArrayList<>();
                    buildingNameText.setText(selectedBuilding.getBuildingName());
                    headerBuildingNameText.setText(selectedBuilding.getBuildingName());
                    activePopup.dismiss();
                    reloadRecords();
                    refreshWorkReport();
                }
            }
        });
        return view;
    }

    private View createAttendanceTypeView() {
        // With no type chosen yet, the list opens without a highlight; otherwise the first stored
        // item is highlighted. The reset entry restores the "type" label.
        if (selectedCondition1Items == null || selectedCondition1Items.size() == 0) {
            return createSingleSelectView(RecordListHelper.getAttendanceTypeItems(getApplicationContext()), null, PAGE_TYPE_THREE, true, getString(R.string.type));
        }
        return createSingleSelectView(RecordListHelper.getAttendanceTypeItems(getApplicationContext()), selectedCondition1Items.get(0), PAGE_TYPE_THREE, true, getString(R.string.type));
    }

    private View createSignClassConditionView() {
        return createSignClassView(selectedCondition2Items, PAGE_TYPE_FOUR);
    }

    private View createMeterTypeView() {
        // No reset option, so the list keeps the water meter default set by updateConditionViews
        // and the first element exists when this runs.
        return createSingleSelectView(RecordListHelper.getMeterTypeItems(getApplicationContext()), selectedCondition1Items.get(0), PAGE_TYPE_THREE, false, "");
    }

    private View createRecordSelectionView() {
        // Reads the default item set for upkeep; upkeep and detection pass no reset option.
        return createSingleSelectView(RecordListHelper.getRecordSelectionItems(getApplicationContext()), selectedCondition2Items.get(0), PAGE_TYPE_FOUR, false, "");
    }

    private View createDetectionView() {
        // Reads the default item that updateConditionViews set for detection.
        return createSingleSelectView(RecordListHelper.getDetectionSelectionItems(getApplicationContext()), selectedCondition2Items.get(0), PAGE_TYPE_FOUR, false, "");
    }

    private View createMissionStatusView() {
        // Multi-select pop-ups get the shared condition list as their initial selection and write
        // back only on confirm.
        return createMultiSelectViewWithItems(RecordListHelper.getMissionStatusItems(getApplicationContext()), selectedCondition1Items, PAGE_TYPE_THREE);
    }

    private View createInspectionLineConditionView() {
        return createInspectionLineView(selectedCondition2Items, PAGE_TYPE_FOUR);
    }

    private View createPatrolLineConditionView() {
        return createPatrolLineView(selectedCondition2Items, PAGE_TYPE_FOUR);
    }

    private View createInspectionStatusView() {
        return createMultiSelectViewWithItems(RecordListHelper.getInspectionStatusItems(getApplicationContext()), selectedCondition1Items, PAGE_TYPE_THREE);
    }

    private View createKeepWatchStatusView() {
        return createMultiSelectViewWithItems(RecordListHelper.getKeepWatchStatusItems(getApplicationContext()), selectedCondition1Items, PAGE_TYPE_THREE);
    }

    private View createMalfunctionSourceView() {
        return createMultiSelectViewWithItems(RecordListHelper.getMalfunctionSourceItems(getApplicationContext()), selectedCondition2Items, PAGE_TYPE_FOUR);
    }

    private View createAssignStatusView() {
        return createMultiSelectViewWithItems(RecordListHelper.getMissionAssignStatusItems(getApplicationContext()), selectedCondition1Items, PAGE_TYPE_THREE);
    }

    private View createSingleSelectView(List<KVItem> items, KVItem selectedItem, final int popupIndex, boolean hasClear, final String clearItemName) {
        // Re-selects the current item before building the view; when the item is already stored or
        // is null, nothing changes.
        selectCondition(popupIndex, selectedItem);
        View view = getLayoutInflater().inflate(R.layout.popview_single_select_item, null);
        final TextView resetView = (TextView)view.findViewById(R.id.reset);
        GridView gridView = (GridView)view.findViewById(R.id.equipment_types);
        final KeyValueGridAdapter adapter = new KeyValueGridAdapter(getApplicationContext(), items);
        // With a null item, the grid shows no highlight.
        if (selectedItem != null) {
            adapter.setSelectedItem(selectedItem);
        }
        gridView.setAdapter(adapter);
        // A tap is final: it highlights the item, replaces the stored value, updates both labels,
        // closes the pop-up and reloads page 1.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KVItem kvItem = (KVItem)adapter.getItem(position);
                adapter.setSelectedItem(kvItem);
                selectCondition(popupIndex, kvItem);
                activePopup.dismiss();
                reloadRecords();
            }
        });

        // 是否显示重置
        if (hasClear) {
            // Reset clears the highlight and the matching condition list, then writes the given
            // label back to both bars, for example "type" for attendance, before closing and
            // reloading.
            resetView.setVisibility(View.VISIBLE);
            resetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setSelectedItem(null);
                    if (popupIndex == PAGE_TYPE_THREE) {
                        clearCondition1Selection();
                        condition1NameText.setText(clearItemName);
                        headerCondition1NameText.setText(clearItemName);
                    } else if (popupIndex == PAGE_TYPE_FOUR) {
                        clearCondition2Selection();
                        condition2NameText.setText(clearItemName);
                        headerCondition2NameText.setText(clearItemName);
                    }
                    activePopup.dismiss();
                    reloadRecords();
                }
            });
        } else {
            resetView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
    
    private View createInspectionLineView(List<KVItem> items, final int popupIndex) {
        // Multi-select line pop-up: grid taps only toggle the adapter's selection, confirm copies
        // it into the condition list and reloads, and reset clears the adapter's selection without
        // closing or querying.
        View view = getLayoutInflater().inflate(R.layout.popview_multi_select_item, null);
        GridView gridView = (GridView)view.findViewById(R.id.equipment_types);
        final KVItemAdapter adapter = new KVItemAdapter(getApplicationContext(), inspectionLineOptions);
        // The stored selection is passed in so items confirmed earlier show as selected when the
        // pop-up is opened again.
        adapter.setSelectedItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection((KVItem)adapter.getItem(position));
            }
        });
        // The pop-up is closed before the selection is applied and the query is sent.
        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activePopup.dismiss();
                selectConditions(popupIndex, adapter.getSelectedItems());
                reloadRecords();
            }
        });
        view.findViewById(R.id.reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearSelection();
            }
        });

        // The loading and failed views belong to this pop-up's layout and switch between the
        // request states below.
        final View loadingView = view.findViewById(R.id.loading);
        final View loadFailedView = view.findViewById(R.id.load_failed);
        // Line options are fetched once per building and kept in the field. Later openings for the
        // same building reuse them, and the request is filtered by the building selected at that time.
        if (inspectionLineOptions == null || inspectionLineOptions.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);

            // 装载巡检线路
            final RequestParams params = new RequestParams();
            // Without a selected building, the request goes out with no buildingId parameter.
            if (selectedBuilding != null) {
                params.add("buildingId", selectedBuilding.getBuildingId());
            }

            // The tag ends with a suffix from StringUtils.randomString(6) and appears in the
            // request, success and failure logs, so the log entries of one call can be matched.
            final String tag = "get inspectionLines by buildingId,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, "api/inspection/line/option", params, tag));
            HttpClient.getQuery("api/inspection/line/option", params, new HttpClient.Callback() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String resultString) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, "api/inspection/line/option", headers, params, resultString, tag));

                    List<KVItem> lines = new ArrayList<>();
                    try {
                        // Only a non-empty body is parsed and stored. Each element must have a
                        // numeric "id" and a "text"; the id becomes the item key as a string.
                        if (!StringUtils.isEmpty(resultString)) {
                            JSONArray array = new JSONArray(resultString);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject lineJson = array.getJSONObject(i);
                                KVItem line = new KVItem(String.valueOf(lineJson.getLong("id")), lineJson.getString("text"));
                                lines.add(line);
                            }
                            // The field and the adapter are updated together so later openings
                            // reuse these options without a request.
                            inspectionLineOptions = lines;
                            adapter.setItems(inspectionLineOptions);
                            loadingView.setVisibility(View.GONE);
                            loadFailedView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        MobclickAgent.reportError(getApplicationContext(), ex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, Exception error, String resultString) {
                    // On failure the options stay empty, so the next opening of this pop-up sends
                    // the request again.
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, "api/inspection/line/option", headers, params, resultString, statusCode, tag));
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                }
            });
        }
        return view;
    }

    private View createSignClassView(List<KVItem> items, final int popupIndex) {
        // Same pop-up flow as the line pop-ups, but the options are attendance classes: they are
        // pulled incrementally from the server, saved locally, and listed from the local store.
        View view = getLayoutInflater().inflate(R.layout.popview_multi_select_item, null);
        GridView gridView = (GridView)view.findViewById(R.id.equipment_types);
        final KVItemAdapter adapter = new KVItemAdapter(getApplicationContext(), signClassOptions);
        adapter.setSelectedItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection((KVItem)adapter.getItem(position));
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activePopup.dismiss();
                selectConditions(popupIndex, adapter.getSelectedItems());
                reloadRecords();
            }
        });
        view.findViewById(R.id.reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearSelection();
            }
        });

        // 加载班值信息
        final View loadingView = view.findViewById(R.id.loading);
        final View loadFailedView = view.findViewById(R.id.load_failed);
        if (signClassOptions == null || signClassOptions.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);

            // The last pull time is stored per account company key. When the stored value is 0, no
            // pullTime is sent and the server is asked for the full list.
            final RequestParams params = new RequestParams();
            long lastUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(), "sign_class_pull_time", EwinApplication.getAccountCompanyKey());
            if (lastUpdateTime != 0) {
                params.add("pullTime", String.valueOf(lastUpdateTime));
            }
            final String tag = "get sign class ,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, "api/mix/attendance/clazz", params, tag));
            HttpClient.getQuery("api/mix/attendance/clazz", params, new HttpClient.Callback() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String resultString) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, "api/mix/attendance/clazz", headers, params, resultString, tag));

                    List<KVItem> classItems = new ArrayList<>();
                    List<AttendanceClazz> clazzes = new ArrayList<>();
                    // For an empty body, the classes already saved locally are read first, so the
                    // list can still be filled from earlier pulls.
                    if (StringUtils.isEmpty(resultString)) {
                        Log.d(TAG, "Get AttendanceClazz success size:" + 0);
                        clazzes = AttendanceManager.getInstance().getClazzesForEquipment((String)null);
                    }
                    try {
                        AttendanceParser parser = new AttendanceParser();
                        // Parsed classes are saved, the pull time is set to now, and the full
                        // local list is read back, so classes saved by earlier pulls appear next
                        // to new ones.
                        List<AttendanceClazz> newClazzes = parser.parse(resultString);
                        AttendanceManager.getInstance().saveClazzes(newClazzes);
                        SharedPreferencesUtil.putLong(getApplicationContext(), "sign_class_pull_time", new Date().getTime(), EwinApplication.getAccountCompanyKey());
                        // If parsing or saving throws, clazzes keeps its previous value: an empty
                        // list, or the local classes read for an empty body.
                        clazzes = AttendanceManager.getInstance().getClazzesForEquipment((String)null);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                    }

                    // Each class becomes an item keyed by its class id as a string and labelled
                    // with its name.
                    for (AttendanceClazz clazz : clazzes) {
                        KVItem item = new KVItem(String.valueOf(clazz.getClazzId()), clazz.getClazzName());
                        classItems.add(item);
                    }
                    // Stored in the field so the next opening skips the request while the list is
                    // non-empty.
                    signClassOptions = classItems;
                    adapter.setItems(signClassOptions);
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, Headers headers, Exception error, String resultString) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, "api/mix/attendance/clazz", headers, params, resultString, statusCode, tag));
                    // On failure, signClassOptions stays empty and the next opening retries.
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                }
            });
        }

        return view;
    }

    private View createPatrolLineView(List<KVItem> items, final int popupIndex) {
        // Same flow as the inspection line pop-up, but for patrol lines. Options are fetched only
        // while patrolLineOptions is empty and are filtered by the building selected at that time.
        View view = getLayoutInflater().inflate(R.layout.popview_multi_select_item, null);
        GridView gridView = (GridView)view.findViewById(R.id.equipment_types);
        final KVItemAdapter adapter = new KVItemAdapter(getApplicationContext(), patrolLineOptions);
        adapter.setSelectedItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection((KVItem)adapter.getItem(position));
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activePopup.dismiss();
                // 提交所选线路
                selectConditions(popupIndex, adapter.getSelectedItems());
                reloadRecords();
            }
        });
        view.findViewById(R.id.reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearSelection();
            }
        });

        final View loadingView = view.findViewById(R.id.loading);
        final View loadFailedView = view.findViewById(R.id.load_failed);
        // 装载巡检线路
        if (patrolLineOptions == null || patrolLineOptions.size() == 0) {
            // The loading view covers the grid until the reply arrives; the failed view is reset
            // in case this window's content was reused.
            loadingView.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);

            final RequestParams params = new RequestParams();
            // Sent only when a building exists; otherwise the request carries no building filter.
            if (selectedBuilding != null) {
                params.add("buildingId", selectedBuilding.getBuildingId());
            }
            final String tag = "get patrolLines by buildingId,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, "api/keepwatch/patrolLine/option", params, tag));
            HttpClient.getQuery("api/keepwatch/patrolLine/option", params, new HttpClient.Callback() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String resultString) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, "api/keepwatch/patrolLine/option", headers, params, resultString, tag));

                    List<KVItem> lines = new ArrayList<>();
                    try {
                        if (!StringUtils.isEmpty(resultString)) {
                            JSONArray array = new JSONArray(resultString);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject lineJson = array.getJSONObject(i);
                                KVItem line = new KVItem(String.valueOf(lineJson.getLong("id")), lineJson.getString("text"));
                                lines.add(line);
                            }
                            // Stored in the field so later openings reuse the list without sending
                            // another request.
                            patrolLineOptions = lines;
                            adapter.setItems(patrolLineOptions);
                            loadingView.setVisibility(View.GONE);
                            loadFailedView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        MobclickAgent.reportError(getApplicationContext(), ex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, Exception error, String resultString) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, "api/keepwatch/patrolLine/option", headers, params, resultString, statusCode, tag));
                    loadingView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                }
            });
        }
        return view;
    }
    
    private View createMultiSelectViewWithItems(List<KVItem> selectableItems, List<KVItem> items, final int popupIndex) {
        // For fixed option lists from RecordListHelper: selectableItems fills the grid, items
        // marks what is already selected, and popupIndex chooses which condition confirm writes
        // to.
        View view = getLayoutInflater().inflate(R.layout.popview_multi_select_item, null);
        GridView gridView = (GridView)view.findViewById(R.id.equipment_types);
        final KVItemAdapter adapter = new KVItemAdapter(getApplicationContext(), selectableItems);
        adapter.setSelectedItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection((KVItem)adapter.getItem(position));
            }
        });
        // Confirm replaces the whole condition list with the adapter's selection, which may be
        // empty, and reloads page 1.
        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activePopup.dismiss();
                selectConditions(popupIndex, adapter.getSelectedItems());
                reloadRecords();
            }
        });
        // Reset clears only the adapter's marks; the stored condition changes only if confirm is
        // pressed afterwards.
        view.findViewById(R.id.reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearSelection();
            }
        });
        return view;
    }

    /**
     * 按当前条件重新加载记录
     */
    private void reloadRecords() {
        if (selectedBuilding != null) {
            // Any change of filter starts again at page 1.
            pageIndex = 1;
            progressDialog.show(R.string.loading);
            // The query carries the type, page, date, building id, users and both condition lists.
            // On success the adapter's records are replaced, not appended.
            MenuRecordLoader.queryRecords(selectedMenu, pageIndex, selectedDate, selectedBuilding.getBuildingId(), selectedUsers, selectedCondition1Items, selectedCondition2Items, new MenuRecordLoader.RecordCallback() {
                @Override
                public void onSuccess(List<? extends Record> records) {
                    recordAdapter.setRecords((List) records);
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int errorCode) {
                    progressDialog.dismiss();
                    // Error code 0 is shown as a network problem and any other code as a server
                    // error; the progress dialog is closed in both cases.
                    if (errorCode == 0) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                    }
                }
            });
        } else {
            // 未选择楼栋时提示加载失败并结束刷新
            recordList.postDelayed(new Runnable() {
                // Without a building, the toast and the end of the pull indicator are posted one
                // second later on the list instead of sending a query.
                @Override
                public void run() {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_failed);
                    recordList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * 从头部刷新记录
     */
    private void refreshRecords() {
        // Same query as reloadRecords but without the progress dialog; the pull indicator is ended
        // after success and after error.
        if (selectedBuilding != null) {
            pageIndex = 1;
            MenuRecordLoader.queryRecords(selectedMenu, pageIndex, selectedDate, selectedBuilding.getBuildingId(), selectedUsers, selectedCondition1Items, selectedCondition2Items, new MenuRecordLoader.RecordCallback() {
                @Override
                public void onSuccess(List<? extends Record> records) {
                    // A refresh replaces the list, so rows from pages loaded earlier are dropped.
                    recordAdapter.setRecords((List) records);
                    recordList.onRefreshComplete();
                }

                @Override
                public void onError(int errorCode) {
                    if (errorCode == 0) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                    }
                    recordList.onRefreshComplete();
                }
            });
        } else {
            // 未选择楼栋时提示加载失败并结束刷新
            recordList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_failed);
                    recordList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * 加载更多记录
     */
    private void loadMoreRecords() {
        if (selectedBuilding != null) {
            // The page is raised before the request so the query asks for the next page; for
            // example, pageIndex 3 sends 4.
            pageIndex++;
            MenuRecordLoader.queryRecords(selectedMenu, pageIndex, selectedDate, selectedBuilding.getBuildingId(), selectedUsers, selectedCondition1Items, selectedCondition2Items, new MenuRecordLoader.RecordCallback() {
                @Override
                public void onSuccess(List<? extends Record> records) {
                    if (records != null && records.size() > 0) {
                        recordAdapter.appendRecords((List) records);
                    } else {
                        // An empty or null page lowers pageIndex again, so 4 returns to 3 and the
                        // next pull-up asks for page 4 once more, and a load_done toast is shown.
                        pageIndex--;
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
                    }
                    recordList.onRefreshComplete();
                }

                @Override
                public void onError(int errorCode) {
                    if (errorCode == 0) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                    }
                    recordList.onRefreshComplete();
                }
            });
        } else {
            // 未选择楼栋时提示加载失败并结束刷新
            recordList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_failed);
                    recordList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    // 延迟触发对应查询条件按钮的点击
    static class ButtonClickHandler extends Handler {
        /**
         * A weak reference lets delayed messages be handled after the activity is gone without
         * holding it in memory; messages are then dropped.
         */
        private WeakReference<RecordActivity> activityRef;

        public ButtonClickHandler(RecordActivity activity) {
            activityRef = new WeakReference<RecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message whose activity has been collected is ignored; otherwise its what value
            // picks the fixed-bar button to click.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case PAGE_TYPE_ONE:
                        // performClick runs the same listener as a direct tap on the fixed button,
                        // so the header bar gets the pop-up of the current type.
                        activityRef.get().buildingButton.performClick();
                        break;
                    case PAGE_TYPE_TWO:
                        activityRef.get().userButton.performClick();
                        break;
                    case PAGE_TYPE_THREE:
                        activityRef.get().condition1Button.performClick();
                        break;
                    case PAGE_TYPE_FOUR:
                        activityRef.get().condition2Button.performClick();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Used for single-select choices: both labels show the chosen item's name, and the header
     * count badge is hidden.
     */
    private void setCondition1(KVItem kvItem) {
        condition1NameText.setText(kvItem.getName());
        headerCondition1NameText.setText(kvItem.getName());
        // The visibility is read first, so setVisibility is called only when the badge is still
        // showing.
        if (headerCondition1CountLayout.getVisibility() != View.INVISIBLE) {
            headerCondition1CountLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setCondition2(KVItem kvItem) {
        condition2NameText.setText(kvItem.getName());
        headerCondition2NameText.setText(kvItem.getName());
        if (headerCondition2CountLayout.getVisibility() != View.INVISIBLE) {
            headerCondition2CountLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the list in place, so the field keeps the same list object, and hides both user count
     * badges.
     */
    private void clearUserSelection() {
        selectedUsers.clear();
        headerUserCountLayout.setVisibility(View.INVISIBLE);
        userConditionCountLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Condition lists are cleared in place; pop-ups opened later read the same objects.
     */
    private void clearCondition1Selection() {
        selectedCondition1Items.clear();
        headerCondition1CountLayout.setVisibility(View.INVISIBLE);
        condition1CountLayout.setVisibility(View.INVISIBLE);
    }

    private void clearCondition2Selection() {
        selectedCondition2Items.clear();
        headerCondition2CountLayout.setVisibility(View.INVISIBLE);
        condition2CountLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 面板选项
     *
     * @param popupIndex 位置
     * @param item 选项信息
     */
    private void selectCondition(int popupIndex, KVItem item) {
        // A null item, for example an unselected attendance type, leaves the condition unchanged.
        if (item == null) {
            return;
        }
        if (popupIndex == PAGE_TYPE_THREE) {
            // An item already in the list causes no change. Otherwise the list is reduced to this
            // one item; for example, choosing the gas item after water leaves only gas, and both
            // labels show its name.
            if (!selectedCondition1Items.contains(item)) {
                selectedCondition1Items.clear();
                selectedCondition1Items.add(item);
                setCondition1(item);
            }
        } else if (popupIndex == PAGE_TYPE_FOUR) {
            if (!selectedCondition2Items.contains(item)) {
                selectedCondition2Items.clear();
                selectedCondition2Items.add(item);
                setCondition2(item);
            }
        }
    }

    /**
     * 多选选项
     *
     * @param popupIndex 位置
     * @param items 选项信息
     */
    private void selectConditions(int popupIndex, List<KVItem> items) {
        // Replaces the chosen condition list with the given items and shows the count on both
        // badges, for example "3" for three lines; an empty selection hides the badges.
        if (popupIndex == PAGE_TYPE_THREE) {
            selectedCondition1Items.clear();
            // Items are copied with addAll, so the field keeps its own list object.
            selectedCondition1Items.addAll(items);
            if (selectedCondition1Items.size() == 0) {
                headerCondition1CountLayout.setVisibility(View.INVISIBLE);
                condition1CountLayout.setVisibility(View.INVISIBLE);
            } else {
                headerCondition1CountLayout.setVisibility(View.VISIBLE);
                headerCondition1CountText.setText(String.valueOf(selectedCondition1Items.size()));
                condition1CountLayout.setVisibility(View.VISIBLE);
                condition1CountText.setText(String.valueOf(selectedCondition1Items.size()));
            }
        } else if (popupIndex == PAGE_TYPE_FOUR) {
            selectedCondition2Items.clear();
            selectedCondition2Items.addAll(items);
            if (selectedCondition2Items.size() == 0) {
                headerCondition2CountLayout.setVisibility(View.INVISIBLE);
                condition2CountLayout.setVisibility(View.INVISIBLE);
            } else {
                headerCondition2CountLayout.setVisibility(View.VISIBLE);
                headerCondition2CountText.setText(String.valueOf(selectedCondition2Items.size()));
                condition2CountLayout.setVisibility(View.VISIBLE);
                condition2CountText.setText(String.valueOf(selectedCondition2Items.size()));
            }
        }
    }

    /**
     * 点击记录打开详情页面
     *
     * @param record 记录
     */
    private void openRecordDetail(Record record) {
        // The record's type number picks the detail screen and the cast. Types 2 and 3 share the
        // mission detail, and types not listed here do nothing on tap.
        switch (record.getRecordsType()) {
            case 4:
                Intent recordIntent = new Intent(getApplicationContext(), MalfunctionRecordDetailActivity.class);
                MalfunctionRecord malfunctionRecord = (MalfunctionRecord)record;
                // A malfunction record whose troubleId is 0 opens the temporary-record detail with
                // its record id. Otherwise the regular detail opens with a refresh flag.
                if (malfunctionRecord.getTroubleId().longValue() == 0) {
                    recordIntent = new Intent(getApplicationContext(), MalfunctionTempRecordDetailActivity.class);
                    recordIntent.putExtra("record_id", malfunctionRecord.getRecordId());
                    recordIntent.putExtra("malfunction_record", malfunctionRecord);
                } else {
                    recordIntent.putExtra("malfunction_record", malfunctionRecord);
                    recordIntent.putExtra("refresh", true);
                }
                PageNavigator.startActivitySlide(this, recordIntent);
                break;
            case 5:
                MalfunctionReport malfunctionReport = (MalfunctionReport)record;
                Intent reportIntent = new Intent(getApplicationContext(), MalfunctionReportRecordDetailActivity.class);
                reportIntent.putExtra("malfunction_report", malfunctionReport);
                PageNavigator.startActivitySlide(this, reportIntent);
                break;
            case 2:
            case 3:
                Intent detailIntent = new Intent(getApplicationContext(), MaintenanceMissionRecordDetailActivity.class);
                MaintenanceMission mission = (MaintenanceMission) record;
                detailIntent.putExtra("mission", mission);
                PageNavigator.startActivitySlide(this, detailIntent);
                break;
            case 14:
                MaintenanceRecord maintenanceRecord = (MaintenanceRecord)record;
                Intent maintenanceRecordIntent = new Intent(getApplicationContext(), MaintenanceRecordDetailActivity.class);
                // The title is filled from the record_details string with the name that
                // RecordTypeHelper gives for the record's maintenance type id.
                maintenanceRecordIntent.putExtra("title", String.format(getApplication().getResources().getString(R.string.record_details),
                        RecordTypeHelper.getRecordTypeName(maintenanceRecord.getMaintenanceTypeId().intValue(), getApplication())));
                maintenanceRecordIntent.putExtra("maintenance_record", maintenanceRecord);
                PageNavigator.startActivitySlide(this, maintenanceRecordIntent);
                break;
            case 6:
                PatrolLoop patrolLoop = (PatrolLoop) record;
                Intent keepWatchLoopIntent = new Intent(getApplicationContext(), KeepWatchLoopDetailActivity.class);
                keepWatchLoopIntent.putExtra("patrolLoop", patrolLoop);
                PageNavigator.startActivitySlide(this, keepWatchLoopIntent);
                break;
            case 1:
                InspectionLoop inspectionLoop = (InspectionLoop) record;
                Intent inspectionLoopIntent = new Intent(getApplicationContext(), InspectionLoopDetailActivity.class);
                inspectionLoopIntent.putExtra("inspectionLoop", inspectionLoop);
                PageNavigator.startActivitySlide(this, inspectionLoopIntent);
                break;
            case 9:
                Attendance attendance = (Attendance) record;
                // Attendance opens its detail only when the status is non-null and is neither 3
                // nor 4; for those records a tap does nothing.
                if (attendance.getAttendanceStatus() != null && attendance.getAttendanceStatus().intValue() != 3 && attendance.getAttendanceStatus().intValue() != 4) {
                    Intent attendanceDetailIntent = new Intent(getApplicationContext(), AttendanceRecordDetailActivity.class);
                    attendanceDetailIntent.putExtra("attendance", attendance);
                    attendanceDetailIntent.putExtra("is_form_record", true);
                    PageNavigator.startActivitySlide(this, attendanceDetailIntent);
                }
                break;
            case 7:
                MeterRecord meterRecord = (MeterRecord)record;
                Intent meterRecordIntent = new Intent(getApplicationContext(), MeterRecordDetailActivity.class);
                meterRecordIntent.putExtra("meter_record", meterRecord);
                PageNavigator.startActivitySlide(this, meterRecordIntent);
                break;
            default:
                break;
        }
    }
}
