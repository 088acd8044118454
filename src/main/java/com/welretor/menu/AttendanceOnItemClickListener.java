/*
 * An item click opens AttendanceActivity: it builds an Intent from getActivity() with no extras
 * and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.attendance.AttendanceActivity;
import com.welretor.util.PageNavigator;

public class AttendanceOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AttendanceActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
