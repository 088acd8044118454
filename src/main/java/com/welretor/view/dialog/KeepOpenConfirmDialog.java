/*
 * A two-button confirm dialog whose texts are all handed over before it is built: the button
 * labels through the constructor, title and content through the setters, and onCreate copies them
 * into the views of dialog_confim once. Both buttons report to the one ConfirmListener. Changing a
 * text after the dialog was first shown leaves the screen as it is, because the views are never
 * updated again.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;

/**
 *  确认窗口
 */
public class KeepOpenConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Title and content are read only in onCreate, so their setters must run before the first
     * show.
     */
    private String title;
    private String content;
    private ConfirmListener listener;

    private String confirmText;
    private String cancelText;

    /**
     * A null confirmText or cancelText leaves that button blank.
     */
    public KeepOpenConfirmDialog(Context context, int themeResId, ConfirmListener listener, String confirmText, String cancelText) {
        // The theme resource decides the dialog's look, and listener must be given since both
        // buttons call it.
        super(context, themeResId);
        this.listener = listener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold tv_dialog_title, tv_dialog_content, tv_done and tv_cancel, or the
        // calls below fail on a null view.
        setContentView(R.layout.dialog_confim);

        TextView titleView = (TextView) findViewById(com.welretor.R.id.tv_dialog_title);
        TextView contentView = (TextView) findViewById(com.welretor.R.id.tv_dialog_content);
        TextView confirmView = (TextView) findViewById(com.welretor.R.id.tv_done);
        TextView cancelView = (TextView) findViewById(com.welretor.R.id.tv_cancel);
        // The dialog itself handles both clicks and tells the buttons apart by their ids in
        // onClick.
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        titleView.setText(title);
        contentView.setText(content);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall to default and do nothing.
        switch (v.getId()) {
            case com.welretor.R.id.tv_done:
                // Confirm does not dismiss the dialog; it stays open until the listener closes it.
                listener.onConfirm(null);
                break;
            case com.welretor.R.id.tv_cancel:
                // The listener must not be null; cancel calls it and then dismisses the dialog.
                listener.onCancel();
                dismiss();
            default:
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overloads Dialog's setTitle by parameter type only, so a String argument lands here and is
     * stored for onCreate without touching the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * onConfirm receives null from this dialog; onCancel runs before the dialog dismisses itself.
     */
    public interface ConfirmListener {
        void onConfirm(Object obj);
        void onCancel();
    }
}
