/*
 * Lists replies and opens the screen for whatever each reply is attached to when it is tapped. The
 * list comes from the launching intent's "replies" extra, or from the unread replies in
 * ReplyManager when that extra is absent. onCreate builds the title bar and the list first, then
 * starts a background thread that sets every reply in the list to read status 0 and persists them.
 * A tap is routed by the reply's relation type, and its relation id is parsed as a long and passed
 * to the target screen.
 */
package com.welretor.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.activity.attendance.AttendanceRecordDetailActivity;
import com.welretor.activity.checkrecord.CheckRecordActivity;
import com.welretor.activity.checkrecord.CheckRecordDetailActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.material.MaterialDetailActivity;
import com.welretor.activity.notice.NoticeDetailActivity;
import com.welretor.activity.worktask.WorkTaskDetailActivity;
import com.welretor.adapter.ReplyAdapter;
import com.welretor.dao.Reply;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.ReplyManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity shows replies activity.
 *
 */
public class RepliesActivity extends BaseActivity {

    private CommonTitleView titleView;

    /**
     * Shared with the background thread started by markRepliesAsRead.
     */
    private List<Reply> replies;
    private ListView replyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replies);
        // Unchecked cast, so the extra must hold a List of Reply; a missing extra gives null and
        // triggers the fallback.
        replies = (List<Reply>) this.getIntent().getSerializableExtra("replies");
        if (replies == null) {
            replies = ReplyManager.getInstance().listUnreadReplies();
        }
        initTitleBar();
        initReplyList();
        // Runs after the list is built, so the adapter is given the replies before their read
        // status is changed.
        markRepliesAsRead();
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.replies);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	PageNavigator.finishActivitySlide(RepliesActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RepliesActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RepliesActivity.class.getSimpleName());
    }

    private void initReplyList() {
        replyList = (ListView) findViewById(R.id.reply_list);
        // final so the click listener can read items back from it.
        final ReplyAdapter adapter = new ReplyAdapter(this, replies);
        replyList.setAdapter(adapter);
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the adapter index, with no header offset
                // subtracted.
                Reply reply = (Reply) adapter.getItem(position);
                // Every handled type parses getRelationId with Long.parseLong, which throws
                // NumberFormatException on a non-numeric or null id. Relation types with no case
                // do nothing.
                switch (reply.getRelationType()) {
                case 1:
                    // Declared in case 1, i stays in scope for the whole switch block, so later
                    // cases assign it without declaring it again.
                    Intent i = new Intent(getApplicationContext(), NoticeDetailActivity.class);
                    i.putExtra("notice_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 2:
                    i = new Intent(getApplicationContext(), WorkTaskDetailActivity.class);
                    i.putExtra("work_task_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 7:
                    i = new Intent(getApplicationContext(), MalfunctionProcessActivity.class);
                    i.putExtra("trouble_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 8:
                    i = new Intent(getApplicationContext(), MaintenanceMissionDetailActivity.class);
                    i.putExtra("mission_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 9:
                    i = new Intent(getApplicationContext(), InspectionMissionDetailActivity.class);
                    i.putExtra("inspection_mission_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 10:
                	i = new Intent(getApplicationContext(), KeepWatchMissionDetailActivity.class);
                    i.putExtra("keep_watch_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 6:
                    // The id is parsed here and again below. If the record is found locally, its
                    // detail screen opens; otherwise the general check record screen opens with no
                    // id.
                    if (CheckRecordManager.getInstance().getRecord(Long.parseLong(reply.getRelationId())) != null) {
                        i = new Intent(getApplicationContext(), CheckRecordDetailActivity.class);
                        i.putExtra("check_record_id", Long.parseLong(reply.getRelationId()));
                        PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    } else {
                        i = new Intent(getApplicationContext(), CheckRecordActivity.class);
                        PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    }
                    break;
                case 13:
                	i = new Intent(getApplicationContext(), AttendanceRecordDetailActivity.class);
                    i.putExtra("attendance_record_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                case 14:
                	i = new Intent(getApplicationContext(), MaterialDetailActivity.class);
                    i.putExtra("material_relation_id", Long.parseLong(reply.getRelationId()));
                    PageNavigator.startActivitySlide(RepliesActivity.this, i);
                    break;
                }
            }
        });
    }

    /**
     * Mark all replies as read.
     */
    private void markRepliesAsRead() {
        // Persisting runs off the UI thread, and onCreate does not wait for it, so the list is
        // shown before the write finishes.
        new Thread() {
            @Override
            public void run() {
                // A null list can only remain if listUnreadReplies returned null; then nothing is
                // persisted.
                if (replies != null) {
                    // A fresh list holding the same Reply objects is what gets persisted, not the
                    // replies field itself.
                    List<Reply> updateList = new ArrayList<Reply>();
                    for (Reply r : replies) {
                        r.setReadStatus(0);
                        updateList.add(r);
                    }
                    ReplyManager.getInstance().persistReplies(updateList);
                }
            }
        }.start();
    }
}
