package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.inspection.EquipmentInspectionRecordActivity;
import com.welretor.activity.inspection.InspectionEquipmentRecordDetailActivity;
import com.welretor.adapter.InspectionRecordAdapter;
import com.welretor.bean.Record;
import com.welretor.dao.InspectionRecord;
import com.welretor.manager.InspectionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

/**
 * Shows inspection records for one equipment item; the list is either loaded here on first setup
 * or supplied earlier through showRecords.
 */
public class EquipmentInspectionRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    private List<InspectionRecord> records;
    private InspectionRecordAdapter adapter;

    @Override
    protected void setUpList() {
        // A list handed in by showRecords before the view exists is kept, so setup does not
        // overwrite it with a fresh query.
        if (records == null) {
            records = InspectionManager.getInstance().getRecordsForLine(equipmentId, 0);
        }
        if (records.size() == 0) {
            showEmptyView();
        } else {
            showRecordList();
        }
        // The adapter is rebuilt on every setup, so refreshData and showRecords only reach the
        // list after this has run; before that they just update the empty or list view.
        adapter = new InspectionRecordAdapter(records, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift the click position, so it is converted to an adapter index;
                // clicks on headers or footers fall outside the range and are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position > -1 && position < adapter.getCount()) {
                    InspectionRecord record = (InspectionRecord) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), InspectionEquipmentRecordDetailActivity.class);
                    intent.putExtra("inspection_record", record);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_inspection_record);
    }

    @Override
    protected String getMoreText() {
        return getString(R.string.more_inspection_record);
    }

    @Override
    protected View.OnClickListener getMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EquipmentInspectionRecordActivity.class);
                intent.putExtra("equipment_id", equipmentId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }


    @Override
    public void refreshData() {
        // Always re-queries instead of reusing the cached records field, which is left unchanged
        // here.
        List<InspectionRecord> list = InspectionManager.getInstance().getRecordsForLine(equipmentId, 0);
        if (list.size() > 0) {
            hideEmptyView();
            showRecordList();
        } else {
            showEmptyView();
        }
        if (adapter != null) {
            adapter.replaceRecords(list);
        }
    }

    @Override
    public void showRecords(List<? extends Record> records) {
        // Unchecked cast: callers must pass a list of InspectionRecord, or the cast fails later
        // when items are read.
        this.records = (List<InspectionRecord>) records;
        if (adapter != null) {
            adapter.replaceRecords((List) records);
        }
        if (records.size() > 0) {
            hideEmptyView();
            showRecordList();
        } else {
            showEmptyView();
        }
    }
}
