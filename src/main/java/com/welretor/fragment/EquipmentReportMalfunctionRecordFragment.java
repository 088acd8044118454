package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.malfunction.EquipmentReportMalfunctionRecordActivity;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.adapter.MalfunctionReportAdapter3;
import com.welretor.bean.Record;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

/**
 * Shows malfunction reports for one equipment item; the detail page gets only the trouble id, not
 * the record itself.
 */
public class EquipmentReportMalfunctionRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    private MalfunctionReportAdapter3 adapter;
    private List<MalfunctionReport> records;

    @Override
    protected void setUpList() {
        // Records set through showRecords before setup are kept instead of being reloaded.
        if (records == null) {
            records = MalfunctionManager.getInstance().updateReportStatus(equipmentId, 0);
        }
        if (records.size() == 0) {
            showEmptyView();
        } else {
            showRecordList();
        }
        // This adapter takes updates through setReports, not replaceRecords; it exists only after
        // setup.
        adapter = new MalfunctionReportAdapter3(records, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts to an adapter index by dropping header rows; positions outside the
                // range are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    MalfunctionReport item = (MalfunctionReport) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MalfunctionReportDetailActivity.class);
                    intent.putExtra("trouble_id", item.getTroubleId());
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_report_record);
    }

    @Override
    protected String getMoreText() {
        return getString(R.string.more_report_record);
    }

    @Override
    protected View.OnClickListener getMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EquipmentReportMalfunctionRecordActivity.class);
                intent.putExtra("equipment_id", equipmentId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    @Override
    public void refreshData() {
        // Re-queries each time without updating the cached records field.
        List<MalfunctionReport> list = MalfunctionManager.getInstance().updateReportStatus(equipmentId, 0);
        if (list.size() > 0) {
            hideEmptyView();
            showRecordList();
        } else {
            showEmptyView();
        }
        if (adapter != null) {
            adapter.setReports(list);
        }
    }

    @Override
    public void showRecords(List<? extends Record> records) {
        // Unchecked cast: the list must hold MalfunctionReport items.
        this.records = (List<MalfunctionReport>) records;
        if (adapter != null) {
            adapter.setReports(this.records);
        }
        if (records.size() > 0) {
            hideEmptyView();
            showRecordList();
        } else {
            showEmptyView();
        }
    }
}
