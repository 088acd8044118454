/*
 * Shows the first 10 malfunction reports for one location in the list that
 * BaseLocationRecordFragment provides, and opens a report's detail screen on tap. initViews loads
 * the page from MalfunctionManager, shows either the empty tip or the "more" entry, and creates
 * the adapter. refreshRecords reloads the same page later and updates that adapter if it exists.
 * The "more" entry opens the full report list for the same locationId.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.ledger.LocationReportMalfunctionRecordActivity;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.adapter.ReportMalfunctionRecordAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

// 位置报修记录
public class LocationReportMalfunctionRecordFragment extends BaseLocationRecordFragment {
    /**
     * Created in initViews; refreshRecords() updates it only if it already exists.
     */
    private ReportMalfunctionRecordAdapter adapter;

    @Override
    protected void initViews() {
        // Page size 10 is repeated in refreshRecords() and should stay the same in both places.
        List<MalfunctionReport> reports = MalfunctionManager.getInstance().getReportPageById(locationId, 0, 10);
        // A non-empty first page hides the empty tip and shows the "more" entry, while an empty
        // page shows only the tip.
        if (reports.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        adapter = new ReportMalfunctionRecordAdapter(reports, getActivity());
        locationList.setAdapter(adapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Header views are counted in the tap position and subtracted here. A tap on a
                // header gives a negative index and is ignored.
                pos = pos - locationList.getHeaderViewsCount();
                if (pos > -1 && pos < adapter.getCount()) {
                    MalfunctionReport report = (MalfunctionReport) adapter.getItem(pos);
                    Intent intent = new Intent(getActivity(), MalfunctionReportDetailActivity.class);
                    // Only the trouble id goes into the intent, not the report object.
                    intent.putExtra("trouble_id", report.getTroubleId());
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
            public void onClick(View v) {
                // The full report list for this location is opened, keyed by "location_id".
                Intent intent = new Intent(getActivity(), LocationReportMalfunctionRecordActivity.class);
                intent.putExtra("location_id", locationId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    /**
     * Reloads the same 10-item first page as initViews.
     */
    @Override
    public void refreshRecords() {
        List<MalfunctionReport> reports = MalfunctionManager.getInstance().getReportPageById(locationId, 0, 10);
        if (reports.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        // Without an adapter, meaning initViews has not run yet, only the empty and "more" views
        // are updated.
        if (adapter != null)
            adapter.setReports(reports);
    }
}
