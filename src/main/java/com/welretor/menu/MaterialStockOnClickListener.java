/*
 * Opens SearchMaterialActivity for the first building id held by BuildingManager, passing that id
 * as the "building_id" extra and "is_select" as false; with no building ids it shows a location
 * error toast instead.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.material.SearchMaterialActivity;
import com.welretor.manager.BuildingManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.ToastHelper;

import java.util.List;

public class MaterialStockOnClickListener extends BaseOnClickListener {

    @Override
    public void onClick(View v) {
        List<String> names = BuildingManager.getInstance().getBuildingIds();
        // An empty list would make names.get(0) throw, so the method stops here before any Intent
        // is built.
        if (names.size() == 0) {
            ToastHelper.showToastDefault(EwinApplication.getInstance(), EwinApplication.getInstance().getString(R.string.location_info_error));
            return;
        }
        Intent intent = new Intent(this.getActivity(), SearchMaterialActivity.class);
        intent.putExtra("building_id", names.get(0));
        intent.putExtra("is_select", false);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
    }
}
