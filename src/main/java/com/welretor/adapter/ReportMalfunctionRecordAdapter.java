/*
 * Fills the shared equipment-report row with malfunction reports, grouped by day under a header.
 * EquipmentReportAdapter supplies the holder and calls bindView for each row, and getContext gives
 * it the activity. Rows come from the reports field: setReports replaces it together with the base
 * adapter's list, and addReports extends it in place. bindView sets the reporter, short time,
 * status, sequence, note and picture thumbnails. It then decides the day header by comparing this
 * row's formatted date with the previous row's, using the current time wherever a report has no
 * time.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welretor.R;
import com.welretor.dao.MalfunctionReport;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Malfunction report rows grouped by day: the day header shows only on the first row of each date.
 */
public class ReportMalfunctionRecordAdapter extends EquipmentReportAdapter {

    private Activity activity;

    private List<MalfunctionReport> reports;

    public ReportMalfunctionRecordAdapter(List<MalfunctionReport> reports,Activity activity) {
        super(reports);
        this.activity = activity;
        this.reports = reports;
    }

    /**
     * The base adapter and this field must point at the same list, so both are replaced together.
     */
    public void setReports(List<MalfunctionReport> reports) {
        super.setList(reports);
        this.reports = reports;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place; the base adapter sees the new rows only while it holds
     * this same list.
     */
    public void addReports(List<MalfunctionReport> reports) {
        // The list passed in must be non-null, and its rows are appended in the order given.
        this.reports.addAll(reports);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, EquipmentReportViewHolder holder) {
        // Reads this class's field, so position is valid only while the field and the base
        // adapter's list are the same object.
        MalfunctionReport report = reports.get(position);
        // Reporter name and icon are filled in by MalfunctionViewUtil from the report and the
        // activity.
        MalfunctionViewUtil.bindReporter(activity, report, holder.creatorName,
                holder.icon);

        // A report without a time is shown with the current time.
        if (report.getReportTime() != null) {
            holder.createTime.setText(com.welretor.util.DateUtils.formatShortTime(report
                    .getReportTime().getTime()));
        } else {
            holder.createTime.setText(com.welretor.util.DateUtils.formatShortTime(new Date
                    ().getTime()));
        }
        holder.status.setText(report.getStatusText(activity));
        // An empty trouble sequence shows the localized "none" text, so a recycled row never keeps
        // an old sequence.
        holder.missionSequence.setText(StringUtils.isEmpty(report
                .getTroubleSequence()) ? activity.getResources()
                .getString(R.string.none) : report.getTroubleSequence());
        holder.description.setText(StringUtils.isEmpty(report.getNote()) ? activity
                .getString(R.string.none) : report.getNote());

        // Thumbnails are rebuilt on each bind from the report's picture list into the holder's
        // pictures view.
        PictureViewUtil.showPictureThumbs(activity, report.getPicturesList(),
                holder.pictures);

        if (report.getReportTime() != null) {
            // For three reports dated Mon, Mon and Tue in list order, headers show at positions 0
            // and 2 and hide at 1.
            holder.day.setText(com.welretor.util.DateUtils
                    .formatDateWithWeekday(report.getReportTime
                            ().getTime()));
            // The header hides when the previous row formats to the same date, e.g. two reports on
            // the same weekday date show one header. Comparing formatted strings means the list
            // must be sorted by time for grouping to work.
            if (position > 0) {
                MalfunctionReport lastMission = reports.get(position - 1);
                if (com.welretor.util.DateUtils
                        .formatDateWithWeekday(lastMission.getReportTime() != null ? lastMission
                                .getReportTime().getTime() : new Date().getTime())
                        .equals(com.welretor.util.DateUtils
                                .formatDateWithWeekday(report
                                        .getReportTime().getTime()))) {
                    holder.day.setVisibility(View.GONE);
                } else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        } else {
            // no report time: fall back to the current date, as for the create time
            holder.day.setText(com.welretor.util.DateUtils
                    .formatDateWithWeekday(new Date().getTime()));
            // A report without a time counts as today. Its header hides only when the previous
            // row, with the same fallback, also formats to today's date.
            if (position > 0) {
                // The previous report's time falls back to the current time, as for the current one.
                MalfunctionReport lastMission = reports.get(position - 1);
                if (com.welretor.util.DateUtils
                        .formatDateWithWeekday(lastMission.getReportTime() != null ? lastMission
                                .getReportTime().getTime() : new Date().getTime())
                        .equals(com.welretor.util.DateUtils
                                .formatDateWithWeekday(new Date().getTime()))) {
                    holder.day.setVisibility(View.GONE);
                } else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives the base adapter the activity as its Context.
     */
    @Override
    protected Context getContext() {
        return activity;
    }

}
