/*
 * A click opens CreateMaterialApplyActivity: it builds an Intent from getActivity() carrying no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.material.CreateMaterialApplyActivity;
import com.welretor.util.PageNavigator;

public class CreateMaterialApplyOnClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CreateMaterialApplyActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
