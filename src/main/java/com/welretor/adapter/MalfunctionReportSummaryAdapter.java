/*
 * Shows each malfunction report as an equipment name and a description line. getView reuses
 * recycled rows through a holder kept in the view tag. It reads rows from this class's own field,
 * which the constructor also passes to BaseListAdapter, so both start with the same list object.
 * The equipment name is looked up through EquipmentManager from the report's equipment id on every
 * bind, and the note text falls back to a localized "none".
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * List adapter for malfunction reports; it reads rows from the list passed to the constructor.
 */
public class MalfunctionReportSummaryAdapter extends BaseListAdapter<MalfunctionReport> {
    private Context context;
    private List<MalfunctionReport> reports;

    public MalfunctionReportSummaryAdapter(Context context, List<MalfunctionReport> reports) {
        super(reports);
        this.context = context;
        this.reports = reports;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Fetched before the recycled-view check, so position must index an existing report.
        MalfunctionReport report = reports.get(position);
        MalfunctionReportViewHolder malfunctionReportViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_report_malfunction_item, viewGroup, false);
            malfunctionReportViewHolder = new MalfunctionReportViewHolder();
            malfunctionReportViewHolder.equipmentName = (TextView) view.findViewById(R.id.equipment_name);
            malfunctionReportViewHolder.description = (TextView) view.findViewById(R.id.description);
            // Storing the holder as the tag lets recycled rows skip findViewById on later binds.
            view.setTag(malfunctionReportViewHolder);
        } else {
            malfunctionReportViewHolder = (MalfunctionReportViewHolder) view.getTag();
        }

        // A report with a blank equipment id is a location report. If the id is set but the lookup
        // finds nothing, the row shows the unknown-equipment label.
        if (!StringUtils.isBlank(report.getEquipmentId())) {
            // The lookup runs on every bind, including during scrolling, and its result is not
            // cached here.
            Equipment equipment = EquipmentManager.getInstance().getEquipment(report.getEquipmentId());
            malfunctionReportViewHolder.equipmentName.setText(equipment == null ? context.getString(R.string.unknown_equipment) : equipment.getEquipmentName());
        } else {
            // setText with a string resource id lets the TextView resolve the text, so no Context
            // lookup is needed in this branch.
            malfunctionReportViewHolder.equipmentName.setText(R.string.location_report);
        }
        // A blank note shows the "none" text, so a recycled row never keeps old text.
        if (StringUtils.isBlank(report.getNote())) {
            malfunctionReportViewHolder.description.setText(R.string.none);
        } else {
            malfunctionReportViewHolder.description.setText(report.getNote());
        }
        return view;
    }

    class MalfunctionReportViewHolder {
        TextView equipmentName;
        TextView description;
    }
}
