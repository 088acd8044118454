/*
 * Shows the latest repair records for one piece of equipment. The first page (index 0) comes from
 * MalfunctionManager.getRecordsByCode by equipmentId, unless showRecords supplied a list before
 * setup. initViews toggles the empty tip and the "more" link, binds the adapter and opens one of
 * two detail pages depending on whether the record has a trouble id. refreshRecords reloads page 0
 * into the adapter, and showRecords takes an outside list; both update the empty or list view.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.malfunction.EquipmentRepairMalfunctionRecordActivity;
import com.welretor.activity.malfunction.MalfunctionRecordDetailActivity;
import com.welretor.activity.malfunction.MalfunctionTempRecordDetailActivity;
import com.welretor.adapter.MalfunctionRecordAdapter;
import com.welretor.bean.Record;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

public class EquipmentRepairMalfunctionRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    private MalfunctionRecordAdapter adapter;
    /**
     * Package-private, unlike the other fields. Set by showRecords and read once by initViews.
     */
    List<MalfunctionRecord> records;

    @Override
    protected void initViews() {
        if (records == null) {
            records = MalfunctionManager.getInstance().getRecordsByCode(equipmentId, 0);
        }
        if (records.size() == 0) {
            showNoMission();
        } else {
            showMoreRecord();
        }
        // The adapter is created only here; refreshRecords and showRecords skip the adapter until
        // then.
        adapter = new MalfunctionRecordAdapter(records, getActivity());
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the position indexes the adapter; header taps go below
                // 0 and footer taps reach getCount, and both are skipped.
                position = position - recordList.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    MalfunctionRecord item = (MalfunctionRecord) adapter.getItem(position);
                    Intent intent;
                    // Records linked to a trouble report open the full detail page
                    if (item.getTroubleId() != null && item.getTroubleId() > 0) {
                        intent = new Intent(getActivity(), MalfunctionRecordDetailActivity.class);
                        intent.putExtra("malfunction_record", item);
                    } else {
                        // Records with a null, zero or negative trouble id open the
                        // temporary-record detail page instead. Both pages receive the same record
                        // under the same extra key.
                        intent = new Intent(getActivity(), MalfunctionTempRecordDetailActivity.class);
                        intent.putExtra("malfunction_record", item);
                    }
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getNoMissionTip() {
        return getString(R.string.no_repair_record);
    }

    @Override
    protected String getMoreRecordText() {
        return getString(R.string.more_repair_record);
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EquipmentRepairMalfunctionRecordActivity.class);
                intent.putExtra("equipment_id", equipmentId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    @Override
    public void refreshRecords() {
        // Only the adapter receives the reloaded list; the records field is left as it was.
        List<MalfunctionRecord> list = MalfunctionManager.getInstance().getRecordsByCode(equipmentId, 0);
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
        // An unchecked cast: non-MalfunctionRecord elements are only detected at the cast in the
        // click handler.
        this.records = (List<MalfunctionRecord>) records;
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
