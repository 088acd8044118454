/*
 * Lists equipment system types so the user can pick a report type, in single or multi-select mode
 * set by "is_sing_select" (single by default). Types come from the intent or, when that list is
 * missing or empty, from EquipmentTypeManager. In single mode a tap returns one type at once under
 * "equipment_system_type". In multi mode taps toggle entries in selectedTypes and mirror them into
 * the adapter, and the title's confirm button returns the list under "equipment_system_types".
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.ReportSystemTypeAdapter;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择报告类型
 */
public class SelectReportTypeActivity extends BaseActivity {

	/**
	 * The single-mode choice; it is set to null when row 0 is tapped.
	 */
	private EquipmentSystemType selectedType;// 当前选择类型
	private List<EquipmentSystemType> types;// 类型集合

	private ReportSystemTypeAdapter typeAdapter;// 类型适配器

	/**
	 * Decides both whether the confirm button exists and how list taps are handled.
	 */
	private boolean singleSelect;

	/**
	 * The types checked in multi mode; never null after onCreate.
	 */
	private List<EquipmentSystemType> selectedTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the building-selection layout, so the view ids in initViews come from that
		// layout.
		setContentView(R.layout.activity_select_building);
		selectedType = (EquipmentSystemType) getIntent().getSerializableExtra("equipment_system_type");
		types = (List<EquipmentSystemType>) getIntent().getSerializableExtra("equipment_system_types");
		selectedTypes = (List<EquipmentSystemType>) getIntent().getSerializableExtra("selected_equipment_system_types");
		if (selectedTypes == null) {
			selectedTypes = new ArrayList<EquipmentSystemType>();
		}
		// Must be read before initTitleBar, which uses it to decide whether to add the confirm
		// button.
		singleSelect = getIntent().getBooleanExtra("is_sing_select", true);
		initTitleBar();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectReportTypeActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectReportTypeActivity.class.getSimpleName());
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(getString(R.string.report_type));

		// 左侧按钮事件
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(SelectReportTypeActivity.this);
			}
		});

		// 如果不是单选就设置右侧按钮确定事件
		if (!singleSelect) {
			titleView.setRightText(getString(R.string.confirm));
			titleView.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnMultiResult();
				}
			});
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		TextView titleView=(TextView)findViewById(R.id.select_building_title);
		LinearLayout dataLayout=(LinearLayout)findViewById(R.id.data_ll);
		LinearLayout noDataLayout=(LinearLayout)findViewById(R.id.no_data_ll);
		ListView listView = (ListView) findViewById(R.id.building_list);
		// 没有传入类型时从本地加载
		if (types == null || types.size() == 0) {
			types = EquipmentTypeManager.getInstance().getAllEquipmentSystemTypes();
		}
		// When neither the intent nor the manager yields any type, only the no-data layout is
		// shown and no click listener is set.
		if(types!=null&&types.size()>0){
			typeAdapter = new ReportSystemTypeAdapter(getApplicationContext(), types, singleSelect);
			if (selectedType != null) {
				typeAdapter.setSelected(selectedType);
			}
			if (selectedTypes != null && selectedTypes.size() > 0) {
				typeAdapter.setChecked(selectedTypes);
			}
			listView.setAdapter(typeAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (singleSelect) {
						// In single mode positions are shifted by one: position 0 returns null,
						// and position n returns types.get(n - 1). For example, tapping position 3
						// returns the type at index 2. Multi mode below uses the position
						// directly.
						if (position == 0) {
							selectedType = null;
						} else {
							selectedType = types.get(position - 1);
						}
						returnSingleResult();
					} else {
						// Tapping a checked type unchecks it and tapping an unchecked one checks
						// it. contains and remove match using equals.
						selectedType = types.get(position);
						// Without "selected_equipment_system_types" the selection starts empty.
						if (selectedTypes.contains(selectedType)) {
							deselectType(selectedType);
						} else {
							selectType(selectedType);
						}
					}
				}
			});
			dataLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}else{
			dataLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		// The heading is set whether or not there is data.
		titleView.setText(String.format(getString(R.string.plz_select_format), getString(R.string.report_type)));
	}
	
	/**
	 * 取消选择指定的类型
	 * @param type 被取消选择的类型
	 */
	private void deselectType(EquipmentSystemType type) {
		selectedTypes.remove(type);
		// Hands the whole list back after each change so the adapter redraws its check marks.
		typeAdapter.setChecked(selectedTypes);
	}

	/**
	 * 选择指定的类型
	 * @param type 选择的类型
	 */
	private void selectType(EquipmentSystemType type) {
		selectedTypes.add(type);
		typeAdapter.setChecked(selectedTypes);
	}

	/**
	 * 返回单个值结果
	 */
	private void returnSingleResult() {
		Intent result = new Intent();
		// selectedType may be null here, so the caller can receive a null extra.
		result.putExtra("equipment_system_type", selectedType);
		setResult(RESULT_OK, result);
		PageNavigator.finishActivitySlide(this);
	}

	/**
	 * 返回多个值结果
	 */
	private void returnMultiResult() {
		Intent result = new Intent();
		// The cast is needed for putExtra's Serializable overload. The list is returned as it
		// stands and may be empty.
		result.putExtra("equipment_system_types", (Serializable) selectedTypes);
		setResult(RESULT_OK, result);
		PageNavigator.finishActivitySlide(this);
	}
}
