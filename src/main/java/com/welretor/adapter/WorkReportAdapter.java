/*
 * Shows work reports as list rows, each with a title, content, relative time, full date and one
 * tappable block per building listing its rates by maintenance type. The adapter keeps its own
 * report list and answers count, item and id from it: setReports swaps the list, while
 * appendReports and updateReport edit it in place before redrawing. getView binds through
 * bindReminder, which treats the report as a Reminder, and bindBuildingDetails, which rebuilds the
 * building blocks on every bind. Tapping a block opens the detail screen for that building.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.activity.remind.WorkReportDetailActivity;
import com.welretor.dao.Reminder;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class WorkReportAdapter extends BaseListAdapter {

    private Activity activity;
    /**
     * This list is the only source for the count, the items and the views; the constructor passes
     * nothing to the superclass.
     */
    private List<WorkReport> reports;

    public WorkReportAdapter(Activity activity, List<WorkReport> reports) {
        this.activity = activity;
        this.reports = reports;
    }

    public void setReports(List<WorkReport> reports) {
        this.reports = reports;
        this.notifyDataSetChanged();
    }

    public void appendReports(List<WorkReport> reports) {
        // Adds to the current list instance, so the list given to the constructor or to setReports
        // grows too.
        this.reports.addAll(reports);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    public void updateReport(WorkReport newReport) {
        for(int i = 0; i < reports.size(); i++) {
            WorkReport oldReport = reports.get(i);
            // Reports match by analysis date key, and only the first match is replaced at the same
            // index. With no match nothing changes and no redraw happens.
            if(oldReport.getAnalysisDateKey().equals(newReport.getAnalysisDateKey())) {
                reports.remove(i);
                reports.add(i, newReport);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than reports.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any failure while binding is printed and reported through the analytics agent, and
        // convertView is still returned.
        try {
            final WorkReport report = reports.get(position);

            final WorkReportHolder holder;

            if (convertView == null) {
                holder = new WorkReportHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_remind_work_report_new_item, parent, false);
                holder.check = convertView.findViewById(R.id.check);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.top = convertView.findViewById(R.id.top);
                holder.buildingStatisticsList = (LinearLayout) convertView.findViewById(R.id.building_statistics_list);
                convertView.setTag(holder);
            } else {
                holder = (WorkReportHolder) convertView.getTag();
            }

            // WorkReport is passed where a Reminder is expected, so it must be a Reminder subtype,
            // and the time, title and content come from there.
            bindReminder(report, holder);
            bindBuildingDetails(report, holder);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }

        return convertView;
    }

    private void bindReminder(Reminder reminder, WorkReportHolder holder) {
        holder.time.setText(reminder.getCreateTime() == null ? "" : DateUtils.formatRelativeTime(reminder.getCreateTime().getTime()));

        holder.title.setText(reminder.getTitle());
        holder.content.setText(reminder.getContent());
        if (holder.date != null && reminder.getCreateTime() != null) {
            // The full date uses a year-month-day pattern with Chinese unit characters.
            holder.date.setText(DateUtils.formatDate("yyyy年MM月dd日", reminder.getCreateTime()));
        }
    }

    private void bindBuildingDetails(final WorkReport report, WorkReportHolder holder) {
        // Clears the blocks from the previous bind first; without this, a recycled row would show
        // another report's buildings alongside these.
        holder.buildingStatisticsList.removeAllViews();
        Map<String, List<WorkReportDetail>> detailMap = report.getBuildingDetails();

        for (Map.Entry<String, List<WorkReportDetail>> entry : detailMap.entrySet()) {
            final List<WorkReportDetail> details = entry.getValue();
            // Entries with a null or empty list add no block. The building name and the id used on
            // tap come from the list's first detail.
            if (details != null && details.size() > 0) {
                final View detailView = LayoutInflater.from(activity).inflate(R.layout.list_remind_work_report_building_item, null);
                final TextView buildingName = (TextView) detailView.findViewById(R.id.building_name);
                final TextView repairRate = (TextView) detailView.findViewById(R.id.repair_rate);
                final TextView detectionRate = (TextView) detailView.findViewById(R.id.detection_rate);
                final TextView upkeepRate = (TextView) detailView.findViewById(R.id.upkeep_rate);
                final TextView keepWatchRate = (TextView) detailView.findViewById(R.id.keep_watch_rate);
                final TextView inspectionRate = (TextView) detailView.findViewById(R.id.inspection_rate);
                buildingName.setText(details.get(0).getBuildingName());
                for (WorkReportDetail detail : details) {
                    String rate = "";
                    // An empty percent shows as "-". Types 1, 2, 3, 5 and 6 each fill one rate
                    // view, and any other type is ignored. A rate view with no matching detail
                    // keeps its layout default, since the block is freshly inflated on each bind.
                    if (StringUtils.isEmpty(detail.getPercent())) {
                        rate = "-";
                    } else {
                        rate = detail.getPercent();
                    }
                    switch (detail.getMaintenanceTypeId()) {
                        case 1:
                            inspectionRate.setText(rate);
                            break;
                        case 2:
                            detectionRate.setText(rate);
                            break;
                        case 3:
                            upkeepRate.setText(rate);
                            break;
                        case 5:
                            repairRate.setText(rate);
                            break;
                        case 6:
                            keepWatchRate.setText(rate);
                            break;
                    }
                }
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WorkReportDetailActivity.class);
                        // The listener captures this report and this block's detail list, so each
                        // block opens the detail screen for its own building.
                        intent.putExtra("work_report", report);
                        intent.putExtra("building_id", details.get(0).getBuildingId());
                        PageNavigator.startActivitySlide(activity, intent);
                    }
                });
                holder.buildingStatisticsList.addView(detailView);
            }
        }
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        PageNavigator.startActivitySlide(activity, intent);
    }


    class WorkReportHolder {
        View check;
        View top;
        TextView title;
        TextView content;
        TextView time;
        TextView date;

        LinearLayout buildingStatisticsList;
    }

}
