/*
 * Backs a list of material apply records, one row per record, with a day header, an unread marker
 * and a reply and participant summary. The list lives in a field that setApplies replaces and
 * updateApply edits in place. Both then call notifyDataSetChanged, so the list view reads getCount
 * and getView again. getView reuses rows through a view holder kept as the view tag and fills the
 * creator, status, sequence, recipients and materials. It then sets header and marker visibility
 * by comparing the row with the one above it. While lastReadTime is 0, no row shows the unread
 * marker.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseReplyListAdapter, whose setItems and bindParticipants drive the shared reply
 * section; the view holder below inherits the reply fields.
 */
public class MaterialApplyAdapter extends BaseReplyListAdapter {
    // 耗材申领列表
    private List<MaterialApply> applies = new ArrayList<MaterialApply>();
    private Activity activity;
    private long lastReadTime;// 申请单上次阅读时间

    public MaterialApplyAdapter(Activity activity, List<MaterialApply> applies) {
        this.activity = activity;
        this.applies = applies;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public List<MaterialApply> getApplies() {
        return applies;
    }

    public void setApplies(List<MaterialApply> applies) {
        // The base class receives the list through setItems before the field is reassigned, so
        // both end up pointing at the same list object.
        setItems(applies);
        this.applies = applies;
        notifyDataSetChanged();
    }

    // 更新申请状态
    public void updateApply(MaterialApply apply) {
        // Linear scan matching on apply id; a match is replaced at the same index so the row keeps
        // its place. Example: ids [7, 5, 3] with an update for 5 become [7, updated 5, 3].
        for (int i = 0; i < applies.size(); i++) {
            MaterialApply twin = applies.get(i);
            if (twin.getApplyId() == apply.getApplyId()) {
                applies.remove(twin);
                applies.add(i, apply);
                notifyDataSetChanged();
                return;
            }
        }
        // An apply that matches no listed id is treated as new and inserted at index 0, the top of
        // the list.
        applies.add(0, apply);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applies.size();
    }

    @Override
    public Object getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an insert at the top shifts the id of every
        // existing row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialApply apply = applies.get(position);
        MaterialApplyViewHolder viewHolder;
        View v = null;
        // A row is inflated only when the list view offers no recycled one; the holder caches
        // every lookup, including the reply fields declared in the base holder, and is stored as
        // the tag.
        if (convertView == null) {
            viewHolder = new MaterialApplyViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.list_material_apply_item, parent, false);
            viewHolder.iconView = (RoundImageView) v.findViewById(R.id.icon);
            viewHolder.creatorView = (TextView) v.findViewById(R.id.creator);
            viewHolder.createTimeView = (TextView) v.findViewById(R.id.create_time);
            viewHolder.statusView = (TextView) v.findViewById(R.id.status);
            viewHolder.sequenceView = (TextView) v.findViewById(R.id.apply_bills_sequence);
            viewHolder.recipientView = (TextView) v.findViewById(R.id.recipient);
            viewHolder.materialView = (TextView) v.findViewById(R.id.material);
            viewHolder.dayView = (TextView) v.findViewById(R.id.day);
            viewHolder.newTipView = v.findViewById(R.id.new_tip);

            viewHolder.replyView = v.findViewById(R.id.reply_view);
            viewHolder.participantTitle = (TextView) v.findViewById(R.id.mission_participant_title);
            viewHolder.participant = (TextView) v.findViewById(R.id.mission_participant);
            viewHolder.replyContent = (TextView) v.findViewById(R.id.reply_content);
            viewHolder.replyTitle = (TextView) v.findViewById(R.id.reply_title);
            viewHolder.participantsView = v.findViewById(R.id.participants_view);
            viewHolder.replyListItemContainer = v.findViewById(R.id.reply_list_item_container);

            v.setTag(viewHolder);
        } else {
            v = convertView;
        }
        // Covers both branches, since a recycled row still carries the holder set when it was
        // inflated.
        viewHolder = (MaterialApplyViewHolder) v.getTag();
        // findUser may find no user for the creator id; the result is passed on as is to the name
        // and avatar helpers.
        User creator = UserManager.getInstance().findUser(apply.getCreatorId());
        viewHolder.creatorView.setText(UserUtils.getUserName(creator, activity));
        UserUtils.loadAvatar(activity, viewHolder.iconView, creator);

        if (apply.getApplyTime() == null) {
            viewHolder.createTimeView.setText(activity.getString(R.string.none));
        } else {
            viewHolder.createTimeView.setText(apply.getApplyTime() != null ? DateUtils.formatShortTime(apply.getApplyTime().getTime()) : "");
        }
        // 申请单状态优先显示已取消
        if (apply.getStatus() == -1) {
            viewHolder.statusView.setText(R.string.status_material_canceled);
        } else {
            viewHolder.statusView.setText(MaterialApply.getStatusText(apply.getApplyStatus(), activity));
        }
        // Red text for status -1 or apply status 3, 4 or 5; every other case sets the normal color
        // back, which matters because a recycled row may still be red.
        if (apply.getStatus() == -1 || apply.getApplyStatus() == 3 || apply.getApplyStatus() == 4 || apply.getApplyStatus() == 5) {
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.content_text));
        }
        viewHolder.sequenceView.setText(apply.getApplySequence());
        viewHolder.recipientView.setText(apply.getRecipientsNames(activity));
        // An empty material name string falls back to the none text.
        viewHolder.materialView.setText(StringUtils.isEmpty(apply.getMaterialNames(activity)) ? activity.getResources().getString(
                R.string.none) : apply.getMaterialNames(activity));
        // 日期
        viewHolder.dayView.setText(apply.getApplyTime() != null ? DateUtils.formatDateWithWeekday(apply.getApplyTime().getTime()) : "");
        // 和上一条比较，如果是同一天，就隐藏日期
        if (position > 0 && applies.get(position - 1).getApplyTime() != null && apply.getApplyTime() != null) {
            // Both times go through the same weekday date format and are compared as strings, so
            // two times on one calendar day hide the lower header. Example: rows at 09:00 and
            // 17:30 of the same day give equal strings, and the second row's header is GONE.
            String day1 = DateUtils.formatDateWithWeekday(applies.get(position - 1).getApplyTime().getTime());
            String day2 = DateUtils.formatDateWithWeekday(apply.getApplyTime().getTime());
            // 如果不是同一天，就显示日期
            if (!day1.equals(day2)) {
                viewHolder.dayView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dayView.setVisibility(View.GONE);
            }
        } else {
            // 申请时间可能为空
            if (apply.getApplyTime() == null) {
                // This branch handles row 0 and any row where either time is null; a row with its
                // own time still shows its header even when the row above has none.
                viewHolder.dayView.setVisibility(View.GONE);
            } else {
                // 第一条始终需要显示日期
                viewHolder.dayView.setVisibility(View.VISIBLE);
            }
        }
        // 显示NEW
        if (position > 0 && lastReadTime > 0) {
            // The marker goes on the first row not newer than lastReadTime that sits right under a
            // newer one. Example: lastReadTime 1000, previous row 1500 and this row 900 show it;
            // previous 800 hides it.
            MaterialApply prev = applies.get(position - 1);
            if (prev.getCreateTime() != null && prev.getCreateTime().getTime() > lastReadTime && apply.getCreateTime() != null
                    && apply.getCreateTime().getTime() <= lastReadTime) {
                viewHolder.newTipView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTipView.setVisibility(View.GONE);
            }
        } else {
            // Row 0 never shows the marker, and no row does while lastReadTime is 0 or negative.
            viewHolder.newTipView.setVisibility(View.GONE);
        }
        // 回复相关内容
        bindParticipants(activity, viewHolder.replyListItemContainer, viewHolder.replyView, viewHolder.participantsView, viewHolder.participant,
                viewHolder.replyContent, viewHolder.participantTitle, viewHolder.replyTitle, apply.getParticipantList(), apply.getReplyCount(),
                apply.getReplies() != null && apply.getReplies().size() > 0 ? apply.getReplies().get(0) : null);
        // The reply section above receives only the first reply, or null when the reply list is
        // null or empty, along with the participant list and reply count.
        return v;
    }

    /**
     * Adds this row's own views to the reply fields inherited from BaseViewHolder.
     */
    class MaterialApplyViewHolder extends BaseViewHolder {
        RoundImageView iconView;
        TextView creatorView;
        TextView createTimeView;
        TextView statusView;
        TextView sequenceView;
        TextView recipientView;
        TextView materialView;
        TextView dayView;
        View newTipView;// 未读标志
    }
}
