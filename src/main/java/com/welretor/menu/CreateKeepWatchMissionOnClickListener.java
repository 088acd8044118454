/*
 * A click opens CreateKeepWatchMissionActivity: it builds an Intent from getActivity() carrying no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.keepwatch.CreateKeepWatchMissionActivity;
import com.welretor.util.PageNavigator;

public class CreateKeepWatchMissionOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateKeepWatchMissionActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
