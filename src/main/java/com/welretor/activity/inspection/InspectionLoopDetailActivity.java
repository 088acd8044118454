/*
 * Shows one inspection loop's details: a header with line name, building, executors, time slot,
 * sequence and counts, a list of equipment or location items, and a footer prompt when the loop
 * has a source. onCreate resolves the loop from the intent, then initViews binds the header and
 * footer and calls fillData, which takes one of two paths. Loops tied to a line page their items
 * from local storage, downloading the line when the first page is empty and downloading records
 * before reloading page 0. Loops without a line show items built from their stored records,
 * downloading those first if none exist. The loop's recordType (0 equipment, 1 location) picks the
 * adapter every later step uses, and pageIndex is the paging cursor they share.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.InspectionEquipmentRecordAdapter;
import com.welretor.adapter.InspectionLocationRecordAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionRecord;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DataLoader;
import com.welretor.util.InspectionRecordLoader;
import com.welretor.util.InspectionViewHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 巡查点巡查记录详情界面
 */
public class InspectionLoopDetailActivity extends BaseActivity {

    /**
     * Items requested per page. Pull-up stays enabled whenever a page returns at least 10 items,
     * so a page of 12 still allows one more request.
     */
    private final int pageSize = 20;
    /**
     * Zero-based page cursor read by queryLocations and queryEquipments; loadNextPage increments
     * it before querying and reloadData resets it to 0.
     */
    private int pageIndex = 0;

    /**
     * 巡检数据
     */
    InspectionLoop loop;

    /**
     * 来源提示
     */
    private String sourceHint;

    /**
     * 巡检记录列表
     */
    private PullToRefreshListView recordList;

    // 以下是头部
    private TextView patrolName; // 任务名称
    private TextView buildingName; // 楼宇
    private TextView executor; // 巡更员
    private TextView time; // 巡检时间
    private TextView totalCount; // 巡检点总数
    private TextView doneCount; // 已完成数
    private TextView unusualCount; // 异常数
    private TextView missionSequence; // 任务顺序
    private View headView; // 头部视图
    /**
     * Holds the three count views; fillData makes it visible only when the loop's mission id is
     * above 0.
     */
    private LinearLayout countLayout; // 巡检点总数

    // 尾部
    private View footerView; // 底部视图
    /**
     * Filled with the time slot followed by sourceHint, and shown only when the loop's source is
     * non-null and non-zero.
     */
    private TextView prompt; // 来源提示

    /**
     * 巡检设备记录列表适配器
     */
    private InspectionEquipmentRecordAdapter equipmentAdapter;

    /**
     * 巡检位置记录列表适配器
     */
    private InspectionLocationRecordAdapter locationAdapter;

    /**
     * 楼宇对象
     */
    private Building building;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_record_detail);
        // Read once so fillData can append it to the time slot in the footer.
        sourceHint = getString(R.string.inspection_loop_detail_toast);

        // 接收传递过来的巡检点记录对象
        loop = (InspectionLoop) getIntent().getSerializableExtra("inspectionLoop");

        // A serialized loop in the extra wins; otherwise the loop is looked up by its unique tag,
        // and with neither the page shows a toast and finishes.
        if (loop == null) {
            // 从唯一标示获取
            String tag = getIntent().getStringExtra("unique_tag");
            if (!StringUtils.isEmpty(tag)) {
                loop = InspectionManager.getInstance().getLoopByTag(tag);
            }
            // Returning here skips initTitle and initViews, which would otherwise dereference the
            // null loop.
            if (loop == null) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.record_not_found));
                // 结束该页面
                PageNavigator.finishActivitySlide(this);
                return;
            }
        }

        // 初始化
        initTitle();
        // initViews needs loop to be set; it also starts the first data load through fillData.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-timing analytics; onPause ends the page with the same class name so start and end
        // pair up.
        MobclickAgent.onPageStart(InspectionLoopDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InspectionLoopDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitle() {
        // 标题设置
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(R.string.inspection_detail);
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(InspectionLoopDetailActivity.this);
            }
        });
    }

    /**
     * Header and footer views are bound before fillData runs, because fillData writes to them and
     * attaches them to the list.
     */
    private void initViews() {
        // 巡检记录列表
        recordList = (PullToRefreshListView) findViewById(R.id.records_list);

        // 初始化头部
        headView = getLayoutInflater().inflate(R.layout.activity_inspection_record_detail_head, null);
        missionSequence = (TextView) headView.findViewById(R.id.mission_sequence);
        executor = (TextView) headView.findViewById(R.id.executor);
        patrolName = (TextView) headView.findViewById(R.id.patrol_name);
        buildingName = (TextView) headView.findViewById(R.id.building_name);
        time = (TextView) headView.findViewById(R.id.time);

        // 尾部
        footerView = getLayoutInflater().inflate(R.layout.activity_inspection_loop_detail_footer, null);
        prompt = (TextView) footerView.findViewById(R.id.prompt);

        countLayout = (LinearLayout) headView.findViewById(R.id.count_ll);
        totalCount = (TextView) headView.findViewById(R.id.total);
        doneCount = (TextView) headView.findViewById(R.id.done_count);
        unusualCount = (TextView) headView.findViewById(R.id.unusual_count);

        // 填充数据
        fillData();

        // 刷新监听器
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Only pull-up is handled; the paging code sets the mode to DISABLED or PULL_FROM_END,
            // so the pull-down callback stays empty.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                loadNextPage();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // 巡查点记录某一项点击事件
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Headers, including the one added in fillData, take the first list positions, so the
            // item index is position minus getHeaderViewsCount(); with 2 headers a tap at position
            // 5 selects item 3, and taps on a header are ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 刷新列表包含头部，点击头部无效
                if (position >= recordList.getRefreshableView().getHeaderViewsCount()) {
                    // The size check also ignores taps on the footer, whose position lies past the
                    // last item. Loops whose record type is neither 0 nor 1 ignore all taps.
                    if (loop.getRecordType() == 1) {
                        // 点击位置巡查项
                        if (locationAdapter.getLocations().size() > position
                                - recordList.getRefreshableView().getHeaderViewsCount()) {
                            InspectionLocation loc = locationAdapter.getLocations().get(
                                    position - recordList.getRefreshableView().getHeaderViewsCount());
                            // Opens the newest local record for this location under this loop's
                            // unique tag; a location with no such record gets a toast instead.
                            if (loc != null) {
                                // 在本地查询该巡检记录
                                InspectionRecord record = InspectionManager.getInstance().findLatestLocationRecord(
                                        loc.getLocationId(), loop.getUniqueTag());
                                if (record != null) {
                                    Intent intent = new Intent(InspectionLoopDetailActivity.this,
                                            InspectionLocationRecordDetailActivity.class);
                                    intent.putExtra("inspection_record", record);
                                    PageNavigator.startActivitySlide(InspectionLoopDetailActivity.this, intent);
                                } else {
                                    ToastHelper.showToastDefault(getApplicationContext(), "该位置未巡查");
                                }
                            }
                        }
                    } else if (loop.getRecordType() == 0) {
                        // 点击设备巡查项
                        if (equipmentAdapter.getEquipments().size() > position
                                - recordList.getRefreshableView().getHeaderViewsCount()) {
                            InspectionEquipment equipment = equipmentAdapter.getEquipments().get(
                                    position - recordList.getRefreshableView().getHeaderViewsCount());
                            // Same lookup as the location branch, keyed by equipment id and the
                            // loop's tag.
                            if (equipment != null) {
                                // 在本地查询该巡检记录
                                InspectionRecord record = InspectionManager.getInstance().findLatestEquipmentRecord(
                                        equipment.getEquipmentId(), loop.getUniqueTag());
                                if (record != null) {
                                    Intent intent = new Intent(InspectionLoopDetailActivity.this,
                                            InspectionEquipmentRecordDetailActivity.class);
                                    intent.putExtra("inspection_record", record);
                                    PageNavigator.startActivitySlide(InspectionLoopDetailActivity.this, intent);
                                } else {
                                    ToastHelper.showToastDefault(getApplicationContext(), "该设备未巡查");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 填充巡检记录数据，先填充要显示的主要数据，然后再同步列表数据。
     */
    private void fillData() {
        // Counts are filled only for loops that belong to a mission; for other loops the count
        // views keep whatever the layout gives them.
        if (loop.getInspectionMissionId() > 0) {
            // 显示巡检点总数
            countLayout.setVisibility(View.VISIBLE);
            // Total comes from getPointCount and done from countRecords, both computed for this
            // loop.
            totalCount.setText(String.format(getString(R.string.equipment_count_format),
                    InspectionManager.getInstance().getPointCount(loop)));
            doneCount.setText(String.format(getString(R.string.equipment_count_format),
                    InspectionManager.getInstance().countRecords(loop)));
            // 异常数: countExecutedRecords counts the records with result code or field status 1,
            // the ones the record detail shows in red. It is shown as a bare number without the
            // count format.
            unusualCount.setText(InspectionManager.getInstance().countExecutedRecords(loop) + "");
        }

        // 巡检时间部分
        String dateStr = DateUtils.formatDateOnly(loop.getStartTime().getTime());
        // The slot is built from the start and end times of day and kept in timeSlot because the
        // footer prompt reuses it; the header shows the slot, two spaces, then the start date.
        // Both times must be non-null or getTime() throws.
        String timeSlot = String.format(getString(R.string.format_time_slot),
                DateUtils.formatTimeOfDay(loop.getStartTime().getTime()), DateUtils.formatTimeOfDay(loop.getEndTime().getTime()));
        time.setText(timeSlot + "  " + dateStr);

        // 巡更顺序
        missionSequence.setText(StringUtils.isEmpty(loop.getRecordSequence()) ? getString(R.string.none) : loop
                .getRecordSequence());

        // 添加头部、尾部
        recordList.getRefreshableView().addHeaderView(headView);
        // Header and footer are attached before setAdapter below, which older ListView versions
        // require; adding them after the adapter throws there.
        recordList.getRefreshableView().addFooterView(footerView);

        // 显示巡检用户
        String userName = UserUtils.getUserNamesFromIds(loop.getExecutorIds(), 2, this);
        executor.setText(userName);

        // 有来源且来源不为0时才显示提示
        if (loop.getSource() == null || loop.getSource() == 0) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(timeSlot + sourceHint);
            prompt.setVisibility(View.VISIBLE);
        }

        // 初始化列表适配器
        if (loop.getRecordType() == 0) {
            // 初始化设备巡检项目列表
            equipmentAdapter = new InspectionEquipmentRecordAdapter(this);
            // Type 0 gets the equipment adapter and type 1 the location adapter; any other value
            // leaves both adapters null and the list without one.
            recordList.setAdapter(equipmentAdapter);
        } else if (loop.getRecordType() == 1) {
            // 初始化位置巡检项目列表
            locationAdapter = new InspectionLocationRecordAdapter(this);
            recordList.setAdapter(locationAdapter);
        }

        // A non-null, non-zero line id means the loop follows a line and its items are paged from
        // local storage; otherwise it is a temporary inspection shown from its own records.
        if (loop.getInspectionLineId() != null && loop.getInspectionLineId() != 0) {
            // 显示名称
            if (loop.getInspectionLine() != null && !StringUtils.isEmpty(loop.getInspectionLine().getInspectionLineName())) {
                // The name carried by the loop is preferred, then a local line lookup, then the
                // unknown-line text.
                patrolName.setText(loop.getInspectionLine().getInspectionLineName());
            } else {
                InspectionLine line = InspectionManager.getInstance().findLineLocal(loop.getInspectionLineId());
                patrolName.setText(line != null ? line.getInspectionLineName() : getString(R.string.unknown_line));
            }
            loadFirstPage();
        } else {
            patrolName.setText(R.string.temp_inspection);
            loadLocalOrSync();
        }
    }

    /**
     * Loads page 0 (pageIndex is still 0 here) and sets the pull mode. If the page has items, the
     * building is taken from the first item and the loop's records are downloaded; success then
     * reloads page 0 with fresh counts. An empty first page instead downloads the line, and
     * showLineData continues from there.
     */
    private void loadFirstPage() {
        // 加载第一页数据
        if (loop.getRecordType() == 1) {
            List<InspectionLocation> locations = queryLocations();
            locationAdapter.setLocations(locations);
            // Fewer than 10 items disables pull-up, otherwise pulling from the end loads the next
            // page; 7 items disable it, 20 keep it.
            if (locations.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            if (locations.size() > 0) {
                // 显示楼宇名称
                building = BuildingManager.getInstance().getBuildingOfLocation(locations.get(0).getLocationId());
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
                // 同步位置数据
                syncLocationData();
            } else {
                loadLineData();
            }
        } else if (loop.getRecordType() == 0) {
            // 设备
            List<InspectionEquipment> equipments = queryEquipments();
            if (equipments.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            equipmentAdapter.setEquipments(equipments);
            if (equipments.size() > 0) {
                // For equipment, the building id is looked up from the first equipment and then
                // resolved to a building.
                building = BuildingManager.getInstance().getBuildingById(
                        EquipmentManager.getInstance().getBuildingId(equipments.get(0).getEquipmentId()));
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
                // 同步设备数据
                syncEquipmentData();
            } else {
                loadLineData();
            }
        }
    }

    // 显示本地数据，没有则从服务器加载
    private void loadLocalOrSync() {
        // Temporary loops have no line to page, so all items are built at once from records stored
        // under the loop's unique tag and pull-up is disabled.
        List<InspectionRecord> localRecords = InspectionManager.getInstance().getRecordsByTag(loop.getUniqueTag());
        // 禁止刷新
        recordList.setMode(PullToRefreshBase.Mode.DISABLED);
        // With stored records present, items are built from them directly; a null or empty build
        // leaves the adapter list unchanged.
        if (localRecords != null && localRecords.size() > 0) {
            if (loop.getRecordType() == 0) {
                building = InspectionManager.getInstance().getLoopBuilding(loop);
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
                List<InspectionEquipment> equipments = InspectionViewHelper.buildEquipmentItems(loop);
                if (equipments != null && equipments.size() > 0) {
                    equipmentAdapter.setEquipments(equipments);
                }
            } else if (loop.getRecordType() == 1) {
                building = InspectionManager.getInstance().getLoopBuilding(loop);
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
                List<InspectionLocation> locations = InspectionViewHelper.buildLocationItems(loop,
                        InspectionLoopDetailActivity.this);
                if (locations != null && locations.size() > 0) {
                    locationAdapter.setLocations(locations);
                }
            }
        } else {
            // No stored records: they are downloaded by tag, then built in the same way; a failed
            // download shows the line error toast.
            if (loop.getRecordType() == 1) {
                // 同步巡更记录
                InspectionRecordLoader.downloadRecord(loop.getUniqueTag(),
                        new InspectionRecordLoader.RecordLoadCallback() {
                            @Override
                            public void onSuccess() {
                                showLocalLocations();
                            }

                            @Override
                            public void onFailure() {
                                showLineError();
                            }
                        });
            } else if (loop.getRecordType() == 0) {
                // 同步巡更记录
                InspectionRecordLoader.downloadRecord(loop.getUniqueTag(),
                        new InspectionRecordLoader.RecordLoadCallback() {
                            @Override
                            public void onSuccess() {
                                showLocalEquipments();
                            }

                            @Override
                            public void onFailure() {
                                showLineError();
                            }
                        });
            }
        }
    }

    /**
     * Both query helpers read the current pageIndex, so callers must set or advance it before
     * calling.
     */
    private List<InspectionEquipment> queryEquipments() {
        List<InspectionEquipment> equipments = InspectionManager.getInstance().getEquipmentsForLoopPaged(
                loop.getInspectionLineId(), loop, pageIndex, pageSize);
        return equipments;
    }

    private List<InspectionLocation> queryLocations() {
        List<InspectionLocation> locations = InspectionManager.getInstance().getLocationsForLoopPaged(
                loop.getInspectionLineId(), loop, pageIndex, pageSize);
        return locations;
    }

    // 同步设备数据
    private void syncEquipmentData() {
        // A successful download reloads page 0 from local storage with updated counts; a failure
        // shows the record error toast.
        InspectionRecordLoader.downloadRecord(loop.getUniqueTag(), new InspectionRecordLoader.RecordLoadCallback() {
            @Override
            public void onSuccess() {
                reloadData();
            }

            @Override
            public void onFailure() {
                showRecordError();
            }
        });
    }

    // 同步位置数据
    private void syncLocationData() {
        // Same as syncEquipmentData, except a failure shows the line error toast.
        InspectionRecordLoader.downloadRecord(loop.getUniqueTag(), new InspectionRecordLoader.RecordLoadCallback() {
            @Override
            public void onSuccess() {
                reloadData();
            }

            @Override
            public void onFailure() {
                showLineError();
            }
        });
    }

    /**
     * 加载巡查线路数据
     */
    private void loadLineData() {
        // Downloads the line by id; success continues in showLineData and failure shows a toast.
        DataLoader.downloadInspectionLine(loop.getInspectionLineId(), new DataLoader.LineDownloadCallback() {
            @Override
            public void onSuccess(Object param) {
                showLineData();
            }

            @Override
            public void onFailure(Object param) {
                showLineError();
            }
        });
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        // Reset first because the query helpers read pageIndex; the whole list is then replaced,
        // not appended to.
        pageIndex = 0;
        // 重新加载第一页数据
        if (loop.getRecordType() == 1) {
            List<InspectionLocation> locations = queryLocations();
            locationAdapter.setLocations(locations);
            if (locations.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else if (loop.getRecordType() == 0) {
            // 设备
            List<InspectionEquipment> equipments = queryEquipments();
            equipmentAdapter.setEquipments(equipments);
            if (equipments.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
        // Done and unusual counts are recomputed here because the download may have added records;
        // done gets the 个 suffix.
        doneCount.setText(InspectionManager.getInstance().countRecords(loop) + "个");
        unusualCount.setText(InspectionManager.getInstance().countExecutedRecords(loop) + "");
    }

    // 显示本地设备数据
    private void showLocalEquipments() {
        // Runs after a successful download; like the local branch of loadLocalOrSync, it replaces
        // the adapter list only when the build returns items.
        building = InspectionManager.getInstance().getLoopBuilding(loop);
        buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
        List<InspectionEquipment> equipments = InspectionViewHelper.buildEquipmentItems(loop);
        if (equipments != null && equipments.size() > 0) {
            equipmentAdapter.setEquipments(equipments);
        }
    }

    // 显示已下载的线路数据
    private void showLineData() {
        // The line is read back from local storage after its download. The full, unpaged item list
        // only picks the building and decides whether to sync records; the adapter itself is
        // filled later by reloadData after that sync.
        InspectionLine line = InspectionManager.getInstance().findLineLocal(loop.getInspectionLineId());
        patrolName.setText(line != null ? line.getInspectionLineName() : getString(R.string.unknown_line));
        if (loop.getRecordType() == 1) {
            List<InspectionLocation> locations = InspectionManager.getInstance().getLocationsForLoop(
                    loop.getInspectionLineId(), loop);
            if (locations != null && locations.size() > 0) {
                // 显示楼宇名称
                Building building = BuildingManager.getInstance().getBuildingOfLocation(
                        locations.get(0).getLocationId());
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));

                // 同步位置数据
                syncLocationData();
            }
        } else {
            // Any record type other than 1 takes the equipment path here.
            List<InspectionEquipment> equipments = InspectionManager.getInstance().getEquipmentsForLoop(
                    loop.getInspectionLineId(), loop);
            if (equipments != null && equipments.size() > 0) {
                building = BuildingManager.getInstance().getBuildingById(
                        EquipmentManager.getInstance().getBuildingId(equipments.get(0).getEquipmentId()));
                buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));

                // 同步设备数据
                syncEquipmentData();
            }
        }
        // 显示巡检点总数
        totalCount.setText(String.format(getString(R.string.quantity_format),
                InspectionManager.getInstance().getPointCount(loop)));
    }

    /**
     * Location counterpart of showLocalEquipments; the item builder also receives this activity.
     */
    private void showLocalLocations() {
        building = InspectionManager.getInstance().getLoopBuilding(loop);
        buildingName.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
        List<InspectionLocation> locations = InspectionViewHelper.buildLocationItems(loop,
                InspectionLoopDetailActivity.this);
        if (locations != null && locations.size() > 0) {
            locationAdapter.setLocations(locations);
        }
    }

    private void showLineError() {
        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_line_error));
    }

    private void showRecordError() {
        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_record_error));
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // Advanced before querying so the next page is read; the increment happens even when that
        // page turns out empty.
        pageIndex++;
        // 关闭上拉刷新控件
        recordList.postDelayed(new Runnable() {
            // The refresh indicator is closed 500 ms later, whatever the query returns.
            @Override
            public void run() {
                recordList.onRefreshComplete();
            }
        }, 500);
        // 加载下一页数据
        if (loop.getRecordType() == 1) {
            List<InspectionLocation> locations = queryLocations();
            // New items are appended to the adapter's current list in place and handed back; 20
            // existing items plus a page of 5 give 25, and since 5 is under 10 further pull-up is
            // disabled.
            List<InspectionLocation> oldList = locationAdapter.getLocations();
            oldList.addAll(locations);
            locationAdapter.setLocations(oldList);
            if (locations.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else if (loop.getRecordType() == 0) {
            // 设备
            List<InspectionEquipment> equipments = queryEquipments();
            List<InspectionEquipment> oldList = equipmentAdapter.getEquipments();
            oldList.addAll(equipments);
            equipmentAdapter.setEquipments(oldList);
            if (equipments.size() < 10) {
                recordList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }
}
