/*
 * Offers four mission types and reports the chosen one to a MissionTypeListener as an integer code
 * before closing. All four views share this class's onClick, which maps the clicked id to its
 * code.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welretor.R;

public class MissionTypeDialog extends Dialog implements View.OnClickListener {

    private MissionTypeListener listener;

    public MissionTypeDialog(Context context, int theme, MissionTypeListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_mission_type);
        findViewById(R.id.patrol).setOnClickListener(this);
        findViewById(R.id.detection).setOnClickListener(this);
        findViewById(R.id.upkeep).setOnClickListener(this);
        findViewById(R.id.repair).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The codes run patrol 1, detection 2, upkeep 3 and repair 4; a click on any other id
            // does nothing and leaves the dialog open.
            case R.id.patrol:
                listener.onSelect(1);
                dismiss();
                break;
            case R.id.detection:
                listener.onSelect(2);
                dismiss();
                break;
            case R.id.upkeep:
                listener.onSelect(3);
                dismiss();
                break;
            case R.id.repair:
                listener.onSelect(4);
                dismiss();
                break;
        }
    }

    /**
     * Receives the code from onClick before dismiss runs, so the callback executes while the
     * dialog is still showing.
     */
    public interface MissionTypeListener {
        void onSelect(int type);
    }
}
