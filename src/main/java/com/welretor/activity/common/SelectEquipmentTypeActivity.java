/*
 * Lets the user choose an equipment type from tabs, one per system type, each an
 * EquipmentTypeListFragment seeded with the previous choice from the intent extras. A pick in any
 * tab, or a new type created in AddEquipmentTypeActivity, is sent over EventBus as an
 * AddEquipmentEvent and a SelectInspectionEquipmentEvent, and then the page closes. Callers
 * therefore learn the result from events, not from setResult. The activity stays registered on
 * EventBus from onCreate to onDestroy, and any SelectEquipmentTypeEvent received in that time
 * finishes it.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welretor.R;
import com.welretor.activity.infoget.AddEquipmentTypeActivity;
import com.welretor.adapter.SelectEquipmentTypeFragmentAdapter;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.SelectEquipmentTypeEvent;
import com.welretor.event.SelectInspectionEquipmentEvent;
import com.welretor.fragment.EquipmentTypeListFragment;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.PageNavigator;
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

/**
 * 选择设备类型
 */
public class SelectEquipmentTypeActivity extends BaseFragmentActivity {
	/** 最后选择的设备类型 */
	private long lastEquipmentTypeId;
	/** 最后选择的子系统 */
	private long lastSubSystemTypeId;
	/** 最后选择的系统 */
	private long lastSystemTypeId;
	/** 系统列表 */
	private List<EquipmentSystemType> systemTypes;
	/** 新的请求码 */
	private int requestCode = 10002;
	/** 已选的设备类型 */
	private List<EquipmentType> selectedEquipmentTypes;
	/** 新建设备类型 */
	private boolean addEquipmentType = false;
	/** 接口回调 */
	public interface EquipmentTypeCallback {
		/**
		 * Called by a fragment when the user picks a type; the implementation used here is
		 * equipmentTypeCallback.
		 */
		void onTypeSelected(EquipmentType type);
	}

	/**
	 * Comes from the building_id extra and is handed to each fragment through setKeyword.
	 */
	private String buildingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_equipment_type);
		// Registered before any tab can post, and unregistered in onDestroy so the default bus
		// does not keep holding a finished activity.
		EventBus.getDefault().register(this);
		// Missing ids default to 0, which setupViewPager treats as no previous system and so opens
		// the first tab.
		lastEquipmentTypeId = getIntent().getLongExtra("last_equipment_type", 0);
		lastSubSystemTypeId = getIntent().getLongExtra("last_subsystem_type", 0);
		lastSystemTypeId = getIntent().getLongExtra("last_system_type", 0);
		// Unchecked casts of serializable extras; setupViewPager replaces a null or empty system
		// type list.
		systemTypes = (List<EquipmentSystemType>) getIntent().getSerializableExtra("system_types");
		selectedEquipmentTypes = (List<EquipmentType>) getIntent().getSerializableExtra("selected_equipment_types");
		addEquipmentType = getIntent().getBooleanExtra("add_equipment_type", false);
		buildingId = getIntent().getStringExtra("building_id");
		initTitleBar();
		setupViewPager();

		findViewById(R.id.search_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchEquipmentTypeActivity.class);
				// The search page gets the same add-mode flag as this one.
				intent.putExtra("add_equipment_type", addEquipmentType);
				PageNavigator.startActivitySlide(SelectEquipmentTypeActivity.this, intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectEquipmentTypeActivity.class.getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectEquipmentTypeActivity.class.getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// this.requestCode is the field set to 10002, because the parameter shadows it; any other
		// code, or a cancel, is ignored.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			EquipmentType type = (EquipmentType) data.getSerializableExtra("equipment_type");
			// A result without an equipment_type extra leaves the page open.
			if (type != null) {
				// The same events and close as equipmentTypeCallback, so a newly created type is
				// reported just like one picked from a tab.
				EventBus.getDefault().post(new AddEquipmentEvent(8815, type));
				EventBus.getDefault().post(new SelectInspectionEquipmentEvent(SelectInspectionEquipmentEvent.SelectEquipmentType, type));
				PageNavigator.finishActivitySlide(this);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SelectEquipmentTypeEvent event) {
		// Closes with a plain finish, not with the slide used by the buttons.
		this.finish();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(getString(R.string.select_equipment_type));
		// The create button appears only in add mode, and its result comes back through
		// onActivityResult.
		if (addEquipmentType) {
			title.setRightText(getString(R.string.create_new_equipment_type));
			title.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddEquipmentTypeActivity.class);
					PageNavigator.startActivityForResultSlide(SelectEquipmentTypeActivity.this, intent, requestCode);
				}
			});
		}
		title.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(SelectEquipmentTypeActivity.this);
			}
		});
	}

	/**
	 * 设置展示数据
	 */
	private void setupViewPager() {
		List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		// If the caller passes no system types, the full list comes from EquipmentTypeManager.
		if (systemTypes == null || systemTypes.size() == 0) {
			systemTypes = EquipmentTypeManager.getInstance().getAllEquipmentSystemTypes();
		}
		// Every tab gets the same last subsystem id, last equipment type id, selected types,
		// callback and add-mode flag; only setEquipmentId differs, being set to the tab's system
		// type id.
		for (EquipmentSystemType type : systemTypes) {
			EquipmentTypeListFragment fragment = new EquipmentTypeListFragment();
			fragment.setSubSystemTypeId(lastSubSystemTypeId);
			fragment.setSelectedId(lastEquipmentTypeId);
			fragment.setTypes(selectedEquipmentTypes);
			fragment.setSelectListener(equipmentTypeCallback);
			fragment.setSubSystemMode(addEquipmentType);
			fragment.setEquipmentId(type.getSystemTypeId());
			fragment.setKeyword(buildingId);
			// Each page is a map holding the tab title, empty when the system type has no name,
			// and the fragment as its content.
			Map<String, Object> pageMap = new HashMap<String, Object>(2);
			pageMap.put("title", (type.getSystemTypeName() != null ? type.getSystemTypeName() : ""));
			pageMap.put("content", fragment);
			values.add(pageMap);
		}
		SelectEquipmentTypeFragmentAdapter mPageAdapter = new SelectEquipmentTypeFragmentAdapter(getSupportFragmentManager(), values);
		ViewPager pager = (ViewPager) findViewById(R.id.page);
		pager.setAdapter(mPageAdapter);

		PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
		indicator.setIndicatorHeight(4);
		indicator.setIndicatorColor(R.color.red);
		indicator.setUnderlineHeight(0);
		indicator.setIndicatorTextColor(R.color.red);
		indicator.setDividerColor(R.color.transparent);
		indicator.setShouldExpand(true);
		indicator.setViewPager(pager);
		// All three callbacks are empty, so page changes trigger nothing here.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
		// The previous system id is used as a 1-based tab position, so lastSystemTypeId 3 opens
		// index 2; tabs follow the order of systemTypes, with no lookup by id.
		if (lastSystemTypeId != 0) {
			int index = (int) lastSystemTypeId - 1;
			pager.setCurrentItem(index);
		} else {
			pager.setCurrentItem(0);
		}
	}

	/** 选择设备类型回调监听 */
	EquipmentTypeCallback equipmentTypeCallback = new EquipmentTypeCallback() {
		@Override
		public void onTypeSelected(EquipmentType type) {
			EventBus.getDefault().post(new AddEquipmentEvent(8815, type));
			EventBus.getDefault().post(new SelectInspectionEquipmentEvent(SelectInspectionEquipmentEvent.SelectEquipmentType, type));
			PageNavigator.finishActivitySlide(SelectEquipmentTypeActivity.this);
		}
	};


}
