package com.welretor.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.view.ToastHelper;

/**
 * Short feedback for a finished action: a centred tip dialog that the caller takes down after a
 * moment (often from a Timer thread), or a plain toast.
 */
public class TipDialogHelper {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog tipDialog;
    private TextView tipText;

    public TipDialogHelper(Context context) {
        this.context = context;
    }

    public void showCustomTip(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (tipDialog == null) {
                    tipDialog = new Dialog(context, R.style.CustomProgressDialog);
                    tipText = new TextView(context);
                    int padding = DensityUtil.dpToPx(context, 20);
                    tipText.setPadding(padding, padding, padding, padding);
                    tipText.setGravity(Gravity.CENTER);
                    tipText.setTextSize(16);
                    tipText.setTextColor(0xFFFFFFFF);
                    tipText.setBackgroundColor(0xCC333333);
                    tipDialog.setContentView(tipText);
                }
                tipText.setText(text);
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                }
            }
        });
    }

    public void showCustomTipRes(int textRes) {
        showCustomTip(context.getString(textRes));
    }

    /**
     * May be called from any thread; the dialog is taken down on the main thread.
     */
    public void dismissCustomTip() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null && tipDialog.isShowing()) {
                    try {
                        tipDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void showTip(String text) {
        ToastHelper.showToastDefault(context, text);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
