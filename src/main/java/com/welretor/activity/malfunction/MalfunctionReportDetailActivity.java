/*
 * Shows a malfunction report identified by the "trouble_id" extra, first from a locally loaded
 * copy or a serialized "malfunction_report" extra, then from the server. initData picks the
 * report, fills the view, clears two notifications and schedules a pull-to-refresh whose onRefresh
 * calls loadDetail. loadDetail replaces the report with the fetched one, attaches records,
 * replies, circulation info and participants from buildParticipants, then redraws the view. The
 * report field is only ever replaced by a non-null value, so once initData returns without
 * finishing, it stays non-null for this class's getters.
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MalfunctionReportDetailActivity extends BaseMalfunctionDetailActivity {

    /**
     * Set in initData from MalfunctionManager or the intent. It is replaced only by a non-null
     * report from loadDetail.
     */
    private MalfunctionReport report;

    /**
     * Starts as the "trouble_id" extra (default 0) and is then overwritten with the report's own
     * troubleId, so the chosen report decides what loadDetail fetches.
     */
    private long troubleId;

    private String processTag;

    @Override
    protected void initData() {
        super.initData();

        this.troubleId = getIntent().getLongExtra("trouble_id",0l);

        // The locally loaded copy is tried first. The serialized extra is used only when that
        // lookup returns null.
        this.report = MalfunctionManager.getInstance().loadReport(troubleId);
        // Registration precedes the null check, so onDestroy's unregister still has a matching
        // register when the activity finishes early.
        EventBus.getDefault().register(this);
        if (this.report== null) {
            this.report = (MalfunctionReport) getIntent().getSerializableExtra(
                    "malfunction_report");
        }

        // With neither source yielding a report, an error toast is shown and the activity closes
        // before anything is drawn.
        if (this.report== null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
            PageNavigator.finishActivitySlide(this);
            return;
        }
        // For example, a "trouble_id" of 0 with an intent report whose troubleId is 88 leaves
        // troubleId at 88.
        this.troubleId = report.getTroubleId();
        this.processTag = MalfunctionProcessActivity.class.getSimpleName() + getTroubleId();
        fillDetails();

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
    protected String getBuildingId() {
        // Returns an empty string when no report is held.
        return report != null ? report.getBuildingId() : "";
    }

    @Override
    protected List<Reply> getReplies() {
        if(report != null) {
            // Replies are read through getRepliesList. Without a report an empty list is returned,
            // never null.
            return report.getRepliesList();
        }
        return new ArrayList<Reply>();
    }

    @Override
    protected List<MissionParticipant> getParticipants(){
        // The participant list is used only when it has at least one entry; otherwise an empty
        // list is returned.
        if (report != null && report.getParticipants() != null && report.getParticipants().size() > 0) {
            return report.getParticipants();
        }
        return new ArrayList<MissionParticipant>();
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return 4;
    }

    @Override
    protected long getRelationId() {
        return getTroubleId();
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        if (this.report != null) {
            // New replies go to the front of the report's reply list, so they appear without a
            // re-fetch.
            this.report.addReplyAtFirst(reply);
        }
    }

    @Override
    protected boolean isMaterialEnabled(){
        // Materials are enabled only for a known status other than 0 and 3. For example, status 2
        // gives true, while 3 or null gives false.
        return report != null && report.getTroubleStatus() != null && report.getTroubleStatus() != 0
                && report.getTroubleStatus() != 3;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MalfunctionReportDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MalfunctionReportDetailActivity.class.getSimpleName());
    }





    @Override
    protected MalfunctionReport getReport() {
        return this.report;
    }

    /**
     * Dereferences report directly; initData leaves it non-null whenever the screen stays open.
     */
    @Override
    protected MalfunctionMission getMission() {
        return this.report.getMission();
    }



    @Override
    protected List<MalfunctionRecord> getRecordList() {
        return this.report.getRecords();
    }


    @Override
    public long getTroubleId() {
        return this.troubleId;
    }

    @Override
    protected void onRefresh(){
        loadDetail();
    }

    /**
     * 延迟触发一次刷新
     */
    private void scheduleScrollRefresh() {

        // There is no id check here: the refresh is always scheduled once a report has been found.
        topScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                topScrollView.setRefreshing();
            }
        }, 500);
    }

    private void loadDetail() {
        MalfunctionReportApi.fetchReportDetail(this.troubleId, 0 ,0,0,0, new DeleteListener() {

            @Override
            public void onSuccess(Object result) {
                // An exception while applying the detail is printed and reported to analytics, and
                // the screen keeps its previous state.
                try{
                    if (result != null) {
                        MalfunctionReportDetail detail = (MalfunctionReportDetail) result;

                        //处理进度物料关联
                        MaterialManager.getInstance().bindMaintenanceRelations(troubleId, 4,
                                detail.getMaterialRelationIds());

                        // Only a detail that carries a report replaces the field. Material
                        // relations above are bound either way.
                        if (detail.getReport() != null) {
                            report = detail.getReport();

                            if (report.getMission() != null) {
                                // Copies the equipment type id and equipment id from the report
                                // onto its mission.
                                report.getMission().setEquipmentTypeId(report.getEquipmentTypeId());
                                report.getMission().setEquipmentId(report.getEquipmentId());
                            }

                            report.setRecords(detail.getRecords());
                            report.setReplies(detail.getReplies());
                            report.setCirculationInfos(detail.getCirculationInfos());

                            // Participants are built after the mission is in place, because
                            // buildParticipants reads the mission's creator and executors.
                            report.setParticipants(buildParticipants(report, detail.getObservers()));
                        }
                    }
                    fillDetails();
                    //动态设置参与人UI显示
                    refreshParticipants();
                    syncMaterialBills(true);
                }catch (Exception e){
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            }

            @Override
            public void onStart() {
                // onStart shows the no-network tip only. The indicator is closed by the delayed
                // post after the call.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
            }
        });
        // The indicator is closed 200 ms after the request is started, whatever the callbacks
        // later report, so none of them close it themselves.
        topScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                topScrollView.onRefreshComplete();
            }
        }, 200L);
    }

    /**
     * Orders participants as reporter (only for channel 0), mission creator, executors, then
     * observers. Each is skipped if contains already finds an equal entry, so the earliest
     * occurrence and its flags win. A null report yields an empty list.
     */
    public List<MissionParticipant> buildParticipants(MalfunctionReport report, List<User> observers) {

        List<MissionParticipant> participants = new ArrayList<>();
        if (null == report) {
            return participants;
        }

        MalfunctionMission mission = report.getMission();
        User reporter = null;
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
        // The title resource is the same as on the record screen: circulation_info.
        return R.string.circulation_info;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isReplyEnabled() {
        return false;
    }

    @Override
    protected void onDeleteSucceeded() {

    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }
}
