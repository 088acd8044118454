/*
 * Extends the shared malfunction-report list adapter with an assign action. Reports whose trouble
 * status is 0 show a divider and an assign row whose tap opens AssignMalfunctionActivity for that
 * report; any other status hides both.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welretor.activity.malfunction.AssignMalfunctionActivity;
import com.welretor.dao.MalfunctionReport;
import com.welretor.util.PageNavigator;

import java.util.List;

public class MalfunctionReportAdapter extends BaseMalfunctionReportAdapter {

    public MalfunctionReportAdapter(Activity activity, List<MalfunctionReport> reports) {
        super(activity, reports);
        this.activity = activity;
        this.reports = reports;
    }

    @Override
    protected void bindExtras(MalfunctionReportViewHolder holder, final MalfunctionReport report) {
        // Both branches set visibility explicitly, since a recycled holder keeps whatever the
        // previous report left on it.
        if (report.getTroubleStatus().intValue() == 0) {
            holder.line.setVisibility(View.VISIBLE);
            holder.assignRl.setVisibility(View.VISIBLE);
            holder.assignMalfunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The screen receives type 1 and the report's trouble id as extras and is
                    // started through PageNavigator.
                    Intent intent = new Intent(activity, AssignMalfunctionActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("trouble_id", report.getTroubleId());
                    PageNavigator.startActivitySlide(activity, intent);
                }
            });
        } else {
            holder.line.setVisibility(View.GONE);
            holder.assignRl.setVisibility(View.GONE);
        }
    }

}
