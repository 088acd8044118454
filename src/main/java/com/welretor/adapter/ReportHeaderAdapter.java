/*
 * Shows malfunction reports using the shared report row binding, but hides the divider line and
 * the assignment area for every report, so header rows show only what the base class fills in.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.View;

import com.welretor.dao.MalfunctionReport;

import java.util.List;

public class ReportHeaderAdapter extends BaseMalfunctionReportAdapter {


    public ReportHeaderAdapter(Activity activity, List<MalfunctionReport>
            reports) {
        super(activity, reports);
        this.activity = activity;
        this.reports = reports;
    }

    @Override
    protected void bindExtras(MalfunctionReportViewHolder holder,
                              MalfunctionReport report) {
        holder.line.setVisibility(View.GONE);
        holder.assignRl.setVisibility(View.GONE);
    }

}
