/*
 * Renders a feed of replies. Each row shows the replier's name and avatar, a short reply time, and
 * the reply text, prefixed by "@name " when the reply addresses another user. It also shows a type
 * label and a one-line summary of the record the reply belongs to. The reply's relation type
 * chooses which singleton manager looks up that record, using the relation id parsed from its
 * string form; a null lookup gives an empty summary, or a combined label for the repair and
 * maintenance cases. All lookups run on each bind.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.Notice;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionManager;
import com.welretor.manager.NoticeManager;
import com.welretor.manager.UserManager;
import com.welretor.manager.WorkTaskManager;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.List;

public class ReplyAdapter extends BaseListAdapter<Reply> {

    private Activity activity;

    /**
     * Kept alongside the list given to the base class; rows are read from this field.
     */
    private List<Reply> replies;

    public ReplyAdapter(Activity activity, List<Reply> replies) {
        super(replies);
        this.activity = activity;
        this.replies = replies;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup
            parent) {
        Reply reply = replies.get(position);
        ReplyViewHolder holder;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout
                    .list_new_work_task_reply_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.senderIcon = (RoundImageView) convertView.findViewById(R.id.sender_icon);
            holder.taskContent = (TextView) convertView.findViewById(R.id.task_content);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        User user = UserManager.getInstance().findUser(reply.getReplierId());
        holder.name.setText(UserUtils.getUserName(user, activity));
        UserUtils.loadAvatar(activity, holder.senderIcon, user);
        holder.time.setText(com.welretor.util.DateUtils.formatShortTime(reply.getReplyTime()));
        StringBuilder sb = new StringBuilder();
        // The addressee id is boxed, and both null and 0 mean no addressee. For example, an
        // addressee named "Lee" with content "done" yields "@Lee done"; if the user cannot be
        // found only "done" is shown.
        if (reply.getAtUserId() != null && reply.getAtUserId() != 0) {
            User atUser =
                    UserManager.getInstance().findUser(reply.getAtUserId());
            if (atUser != null) {
                sb.append("@");
                sb.append(atUser.getUserName());
                sb.append(" ");
            }
        }
        sb.append(reply.getContent());
        holder.content.setText(sb.toString());
        // Relation types handled: 1 notice, 2 work task, 6 check record, 7 report or repair, 8
        // maintenance, 9 inspection, 10 keep watch, 13 attendance, 14 material application. Any
        // other type shows the unknown label.
        switch (reply.getRelationType()) {
            case 1:
                holder.type.setText(activity.getString(R.string.notice));
                // Long.parseLong throws NumberFormatException if the relation id is not a decimal
                // number, and that exception escapes getView.
                Notice notice =
                        NoticeManager.getInstance().findNotice(Long.parseLong(reply.getRelationId()));
                holder.taskContent.setText(notice != null ? notice.getContent() :
                        "");
                break;
            case 2:
                holder.type.setText(activity.getString(R.string.work_task));
                // Long.valueOf parses the same way as parseLong here, then boxes the result.
                WorkTask workTask =
                        WorkTaskManager.getInstance().getWorkTask(Long.valueOf
                                (reply.getRelationId()));
                holder.taskContent.setText(workTask != null ? workTask
                        .getContent() : "");
                break;
            case 7:
                // The label depends on the report's state: trouble status 0 shows the report
                // label, and any other value shows the repair-mission label. The summary is the
                // trouble sequence.
                MalfunctionReport repairMission =
                        MalfunctionManager.getInstance().getReport(Long
                                .parseLong(reply.getRelationId()));
                if (repairMission != null) {
                    if (repairMission.getTroubleStatus() == 0) {
                        holder.type.setText(activity.getString(R.string.report));
                    } else {
                        holder.type.setText(activity.getString(R.string
                                .repair_mission));
                    }
                    holder.taskContent.setText(repairMission
                            .getTroubleSequence());
                } else {
                    holder.type.setText(activity.getString(R.string
                            .report_or_repair));
                    holder.taskContent.setText("");
                }
                break;
            case 8:
                MaintenanceMission mission = MissionManager.getInstance()
                        .getMission(Long.parseLong(reply.getRelationId()));
                if (mission != null) {
                    // Maintenance type 3 is labelled as upkeep and type 2 as detection. The
                    // summary is the mission sequence in either case.
                    if (mission.getMaintenanceTypeId() == 3) {
                        holder.type.setText(activity.getString(R.string
                                .upkeep_mission));
                    } else if (mission.getMaintenanceTypeId() == 2) {
                        holder.type.setText(activity.getString(R.string
                                .detection_mission));
                    }
                    holder.taskContent.setText(mission.getMissionSequence());
                } else {
                    holder.type.setText(activity.getString(R.string
                            .detection_upkeep));
                    holder.taskContent.setText("");
                }
                break;
            // Check records and attendance (type 13 below) show only a label; no record is looked
            // up and the summary is cleared.
            case 6:
                holder.type.setText(activity.getString(R.string
                        .check_record));
                holder.taskContent.setText("");
                break;
            case 13:
                holder.type.setText(activity.getString(R.string.attendance));
                holder.taskContent.setText("");
                break;
            case 9:
                holder.type.setText(activity.getString(R.string
                        .inspection_mission));
                // Inspection and keep-watch missions each come from their own manager, and the
                // summary is the mission sequence when the record is found.
                InspectionMission patrolMission = InspectionManager
                        .getInstance().getMissionById(Long.parseLong(reply
                                .getRelationId()));
                holder.taskContent.setText(patrolMission != null ?
                        patrolMission.getMissionSequence() : "");
                break;
            case 10:
                holder.type.setText(activity.getString(R.string.keep_watch));
                KeepWatchMission watchMission =
                        KeepWatchService.getInstance().getMissionById
                                (Long.parseLong(reply.getRelationId()));
                holder.taskContent.setText(watchMission != null ?
                        watchMission.getMissionSequence() : "");
                break;
            case 14:
                holder.type.setText(activity.getString(R.string.material));
                // Material applications are looked up by key, and the summary is the application
                // sequence.
                MaterialApply application = MaterialManager.getInstance()
                        .getApplyByKey(Long.valueOf(reply.getRelationId()));
                holder.taskContent.setText(application != null ? application
                        .getApplySequence() : "");
                break;
            default:
                holder.type.setText(activity.getString(R.string.unknown));
                break;
        }
        return convertView;
    }

    /**
     * Holds the six views of one row so rebinding a recycled view skips the findViewById calls.
     */
    class ReplyViewHolder {

        TextView name;

        TextView content;

        RoundImageView senderIcon;

        TextView taskContent;

        TextView type;

        TextView time;
    }

}
