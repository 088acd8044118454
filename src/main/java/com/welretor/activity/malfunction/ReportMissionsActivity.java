package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectReportLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.event.ReportMissionEvent;
import com.welretor.fragment.AssignMalfunctionReportFragment;
import com.welretor.fragment.AssignMalfunctionReportHistoryFragment;
import com.welretor.fragment.MyMalfunctionReportFragment;
import com.welretor.util.PageNavigator;
import com.welretor.util.ReportMalfunctionCounter;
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

public class ReportMissionsActivity extends BaseFragmentActivity {
	
	private ViewPager viewPager;

	private PagerSlidingTabStrip tabStrip;

    private String reportKey = "report_malfunction";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Log.d("TackPicture", "ReportMissionsActivity onCreate");

		//EventBus
		EventBus.getDefault().register(this);
		
		setContentView(R.layout.activity_report);
		
		initTitleBar();
		initTabs();
		registerMissionListener();
		EwinApplication.getInstance().getNotificationManager().cancel(5000);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("TackPicture", "ReportMissionsActivity onSaveInstanceState");

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("TackPicture", "ReportMissionsActivity onRestoreInstanceState");

    }

    @Override
	protected void onResume() {
		super.onResume();
		refreshTabTitle();
		MobclickAgent.onPageStart(ReportMissionsActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ReportMissionsActivity.class.getSimpleName());
	}
	
	private void initTitleBar() {
		CommonTitleView mTitle = (CommonTitleView) findViewById(R.id.title);
		mTitle.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(ReportMissionsActivity.this);
			}
		});
		mTitle.setTitleText(R.string.report_malfunction);
		mTitle.setRightText(getString(R.string.subscribe));
		mTitle.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goSubscribe = new Intent(ReportMissionsActivity.this,ReportSubscribeActivity.class);
				PageNavigator.startActivitySlide(ReportMissionsActivity.this, goSubscribe);
			}
		});
        initMenu(mTitle, reportKey);
	}
	
	private void initTabs(){

        Button scanButton = (Button) findViewById(R.id.scan);
		Button createReportButton = (Button) findViewById(R.id.create_report);
		
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(ReportMissionsActivity.this, ScanActivity.class);
				cameraIntent.putExtra("type",7);
				PageNavigator.startActivitySlide(ReportMissionsActivity.this, cameraIntent);
			}
		});
		
		createReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "InputMalfunctionReport");

                Intent cameraIntent = new Intent(ReportMissionsActivity.this, SelectReportLocationActivity.class);
				cameraIntent.putExtra("type",5);
				cameraIntent.putExtra("is_can_create", true);
				PageNavigator.startActivitySlide(ReportMissionsActivity.this, cameraIntent);
			}
		});
		
		MyMalfunctionReportFragment myReportFragment = new MyMalfunctionReportFragment();
		AssignMalfunctionReportFragment assignReportFragment = new AssignMalfunctionReportFragment();
		AssignMalfunctionReportHistoryFragment assignedReportFragment = new AssignMalfunctionReportHistoryFragment();
		
		Map<String,Object> entity1 = new HashMap<String, Object>(2);
		entity1.put("title", getString(R.string.my_report));
		entity1.put("content", myReportFragment);
		Map<String,Object> entity2 = new HashMap<String, Object>(2);
		entity2.put("title", getString(R.string.assign_bill));
		entity2.put("content", assignReportFragment);
		Map<String,Object> entity3 = new HashMap<String, Object>(2);
		entity3.put("title", getString(R.string.assign_done_bill));
		entity3.put("content", assignedReportFragment);
		
		List<Map<String,Object>> data = new ArrayList<Map<String, Object>>();
		data.add(entity1);
		data.add(entity2);
		data.add(entity3);
		
		MissionSlidePageAdapter pagerAdapter = new MissionSlidePageAdapter(getSupportFragmentManager(), data);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				
			}
		});
		if(EwinApplication.getTroubleServer() == 1){
			viewPager.setCurrentItem(1);
			tabStrip.setCurrentPosition(1);
		}else{
			viewPager.setCurrentItem(0);
			tabStrip.setCurrentPosition(0);
		}
		
		tabStrip.setIndicatorHeight(4);
		tabStrip.setIndicatorColor(R.color.red);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorTextColor(R.color.red);
		tabStrip.setDividerColor(R.color.transparent);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        Log.d("TackPicture", "ReportMissionsActivity onDestroy");
		//EventBus
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onBackPressed() {
		PageNavigator.finishActivitySlide(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)  
    public void onEvent(ReportMissionEvent msgEvent) {  
        Log.d("EventBus", "接收到刷新待分配数字消息,接收人:ReportMissionsActivity");
        refreshTabTitle();
    }
	
	public void refreshTabTitle(){
		int count = ReportMalfunctionCounter.getCount();
		if (count == 0){
			tabStrip.setTabTitle(1, getString(R.string.assign_bill));
		} else {
			String currentTabText = viewPager.getAdapter().getPageTitle(1).toString();
			int currentCount = 0;
			if (currentTabText.contains("(")) {
				currentCount = Integer.parseInt(currentTabText.substring(
						currentTabText.indexOf("(") + 1,
						currentTabText.indexOf(")")));
			}
			if(currentCount != count){
				tabStrip.setTabTitle(1, String.format(getString(R.string.assign_bill_count), count));
			}
		}
	}
	
	private void registerMissionListener() {
		ReportMalfunctionCounter.fetchUnreadCount(new TaskListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onProgress(int progressType, int progress) {
				ReportMalfunctionCounter.setCount(progress);
				Log.d("EventBus", "发送更新报障任务数的消息,接收人:ReportMissionsActivity");
				EventBus.getDefault().post(new ReportMissionEvent());
			}
			
			@Override
			public void onFailed(int errorType, String message) {

			}
		});
	}
}
