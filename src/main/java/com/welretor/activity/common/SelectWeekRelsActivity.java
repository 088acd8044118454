/*
 * Lets the user toggle weekdays in a list and returns the chosen set to the caller. onCreate reads
 * the starting list and the title from the intent, and then the title bar and the list are wired.
 * Row taps and the select-all control change one shared list in place and push it back to the
 * adapter after each change. Confirm sends that list back under "week_rels" with RESULT_OK.
 */
package com.welretor.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.adapter.SelectWeekRelsAdapter;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 选择星期页面
 * 
 */
public class SelectWeekRelsActivity extends BaseActivity {

    private SelectWeekRelsAdapter weekAdapter;

    private String title;

    private List<Integer> selectedWeekDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week_rels);

        // The caller's list is edited in place and returned on confirm, and the adapter is
        // refreshed with it after every change.
        selectedWeekDays = (List<Integer>)getIntent().getSerializableExtra("week_rels");
        title = getIntent().getStringExtra("title");

        initTitleBar();

        initWeekList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectWeekRelsActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectWeekRelsActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView)findViewById(R.id.title);

        titleView.setTitleText(title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectWeekRelsActivity.this);
            }
        });
        // Confirm returns the list under the same key it arrived with; the cast is needed because
        // putExtra takes a Serializable and not a List. The left button finishes without setting a
        // result.
        titleView.setRightText(getString(R.string.confirm));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("week_rels", (Serializable) selectedWeekDays);
                setResult(Activity.RESULT_OK, intent);
                PageNavigator.finishActivitySlide(SelectWeekRelsActivity.this);
            }
        });
    }

    private void initWeekList() {
        ListView weekListView = (ListView)findViewById(R.id.week_list);
        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means select-all always leaves exactly seven values, 1 to 6
                // followed by 0, however many times it is tapped.
                selectedWeekDays.clear();
                selectedWeekDays.add(1);
                selectedWeekDays.add(2);
                selectedWeekDays.add(3);
                selectedWeekDays.add(4);
                selectedWeekDays.add(5);
                selectedWeekDays.add(6);
                selectedWeekDays.add(0);
                weekAdapter.setSelectedWeekdays(selectedWeekDays);
            }
        });
        weekAdapter = new SelectWeekRelsAdapter(SelectWeekRelsActivity.this);
        weekAdapter.setSelectedWeekdays(selectedWeekDays);
        weekListView.setAdapter(weekAdapter);
        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The weekday value comes from the adapter's own list at the tapped position, not
                // from the position itself.
                int week = weekAdapter.getWeekdays().get(position);

                // A day that is already chosen is removed and any other day is appended, so the
                // list keeps the order in which days were tapped.
                if (selectedWeekDays.contains(week)) {
                    for (int i = 0 ; i < selectedWeekDays.size(); i++) {
                        if (week == selectedWeekDays.get(i)) {
                            selectedWeekDays.remove(i);
                        }
                    }
                } else {
                    selectedWeekDays.add(week);
                }

                weekAdapter.setSelectedWeekdays(selectedWeekDays);
            }
        });
    }
}
