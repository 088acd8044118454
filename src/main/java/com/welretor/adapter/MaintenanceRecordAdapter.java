/*
 * Binds maintenance records into the report row of EquipmentReportAdapter: handler, maintenance
 * time, record sequence, note, pictures and a day header. The header is shown only when this row's
 * day differs from the row above, judged by comparing formatted day strings. bindView reads the
 * records list that replaceRecords and appendRecords keep current.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welretor.R;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.List;

public class MaintenanceRecordAdapter extends EquipmentReportAdapter {

    private Activity activity;
    private List<MaintenanceRecord> records;

    public MaintenanceRecordAdapter(List<MaintenanceRecord> records, Activity activity) {
        super(records);
        this.activity = activity;
        this.records = records;
    }

    public void replaceRecords(List<MaintenanceRecord> newObjects) {
        setList(newObjects);
        records = newObjects;
        notifyDataSetChanged();
    }

    public void appendRecords(List<MaintenanceRecord> newObjects) {
        records.addAll(newObjects);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        MaintenanceRecord record = records.get(position);
        User user = record.getHandler();
        UserUtils.loadAvatar(activity, holder.icon, user);
        holder.creatorName.setText(UserUtils.getUserName(user, activity));

        // A missing maintenance time shows the none text rather than a time.
        if (record.getMaintenanceTime() != null) {
            holder.createTime.setText(DateUtils.formatShortTime(record.getMaintenanceTime().getTime()));
        } else {
            holder.createTime.setText(R.string.none);
        }

        // Status is cleared on each bind so a recycled row keeps no old text.
        holder.status.setText("");

        if (!StringUtils.isEmpty(record.getRecordSequence())) {
            holder.missionSequence.setText(record.getRecordSequence());
        } else {
            holder.missionSequence.setText(R.string.none);
        }

        holder.description.setText(StringUtils.isEmpty(record.getNote()) ?
                activity.getString(R.string.none) : record.getNote());

        PictureViewUtil.showPictureThumbs(activity, record.getRecordPicture(), holder.pictures);

        // Two rows count as the same day when their formatted date-with-weekday strings match,
        // e.g. two times on one morning format alike, so the second row hides its header.
        if (record.getMaintenanceTime() != null) {
            holder.day.setText(DateUtils.formatDateWithWeekday(record.getMaintenanceTime().getTime()));
            if (position > 0 && records.get(position - 1).getMaintenanceTime() != null) {
                // The previous record has a maintenance time here.
                String day1 = DateUtils.formatDateWithWeekday(records.get(position - 1).getMaintenanceTime().getTime());
                String day2 = DateUtils.formatDateWithWeekday(record.getMaintenanceTime().getTime());
                if (day1.equals(day2)) {
                    holder.day.setVisibility(View.GONE);
                } else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        } else {
            // Records without a time use the none text as their header; a run of such records
            // shows it once, on the first record of the run.
            holder.day.setText(R.string.none);
            if (position > 0) {
                if (records.get(position - 1).getMaintenanceTime() == null) {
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
