/*
 * Shows the latest inspection records for one piece of equipment inside the shared equipment
 * record layout. The records come from a list passed in through showRecords before setup, or else
 * from page 0 that InspectionManager returns for equipmentId. initViews switches between the empty
 * tip and the "more" link and binds the adapter. It also opens the detail page for a tapped row.
 * refreshRecords reloads page 0, and showRecords takes a list from outside; both update the same
 * views.
 */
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

public class EquipmentInspectionRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    private List<InspectionRecord> records;
    private InspectionRecordAdapter adapter;

    @Override
    protected void initViews() {
        // A list handed in through showRecords before the view is built is kept, and only when
        // none exists is the first page (index 0) fetched.
        if (records == null) {
            records = InspectionManager.getInstance().getRecordPageByEquipment(equipmentId, 0);
        }
        if (records.size() == 0) {
            showNoMission();
        } else {
            showMoreRecord();
        }
        // The adapter is rebuilt on every setup, so refreshRecords and showRecords only reach the
        // list after this has run; before that they just update the empty or list view.
        adapter = new InspectionRecordAdapter(records, getActivity());
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views count toward the click position, so they are subtracted. With one
                // header, tapping position 1 opens item 0, tapping the header gives -1, and
                // positions past getCount (footers) fail the range check and do nothing.
                position = position - recordList.getHeaderViewsCount();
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
    protected String getNoMissionTip() {
        return getString(R.string.no_inspection_record);
    }

    @Override
    protected String getMoreRecordText() {
        return getString(R.string.more_inspection_record);
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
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
    public void refreshRecords() {
        // The reloaded page goes only to the adapter and the empty or list switch. The records
        // field keeps whatever list it held before.
        List<InspectionRecord> list = InspectionManager.getInstance().getRecordPageByEquipment(equipmentId, 0);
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
        // The cast is unchecked. Callers must pass InspectionRecord elements, otherwise the
        // failure surfaces later at the cast in the click handler.
        this.records = (List<InspectionRecord>) records;
        if (adapter != null) {
            adapter.replaceRecords((List) records);
        }
        if (records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
    }
}
