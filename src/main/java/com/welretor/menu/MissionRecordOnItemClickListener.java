/*
 * Launches RecordActivity on click: an explicit Intent built from this.getActivity() goes to
 * PageNavigator.startActivitySlide, and the clicked view plays no part.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.record.RecordActivity;
import com.welretor.util.PageNavigator;

public class MissionRecordOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), RecordActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
