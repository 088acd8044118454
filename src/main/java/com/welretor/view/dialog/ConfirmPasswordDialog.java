/*
 * Asks for one line of text in a confirm/cancel dialog and hands the result to the ConfirmListener
 * given at construction. The constructor reads the button labels from string resources. The title
 * must be set with setTitle before the dialog is first shown, because onCreate reads that field
 * only once when it builds the views. Either button notifies the listener and then dismisses the
 * dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welretor.R;

public class ConfirmPasswordDialog extends Dialog implements View.OnClickListener {
    private String title;

    private Context context;
    private ConfirmListener listener;
    private String confirmText, cancelText;

    private EditText editText;

    public ConfirmPasswordDialog(Context context, int themeId, ConfirmListener listener) {
        super(context, themeId);
        this.context = context;
        this.listener = listener;
        confirmText = context.getResources().getString(R.string.confirm);
        cancelText = context.getResources().getString(R.string.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_with_password_edittext);
        // Both buttons share this class's onClick, which branches on the view id.
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView done = (TextView) findViewById(R.id.tv_done);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        editText = (EditText) findViewById(R.id.edit_text);
        title.setText(this.title);
        done.setText(confirmText);
        cancel.setText(cancelText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // An empty field is reported to the listener as null rather than as an empty
                // string.
                if (!TextUtils.isEmpty(editText.getText())) {
                    listener.onConfirm(editText.getText().toString());
                } else {
                    listener.onConfirm(null);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                listener.onCancel();
                dismiss();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm(String text);

        void onCancel();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the title for onCreate; a call after the dialog has been created does not update
     * the TextView already on screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
