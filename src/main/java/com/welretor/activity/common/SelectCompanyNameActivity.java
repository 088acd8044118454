/*
 * Lets the user pick one meter record for a property. Meters loaded for the apartment id and meter
 * type passed in are grouped by the pinyin of their company name, the company grid first lists the
 * first meter of each group, and tapping a company opens its group in a place grid. The search box
 * refilters the company grid by Chinese text or pinyin and hides the place grid. selectedMeter,
 * set from the place grid, is what the title's done button returns as the meter_info extra with
 * RESULT_OK. setupViews must run before loadMeters, since loadMeters fills the adapter that
 * setupViews creates.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welretor.R;
import com.welretor.adapter.SelectCompanyNameAdapter;
import com.welretor.adapter.SelectPlaceAdapter;
import com.welretor.dao.MeterInfo;
import com.welretor.manager.MeterManager;
import com.welretor.util.FirstLetterUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PinyinHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择房号页面
 */
public class SelectCompanyNameActivity extends BaseActivity {
	/** 物业id */
	private long apartmentId;
	/** 获取到的房号列表 */
	private List<MeterInfo> meterInfos;
	/** 按公司名称生成的房号列表 */
	private HashMap<String, List<MeterInfo>> companyMeters;
	/** 选择的房号 */
	private MeterInfo selectedMeter;
	/** 公司列表 */
	private NoScrollGridView companyNameGrid;
	private SelectCompanyNameAdapter companyNameAdapter;
	/** 搜索框 */
	private EditText searchInput;
	/** 用于搜索的房号List */
	private List<MeterInfo> filteredMeterInfos;
	/** 拼音 */
	private PinyinHelper pinyinHelper;
	/** 没有搜索到公司 */
	private View noCompanyView;
	/** 前一页传来的meter_type */
	private String meterType;
	/** 显示房号的列表 */
	private NoScrollGridView placeNameGrid;
	private SelectPlaceAdapter placeAdapter;
	/** 显示房号的地方 */
	private View placeNameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_company_name);

		// A missing apartment_id falls back to 0 and is passed to MeterManager as is.
		apartmentId = getIntent().getLongExtra("apartment_id", 0L);
		meterType = getIntent().getStringExtra("meter_type");

		// The map, the list and pinyinHelper must all exist before loadMeters runs, because it
		// fills the first two and spells every name with the third.
		companyMeters = new HashMap<String, List<MeterInfo>>();
		filteredMeterInfos = new ArrayList<MeterInfo>();
		pinyinHelper = PinyinHelper.getInstance();
		setupTitle();
		setupViews();
		loadMeters();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same simple class name, so the analytics page
		// time covers only the visible period.
		MobclickAgent.onPageStart(SelectCompanyNameActivity.class.getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectCompanyNameActivity.class.getSimpleName());
	}

	private void setupTitle() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(getString(R.string.select_room_number));
		title.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(SelectCompanyNameActivity.this);
			}
		});
		title.setRightText(R.string.done);
		title.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done is refused until a place has been chosen, either by the default in
				// showPlaces or by a tap in the place grid.
				if (selectedMeter == null) {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_unit_and_room_number));
				} else {
					Intent intent = new Intent();
					intent.putExtra("meter_info", selectedMeter);
					setResult(RESULT_OK, intent);
					PageNavigator.finishActivitySlide(SelectCompanyNameActivity.this);
				}
			}
		});
	}

	private void setupViews() {
		placeNameGrid = (NoScrollGridView) findViewById(R.id.place_name_grid);
		placeNameLayout = findViewById(R.id.place_name_ll);

		noCompanyView = findViewById(R.id.no_company);
		searchInput = (EditText) findViewById(R.id.search);
		companyNameGrid = (NoScrollGridView) findViewById(R.id.company_name_grid);
		companyNameAdapter = new SelectCompanyNameAdapter(getApplicationContext());
		companyNameGrid.setAdapter(companyNameAdapter);

		setupSearch();
		companyNameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MeterInfo info = (MeterInfo) companyNameAdapter.getItem(position);
				companyNameAdapter.setSelectedMeter(info);

				// Groups are keyed by the pinyin spell set in loadMeters, so the tapped meter's
				// own spell finds its company's group.
				List<MeterInfo> list = companyMeters.get(info.getCompanyNameSpell());
				showPlaces(list);
			}
		});
	}

	/**
	 * 初始化搜索框
	 */
	private void setupSearch() {
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including deleting back to an empty box, which takes the
				// else branch of filterCompanies.
				filterCompanies(s.toString());
			}
		});
	}

	/**
	 * 根据用户输入的信息过滤公司
	 */
	private void filterCompanies(String searchName) {
		if (!TextUtils.isEmpty(searchName)) {
			filteredMeterInfos.clear();
			for (MeterInfo meter : meterInfos) {
				// A meter without a company name is matched as an empty string.
				String name = meter.getCompanyName() == null ? "" : meter.getCompanyName();
				// A direct match on the Chinese name; the pinyin checks below run only when it
				// fails.
				if (name.contains(searchName)) {
					filteredMeterInfos.add(meter);
					continue;
				} else {
					String searchSpell = pinyinHelper.toPinyin(searchName);// 搜字段拼音
					String fullFnameFirstFirst = FirstLetterUtils.getFirstLetters(name);
					int[] strokeArr = pinyinHelper.getSpellLengths(name);
					// Pinyin path when the first search character is among the name's first
					// letters and the whole search text is in the stored spell. From the position
					// of the search pinyin's first letter, spell lengths are summed character by
					// character until they reach the pinyin's length. For example, with strokeArr
					// {3, 4} from that index and a five-character searchSpell, the sum goes 3,
					// then 7, so the meter is added at the second character. If the name ends
					// first, the meter is not added.
					if (fullFnameFirstFirst.contains(searchName.substring(0, 1))
							&& meter.getCompanyNameSpell().contains(searchName)) {
						int index = fullFnameFirstFirst.indexOf(searchSpell.substring(0, 1));
						int totleStroke = 0;
						for (int i = index; i < name.length(); i++) {
							totleStroke += strokeArr[i];
							if (totleStroke >= searchSpell.length()) {
								filteredMeterInfos.add(meter);
								break;
							}
						}
					} else {
						// Otherwise the meter matches when its stored spell contains the pinyin of
						// the whole search text.
						if (meter.getCompanyNameSpell().contains(searchSpell)) {
							filteredMeterInfos.add(meter);
						}
					}
				}
			}
			if (filteredMeterInfos.size() == 0) {
				noCompanyView.setVisibility(View.VISIBLE);
			} else {
				noCompanyView.setVisibility(View.GONE);
			}
			companyNameAdapter.setMeters(filteredMeterInfos);

		} else {
			// Empty text shows every loaded meter from meterInfos, not the one-per-spell list
			// built in loadMeters.
			companyNameAdapter.setMeters(meterInfos);
			noCompanyView.setVisibility(View.GONE);
		}
		// Any open place grid is hidden on each search change, since its company may no longer be
		// listed; selectedMeter keeps its value.
		if (placeNameLayout.getVisibility() == View.VISIBLE) {
			placeNameLayout.setVisibility(View.GONE);
		}
	}

	private void loadMeters() {
		meterInfos = MeterManager.getInstance().loadMeters(apartmentId, meterType);
		for (int i = 0; i < meterInfos.size(); i++) {
			String name = "";
			// Meters with an empty company name are spelled from the no_unit string, so they all
			// share one group.
			if (StringUtils.isEmpty(meterInfos.get(i).getCompanyName())) {
				name = pinyinHelper.toPinyin(getString(R.string.no_unit));
			} else {
				name = pinyinHelper.toPinyin(meterInfos.get(i).getCompanyName());
			}
			meterInfos.get(i).setCompanyNameSpell(name);

			String placeSpell = "";
			// Empty places are spelled from the no_room_number string in the same way.
			if (StringUtils.isEmpty(meterInfos.get(i).getPlace())) {
				placeSpell = pinyinHelper.toPinyin(getString(R.string.no_room_number));
			} else {
				placeSpell = pinyinHelper.toPinyin(meterInfos.get(i).getPlace());
			}
			meterInfos.get(i).setPlaceSpell(placeSpell);

			// The first meter seen for a spell starts the group and is the one added to
			// filteredMeterInfos, so the first company grid has one entry per spell; later meters
			// only join the group.
			if (companyMeters.get(name) != null) {
				companyMeters.get(name).add(meterInfos.get(i));
			} else {
				ArrayList<MeterInfo> list = new ArrayList<MeterInfo>();
				list.add(meterInfos.get(i));
				companyMeters.put(name, list);
				filteredMeterInfos.add(meterInfos.get(i));
			}
		}
		companyNameAdapter.setMeters(filteredMeterInfos);
	}

	private void showPlaces(final List<MeterInfo> meterPlaces) {
		// A null or empty group leaves both the place grid and selectedMeter unchanged.
		if (meterPlaces != null && meterPlaces.size() > 0) {
			if (placeNameLayout.getVisibility() != View.VISIBLE) {
				placeNameLayout.setVisibility(View.VISIBLE);
			}
			// A new adapter is made on each company tap, so no place highlight carries over from
			// another company.
			placeAdapter = new SelectPlaceAdapter(getApplicationContext());
			placeNameGrid.setAdapter(placeAdapter);
			placeAdapter.setMeters(meterPlaces);
			// The first place is preselected, so done works straight after a company tap.
			placeAdapter.setSelectedMeter(meterPlaces.get(0));
			selectedMeter = meterPlaces.get(0);
			placeNameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MeterInfo info = (MeterInfo) placeAdapter.getItem(position);
					placeAdapter.setSelectedMeter(info);
					selectedMeter = info;
				}
			});
		}
	}

}
