/*
 * Shows the first page of keep-watch records for one location in the list that
 * BaseLocationRecordFragment provides, and opens a detail screen for a tapped row. initViews loads
 * page 0 from KeepWatchService, shows either the empty tip or the "more" entry, and creates the
 * adapter. refreshRecords repeats that load later and passes the records into the same adapter.
 * The base class supplies locationId, locationList and the tip and "more" views, while this class
 * supplies their texts and the "more" target.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.keepwatch.KeepWatchRecordDetailActivity;
import com.welretor.activity.ledger.LocationLedgerActivity;
import com.welretor.adapter.KeepWatchRecordAdapter;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.PageNavigator;

import java.util.List;

// 位置巡更记录
public class LocationKeepWatchRecordFragment
    extends BaseLocationRecordFragment {
    /**
     * Created in initViews; refreshRecords() only pushes new records into it when it already exists.
     */
    private KeepWatchRecordAdapter adapter;

    @Override
    protected void initViews() {
        // Page 0 is the first page, and refreshRecords repeats this exact call.
        List<KeepWatchRecord> records = KeepWatchService.getInstance().getRecordPageWithExecutor(locationId, 0);
        if (records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        adapter = new KeepWatchRecordAdapter(records, getActivity());
        locationList.setAdapter(adapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tap position counts list header views, so subtracting them gives the adapter
                // index. With one header, a tap at 3 is record 2, and a tap on the header becomes
                // -1 and is rejected by the range check.
                pos = pos - locationList.getHeaderViewsCount();
                if (pos > -1 && pos < adapter.getCount()) {
                    KeepWatchRecord record = (KeepWatchRecord) adapter.getItem(pos);
                    Intent intent = new Intent(getActivity(), KeepWatchRecordDetailActivity.class);
                    // The whole record goes into the intent, so KeepWatchRecord must be
                    // Serializable or Parcelable for this putExtra overload to compile.
                    intent.putExtra("keep_watch_record", record);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
    }

    @Override
    protected String getNoMissionTip() {
        return getString(R.string.no_keep_watch_record);
    }

    @Override
    protected String getMoreRecordText() {
        return getString(R.string.more_keep_watch_record);
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full record list for this location is opened, with the location passed under
                // "location_id".
                Intent intent = new Intent(getActivity(), LocationLedgerActivity.LocationKeepWatchRecordActivity.class);
                intent.putExtra("location_id", locationId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    /**
     * Reloads the first page with the same empty and "more" rules as initViews.
     */
    @Override
    public void refreshRecords() {
        List<KeepWatchRecord> records = KeepWatchService.getInstance().getRecordPageWithExecutor(locationId, 0);
        if (records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        } else {
            showNoMission();
        }
        // Before initViews has run there is no adapter, and only the empty and "more" views
        // change.
        if (adapter != null)
            adapter.setRecords(records);
    }
}
