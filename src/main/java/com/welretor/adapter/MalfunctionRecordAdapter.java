/*
 * Binds malfunction records into the report row of EquipmentReportAdapter with handler, creation
 * time, sequence, note, pictures and a day header. A missing creation time is shown as the current
 * time in the time field. The day header is hidden when the row above has a creation time that
 * formats to the same day string.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welretor.R;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.Date;
import java.util.List;

public class MalfunctionRecordAdapter extends EquipmentReportAdapter {

    private Activity activity;
    private List<MalfunctionRecord> records;

    public MalfunctionRecordAdapter(List<MalfunctionRecord> records, Activity activity) {
        super(records);
        this.activity = activity;
        this.records = records;
    }

    public void replaceRecords(List<MalfunctionRecord> newRecords) {
        setList(newRecords);
        records = newRecords;
        notifyDataSetChanged();
    }

    public void appendRecords(List<MalfunctionRecord> newObjects) {
        records.addAll(newObjects);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        MalfunctionRecord record = records.get(position);
        User user = record.getHandler();
        UserUtils.loadAvatar(activity, holder.icon, user);
        // A null handler shows the unknown-user text; otherwise the handler's name is shown as it
        // is.
        holder.creatorName.setText(user != null ? user.getUserName(): activity.getString(R.string.unknown_user));

        if (record.getCreateTime() != null) {
            holder.createTime.setText(DateUtils.formatShortTime(record.getCreateTime().getTime()));
        } else {
            // Without a creation time the row shows the time of this bind, so the shown time
            // changes each time the row is redrawn.
            holder.createTime.setText(DateUtils.formatShortTime(
                    new Date().getTime()));
        }
        holder.status.setText("");
        // An empty sequence shows the none text.
        holder.missionSequence.setText(StringUtils.isEmpty(record.getRecordSequence())?activity.getResources().getString(R.string.none) : record.getRecordSequence());

        holder.description.setText(StringUtils.isEmpty(record.getNote()) ?
                activity.getString(R.string.none) : record.getNote());
        PictureViewUtil.showPictureThumbs(activity, record.getPicturesList(), holder.pictures);
        // The day label is set only for records with a creation time; for other records this block
        // leaves the label as it was.
        if (record.getCreateTime() != null) {
            holder.day.setText(DateUtils.formatDateWithWeekday(record.getCreateTime().getTime()));
            // The header stays visible on the first row and after a row with no creation time; it
            // is hidden when the previous row formats to the same day.
            if (position > 0 && records.get(position - 1).getCreateTime() != null) {

                // The previous record also has a create time here.
                String day1 = DateUtils.formatDateWithWeekday(records.get(position - 1).getCreateTime().getTime());

                String day2 = DateUtils.formatDateWithWeekday(record.getCreateTime().getTime());
                if (day1.equals(day2)) {
                    holder.day.setVisibility(View.GONE);
                } else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

}
