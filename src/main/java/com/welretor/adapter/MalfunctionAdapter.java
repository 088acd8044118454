/*
 * Adapts malfunction reports through BaseMalfunctionReportAdapter and adds one status-dependent
 * action to each row. A report whose trouble status is 0 gets a green take-malfunction button that
 * opens TakeMalfunctionActivity. Any other status hides that button area and its divider line.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welretor.R;
import com.welretor.activity.malfunction.TakeMalfunctionActivity;
import com.welretor.dao.MalfunctionReport;
import com.welretor.util.PageNavigator;

import java.util.List;

public class MalfunctionAdapter extends BaseMalfunctionReportAdapter {

    public MalfunctionAdapter(Activity activity, List<MalfunctionReport> malfunctionReports) {
        super(activity, malfunctionReports);
        // Assigns the activity and the report list to fields inherited from the base class.
        this.activity = activity;
        this.reports = malfunctionReports;
    }

    @Override
    protected void bindExtras(MalfunctionReportViewHolder viewHolder, final MalfunctionReport report) {
        // Status 0 is the only value that shows the action. Every other status, including unknown
        // ones, falls to the hiding branch.
        if (report.getTroubleStatus() == 0) {
            viewHolder.assignMalfunction.setText(R.string.take_malfunction);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.assignRl.setVisibility(View.VISIBLE);
            viewHolder.assignMalfunction.setTextColor(activity.getResources().getColor(R.color.green));
            viewHolder.assignMalfunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the take screen for the report captured by this row, passing its
                    // trouble id and a type of 1. The screen opens with PageNavigator's slide
                    // transition.
                    Intent intent = new Intent(activity, TakeMalfunctionActivity.class);
                    intent.putExtra("trouble_id", report.getTroubleId());
                    intent.putExtra("type", 1);
                    PageNavigator.startActivitySlide(activity, intent);
                }
            });
        } else {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.assignRl.setVisibility(View.GONE);
        }
    }

}
