/*
 * Shows the first page of check records for one location in the base class's list. It calls
 * showNoMission, or hideNoMission and showMoreRecord, depending on whether any record exists. A
 * tap opens CheckRecordDetailActivity with the record's id, and the more link opens
 * LocationCheckRecordActivity for the same location. refreshRecords re-reads that first page and
 * pushes it into the adapter.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.checkrecord.CheckRecordDetailActivity;
import com.welretor.activity.ledger.LocationCheckRecordActivity;
import com.welretor.adapter.CheckRecordAdapter;
import com.welretor.dao.CheckRecord;
import com.welretor.manager.CheckRecordManager;
import com.welretor.util.PageNavigator;

import java.util.List;

public class LocationCheckRecordFragment extends BaseLocationRecordFragment {

    private CheckRecordAdapter adapter;

    @Override
    protected void initViews() {

        // Offset 0 asks for the first page of records for the base class's locationId.
        List<CheckRecord> records = CheckRecordManager.getInstance().getRecordsWithExecutorByLocation(locationId, 0);
        // records must not be null, since size is called directly. Any record both hides the empty
        // tip and shows the more link.
        if(records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        }
        else{
            showNoMission();
        }

        adapter = new CheckRecordAdapter(records,getActivity());
        locationList.setAdapter(adapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int index = position - locationList.getHeaderViewsCount();
                // An index below 0 is a header row and one at or past getCount is a footer row;
                // both are ignored. With one header, position 0 gives -1 and is skipped.
                if(index <= -1 || index >= adapter.getCount())
                    return;

                CheckRecord record = (CheckRecord) adapter.getItem(index);

                Intent intent = new Intent(getActivity(),CheckRecordDetailActivity.class);
                intent.putExtra("check_record_id", record.getCheckRecordId());
                intent.putExtra("path", 1);
                PageNavigator.startActivitySlide(getActivity(), intent);

            }
        });
    }

    @Override
    protected String getNoMissionTip() {
        return getString(R.string.no_check_record);
    }

    @Override
    protected String getMoreRecordText() {
        return getString(R.string.more_check_record);
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationCheckRecordActivity.class);
                intent.putExtra("location_id", locationId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    @Override
    public void refreshRecords(){

        // Same query as initViews, so a refresh shows the latest first page instead of keeping
        // pages loaded earlier.
        List<CheckRecord> records = CheckRecordManager.getInstance().getRecordsWithExecutorByLocation(locationId, 0);
        if(records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        }
        else{
            showNoMission();
        }

        // refreshRecords can run before initViews has created the adapter; the visibility still
        // updates.
        if(adapter != null)
            adapter.setRecords(records);
    }
}
