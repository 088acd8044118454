/*
 * A click opens CreateWorkTaskActivity: it builds an Intent from getActivity() carrying no extras
 * and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.worktask.CreateWorkTaskActivity;
import com.welretor.util.PageNavigator;

public class CreateWorkTaskOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateWorkTaskActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
