/*
 * Shows the first page of inspection records for one location in the base class's list, switching
 * between the empty tip and a more link by whether any record exists. A tap passes the whole
 * InspectionRecord to InspectionLocationRecordDetailActivity. The more link opens the nested
 * LocationInspectionRecordActivity with the location id. refreshRecords repeats the first-page
 * query and replaces the adapter's records.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.inspection.InspectionLocationRecordDetailActivity;
import com.welretor.activity.ledger.BaseLocationRecordActivity;
import com.welretor.adapter.InspectionRecordAdapter;
import com.welretor.dao.InspectionRecord;
import com.welretor.manager.InspectionManager;
import com.welretor.util.PageNavigator;

import java.util.List;

public class LocationInspectionRecordFragment extends BaseLocationRecordFragment {

    private InspectionRecordAdapter adapter;

    @Override
    protected void initViews() {

        // Records of this location, newest first; offset 0 gives the first page.
        List<InspectionRecord> records = InspectionManager.getInstance().getRecordPageByLocation(locationId, 0);
        // records must not be null, since size is called directly. Any record hides the tip and
        // shows the more link.
        if(records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        }
        else{
            showNoMission();
        }

        adapter = new InspectionRecordAdapter(records, getActivity());
        locationList.setAdapter(adapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int index = position - locationList.getHeaderViewsCount();
                // position includes header views. With one header, position 0 gives -1 and is
                // skipped, and an index at or past getCount, a footer row, is skipped as well.
                if(index <= -1 || index >= adapter.getCount())
                    return;

                InspectionRecord record = (InspectionRecord) adapter.getItem(index);

                Intent intent = new Intent(getActivity(), InspectionLocationRecordDetailActivity.class);
                // The record object itself is the extra, not an id, so InspectionRecord must be
                // Serializable or Parcelable for this putExtra call.
                intent.putExtra("inspection_record", record);
                PageNavigator.startActivitySlide(getActivity(), intent);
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
            public void onClick(View v) {
                // Opens the activity class nested inside BaseLocationRecordActivity and passes the
                // location id under "location_id".
                Intent intent = new Intent(getActivity(), BaseLocationRecordActivity.LocationInspectionRecordActivity.class);
                intent.putExtra("location_id",locationId);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        };
    }

    @Override
    public void refreshRecords(){

        // Same query as initViews, so the list returns to its first page.
        List<InspectionRecord> records = InspectionManager.getInstance().getRecordPageByLocation(locationId, 0);
        if(records.size() > 0) {
            hideNoMission();
            showMoreRecord();
        }
        else{
            showNoMission();
        }

        // The adapter is null until initViews runs, so only the empty/list views change before
        // that.
        if(adapter != null)
            adapter.replaceRecords(records);

    }
}
