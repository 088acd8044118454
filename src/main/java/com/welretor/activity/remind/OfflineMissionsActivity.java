/*
 * Shows the locally stored records that are still waiting to be uploaded, as a sectioned list with
 * one section for each record kind that has entries. initMissionList loads every kind from
 * RecordManager and keys the non-empty ones by an integer type. It hands the result to
 * OfflineMissionAdapter. Row clicks are not handled in the listener but are posted as messages to
 * MissionHandler. There a group row toggles its section state and a child row opens the detail
 * screen for that type. The title bar's right button starts a background upload of the pending
 * records when a network is available.
 */
package com.welretor.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.activity.attendance.AttendanceRecordDetailActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.contact.ContactsActivity;
import com.welretor.activity.inspection.InspectionEquipmentRecordDetailActivity;
import com.welretor.activity.inspection.InspectionLocationRecordDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchRecordDetailActivity;
import com.welretor.activity.ledger.EquipmentDetailActivity;
import com.welretor.activity.maintenance.MaintenanceRecordDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.activity.malfunction.MalfunctionTempRecordDetailActivity;
import com.welretor.activity.meter.MeterRecordDetailActivity;
import com.welretor.adapter.OfflineMissionAdapter;
import com.welretor.bean.OfflineMissionItem;
import com.welretor.dao.Attendance;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.bean.Record;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.manager.RecordManager;
import com.welretor.task.UploadFailedMissionTask;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Offline mission list activity.
 *
 */
public class OfflineMissionsActivity extends BaseActivity {

    /**
     * The only message code MissionHandler acts on; messages with any other code are ignored.
     */
    private static final int MSG_ITEM_CLICK = 2;
    
    /**
     * Built once in initMissionList; MissionHandler later reads both its flattened item list and
     * its per-section state.
     */
    private OfflineMissionAdapter adapter;

    private CommonTitleView titleView;
    private PinnedSectionListView missionList;

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * not keep it alive.
     */
    private MissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mission_list);
        // Must exist before initMissionList, because the click listener registered there posts to
        // this handler.
        handler = new MissionHandler(this);
        initTitleBar();
        initMissionList();
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.unpost_record);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	PageNavigator.finishActivitySlide(OfflineMissionsActivity.this);
            }
        });
        titleView.setRightText(R.string.start_post_record);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Either branch shows a tip and returns; only the networked branch starts the
            	// upload.
            	TipDialogHelper tdh = new TipDialogHelper(OfflineMissionsActivity.this);
            	if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            		// Each tap creates a new cached thread pool and runs the task on it, so
            		// tapping twice starts two uploads.
            		new UploadFailedMissionTask().executeOnExecutor(Executors.newCachedThreadPool());
            		tdh.showTip(getString(R.string.missions_start_to_upload));
	                return;
            	} else {
            		tdh.showTip(getString(R.string.no_network_tip));
	                return;
            	}
            }
        });
    }

    private void initMissionList() {
    	missionList = (PinnedSectionListView) findViewById(R.id.pinned_section_list_view);
    	// Every list is checked with size() below, so each RecordManager call must return a list,
    	// possibly empty, and not null.
    	List<MaintenanceRecord> maintenances = RecordManager
                .getInstance().listDetectionRecords();
         List<MaintenanceRecord> upkeeps = RecordManager
                .getInstance().listUpkeepRecords();
         List<MalfunctionReport> malfReports = RecordManager
                .getInstance().listMalfunctionReports();
         List<MalfunctionRecord> malfRecords = RecordManager
                .getInstance().listMalfunctionRecords();
         List<InspectionRecord> inspections = RecordManager
                .getInstance().listInspectionRecords();
         List<KeepWatchRecord> keepWatchs = RecordManager.getInstance().listKeepWatchRecords();
         List<MeterRecord> meters = RecordManager.getInstance().listMeterRecords();
         List<Equipment> notMissionEquipments = RecordManager.getInstance().listEquipmentsInStatus();
         
         // 2 sets of data for the mission list
         Map<Integer, Integer> listNodes = new TreeMap<Integer, Integer>();
         // TreeMap keeps the type keys in ascending order whatever the insertion order: keys put
         // as 2, 3, 5, 4, 1 come back as 1, 2, 3, 4, 5. itemList is a HashMap and is only looked
         // up by key.
         Map<Integer, List<? extends Record>> itemList = new HashMap<Integer, List<? extends Record>>();
         		
        // A kind gets an entry only when it has records, and both maps always get the same key, so
        // an empty kind produces no section at all. Each section starts with node value 0.
        if (maintenances.size() > 0) {
        	listNodes.put(2, 0);
        	itemList.put(2, maintenances);
        }

        if (upkeeps.size() > 0) {
        	listNodes.put(3, 0);
        	itemList.put(3, upkeeps);
        }

        if (malfReports.size() > 0) {
        	listNodes.put(5, 0);
        	itemList.put(5, malfReports);
        }

        if (malfRecords.size() > 0) {
        	// Key 4 is added after key 5 here, which does not matter because listNodes sorts its
        	// keys.
        	listNodes.put(4, 0);
        	itemList.put(4, malfRecords);
        }

        if (inspections.size() > 0) {
        	listNodes.put(1, 0);
        	itemList.put(1, inspections);
        }
        
        if (keepWatchs.size() > 0) {
        	listNodes.put(6, 0);
        	itemList.put(6, keepWatchs);
        }

        if (meters.size() > 0) {
        	listNodes.put(7, 0);
        	itemList.put(7, meters);
        }

        if (notMissionEquipments.size() > 0) {
        	// Key 22 is the one the handler maps to EquipmentDetailActivity.
        	listNodes.put(22, 0);
        	itemList.put(22, notMissionEquipments);
        }
        
        adapter = new OfflineMissionAdapter(this, listNodes, itemList);
        missionList.setAdapter(adapter);
        missionList.setSelected(true);

        missionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts list header views, so the header count is subtracted to get an
                // adapter index, and taps on headers give a negative index and are dropped. With
                // one header, position 0 gives -1 and is ignored, and position 3 gives item 2.
                if (position - missionList.getHeaderViewsCount() > -1) {
                    Message m = new Message();
                    m.what = MSG_ITEM_CLICK;
                    m.arg1 = position - missionList.getHeaderViewsCount();
                    // The click is handled later, when the handler's thread takes the message off
                    // its queue, not inside this listener.
                    handler.sendMessage(m);
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
    	MobclickAgent.onPageStart(ContactsActivity.class.getSimpleName());
	}
 
    @Override
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPageEnd(ContactsActivity.class.getSimpleName());
    }

    /**
     * Static, so the only link to the activity is the weak reference below.
     */
    static class MissionHandler extends Handler {
        private WeakReference<OfflineMissionsActivity> activityRef;

        public MissionHandler(OfflineMissionsActivity activity) {
            this.activityRef = new WeakReference<OfflineMissionsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is discarded.
            if (activityRef.get() != null) {
                switch (msg.what) {
                
                case MSG_ITEM_CLICK:
                    int position = msg.arg1;
                    // msg.arg1 is an index into the adapter's flattened list of group and child
                    // rows, as computed in the click listener.
                    OfflineMissionItem item = activityRef.get().adapter.getItems().get(position);
                    if (item.itemType == 0) { // group item
                        // A section in state 4 scrolls so that its group row is selected and is
                        // set to state 2. A section in any other state is set to 1.
                        if (activityRef.get().adapter.getSectionState(item.missionType) == 4) {
                            activityRef.get().missionList.setSelection(position);
                            activityRef.get().adapter.updateSectionState(item.missionType, 2);
                        } else {
                            activityRef.get().adapter.updateSectionState(item.missionType, 1);
                        }
                    } else { // child item
                        // Uses the same type keys as listNodes. A child row whose type has no case
                        // here opens nothing.
                        switch (item.missionType) {
                        case 1:
						{
							InspectionRecord inspectionRecord = (InspectionRecord) item.record;
							Intent intent = null;
							// An inspection record with no equipment id opens the location detail
							// screen; one with an equipment id opens the equipment detail screen.
							// Both receive the whole record.
							if (StringUtils.isEmpty(inspectionRecord.getEquipmentId())) {
								intent = new Intent(activityRef.get(),
										InspectionLocationRecordDetailActivity.class);
							} else {
								intent = new Intent(activityRef.get(),
										InspectionEquipmentRecordDetailActivity.class);
							}
							intent.putExtra("inspection_record",
									inspectionRecord);
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
                        case 2:
						{
							// Keys 2 and 3 both hold MaintenanceRecord and open the same detail
							// screen with the whole record.
							MaintenanceRecord mRecord = (MaintenanceRecord) item.record;
							Intent intent = new Intent(activityRef.get(),
									MaintenanceRecordDetailActivity.class);
							intent.putExtra("maintenance_record",
									mRecord);
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 3:
						{
							MaintenanceRecord mRecord = (MaintenanceRecord) item.record;
							Intent intent = new Intent(activityRef.get(),
									MaintenanceRecordDetailActivity.class);
							intent.putExtra("maintenance_record",
									mRecord);
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 4:
						{
							MalfunctionRecord mRecord = (MalfunctionRecord) item.record;
							// A positive trouble id opens the report detail by id alone. Zero or a
							// negative id passes the whole record to the temporary-record screen
							// instead.
							if (mRecord.getTroubleId() > 0) {
								Intent intent = new Intent(activityRef.get(), MalfunctionReportDetailActivity.class);
								intent.putExtra("trouble_id", mRecord.getTroubleId());
								PageNavigator.startActivitySlide(activityRef.get(), intent);
							} else {
								Intent intent = new Intent(activityRef.get(), MalfunctionTempRecordDetailActivity.class);
								intent.putExtra("malfunction_record", mRecord);
								PageNavigator.startActivitySlide(activityRef.get(), intent);
							}
							break;
						}
						case 5:
						{
							MalfunctionReport mFault = (MalfunctionReport) item.record;
							Intent intent = new Intent(activityRef.get(), MalfunctionProcessActivity.class);
							// The detail screen receives only the trouble id, not the report
							// object.
							intent.putExtra("trouble_id", mFault.getTroubleId());
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 22:
						{
							Equipment equipment = (Equipment) item.record;
							Intent intent = new Intent(activityRef.get(), EquipmentDetailActivity.class);
							// Unlike the record cases, only the equipment id is passed.
							intent.putExtra("equipment_id", equipment.getEquipmentId());
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 6:
						{
							KeepWatchRecord keepWatchRecord = (KeepWatchRecord) item.record;
							Intent intent = new Intent(activityRef.get(), KeepWatchRecordDetailActivity.class);
							intent.putExtra("keep_watch_record", keepWatchRecord);
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 7:
						{
							MeterRecord meterRecord = (MeterRecord) item.record;
							Intent intent = new Intent(activityRef.get(), MeterRecordDetailActivity.class);
							intent.putExtra("meter_record", meterRecord);
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
						case 9:
						{
							Attendance attendance = (Attendance) item.record;
							Intent intent = new Intent(activityRef.get(), AttendanceRecordDetailActivity.class);
							intent.putExtra("attendance_record_id", attendance.getId());
							PageNavigator.startActivitySlide(activityRef.get(), intent);
							break;
						}
                        }
                    }

                    break;
                
                }
            }
        }
    }
}
