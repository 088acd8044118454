/*
 * On click, an explicit Intent for ReportMissionsActivity is built from this.getActivity() and
 * passed to PageNavigator.startActivitySlide; no extras are set and the view is unused.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.malfunction.ReportMissionsActivity;
import com.welretor.util.PageNavigator;

/**
 * 报修的监听
 */

public class ReportMalfunctionOnItemClickListener extends BaseOnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), ReportMissionsActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
