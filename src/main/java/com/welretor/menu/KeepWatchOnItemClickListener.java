/*
 * An item click opens KeepWatchMissionsActivity: it builds an Intent from getActivity() with no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.keepwatch.KeepWatchMissionsActivity;
import com.welretor.util.PageNavigator;

public class KeepWatchOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), KeepWatchMissionsActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
