/*
 * Shows one malfunction record, passed in the intent as "malfunction_record", on the shared
 * malfunction detail screen, and later swaps in the full report fetched from the server. Until a
 * fetch succeeds, getReport, getMission and getRecordList fall back to data held by the record;
 * after it, the report field takes over for all three. initData fills the view from the record,
 * clears two notifications and schedules a pull-to-refresh whose onRefresh runs loadDetail.
 * loadDetail stores the fetched report, attaches records, replies, circulation info and a
 * participant list from buildParticipants, then redraws the details, participants and material
 * bills.
 */
package com.welretor.activity.malfunction;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.MalfunctionReportDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.DeleteListener;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.util.MalfunctionReportApi;
import com.welretor.util.PageNavigator;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MalfunctionRecordDetailActivity extends BaseMalfunctionDetailActivity {

    /**
     * The record this screen was opened with. This class sets it only in initData, so troubleId
     * and every fallback below come from it.
     */
    protected MalfunctionRecord record;

    /**
     * Null until loadDetail receives a detail that carries a report. Once set, it overrides the
     * record for report, mission, record list and participants.
     */
    private MalfunctionReport report;

    private String processTag;

    private boolean refresh;

    @Override
    protected void initData() {
        super.initData();
        this.record = (MalfunctionRecord) getIntent().getSerializableExtra("malfunction_record");
        // Registration comes before the null check, so the unregister in onDestroy still has a
        // matching register when the activity finishes early below.
        EventBus.getDefault().register(this);

        refresh = getIntent().getBooleanExtra("refresh",false);

        // Without a record nothing can be shown, so the activity shows an error toast and closes.
        // The return also skips the refresh scheduling.
        if (this.record == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
            PageNavigator.finishActivitySlide(this);
            return;
        }

        // The tag is the process activity's simple class name followed by the record id; for
        // example, record id 12 gives "MalfunctionProcessActivity12".
        this.processTag = MalfunctionProcessActivity.class.getSimpleName() + record.getRecordId();
        fillDetails();

        // Clears the notifications with ids 4000 and 5000 from the application's notification
        // manager.
        EwinApplication.getInstance().getNotificationManager().cancel(4000);
        EwinApplication.getInstance().getNotificationManager().cancel(5000);

        scheduleScrollRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected List<Reply> getReplies() {
        // Null-safe on purpose: getReport falls back to record.getReport(), and that fallback
        // can be null before any fetch.
        if(getReport() != null){
            return getReport().getReplies();
        }else{
            return null;
        }

    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        // The fetched report's participants are used only when that list has at least one entry.
        // Otherwise MalfunctionManager derives a list from the record, which is also what runs
        // before any fetch.
        if (report != null && report.getParticipants() != null && report.getParticipants().size() > 0) {
            return report.getParticipants();
        }
        return MalfunctionManager.getInstance().buildParticipantsFromRecord(record);
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        // This matches the type 4 that loadDetail passes to bindMaintenanceRelations for the same
        // trouble id.
        return 4;
    }

    @Override
    protected long getRelationId() {
        // Gives the same value as getTroubleId: the record's troubleId, or 0 when no record is
        // held.
        if (this.record != null) {
            return this.record.getTroubleId();
        }
        return 0l;
    }

    @Override
    protected boolean isMaterialEnabled(){
        return true;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected boolean isReplyEnabled() {
        return false;
    }

    @Override
    protected void onDeleteSucceeded() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MalfunctionRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MalfunctionRecordDetailActivity.class.getSimpleName());
    }

    @Override
    protected MalfunctionReport getReport() {
        // Prefers the fetched report. Before any fetch it returns the record's own report, which
        // may be null.
        if (this.report != null) {
            return this.report;
        }

        return record.getReport();
    }

    @Override
    protected MalfunctionMission getMission() {
        if (this.report != null) {
            return this.report.getMission();
        }

        return record.getMission();
    }

    /**
     * 覆盖父类，充分利用record实体类的数据
     */
    @Override
    protected List<MalfunctionRecord> getRecordList() {
        // After a fetch, the report's records replace the single record. Before it, a fixed-size
        // one-element list wrapping the record is returned, so callers cannot add to it.
        if (this.report != null) {
            return this.report.getRecords();
        }

        return Arrays.asList(record);
    }

    @Override
    public long getTroubleId() {
        if (this.record != null) {
            return this.record.getTroubleId();
        }

        return 0;
    }

    /**
     * Each pull re-fetches the whole detail, and a successful result replaces the report rather
     * than merging into it.
     */
    @Override
    protected void onRefresh(){
        loadDetail();
    }

    /**
     * 只要record有trouble_id就进行一次refresh
     */
    private void scheduleScrollRefresh() {
        // With no record or a troubleId of 0 there is nothing to query, so no automatic refresh is
        // started.
        if (this.record == null || this.record.getTroubleId() == 0l) {
            return;
        }

        // The 500 ms delay lets the view lay out before the refresh starts. setRefreshing is
        // expected to end up in onRefresh and loadDetail.
        topScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                topScrollView.setRefreshing();
            }
        }, 500);
    }

    private void loadDetail() {


        // For a non-positive troubleId the indicator is closed after 200 ms. The fetch below still
        // runs with that id.
        if(this.record.getTroubleId() <= 0l) {
            //报障工单不存在，停止刷新view
            topScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topScrollView.onRefreshComplete();
                }
            }, 200L);
        }
        // Every callback path calls onRefreshComplete, so the pull-to-refresh indicator never stays
        // stuck.
        MalfunctionReportApi.fetchReportDetail(this.record.getTroubleId(), 0 ,0,0,0, new DeleteListener() {

            @Override
            public void onSuccess(Object result) {
                // Any exception while applying the detail is printed and reported to analytics.
                // The indicator is still closed after the catch.
                try{
                    if (result != null) {
                        // Material relations are bound for the record's troubleId under type 4
                        // before the report is replaced, even when the detail carries no report.
                        MalfunctionReportDetail detail = (MalfunctionReportDetail) result;

                        //处理进度物料关联
                        MaterialManager.getInstance().bindMaintenanceRelations(record.getTroubleId(), 4,
                                detail.getMaterialRelationIds());

                        // Only a detail that carries a report replaces the field. Otherwise
                        // fillDetails below redraws from the state already held.
                        if (detail.getReport() != null) {
                            report = detail.getReport();

                            if (report.getMission() != null) {
                                // Copies the equipment type id and equipment id from the report
                                // onto its mission.
                                report.getMission().setEquipmentTypeId(report.getEquipmentTypeId());
                                report.getMission().setEquipmentId(report.getEquipmentId());
                            }

                            // The detail's sibling lists are stored on the report object, so later
                            // getters only need the report field.
                            report.setRecords(detail.getRecords());
                            report.setReplies(detail.getReplies());
                            report.setCirculationInfos(detail.getCirculationInfos());

                            // buildParticipants reads the report's channel, reporter id and
                            // mission, so it runs after the report and its mission are in place.
                            report.setParticipants(buildParticipants(report, detail.getObservers()));
                        }
                    }
                    // Redraw order: the details, then the participant UI, then the material bills
                    // with true passed.
                    fillDetails();
                    //动态设置参与人UI显示
                    refreshParticipants();
                    syncMaterialBills(true);
                }catch (Exception e){
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
                topScrollView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                // onStart shows the no-network tip and closes the indicator after 200 ms.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                topScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topScrollView.onRefreshComplete();
                    }
                }, 200L);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
                topScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topScrollView.onRefreshComplete();
                    }
                }, 200L);
            }
        });
    }

    /**
     * Builds participants in a fixed order: the reporter (only when channel is 0 and the user is
     * found), the mission creator, the mission executors, then the observers. An entry is added
     * only if contains finds no equal entry, so when two entries compare equal the earlier one and
     * its flags are kept. A null report gives an empty list.
     */
    public List<MissionParticipant> buildParticipants(MalfunctionReport report, List<User> observers) {

        List<MissionParticipant> participants = new ArrayList<>();
        if (null == report) {
            return participants;
        }

        MalfunctionMission mission = report.getMission();
        User reporter = null;
        // For any channel other than 0 no reporter is looked up, so the list starts with the
        // creator.
        if (report.getChannel() == 0) {
            reporter = UserManager.getInstance().findUser(report.getReporterId());
        }

        if (reporter != null) {
            MissionParticipant reporterParticipant = new MissionParticipant(reporter, true, true);
            if(!participants.contains(reporterParticipant)){
                participants.add(reporterParticipant);
            }
        }

        if (mission != null) {
            User creator = UserManager.getInstance().findUser(mission.getCreatorId());
            if (creator != null) {
                MissionParticipant creatorParticipant = new MissionParticipant(creator, true, true);
                if(!participants.contains(creatorParticipant)){
                    participants.add(creatorParticipant);
                }
            }

            List<User> executors = mission.getExecutors();
            if (executors != null && executors.size() > 0) {
                for (User u : executors) {
                    MissionParticipant executorParticipant = new MissionParticipant(u, true, false);
                    if(!participants.contains(executorParticipant)){
                        participants.add(executorParticipant);
                    }
                }

            }
        }


        // Observers come last and get the same flags as executors (true, false).
        for (User observer : observers) {
            MissionParticipant ob = new MissionParticipant(observer, true, false);
            if (!participants.contains(ob)) {
                participants.add(ob);
            }
        }

        return participants;
    }

    @Override
    protected boolean canOperate() {
        return false;
    }

    @Override
    protected void loadExtraData() {

    }

    @Override
    protected int getTitleResId() {
        return R.string.circulation_info;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected void onReplyAdded(Reply reply) {

    }

    @Override
    protected String getBuildingId() {
        // No building id is supplied for this screen, so callers get an empty string.
        return "";
    }
}
