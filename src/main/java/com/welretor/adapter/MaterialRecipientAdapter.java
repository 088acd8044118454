/*
 * Backs a list of material stock-out records using the same row logic as the apply list. Dates
 * come from each record's create time. The status text reuses MaterialApply's status table with
 * the stock-out status. setReceipients replaces the list field and updateReceipient edits it in
 * place, both followed by notifyDataSetChanged.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseReplyListAdapter supplies setItems and bindParticipants for the reply section shared with
 * the other reply lists.
 */
public class MaterialRecipientAdapter extends BaseReplyListAdapter {
    // 耗材外出列表
    private List<MaterialReceipient> receipients = new ArrayList<MaterialReceipient>();
    private Activity activity;
    private long lastReadTime;// 申请单上次阅读时间

    public MaterialRecipientAdapter(Activity activity, List<MaterialReceipient> receipients) {
        this.activity = activity;
        this.receipients = receipients;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public List<MaterialReceipient> getReceipients() {
        return receipients;
    }

    public void setReceipients(List<MaterialReceipient> receipients) {
        // The base class gets the list through setItems before the field is reassigned, so both
        // refer to one list object.
        setItems(receipients);
        this.receipients = receipients;
        notifyDataSetChanged();
    }

    // 更新外出状态
    public void updateReceipient(MaterialReceipient receipient) {
        // Matches on stock-out id and replaces the entry at the same index so the row keeps its
        // place. Example: ids [12, 9] with an update for 9 become [12, updated 9].
        for (int i = 0; i < receipients.size(); i++) {
            MaterialReceipient twin = receipients.get(i);
            if (twin.getStockOutId() == receipient.getStockOutId()) {
                receipients.remove(twin);
                receipients.add(i, receipient);
                notifyDataSetChanged();
                return;
            }
        }
        // A record matching no listed id is inserted at index 0, the top of the list.
        receipients.add(0, receipient);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return receipients.size();
    }

    @Override
    public Object getItem(int position) {
        return receipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the row id, so inserts at the top shift every existing id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialReceipient receipient = receipients.get(position);
        MaterialRecipientViewHolder viewHolder;
        View v = null;
        // Views are inflated and looked up only without a recycled row; the holder, including the
        // inherited reply fields, is saved as the tag.
        if (convertView == null) {
            viewHolder = new MaterialRecipientViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.list_material_recipient_item, parent, false);
            viewHolder.iconView = (RoundImageView) v.findViewById(R.id.icon);
            viewHolder.creatorView = (TextView) v.findViewById(R.id.creator);
            viewHolder.createTimeView = (TextView) v.findViewById(R.id.create_time);
            viewHolder.statusView = (TextView) v.findViewById(R.id.status);
            viewHolder.recipientView = (TextView) v.findViewById(R.id.recipient);
            viewHolder.sequenceView = (TextView) v.findViewById(R.id.apply_bills_sequence);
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
        // Read back from the tag for both fresh and recycled rows.
        viewHolder = (MaterialRecipientViewHolder) v.getTag();
        // The avatar and the name in creatorView come from the receiver id, while recipientView
        // below shows the name resolved from the creator id.
        User creator = UserManager.getInstance().findUser(receipient.getReceiverId());
        viewHolder.creatorView.setText(UserUtils.getUserName(creator, activity));
        UserUtils.loadAvatar(activity, viewHolder.iconView, creator);

        if (receipient.getCreateTime() == null) {
            viewHolder.createTimeView.setText(activity.getString(R.string.none));
        } else {
            viewHolder.createTimeView.setText(DateUtils.formatShortTime(receipient.getCreateTime().getTime()));
        }
        // The status text has no separate cancelled case here, though status -1 still turns it red
        // below.
        viewHolder.statusView.setText(MaterialApply.getStatusText(receipient.getStockOutStatus(), activity));
        // Red for status -1 or stock-out status 3, 4 or 5; other cases set the normal color back,
        // since a recycled row may still be red.
        if (receipient.getStatus() == -1 || receipient.getStockOutStatus() == 3 || receipient.getStockOutStatus() == 4
                || receipient.getStockOutStatus() == 5) {
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.content_text));
        }
        viewHolder.sequenceView.setText(receipient.getStockOutSequence());
        // An empty material name string falls back to the none text.
        viewHolder.materialView.setText(StringUtils.isEmpty(receipient.getMaterialNames(activity)) ? activity.getResources().getString(
                R.string.none) : receipient.getMaterialNames(activity));
        // getUserNameById resolves the creator id straight to a display name.
        viewHolder.recipientView.setText(UserUtils.getUserNameById(receipient.getCreatorId(), activity));
        // 日期
        viewHolder.dayView.setText(receipient.getCreateTime() != null ? DateUtils.formatDateWithWeekday(receipient.getCreateTime().getTime())
                : "");
        // 和上一条比较，如果是同一天，就隐藏日期
        if (position > 0 && receipients.get(position - 1).getCreateTime() != null && receipient.getCreateTime() != null) {
            // Both create times share one weekday date format and are compared as strings, so two
            // rows from the same day hide the lower header. Example: rows at 08:10 and 20:45 of
            // one day give equal strings, so the second header is GONE.
            String day1 = DateUtils.formatDateWithWeekday(receipients.get(position - 1).getCreateTime().getTime());
            String day2 = DateUtils.formatDateWithWeekday(receipient.getCreateTime().getTime());
            // 如果不是同一天，就显示日期
            if (!day1.equals(day2)) {
                viewHolder.dayView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dayView.setVisibility(View.GONE);
            }
        } else {
            // 申请时间可能为空
            if (receipient.getCreateTime() == null) {
                // Row 0 and rows where either time is null come here; a row with its own time
                // keeps its header even if the row above has none.
                viewHolder.dayView.setVisibility(View.GONE);
            } else {
                // 第一条始终需要显示日期
                viewHolder.dayView.setVisibility(View.VISIBLE);
            }
        }
        // 显示NEW
        if (position > 0 && lastReadTime > 0) {
            // The marker goes on the first row not newer than lastReadTime directly under a newer
            // row. Example: lastReadTime 1000, previous 1200 and this 950 show it; previous 990
            // hides it.
            MaterialReceipient prev = receipients.get(position - 1);
            if (prev.getCreateTime() != null && prev.getCreateTime().getTime() > lastReadTime && receipient.getCreateTime() != null
                    && receipient.getCreateTime().getTime() <= lastReadTime) {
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
                viewHolder.replyContent, viewHolder.participantTitle, viewHolder.replyTitle, receipient.getParticipantList(),
                receipient.getReplyCount(), receipient.getReplies() != null && receipient.getReplies().size() > 0 ? receipient.getReplies()
                        .get(0) : null);
        // The reply section above receives only the first reply, or null when the reply list is
        // null or empty, with the participant list and reply count.
        return v;
    }

    /**
     * Adds this row's own views to the reply fields inherited from BaseViewHolder.
     */
    class MaterialRecipientViewHolder extends BaseViewHolder {
        RoundImageView iconView;
        TextView creatorView;
        TextView createTimeView;
        TextView statusView;
        TextView recipientView;
        TextView sequenceView;
        TextView materialView;
        TextView dayView;
        View newTipView;// 未读标志
    }
}
