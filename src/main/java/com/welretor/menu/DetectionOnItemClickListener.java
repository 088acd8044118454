/*
 * An item click opens DetectionMissionsActivity: it builds an Intent from getActivity() with no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.maintenance.DetectionMissionsActivity;
import com.welretor.util.PageNavigator;

public class DetectionOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), DetectionMissionsActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
