/*
 * An item click opens CheckRecordActivity: it builds an Intent from getActivity() with no extras
 * and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.checkrecord.CheckRecordActivity;
import com.welretor.util.PageNavigator;

public class CheckRecordOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CheckRecordActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
