/*
 * Starts UpkeepMissionsActivity on click by passing this.getActivity() and an explicit Intent for
 * it to PageNavigator.startActivitySlide; the clicked view is not read.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.maintenance.UpkeepMissionsActivity;
import com.welretor.util.PageNavigator;

/**
 * 保养的监听
 */

public class UpkeepOnItemClickListener extends BaseOnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), UpkeepMissionsActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
