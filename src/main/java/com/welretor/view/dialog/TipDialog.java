/*
 * Shows a title and a text with a done button that closes the dialog. The content is stored by
 * setContent and applied in onCreate, while setTitle writes to the title view directly.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;

/**
 * 提示说明窗口，点击有一个完成选项
 */
public class TipDialog extends Dialog {

    private String content;
    private View doneView;
    private TextView titleView;
    private TextView contentView;
    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The title view exists only after onCreate, so a call made before the dialog is first shown
     * has no effect.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Only stored here and applied once in onCreate, so it must be set before the dialog is first
     * shown.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_tips);
        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        doneView = findViewById(R.id.done);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel rather than dismiss, so any OnCancelListener set on the dialog runs
                // as it closes.
                TipDialog.this.cancel();
            }
        });
        contentView.setText(content);
    }


}
