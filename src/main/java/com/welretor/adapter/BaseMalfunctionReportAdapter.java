package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.BuildingManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * Report list rows. The shared layout and status binding live here; bindExtras lets subclasses add
 * more.
 */
public abstract class BaseMalfunctionReportAdapter extends BaseListAdapter<MalfunctionReport> {
    protected Activity activity;
    /**
     * The same list is also handed to super, so in-place edits below are seen by both unless
     * setItems replaces one side.
     */
    protected List<MalfunctionReport> reports;

    public BaseMalfunctionReportAdapter(Activity activity, List<MalfunctionReport> reports) {
        super(reports);
        this.activity = activity;
        this.reports = reports;
    }

    public void setReports(List<MalfunctionReport> reports) {
        // Both the base list and this field are updated so that counts from either agree.
        setItems(reports);
        this.reports = reports;
        notifyDataSetChanged();
    }

    public List<MalfunctionReport> getReports() {
        return reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MalfunctionReport report = reports.get(i);
        // Creates a holder each time, but on reuse it is replaced by the tagged one.
        MalfunctionReportViewHolder holder = new MalfunctionReportViewHolder();
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.list_assign_report_malfunction_mission_item, viewGroup, false);
            holder.equipmentName = (TextView)view.findViewById(R.id.equipment_name);
            holder.reporter = (TextView)view.findViewById(R.id.reporter);
            holder.createTime = (TextView)view.findViewById(R.id.create_time);
            holder.malfunctionDesc = (TextView)view.findViewById(R.id.malfunction_desc);
            holder.status = (TextView)view.findViewById(R.id.status);
            holder.location = (TextView)view.findViewById(R.id.location);
            holder.assignMalfunction = (TextView)view.findViewById(R.id.assign_malfunction);
            holder.assignRl = view.findViewById(R.id.assign_rl);
            holder.line = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (MalfunctionReportViewHolder)view.getTag();
        }

        // A binding failure is logged and reported to analytics, and the row still returns,
        // possibly half filled, instead of crashing the list.
        try {
            bindReport(report, holder, i);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }

        return view;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateReport(MalfunctionReport report) {
        for (int index = 0; index < reports.size(); index++) {
            // Matches by trouble id, not by object equality; a null id on either side throws on
            // unboxing. Only the first match is replaced.
            if (reports.get(index).getTroubleId().longValue() == report.getTroubleId().longValue()) {
                reports.remove(index);
                reports.add(index, report);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void replaceOldReport(MalfunctionReport report) {
        for (int index = 0; index < reports.size(); index++) {
            // Matches the stored trouble id against the new report's old id, so a record whose id
            // changed keeps its place.
            if (reports.get(index).getTroubleId().longValue() == report.getOldId()) {
                reports.remove(index);
                reports.add(index, report);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void moveToTop(MalfunctionReport report) {
        // Uses List.remove(Object), meaning equals; if no match is found, the report is still
        // added, giving a duplicate or a new entry.
        reports.remove(report);
        reports.add(0, report);
        notifyDataSetChanged();
    }

    public void removeReport(MalfunctionReport report) {
        for (int index = 0; index < reports.size(); index++) {
            MalfunctionReport r = reports.get(index);
            if (r.getTroubleId().longValue() == report.getTroubleId().longValue()) {
                reports.remove(index);
                break;
            }
        }
        notifyDataSetChanged();
    }

    private void bindReport(MalfunctionReport report, MalfunctionReportViewHolder holder, int position) {
        MalfunctionViewUtil.bindReporter(activity, report, holder.reporter, null);
        if (report.getReportTime() != null) {
            holder.createTime.setText(DateUtils.formatShortTime(report.getReportTime().getTime()));
        } else {
            // With no report time the row shows the current time instead of being blank.
            holder.createTime.setText(DateUtils.formatShortTime(new Date().getTime()));
        }
        MalfunctionViewUtil.bindEquipmentName(activity, report, holder.equipmentName);

        // No equipment id and a null or zero type gives a fixed label in place of the equipment
        // name.
        if (StringUtils.isEmpty(report.getEquipmentId()) && (report.getEquipmentTypeId() == null || report.getEquipmentTypeId()
                == 0)) {
            holder.equipmentName.setText("\u5176\u5b83\u62a5\u969c");
        }

        holder.malfunctionDesc.setText(report.getNote());
        if (report.getLocationId() != null) {
            String location = BuildingManager.getInstance().getLocationPath(report
                    .getLocationId());
            holder.location.setText(location);
        } else {
            holder.location.setText(R.string.unknown_location);
        }

        bindStatus(report, holder);
        bindExtras(holder, report);
    }

    private void bindStatus(MalfunctionReport report, MalfunctionReportViewHolder holder) {
        holder.status.setText(report.getStatusText(activity));
        // Status text colour by trouble status code
        switch (report.getTroubleStatus()) {
            case 0:
                holder.status.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            case 1:
                holder.status.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            case 2:
                holder.status.setTextColor(activity.getResources().getColor(R.color.gray));
                break;
            case 3:
                holder.status.setTextColor(activity.getResources().getColor(R.color.gray));
                break;
            case 4:
                holder.status.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            case 5:
                holder.status.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            default:
                holder.status.setTextColor(activity.getResources().getColor(R.color.content_text));
                break;
        }
    }

    protected abstract void bindExtras(MalfunctionReportViewHolder holder, MalfunctionReport
            report);

    class MalfunctionReportViewHolder {
        TextView equipmentName;
        TextView reporter;
        TextView createTime;
        TextView malfunctionDesc;
        TextView status;
        TextView location;
        TextView assignMalfunction;
        View assignRl;
        View line;
    }
}
