/*
 * On click, starts MaterialActivity by giving an explicit Intent and this.getActivity() to
 * PageNavigator.startActivitySlide, the same launch path the other menu listeners use.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.material.MaterialActivity;
import com.welretor.util.PageNavigator;

public class MaterialOnclickListener extends BaseOnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getActivity(), MaterialActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
