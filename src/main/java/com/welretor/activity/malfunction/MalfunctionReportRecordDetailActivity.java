/*
 * Report detail screen that reuses MalfunctionReportDetailActivity's loading and layout. It
 * overrides the relation id and flag getters with the same values the parent returns, and logs
 * page start and end under its own class name.
 */
package com.welretor.activity.malfunction;

import com.umeng.analytics.MobclickAgent;

public class MalfunctionReportRecordDetailActivity extends MalfunctionReportDetailActivity {

    @Override
    protected long getRelationId(){
        return getTroubleId();
    }

    @Override
    protected boolean isReplyEnabled() {
        return false;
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MalfunctionReportRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MalfunctionReportRecordDetailActivity.class.getSimpleName());
    }
}
