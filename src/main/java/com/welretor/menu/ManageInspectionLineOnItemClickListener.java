/*
 * An item click opens SelectInspectionLineActivity: it builds an Intent from getActivity()
 * carrying no extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.inspection.SelectInspectionLineActivity;
import com.welretor.util.PageNavigator;

public class ManageInspectionLineOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), SelectInspectionLineActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
