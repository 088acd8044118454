/*
 * Builds the shared layout for record detail screens, with sections for rule records, equipment
 * field records and related malfunction reports. Each section is hidden when its list is empty.
 * onCreate runs subclass initViews first, then the title, then view binding and loadData, which
 * calls loadExtraData before the fill steps. Trouble ids with no local report are sent to
 * MalfunctionStatusTask. Reports are shown at once from local data and reloaded when a
 * BaseRecordDetailEvent of type 110 arrives on the main thread.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.adapter.EquipmentRecordAdapter;
import com.welretor.adapter.MalfunctionReportSummaryAdapter;
import com.welretor.adapter.RuleRecordAdapter;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.Symbol;
import com.welretor.dao.TroubleRel;
import com.welretor.event.BaseRecordDetailEvent;
import com.welretor.event.InspectionLocationRecordDetailEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.RuleManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.task.MalfunctionStatusTask;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录详情基类activity,构建记录详情的通用布局
 * 包括规则记录、设备信息、关联异常等
 */
public abstract class BaseRecordDetailActivity extends BaseActivity{
	
	protected TextView missionDoneTime;
	protected RoundImageView image;
	protected TextView buildingName;
	protected TextView location;
	protected LinearLayout recordInfoLayout;
	
	//规则记录
	protected TextView ruleTitle;
	private CustomListView ruleList;
	private LinearLayout ruleLayout;
	
	//设备信息
	private CustomListView equipmentFieldList;
	private LinearLayout equipmentFieldLayout;
	
	//关联异常
	private CustomListView reportInfoList;
	private LinearLayout reportInfoLayout;
	
	private List<MalfunctionReport> malfunctionReports;
	private List<TroubleRel> troubleRels = new ArrayList<>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_record_detail);
		// Registers with EventBus before any loading starts, so the event posted by the status
		// task's callback can reach onEvent; it is unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// initViews runs before bindViews, so the protected view fields are still unassigned
		// during initViews. loadExtraData runs after they are bound.
		initViews();
		initTitle();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	private void initTitle() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(getTitleText());
		title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(BaseRecordDetailActivity.this);
			}
		});
	}
	
	/**
	 * 绑定视图
	 */
	private void bindViews(){
		missionDoneTime = (TextView) findViewById(R.id.mission_done_time);
		buildingName = (TextView) findViewById(R.id.building_name);
		location = (TextView) findViewById(R.id.location);
		image = (RoundImageView) findViewById(R.id.image);

		ruleList = (CustomListView) findViewById(R.id.rule_list);
		equipmentFieldList = (CustomListView) findViewById(R.id.equipment_field_list);
		reportInfoList = (CustomListView) findViewById(R.id.report_info_list);
		ruleTitle = (TextView) findViewById(R.id.rule_title);
		ruleLayout = (LinearLayout) findViewById(R.id.rule_ll);
		equipmentFieldLayout = (LinearLayout) findViewById(R.id.equipment_field_ll);
		reportInfoLayout = (LinearLayout) findViewById(R.id.report_info_ll);
		recordInfoLayout = (LinearLayout) findViewById(R.id.record_info);

		loadData();
	}
	
	private void loadData(){
		loadExtraData();
		fillRules();
		fillEquipmentFields();
		checkTroubles();
	}
	
	/**
	 * 填充设备信息
	 */
	private void fillEquipmentFields() {
		List<EquipmentFieldRecord> equipmentFields =	getEquipmentFieldRecords();
		if(equipmentFields == null || equipmentFields.size() == 0) {
			equipmentFieldLayout.setVisibility(View.GONE);
		} else {
			equipmentFieldLayout.setVisibility(View.VISIBLE);
			EquipmentRecordAdapter equipmentFieldAdapter = new EquipmentRecordAdapter(BaseRecordDetailActivity.this, equipmentFields);
			equipmentFieldList.setAdapter(equipmentFieldAdapter);
		}
	}

	private void fillRules() {
		List<RuleRecord> rules = getRuleRecords();
		if(rules == null || rules.size() <= 0) {
			ruleLayout.setVisibility(View.GONE);
			return;
		}
		// Each rule record gets its rule and its symbol text attached before sorting; the symbol
		// stays unset when RuleManager finds no symbol.
		for (RuleRecord r : rules) {
			r.setRule(RuleManager.getInstance().getRule(r.getRuleId()));
			Symbol symbol = RuleManager.getInstance().getSymbol(r.getSymbolId());
			if(symbol != null) {
				r.setSymbol(symbol.getSymbol());
			}
		}
		ruleLayout.setVisibility(View.VISIBLE);
		// Sorting uses RuleRecord's own natural ordering, so the records must be Comparable.
		Collections.sort(rules);
		RuleRecordAdapter ruleAdapter = new RuleRecordAdapter(this.ruleList.getContext(), rules);
		this.ruleList.setAdapter(ruleAdapter);
	}

	public void loadReports() {
		malfunctionReports = TroubleRelManager.getInstance().getMalfunctionReports(troubleRels);
		fillReports();
	}
	
	private void checkTroubles(){
		troubleRels = getTroubleRels();
		//收集本地查不到异常记录的troubleId,交给MalfunctionStatusTask处理
		StringBuilder missingTroubleIds = new StringBuilder();
		// Collects the ids of troubles with no local report into a comma-separated string with a
		// trailing comma. For example, missing troubles 5 and 9 give "5,9,".
		for (TroubleRel troubleRel : troubleRels){
		if (MalfunctionManager.getInstance().getReport(troubleRel.getTroubleId().longValue()) == null){
			missingTroubleIds.append(troubleRel.getTroubleId());
			missingTroubleIds.append(",");
		}
		}
		if (missingTroubleIds.length() > 0){
		MalfunctionStatusTask task = new MalfunctionStatusTask(missingTroubleIds.toString(), new MalfunctionStatusTask.MalfunctionStatusCallback(){
		@Override
		public void onSuccess(){
			EventBus.getDefault().post(new InspectionLocationRecordDetailEvent(InspectionLocationRecordDetailEvent.RefreshReportMalfunctions));
		}
		});
		task.execute();
		}
		// Runs right away whatever the task does, so it shows only the reports that exist locally;
		// the list is reloaded when the matching event arrives.
		loadReports();
	}
	
	/**
	 * 填充异常信息
	 */
	private void fillReports(){
		if(malfunctionReports == null || malfunctionReports.size() == 0){
			reportInfoLayout.setVisibility(View.GONE);
		}else{
			reportInfoLayout.setVisibility(View.VISIBLE);
			MalfunctionReportSummaryAdapter reportAdapter = new MalfunctionReportSummaryAdapter(getApplicationContext(), malfunctionReports);
			reportInfoList.setAdapter(reportAdapter);
			reportInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// Reads malfunctionReports at click time, so the position matches the list set
					// on the adapter as long as loadReports has not replaced the list since.
					MalfunctionReport report = malfunctionReports.get(position);
					Intent intent = new Intent(BaseRecordDetailActivity.this, MalfunctionReportDetailActivity.class);
					intent.putExtra("trouble_id", report.getTroubleId());
					PageNavigator.startActivitySlide(BaseRecordDetailActivity.this, intent);
				}
			});
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseRecordDetailEvent event) {
		int eventType = event.getEventType();
		switch (eventType) {
			// Only event type 110 is handled; every other type is ignored.
			case 110:
				loadReports();
				break;
		}
	}

	protected abstract void initViews();
	protected abstract String getTitleText();//在initViews之后调用,返回标题
	protected abstract List<RuleRecord> getRuleRecords();
	protected abstract List<TroubleRel> getTroubleRels();
	protected abstract List<EquipmentFieldRecord> getEquipmentFieldRecords();
	protected abstract void loadExtraData();



}
