/*
 * A click opens CreateInspectionMissionActivity: it builds an Intent from getActivity() carrying
 * no extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.inspection.CreateInspectionMissionActivity;
import com.welretor.util.PageNavigator;

public class CreateInspectionMissionOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateInspectionMissionActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
