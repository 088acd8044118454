/*
 * Shows the latest maintenance records of one kind for one piece of equipment, where the kind
 * comes from type: 3 selects upkeep and every other value selects detection. type picks the query
 * passed to MissionManager, the empty and "more" texts, the title of the detail page and the full
 * list screen that "more" opens. initViews loads page 0 unless showRecords already supplied a
 * list, then binds the adapter and the row click. refreshRecords and showRecords later swap the
 * rows and toggle the empty view.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.maintenance.EquipmentUpkeepRecordActivity;
import com.welretor.activity.maintenance.MaintenanceRecordDetailActivity;
import com.welretor.activity.malfunction.EquipmentDetectionRecordActivity;
import com.welretor.adapter.MaintenanceRecordAdapter;
import com.welretor.bean.Record;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.manager.MissionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

public class EquipmentMaintenanceRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    /**
     * Must be set through setType before initViews runs, because the first load and all labels
     * depend on it; unset it stays 0 and counts as detection.
     */
    private int type;

    private MaintenanceRecordAdapter adapter;
    private List<MaintenanceRecord> records;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void initViews() {
        if (records == null) {
            // type goes into the query as its third argument, so the first page is already limited
            // to the chosen kind of record; page index 0 is the first page.
            records = MissionManager.getInstance().getRecentRecordsByEquipment(equipmentId, 0, type);
        }
        if (records.size() == 0) {
            showNoMission();
        } else {
            showMoreRecord();
        }
        // The adapter only exists after setup; until then, refreshRecords and showRecords skip the
        // adapter and only switch the empty or list view.
        adapter = new MaintenanceRecordAdapter(records, getActivity());
        recordList.setAdapter(adapter);

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are counted in position, so they are removed first. With one header,
                // position 1 maps to adapter item 0, and out-of-range results from header or
                // footer taps are ignored.
                position = position - recordList.getHeaderViewsCount();
                if (position > -1 && position < adapter.getCount()) {
                    MaintenanceRecord record = (MaintenanceRecord) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MaintenanceRecordDetailActivity.class);
                    // The detail page is shared by both kinds, so its title is passed as an extra:
                    // upkeep when type is 3, detection for every other value, including the unset
                    // 0.
                    if (type == 3) {
                        intent.putExtra("title", getString(R.string.upkeep_record_details));
                    } else {
                        intent.putExtra("title", getString(R.string.detection_record_details));
                    }
                    intent.putExtra("maintenance_record", record);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getNoMissionTip() {
        if (type == 3) {
            return getString(R.string.no_upkeep_record);
        } else {
            return getString(R.string.no_detection_record);
        }
    }

    @Override
    protected String getMoreRecordText() {
        if (type == 3) {
            return getString(R.string.more_upkeep_record);
        } else {
            return getString(R.string.more_detection_record);
        }
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Uses the same type test as the labels, so the "more" link always leads to the
                // full list matching the records shown here.
                if (type == 3) {
                    intent = new Intent(getActivity(), EquipmentUpkeepRecordActivity.class);
                } else {
                    intent = new Intent(getActivity(), EquipmentDetectionRecordActivity.class);
                }
                intent.putExtra("equipment_id", equipmentId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }


    @Override
    public void refreshRecords() {
        // Uses the current type, so calling setType after setup and then refreshRecords reloads
        // the other kind. The labels and click targets read type again on each use, so they follow
        // as well.
        List<MaintenanceRecord> list = MissionManager.getInstance().getRecentRecordsByEquipment(equipmentId, 0, type);
        if (list.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        if (adapter != null) {
            adapter.replaceRecords(list);
        }
    }

    @Override
    public void showRecords(List<? extends Record> records) {
        // The cast is unchecked; a list of another record type is only caught when a row is
        // clicked and cast to MaintenanceRecord.
        this.records = (List<MaintenanceRecord>) records;
        if (adapter != null) {
            adapter.replaceRecords(this.records);
        }
        if (records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
    }
}
