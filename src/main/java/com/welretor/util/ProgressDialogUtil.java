package com.welretor.util;

import android.app.Activity;
import android.content.Context;

import com.welretor.view.CustomProgressDialog;

/**
 * One loading dialog per screen: show puts up the spinner with a message, dismiss takes it down.
 */
public class ProgressDialogUtil {
    private final Context context;
    private CustomProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void show(int messageRes) {
        show(context.getString(messageRes));
    }

    /**
     * Shows the dialog, or only changes its message when it is already showing. Nothing is shown
     * for a finishing activity.
     */
    public void show(String message) {
        // A finishing activity gets no dialog; a context that is not an activity is not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            // Created once and reused, so repeated show calls update one dialog instead of
            // stacking new ones.
            dialog = new CustomProgressDialog(context);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already detached with its activity
                e.printStackTrace();
            }
        }
    }
}
