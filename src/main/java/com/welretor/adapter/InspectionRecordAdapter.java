/*
 * Binds inspection records into the shared report row of EquipmentReportAdapter, showing the
 * executor, execution time, note, pictures and a day label. The base class calls bindView with a
 * position and a holder. bindView reads from this adapter's records list, which replaceRecords and
 * appendRecords keep current.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;

import com.welretor.R;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.Date;
import java.util.List;

public class InspectionRecordAdapter extends EquipmentReportAdapter{

    private Activity activity;
    private List<InspectionRecord> records;

    public InspectionRecordAdapter(List<InspectionRecord> records, Activity activity) {
        super(records);
        this.activity = activity;
        this.records = records;
    }

    public void replaceRecords(List<InspectionRecord> newObjects) {
        setList(newObjects);
        records = newObjects;
        notifyDataSetChanged();
    }

    public void appendRecords(List<InspectionRecord> newObjects) {
        records.addAll(newObjects);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        InspectionRecord record = records.get(position);
        User user = record.getExecutor();
        // A non-null executor with an empty name is replaced by the user found by executor id; a
        // null executor is passed on as null.
        if (user!=null && StringUtils.isEmpty(user.getUserName())) {
            user = UserManager.getInstance().findUser(record.getExecutorId());
        }

        UserUtils.loadAvatar(activity, holder.icon, user);
        holder.creatorName.setText(UserUtils.getUserName(user, activity));

        if (record.getExecuteTime() != null) {
            holder.createTime.setText(DateUtils.formatShortTime(record.getExecuteTime().getTime()));
        } else {
            holder.createTime.setText(R.string.none);
        }

        // This row sets no status and no sequence, so both are reset on every bind and a recycled
        // row shows no values from another record.
        holder.status.setText("");
        holder.missionSequence.setText(R.string.none);
        holder.description.setText(StringUtils.isEmpty(record.getNote()) ?
                activity.getString(R.string.none) : record.getNote());

        PictureViewUtil.showPictureThumbs(activity, record.getPicturesList(), holder.pictures);

        // The previous record's execution time, or null for the first row, is passed to
        // setDateText together with this record's time and the position.
        Date previousObjectCreateTime;

        if (position > 0) {
            InspectionRecord preInspectionRecord = records.get(position -1);
            previousObjectCreateTime = preInspectionRecord.getExecuteTime();
        } else {
            previousObjectCreateTime = null;
        }

        PictureViewUtil.setDateText(holder.day, record.getExecuteTime(), previousObjectCreateTime, position);
    }

    @Override
    protected Context getContext() {
        return activity;
    }

}
