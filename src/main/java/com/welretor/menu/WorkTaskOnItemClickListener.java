/*
 * A click builds an explicit Intent for WorkTasksActivity and starts it through
 * PageNavigator.startActivitySlide from this.getActivity(), without extras or use of the view.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.worktask.WorkTasksActivity;
import com.welretor.util.PageNavigator;

public class WorkTaskOnItemClickListener extends BaseOnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent =new Intent(this.getActivity(), WorkTasksActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
