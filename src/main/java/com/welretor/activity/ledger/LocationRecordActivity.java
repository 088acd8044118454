/*
 * Shows one equipment location: a header with the building picture, building name and location
 * name, and four tabbed record lists (keep watch, inspection, malfunction reports, check records)
 * held as fragments in one content frame. Each tab's RelativeLayout id serves as the key in
 * fragments, the fragment tag and the current tab id, so clicks, restore cleanup and styling all
 * find a tab by that id. On creation a maintenance-record task runs for the location. When it
 * finishes it posts a LocationRecordEvent, which this activity receives on the main thread and
 * uses to refresh whichever record fragment is visible.
 */
package com.welretor.activity.ledger;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.event.LocationRecordEvent;
import com.welretor.fragment.BaseLocationRecordFragment;
import com.welretor.fragment.LocationCheckRecordFragment;
import com.welretor.fragment.LocationInspectionRecordFragment;
import com.welretor.fragment.LocationKeepWatchRecordFragment;
import com.welretor.fragment.LocationReportMalfunctionRecordFragment;
import com.welretor.manager.BuildingManager;
import com.welretor.task.LocationMaintenanceRecordTask;
import com.welretor.util.GlideUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationRecordActivity extends FragmentActivity {
    /**
     * Read from the "location_id" intent extra, falling back to 0 when the extra is absent; every
     * fragment and building lookup uses it.
     */
    private long locationId;
    /**
     * Layout id of the selected tab. It is 0 until the first selectTab, and 0 matches no resource
     * id, so the first call always goes ahead.
     */
    private int currentTabId;

    /**
     * Maps each tab layout id to its record fragment; it is filled once in initFragments and not
     * changed afterwards.
     */
    private SparseArrayCompat<BaseLocationRecordFragment> fragments = new SparseArrayCompat<>();
    /**
     * Marks tabs whose fragment has already been added to the content frame, so showFragment adds
     * each fragment once and afterwards only shows it.
     */
    private SparseBooleanArray shownFragments = new SparseBooleanArray();

    private ImageView buildingImage;
    private TextView buildingNameText, equipmentLocationText, reportMalfunctionText, keepWatchText,inspectionText,checkRecordText;
    private RelativeLayout reportMalfunctionLayout, keepWatchLayout,inspectionLayout,checkRecordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_record);
        // Registered here and unregistered in onDestroy, so the task's completion event reaches
        // onEvent for the whole lifetime, including while paused.
        EventBus.getDefault().register(this);
        locationId = getIntent().getLongExtra("location_id", 0l);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics page time covers only the span in the
        // foreground.
        MobclickAgent.onPageStart(LocationRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LocationRecordActivity.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_BACK:

                // Back runs the sliding finish first and then still falls through to the default
                // key handling.
                PageNavigator.finishActivitySlide(this);

                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * MAIN delivery lets the task callback post from whatever thread it runs on, while the
     * fragment refresh happens on the UI thread; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationRecordEvent e) {
        switch (e.getEventType()) {
            case 9121:
                refreshVisibleFragments();
                break;
        }
    }

    private void initViews() {
        buildingImage = (ImageView) findViewById(R.id.image);
        buildingNameText = (TextView) findViewById(R.id.building_name);
        equipmentLocationText = (TextView) findViewById(R.id.equipment_location);

        reportMalfunctionText = (TextView) findViewById(R.id.report_malfunction_tv);
        keepWatchText = (TextView) findViewById(R.id.keep_watch_tv);
        inspectionText = (TextView) findViewById(R.id.inspection_tv);
        checkRecordText = (TextView) findViewById(R.id.check_record_tv);

        reportMalfunctionLayout = (RelativeLayout) findViewById(R.id.report_malfunction_rl);
        keepWatchLayout = (RelativeLayout) findViewById(R.id.keep_watch_rl);
        inspectionLayout = (RelativeLayout) findViewById(R.id.inspection_rl);
        checkRecordLayout = (RelativeLayout) findViewById(R.id.check_record_rl);

        // Order matters: the views must be looked up first, because initFragments attaches
        // listeners to the tab layouts and shows the first tab.
        initTitleBar();
        initFragments();
        loadBuildingInfo();
        loadLocationData();
    }

    private void initTitleBar() {
        final CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.location_detail);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(LocationRecordActivity.this);
            }
        });
    }

    private void loadBuildingInfo() {
        // Null means no building is known for the location, and the header then falls back to the
        // unknown-building text and the default drawable.
        final Building building = BuildingManager.getInstance().getBuildingOfLocation(locationId);
        if (building != null) {
            // An empty picture path uses the bundled drawable; otherwise the path is appended to
            // the storage base URL and loaded through GlideUtil.
            if (StringUtils.isEmpty(building.getSurfacePicture())) {
                buildingImage.setImageResource(R.drawable.building);
            } else {
                GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), buildingImage);
            }

            buildingNameText.setText(building.getBuildingName());
        } else {

            buildingNameText.setText(getString(R.string.unknown_building));
            buildingImage.setImageResource(R.drawable.building);
        }
        // The location name is set whether or not a building was found.
        equipmentLocationText.setText(BuildingManager.getInstance().getLocationName(locationId));
    }

    private void initFragments() {

        LocationReportMalfunctionRecordFragment reportMalfunctionRecordFragment = new LocationReportMalfunctionRecordFragment();
        reportMalfunctionRecordFragment.setLocationId(locationId);

        LocationInspectionRecordFragment inspectionRecordFragment= new LocationInspectionRecordFragment();
        inspectionRecordFragment.setLocationId(locationId);

        LocationKeepWatchRecordFragment keepWatchRecordFragment = new LocationKeepWatchRecordFragment();
        keepWatchRecordFragment.setLocationId(locationId);

        LocationCheckRecordFragment checkRecordFragment = new LocationCheckRecordFragment();
        checkRecordFragment.setLocationId(locationId);

        // Keys are the tab layouts' view ids, which the click listeners pass straight to selectTab
        // through v.getId().
        fragments.put(R.id.keep_watch_rl, keepWatchRecordFragment);
        fragments.put(R.id.inspection_rl, inspectionRecordFragment);
        fragments.put(R.id.report_malfunction_rl, reportMalfunctionRecordFragment);
        fragments.put(R.id.check_record_rl, checkRecordFragment);


        reportMalfunctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        keepWatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        inspectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        checkRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        // After a configuration change the fragment manager recreates previously added fragments
        // under the same tags. Removing them keeps those copies from sitting behind the fresh
        // instances in content_frame, since shownFragments starts empty and new fragments will be
        // added.
        FragmentTransaction cleanup = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(fragments.keyAt(i)));
            if (restored != null) {
                cleanup.remove(restored);
            }
        }
        cleanup.commitAllowingStateLoss();
        // Keep watch is the tab shown first.
        selectTab(R.id.keep_watch_rl);
    }

    private void loadLocationData() {
        // A new cached thread pool is created on each call. onFinished only posts event 9121, so
        // the refresh itself stays in onEvent.
        new LocationMaintenanceRecordTask(locationId, new LocationMaintenanceRecordTask.LocationMaintenanceRecordCallback() {
            @Override
            public void onFinished() {
                EventBus.getDefault().post(new LocationRecordEvent(9121));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void refreshVisibleFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            // Only visible fragments reload; hidden tabs and fragments never added report not
            // visible and are skipped.
            final boolean visible = fragments.valueAt(i).isVisible();
            if (visible) {
                fragments.valueAt(i).refreshRecords();
            }
        }
    }

    private void selectTab(int tab) {
        // Tapping the tab that is already selected does nothing, so no transaction runs and no
        // styles change.
        if (currentTabId != tab) {
            showFragment(tab);
        }
    }

    @TargetApi(11)
    private void showFragment(final int tab) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Set before hide, show and add so the fade animations apply to all of them.
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        // On the first call currentTabId is 0, get returns null and nothing is hidden.
        final Fragment lastFragment = fragments.get(currentTabId);
        if (lastFragment != null) {
            ft.hide(lastFragment);
        }

        if (shownFragments.get(tab)) {
            ft.show(fragments.get(tab));
        } else {
            // Tagging with the tab id is what lets initFragments find and remove these fragments
            // after recreation.
            ft.add(R.id.content_frame, fragments.get(tab), String.valueOf(tab));
            ft.show(fragments.get(tab));
            shownFragments.put(tab, true);
        }

        // Commits even after state has been saved; a tab switch made then is simply not kept if
        // the activity is later restored.
        ft.commitAllowingStateLoss();
        // Called before currentTabId moves, so it can still restyle the previous tab.
        updateTabStyles(tab);
        currentTabId = tab;
    }

    /**
     * Works in two passes: the new tab gets a transparent background and white text, then the
     * previous tab in currentTabId gets a white background and green text. Example: switching from
     * keep watch to inspection gives inspection transparent and white, and keep watch white and
     * green. On the first call the previous id is 0 and the second switch does nothing.
     */
    private void updateTabStyles(int tab) {
        switch (tab) {
            case R.id.check_record_rl:
                checkRecordLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                checkRecordText.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.inspection_rl:

                inspectionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                inspectionText.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.keep_watch_rl:

                keepWatchLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                keepWatchText.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.report_malfunction_rl:

                reportMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                reportMalfunctionText.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        switch (currentTabId) {
            case R.id.check_record_rl:
                checkRecordLayout.setBackgroundColor(getResources().getColor(R.color.white));
                checkRecordText.setTextColor(getResources().getColor(R.color.green));
                break;

            case R.id.inspection_rl:

                inspectionLayout.setBackgroundColor(getResources().getColor(R.color.white));
                inspectionText.setTextColor(getResources().getColor(R.color.green));
                break;
            case R.id.keep_watch_rl:

                keepWatchLayout.setBackgroundColor(getResources().getColor(R.color.white));
                keepWatchText.setTextColor(getResources().getColor(R.color.green));
                break;
            case R.id.report_malfunction_rl:

                reportMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.white));
                reportMalfunctionText.setTextColor(getResources().getColor(R.color.green));
                break;
            default:
                break;
        }
    }
}
