/*
 * Personal tab of the malfunction report list: it gives BaseReportMissionFragment its preference
 * key, the PERSONAL report type, a status filter and ten-row pages read from MalfunctionManager.
 * It also applies report changes received over EventBus through the base class's add, remove,
 * update and replace helpers.
 */
package com.welretor.fragment;

import android.util.Log;

import com.welretor.dao.MalfunctionReport;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.task.MalfunctionReportDownloadTask;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的报障
 * tab
 */
public class MyMalfunctionReportFragment extends BaseReportMissionFragment {

    /**
     * Returned by getPrefKey for the base class.
     */
    private String  pullTimeKey = "report_by_self_pull_time_key";
    private int loadedPage;


    @Override
    protected void initData() {
        // Subscribes when the base class sets up its data; onDestroyView unsubscribes.
        EventBus.getDefault().register(this);
    }

    @Override
    protected String getPrefKey() {
        return pullTimeKey;
    }

    @Override
    protected void savePullTime(long lastPullTime) {

    }

    @Override
    protected int getReportType() {
        return MalfunctionReportDownloadTask.ReportType.PERSONAL;
    }

    @Override
    protected String getStatusFilter() {
        return "";
    }

    @Override
    protected List<MalfunctionReport> getMissionList() {

        // pageIndex comes from the base class and starts at 1; pageIndex 2 gives skip 10, and ten
        // rows are read from there.
        int skip = (pageIndex - 1) * 10;
        return MalfunctionManager.getInstance().getReportPage(skip, 10, this.getStatusFilter());
    }


    //EventBus发布订阅函数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyMalfunctionReportEvent event) {
        MalfunctionReport malfunctionReport = event.getReport();
        // Each event code logs a line and calls the matching base-class helper with the event's
        // report; other codes are ignored.
        switch (event.getEventType()) {
            case 9117:
                Log.d("EventBus", "接收到新增我的报障消息,接收人:MyMalfunctionReportFragment");
                addReport(malfunctionReport);
                break;
            case 9118:
                Log.d("EventBus", "接收到移除报障消息,接收人:MyMalfunctionReportFragment");
                removeReport(malfunctionReport);
                break;
            case 9119:
                Log.d("EventBus", "接收到报障信息变更消息,接收人:MyMalfunctionReportFragment");
                updateReport(malfunctionReport);
                break;
            case 9120:
                Log.d("EventBus", "接收到报障上传完毕消息,接收人:MyMalfunctionReportFragment");
                replaceReport(malfunctionReport);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event each time the tab resumes.
        MobclickAgent.onEvent(getActivity(),"MyReportMalfunctionList");
    }
}
