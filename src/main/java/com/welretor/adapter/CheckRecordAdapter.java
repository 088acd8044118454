/*
 * Binds check records into the shared equipment-report row layout, filling each row through
 * bindView. The adapter keeps its own typed reference to the same list it hands to
 * EquipmentReportAdapter, and setRecords updates both before refreshing. Each row shows the
 * executor's avatar and name, the creation time and the note. It also shows a day header that is
 * hidden when the previous row falls on the same formatted day, giving one header per run of
 * same-day rows in list order.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welretor.R;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.List;

public class CheckRecordAdapter extends EquipmentReportAdapter {

    private Activity activity;

    /**
     * The list bindView reads by position; it has to match the superclass items, or row counts and
     * bound data drift apart.
     */
    private List<CheckRecord> records;

    public CheckRecordAdapter(List<CheckRecord> items, Activity activity) {
        super(items);
        this.activity = activity;
        this.records = items;
    }

    /**
     * Sets the superclass items and this field to the same list before notifying, so count and
     * binding agree.
     */
    public void setRecords(List<CheckRecord> records) {
        setItems(records);
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list this adapter binds from, then refreshes.
     */
    public void addRecords(List<CheckRecord> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        CheckRecord record = records.get(position);

        User executor = record.getExecutor();
        UserUtils.loadAvatar(activity, holder.icon, executor);
        holder.creatorName.setText(UserUtils.getUserName(executor, activity));

        if (record.getCreateTime() != null) {
            holder.createTime.setText(DateUtils.formatShortTime(record.getCreateTime().getTime()));
        } else {
            holder.createTime.setText(R.string.none);
        }
        // Check records have no status or mission sequence, so these fields are reset to keep a
        // recycled row from showing stale text.
        holder.status.setText("");
        holder.missionSequence.setText(R.string.none);

        holder.description.setText(StringUtils.isBlank(record.getNote()) ? activity.getString(R.string.none)
                : record.getNote());

        // The formatted weekday-date strings of this row and the previous one are compared, so two
        // records on the same date give equal strings and the second hides its header. Row 0
        // always shows it.
        if (record.getCreateTime() != null) {
            holder.day.setText(DateUtils.formatDateWithWeekday(record.getCreateTime().getTime()));
            if (position > 0) {
                if (records.get(position - 1).getCreateTime() != null && DateUtils.formatDateWithWeekday(records.get(position - 1).getCreateTime().getTime()).equals(DateUtils.formatDateWithWeekday(record.getCreateTime().getTime()))) {
                    holder.day.setVisibility(View.GONE);
                } else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        }else {
            holder.day.setText(R.string.none);
            if (position > 0) {
                if (records.get(position - 1).getCreateTime() == null) {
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
