/*
 * Builds a three-tab pager of meter reading fragments with a tab strip bound to it. Each fragment
 * is given its meter code by page() before it goes into the pager. onResume and onPause report the
 * page's start and end to MobclickAgent.
 */
package com.welretor.activity.meter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.fragment.BaseMeterRecordFragment;
import com.welretor.fragment.ElecRecordFragment;
import com.welretor.fragment.GasRecordFragment;
import com.welretor.fragment.WaterRecordFragment;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's monthly meter readings, one tab per meter type (water, electricity, gas).
 */
public class MeterReadingRecordActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_reading_record);

        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.meter_record);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(MeterReadingRecordActivity.this);
            }
        });

        // The order of the adds sets the tab order: water, electricity, then gas.
        List<Map<String, Object>> pages = new ArrayList<>();
        pages.add(page(getString(R.string.water_meter), new WaterRecordFragment(), "Water_Meter"));
        pages.add(page(getString(R.string.am_meter), new ElecRecordFragment(), "Electric_Meter"));
        pages.add(page(getString(R.string.coal_gas), new GasRecordFragment(), "Gas_Meter"));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The title/content maps are handed to MissionSlidePageAdapter as they are.
        pager.setAdapter(new MissionSlidePageAdapter(getSupportFragmentManager(), pages));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Same tab styling as the other tabbed screens: a 4-pixel red indicator, no underline or
        // dividers, and tabs stretched to fill the width.
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorColor(R.color.red);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorTextColor(R.color.red);
        tabStrip.setDividerColor(R.color.transparent);
        tabStrip.setShouldExpand(true);
        // Bound last, after all the styling above is applied.
        tabStrip.setViewPager(pager);
    }

    /**
     * A tab whose fragment lists the records of the meter type with this own code.
     */
    private static Map<String, Object> page(String title, BaseMeterRecordFragment fragment, String ownCode) {
        // Set while the fragment is still unattached, so the code is in place before the pager
        // creates its view.
        fragment.setMeterId(ownCode);
        Map<String, Object> page = new HashMap<>(2);
        page.put("title", title);
        page.put("content", fragment);
        return page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch counts as one page view.
        MobclickAgent.onPageStart(MeterReadingRecordActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MeterReadingRecordActivity.class.getSimpleName());
    }
}
