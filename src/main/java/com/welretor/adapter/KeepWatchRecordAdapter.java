/*
 * Binds keep-watch records into the equipment-report row layout, keeping a typed reference to the
 * same list it gives the superclass. Each row shows the executor's avatar and name, the execute
 * time, the note and picture thumbnails. PictureViewUtil.setDateText receives the previous row's
 * execute time and decides whether this row shows a day header.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;

import com.welretor.R;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.Date;
import java.util.List;

public class KeepWatchRecordAdapter extends EquipmentReportAdapter {

    private Activity activity;
    private List<KeepWatchRecord>records;

    public KeepWatchRecordAdapter(List<KeepWatchRecord> items, Activity activity){
        super(items);
        this.activity = activity;
        this.records = items;
    }

    /**
     * Sets both the superclass items and this field, so bindView reads the list the adapter
     * counts.
     */
    public void setRecords(List<KeepWatchRecord> records) {
        setItems(records);
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list bindView reads, then refreshes.
     */
    public void addRecords(List<KeepWatchRecord> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        KeepWatchRecord record = records.get(position);

        User executor = record.getExecutor();
        UserUtils.loadAvatar(activity,holder.icon,executor);
        holder.creatorName.setText(UserUtils.getUserName(executor,activity));

        if (record.getExecuteTime()!= null) {
            holder.createTime.setText(DateUtils.formatShortTime(record.getExecuteTime().getTime()));
        }else {
            holder.createTime.setText(R.string.none);
        }
        // Status and mission sequence do not apply to these records; they are reset so a recycled
        // row shows no stale text.
        holder.status.setText("");
        holder.missionSequence.setText(R.string.none);

        holder.description.setText(StringUtils.isBlank(record.getNote())? activity.getString(R.string.none)
                : record.getNote());

        PictureViewUtil.showPictureThumbs(activity, record.getPicturesList(), holder.pictures);

        // Row 0 passes a null previous date; every other row passes the execute time of the row
        // above, which may itself be null.
        Date formerDate = null;
        if (position > 0) {
            formerDate = records.get(position - 1).getExecuteTime();
        }
        PictureViewUtil.setDateText(holder.day, record.getExecuteTime(), formerDate, position);
    }

    @Override
    protected Context getContext() {
        return activity;
    }
}
