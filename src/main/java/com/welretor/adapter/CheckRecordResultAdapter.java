package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Built with the no-argument base constructor, so the base list stays unset until setRecords; the
 * overrides below read records instead.
 */
public class CheckRecordResultAdapter extends BaseReplyListAdapter {
    private List<CheckRecord> records;
    private Context context;

    public CheckRecordResultAdapter(List<CheckRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    public List<CheckRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CheckRecord> records) {
        setItems(records);
        this.records = records;
        notifyDataSetChanged();
    }

    public void addRecord(CheckRecord record) {
        // New records go to the top, ahead of the newest-first date headers.
        records.add(0, record);
        notifyDataSetChanged();
    }

    public void updateRecord(CheckRecord record) {
        if (records != null && records.size() > 0) {
            // indexOf relies on CheckRecord.equals; without a match nothing changes and no refresh
            // is sent.
            int index = records.indexOf(record);
            if (index >= 0) {
                records.remove(index);
                records.add(index, record);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CheckRecord record = records.get(i);
        CheckRecordViewHolder holder;
        if (view == null) {
            holder = new CheckRecordViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_check_record_item, viewGroup, false);
            holder.creator = (TextView) view.findViewById(R.id.creator);
            holder.location = (TextView) view.findViewById(R.id.location);
            holder.createTime = (TextView) view.findViewById(R.id.create_time);
            holder.note = (TextView) view.findViewById(R.id.note);
            holder.result = (TextView) view.findViewById(R.id.result);
            holder.day = (TextView) view.findViewById(R.id.day);
            holder.replyView = view.findViewById(R.id.reply_view);
            holder.participantTitle = (TextView) view.findViewById(R
                    .id.mission_participant_title);
            holder.participant = (TextView) view.findViewById(R.id.mission_participant);
            holder.replyContent = (TextView) view.findViewById(R.id.reply_content);
            holder.replyTitle = (TextView) view.findViewById(R.id.reply_title);
            holder.participantsView = view.findViewById(R.id.participants_view);
            holder.replyListItemContainer = view.findViewById(R.id.reply_list_item_container);
            view.setTag(holder);
        } else {
            holder = (CheckRecordViewHolder) view.getTag();
        }

        User user = UserManager.getInstance().findUser(record.getCreatorId());
        if (user != null) {
            holder.creator.setText(user.getUserName());
        } else {
            holder.creator.setText(context.getString(R.string.unknown_user));
        }
        holder.createTime.setText(record.getCreateTime() != null ? DateUtils.formatShortTime(
                record.getCreateTime().getTime()) : context.getString(R.string.none));
        holder.location.setText(record.getLocationId() != null ? BuildingManager.getInstance()
                .getLocationPath(record.getLocationId()) : context.getString(R.string.unknown_location));
        holder.note.setText(StringUtils.isEmpty(record.getNote()) ? context.getString(R.string
                .none) : record.getNote());
        // Check result 2 means an unusual finding
        if (record.getCheckResult() == 2) {
            holder.result.setText(R.string.unusual);
            holder.result.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.result.setText(R.string.normal);
            holder.result.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // The previous row's time is passed so a day header shows only where the date changes from
        // the row above.
        Date previous = null;
        if (i > 0) {
            previous = records.get(i - 1).getCreateTime();
        }
        PictureViewUtil.setDateText(holder.day, record.getCreateTime(), previous, i);
        bindParticipants(context, holder.replyListItemContainer, holder.replyView, holder.participantsView,
                holder.participant, holder.replyContent,
                holder.participantTitle, holder.replyTitle,
                record.getParticipants(), record.getReplyCount(),
                record.getReplies() != null && record.getReplies().size() > 0
                        ? record.getReplies().get(0) : null);

        return view;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    class CheckRecordViewHolder extends BaseViewHolder {
        TextView creator;
        TextView location;
        TextView createTime;
        TextView note;
        TextView result;
        TextView day;
    }
}
