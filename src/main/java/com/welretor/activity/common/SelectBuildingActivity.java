/*
 * Lists buildings so the user can pick one, and returns the choice to the caller. onCreate reads
 * the candidate list, the current choice and the allowed or excluded sets from the intent.
 * initViews falls back to every stored building when no candidates were passed, and shows a
 * no-data layout if there are still none. Otherwise it wires a tap to returnResult, which sends
 * the building back with RESULT_OK.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.BuildingSubscriptionAdapter;
import com.welretor.dao.Building;
import com.welretor.manager.BuildingManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectBuildingActivity extends BaseActivity {
    private List<Building> buildings;
    private List<Building> unDoneBuildings;
    private List<Building> selectedBuildings;
    private Building selectedBuilding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_building);

        selectedBuilding = (Building) getIntent().getSerializableExtra("building");
        buildings = (List<Building>) getIntent().getSerializableExtra("buildings");
        selectedBuildings = (List<Building>) getIntent().getSerializableExtra("selected_buildings");
        unDoneBuildings = (List<Building>) getIntent().getSerializableExtra("un_done_buildings");
        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectBuildingActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectBuildingActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        if (StringUtils.isEmpty(EwinApplication.getBuildingShowName())) {
            titleView.setTitleText(R.string.select_building);
        } else {
            titleView.setTitleText(String.format(getString(R.string.select_format), EwinApplication.getBuildingShowName()));
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectBuildingActivity.this);
            }
        });
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.select_building_title);
        LinearLayout dataLayout = (LinearLayout) findViewById(R.id.data_ll);
        LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.no_data_ll);
        ListView buildingList = (ListView) findViewById(R.id.building_list);

        // A missing or empty list from the intent means every stored building is offered.
        if (buildings == null || buildings.size() == 0) {
            buildings = BuildingManager.getInstance().getAllBuildings();
        }

        // The adapter and tap listener are set up only for a non-empty list; otherwise the list
        // has no adapter and only the no-data layout shows.
        if (buildings != null && buildings.size() > 0) {
            BuildingSubscriptionAdapter buildingAdapter = new BuildingSubscriptionAdapter(getApplicationContext(), buildings);
            // A non-null un_done_buildings list takes precedence, and selected_buildings is then
            // ignored; an empty excluded list is not passed to the adapter.
            if (unDoneBuildings != null) {
                buildingAdapter.setAllowedBuildings(unDoneBuildings);
            } else {
                if (selectedBuildings != null && selectedBuildings.size() > 0) {
                    buildingAdapter.setExcludedBuildings(selectedBuildings);
                }
            }
            if (selectedBuilding != null) {
                buildingAdapter.setSelectedBuilding(selectedBuilding);
            }

            buildingList.setAdapter(buildingAdapter);
            buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Indexes buildings directly because this list is never filtered, so grid
                    // position always matches the element at that index.
                    selectedBuilding = buildings.get(position);
                    returnResult();
                }
            });
            dataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

        } else {
            dataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // The heading inside the page uses the prompt format, separately from the title bar text
        // set in initTitle.
        if (StringUtils.isEmpty(EwinApplication.getBuildingShowName())) {
            title.setText(R.string.select_building);
        } else {
            title.setText(String.format(getString(R.string.plz_select_format), EwinApplication.getBuildingShowName()));
        }
    }

    /**
     * The caller reads the chosen building from the "building" extra.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("building", selectedBuilding);

        setResult(RESULT_OK, intent);
        PageNavigator.finishActivitySlide(this);
    }
}
