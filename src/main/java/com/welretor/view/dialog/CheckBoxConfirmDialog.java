/*
 * Shows a message with a check box and two buttons, and reports the result to a CheckBoxListener.
 * The constructor stores the text and listener, and onCreate inflates the layout and routes both
 * buttons to onClick. On a tap, onClick sends either the check box state or a cancel notice, and
 * then dismisses the dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welretor.R;

public class CheckBoxConfirmDialog extends Dialog implements View.OnClickListener {

    private CheckBoxListener listener;
    private String content;
    /**
     * Found in onCreate and read only when the done button is tapped, so the state reported is the
     * state at that moment.
     */
    private CheckBox checkBox;

    public CheckBoxConfirmDialog(Context context, int themeResId, String content, CheckBoxListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkbox_confim);

        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.check_box);

        TextView contentView = (TextView) findViewById(R.id.tv_dialog_content);
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // The listener is called without a null check, so the one passed to the
                // constructor must not be null.
                listener.onConfirm(checkBox.isChecked());
                dismiss();
                break;
            case R.id.tv_cancel:
                listener.onCancel();
                dismiss();
            default:
        }
    }

    public interface CheckBoxListener {
        void onConfirm(boolean isChecked);
        void onCancel();
    }
}
