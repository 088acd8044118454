/*
 * Base for fragments that list records of one equipment item. onCreateView inflates a shared
 * layout and fills the protected fields with the list, the empty-state view and its tip text, and
 * the "more records" view and its label, then calls the subclass's initViews. Subclasses supply
 * the texts, the click listener for more records, and how records are refreshed and shown. The
 * helper methods switch the empty and more views on or off and set their text only when the
 * visibility actually changes.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.view.CustomListView;

import java.util.List;

public abstract class BaseEquipmentMaintenanceRecordFragment extends BaseFragment {
    protected View rootView;
    protected CustomListView recordList;
    /**
     * Kept for subclasses; it stays null until setEquipmentId is called.
     */
    protected String equipmentId;
    protected View noMissionView;
    protected TextView tipsText;
    protected View moreRecordView;
    protected TextView moreRecordText;

    protected abstract String getMoreRecordText();

    protected abstract void initViews();

    protected abstract String getNoMissionTip();

    protected abstract View.OnClickListener createMoreClickListener();

    public abstract void refreshRecords();

    public abstract void showRecords(List<? extends Record> records);

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view fields are looked up before initViews runs, so a subclass's initViews can use
        // them.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_equipment_maintenance_record, null);
        recordList = (CustomListView) rootView.findViewById(R.id.list);
        noMissionView = rootView.findViewById(R.id.no_mission);
        tipsText = (TextView) rootView.findViewById(R.id.tips_text);
        moreRecordView = rootView.findViewById(R.id.more_record);
        moreRecordText = (TextView) rootView.findViewById(R.id.more_record_text);
        initViews();
        return rootView;
    }

    protected void showNoMission() {
        // The null check lets this be called before onCreateView without failing; the tip text is
        // set only on the switch to visible, so calling it again while shown does not refresh the
        // text.
        if (noMissionView != null && noMissionView.getVisibility() != View.VISIBLE) {
            noMissionView.setVisibility(View.VISIBLE);
            tipsText.setText(getNoMissionTip());
        }
    }

    protected void hideNoMission() {
        if (noMissionView != null && noMissionView.getVisibility() != View.GONE) {
            noMissionView.setVisibility(View.GONE);
        }
    }

    protected void showMoreRecord() {
        // Label and listener are set only on the switch from hidden to visible; repeated calls
        // while visible keep the first listener that createMoreClickListener returned.
        if (moreRecordView != null && moreRecordView.getVisibility() != View.VISIBLE) {
            moreRecordView.setVisibility(View.VISIBLE);
            moreRecordText.setText(getMoreRecordText());
            moreRecordView.setOnClickListener(createMoreClickListener());
        }
    }
}
