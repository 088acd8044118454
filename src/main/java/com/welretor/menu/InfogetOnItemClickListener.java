/*
 * An item click opens InfogetMissionActivity: it builds an Intent from getActivity() with no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.infoget.InfogetMissionActivity;
import com.welretor.util.PageNavigator;

public class InfogetOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), InfogetMissionActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
