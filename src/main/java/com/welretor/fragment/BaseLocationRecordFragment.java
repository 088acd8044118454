/*
 * Base for fragments that list records of one location, built on the same layout as the equipment
 * record base. onCreateView binds the list, the empty-state view and the "more records" view into
 * protected fields and then calls the subclass's initViews. Subclasses provide the texts, the
 * listener for more records and refreshRecords. The show and hide helpers change visibility and
 * fill the text only when the state changes.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.view.CustomListView;

public abstract class BaseLocationRecordFragment extends BaseFragment {
    /**
     * Page size of 10 records, available to subclasses.
     */
    protected static final int PAGE_SIZE = 10;
    protected View rootView;
    protected CustomListView locationList;
    /**
     * Stays 0 until setLocationId is called.
     */
    protected long locationId;
    protected View noMissionView;
    protected TextView tipsText;
    protected View moreRecordView;
    protected TextView moreRecordText;

    protected abstract String getMoreRecordText();

    protected abstract void initViews();

    protected abstract String getNoMissionTip();

    protected abstract View.OnClickListener createMoreClickListener();

    public abstract void refreshRecords();

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are filled before initViews, so subclass setup can rely on every view reference
        // being set.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_equipment_maintenance_record, null);
        locationList = (CustomListView) rootView.findViewById(R.id.list);
        noMissionView = rootView.findViewById(R.id.no_mission);
        tipsText = (TextView) rootView.findViewById(R.id.tips_text);
        moreRecordView = rootView.findViewById(R.id.more_record);
        moreRecordText = (TextView) rootView.findViewById(R.id.more_record_text);
        initViews();
        return rootView;
    }

    protected void showNoMission() {
        // Has no null check, so this needs onCreateView to have run first; otherwise noMissionView
        // is null and the call throws NullPointerException.
        if (noMissionView.getVisibility() != View.VISIBLE) {
            noMissionView.setVisibility(View.VISIBLE);
            tipsText.setText(getNoMissionTip());
        }
    }

    protected void hideNoMission() {
        if (noMissionView.getVisibility() != View.GONE) {
            noMissionView.setVisibility(View.GONE);
        }
    }

    protected void showMoreRecord() {
        // The listener is created and attached only when the view changes from hidden to visible;
        // later calls while visible keep the existing listener and text.
        if (moreRecordView.getVisibility() != View.VISIBLE) {
            moreRecordView.setVisibility(View.VISIBLE);
            moreRecordText.setText(getMoreRecordText());
            moreRecordView.setOnClickListener(createMoreClickListener());
        }
    }
}
