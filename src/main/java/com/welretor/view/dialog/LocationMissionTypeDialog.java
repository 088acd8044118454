/*
 * Offers two location mission choices, reports the picked one to a LocationMissionTypeListener as
 * a fixed integer code, and then closes. onCreate wires both views to this class's onClick, which
 * maps the clicked view id to its code.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welretor.R;

public class LocationMissionTypeDialog extends Dialog implements View.OnClickListener {

    private LocationMissionTypeListener listener;

    public LocationMissionTypeDialog(Context context, int theme, LocationMissionTypeListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_location_mission_type);
        findViewById(R.id.inspection).setOnClickListener(this);
        findViewById(R.id.keep_watch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keep-watch view sends code 6 and the inspection view sends code 10; the listener
            // receives exactly these values as the type.
            case R.id.keep_watch:
                listener.onSelect(6);
                dismiss();
                break;
            case R.id.inspection:
                listener.onSelect(10);
                dismiss();
                break;
        }
    }

    public interface LocationMissionTypeListener {
        void onSelect(int type);
    }
}
