/*
 * Shows the latest fault reports for one piece of equipment. The first page comes from
 * MalfunctionManager.getReportsByCode with equipmentId and page 0, unless showRecords provided a
 * list before setup. initViews toggles the empty tip and the "more" link, binds the report adapter
 * and opens the report detail page for a tapped row. refreshRecords and showRecords later replace
 * the adapter's reports through setReports and switch the empty or list view.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.malfunction.EquipmentReportMalfunctionRecordActivity;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.adapter.ReportMalfunctionRecordAdapter;
import com.welretor.bean.Record;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

public class EquipmentReportMalfunctionRecordFragment extends BaseEquipmentMaintenanceRecordFragment {

    private ReportMalfunctionRecordAdapter adapter;
    private List<MalfunctionReport> records;

    @Override
    protected void initViews() {
        // A list set through showRecords before the view exists is used as is, without a query.
        if (records == null) {
            records = MalfunctionManager.getInstance().getReportsByCode(equipmentId, 0);
        }
        if (records.size() == 0) {
            showNoMission();
        } else {
            showMoreRecord();
        }
        // Created only here, so refreshRecords and showRecords update just the empty or list view
        // until setup has run.
        adapter = new ReportMalfunctionRecordAdapter(records, getActivity());
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift click positions; after subtracting them, only 0 through
                // getCount - 1 open a report.
                position = position - recordList.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    MalfunctionReport item = (MalfunctionReport) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MalfunctionReportDetailActivity.class);
                    // Only the trouble id is passed, not the report object, so the detail page
                    // works from that id alone.
                    intent.putExtra("trouble_id", item.getTroubleId());
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getNoMissionTip() {
        return getString(R.string.no_report_record);
    }

    @Override
    protected String getMoreRecordText() {
        return getString(R.string.more_report_record);
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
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
    public void refreshRecords() {
        List<MalfunctionReport> list = MalfunctionManager.getInstance().getReportsByCode(equipmentId, 0);
        if (list.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        if (adapter != null) {
            // This adapter takes new rows through setReports, which receives the same list that
            // decided the empty or list view.
            adapter.setReports(list);
        }
    }

    @Override
    public void showRecords(List<? extends Record> records) {
        // The cast to MalfunctionReport is unchecked; other element types would fail at the cast
        // in the click handler.
        this.records = (List<MalfunctionReport>) records;
        if (adapter != null) {
            adapter.setReports(this.records);
        }
        if (records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
    }
}
