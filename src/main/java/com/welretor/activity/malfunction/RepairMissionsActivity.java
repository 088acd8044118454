/*
 * Shows repair missions in two tabs: pending missions first, then done missions, in a ViewPager
 * driven by a PagerSlidingTabStrip, with two buttons that open a location picker and a scanner.
 * onCreate registers on the default EventBus, builds the title and views, then asks
 * RepairMalfunctionCounter to fetch a count. The fetch's progress callback stores the total in the
 * counter and posts a RepairMissionListEvent. onEvent receives that event on the main thread and
 * calls refreshTabTitle, which adds the count to tab 0's title; onResume also calls it.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectRepairLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.event.RepairMissionListEvent;
import com.welretor.fragment.MalfunctionMissionFragment;
import com.welretor.fragment.MalfunctionMissionHistoryFragment;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RepairMissionsActivity extends BaseFragmentActivity {

	/**
	 * Record type passed to RecordTypeHelper to choose the title text; being static, it is shared
	 * by every instance.
	 */
	private static int missionType = 4;
	/**
	 * Set in initViews and read by refreshTabTitle, so refreshTabTitle must not run before
	 * initViews has run.
	 */
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		// Registered before the count fetch starts, so events posted from its callback have a
		// receiver; paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		initTitle();
		initViews();
		registerMissionCountListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count lives in RepairMalfunctionCounter, outside this activity, so it is re-read
		// each time the screen returns.
		refreshTabTitle();
		MobclickAgent.onPageStart(RepairMissionsActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RepairMissionsActivity.class.getSimpleName());
	}

	private void initTitle() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(RepairMissionsActivity.this);
			}
		});
		titleView.setTitleText(RecordTypeHelper.getRecordTypeName(missionType, getApplication()));
	}

	private void initViews() {
		Button scan = (Button) findViewById(R.id.scan);
		Button temp = ((Button) findViewById(R.id.temp));
		temp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairMissionsActivity.this, SelectRepairLocationActivity.class);
				// This value is the same 4 that missionType passes to RecordTypeHelper for the
				// title.
				intent.putExtra("type", 4);
				PageNavigator.startActivitySlide(RepairMissionsActivity.this, intent);
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
				intent.putExtra("type", 13);
				PageNavigator.startActivitySlide(RepairMissionsActivity.this, intent);
			}
		});
		MalfunctionMissionFragment malfunctionMissionFragment = new MalfunctionMissionFragment();
		MalfunctionMissionHistoryFragment malfunctionMissionHistoryFragment = new MalfunctionMissionHistoryFragment();
		// Each tab is a map with "title" and "content" keys for MissionSlidePageAdapter; list
		// order fixes the tab index, so the pending tab must stay first for refreshTabTitle's
		// index 0.
		Map<String, Object> tabItemUnDown = new HashMap<String, Object>(2);
		tabItemUnDown.put("title", getString(R.string.status_mission_un_done));
		tabItemUnDown.put("content", malfunctionMissionFragment);
		Map<String, Object> tabItemDown = new HashMap<String, Object>(2);
		tabItemDown.put("title", getString(R.string.status_mission_done));
		tabItemDown.put("content", malfunctionMissionHistoryFragment);
		List<Map<String, Object>> tabItems = new ArrayList<Map<String, Object>>();
		tabItems.add(tabItemUnDown);
		tabItems.add(tabItemDown);
		MissionSlidePageAdapter adapter = new MissionSlidePageAdapter(getSupportFragmentManager(), tabItems);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
		tabStrip.setViewPager(pager);
		// All three callbacks are empty, so changing pages has no side effect here.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		// Tab 0 is the pending tab that refreshTabTitle retitles.
		pager.setCurrentItem(0);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setIndicatorColor(R.color.red);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorTextColor(R.color.red);
		tabStrip.setDividerColor(R.color.transparent);
	}

	@Override
	public void onBackPressed() {
		PageNavigator.finishActivitySlide(this);
	}

	public void refreshTabTitle() {
		// A zero count shows the plain pending title with no number.
		if (RepairMalfunctionCounter.getCount() == 0) {
			String title0 = getString(R.string.status_mission_un_done);
			tabStrip.setTabTitle(0, title0);
		} else {
			// Otherwise the number in the adapter's page title is compared with the counter, and
			// tab 0 is retitled only when they differ. Example: a title with no "(" gives 0; with
			// a counter of 3 the tab becomes the pending text plus "(3)". A title containing "(3)"
			// with a counter of 3 leaves the tab unchanged.
			String title0 = pager.getAdapter().getPageTitle(0).toString();
			int count = 0;
			// the tab title carries the current count as "title(count)"
			if (title0.contains("(")) {
				// Takes the text between the first "(" and the first ")".
				count = Integer.parseInt(title0.substring(title0.indexOf("(") + 1, title0.indexOf(")")));
			}
			if (count != RepairMalfunctionCounter.getCount()) {
				String undoTitle = getString(R.string.status_mission_un_done) + "(" + RepairMalfunctionCounter.getCount() + ")";
				tabStrip.setTabTitle(0, undoTitle);
			}
		}
	}

	/**
	 * Delivered on the main thread because refreshTabTitle touches views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(com.welretor.event.RepairMissionListEvent event) {
		Log.d("EventBus", "接收到刷新维修任务数字消息,接收人:RepairMissionsActivity");
		refreshTabTitle();
	}

	private void registerMissionCountListener() {
		// Only onProgress acts; onStart and onFailed are empty, so on failure the counter and tab
		// title keep their previous values.
		RepairMalfunctionCounter.fetchUnreadCount(new TaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int total) {
				// The total is stored and then broadcast; the count is updated before posting so
				// that receivers read the new value in refreshTabTitle.
				RepairMalfunctionCounter.setCount(total);
				Log.d("EventBus", "发送更新维修任务数字的消息,接收人:RepairMissionsActivity");
				EventBus.getDefault().post(new com.welretor.event.RepairMissionListEvent());
			}

			@Override
			public void onFailed(int errCode, String msg) {
			}
		});
	}
}
