/*
 * A click opens CreateNoticeActivity: it builds an Intent from getActivity() carrying no extras
 * and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.notice.CreateNoticeActivity;
import com.welretor.util.PageNavigator;

public class CreateNoticeOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateNoticeActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
