/*
 * Handles a click by building an explicit Intent for SelectKeepWatchLineActivity and passing it,
 * with this.getActivity(), to PageNavigator.startActivitySlide; the clicked view is ignored.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.keepwatch.SelectKeepWatchLineActivity;
import com.welretor.util.PageNavigator;

public class ManageKeepWatchLineOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), SelectKeepWatchLineActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
