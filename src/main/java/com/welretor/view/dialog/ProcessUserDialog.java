/*
 * Shows another user's name and avatar with a tip, plus an optional reply field, and reports
 * confirm or cancel to a ProcessUserListener. The user, tip, reply visibility and listener are set
 * through setters. onCreate reads them once, so they must be set before the dialog is first shown.
 * Both buttons dismiss the dialog first and then call the listener with the same user.
 */
package com.welretor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.User;
import com.welretor.util.UserUtils;
import com.welretor.view.ContainsEmojiEditText;

/**
 * 弹出处理他人需要输入的界面
 */
public class ProcessUserDialog extends Dialog {

    private String tipContent;
    /**
     * True by default. When set to false, onCreate hides the reply field.
     */
    private boolean replyVisible = true;
    private Activity activity;
    private User user;
    private ProcessUserListener listener;

    public ProcessUserDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setListener(ProcessUserListener listener) {
        this.listener = listener;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public void setReplyVisible(boolean replyVisible) {
        this.replyVisible = replyVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_process_user);
        TextView userNameView = (TextView) findViewById(R.id.user_name);
        ImageView userIconView = (ImageView) findViewById(R.id.user_icon);
        TextView tipContentView = (TextView) findViewById(R.id.tip_content);
        final ContainsEmojiEditText contentView = (ContainsEmojiEditText) findViewById(R.id.reply_content);
        if (!replyVisible) {
            // The hidden field still exists, so confirm still passes its current text as the
            // reply.
            contentView.setVisibility(View.GONE);
        }
        TextView doneView = (TextView) findViewById(R.id.tv_done);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        tipContentView.setText(tipContent);
        // The avatar and the shown name both come from UserUtils and use the user given to
        // setUser.
        UserUtils.loadAvatar(activity, userIconView, user);
        userNameView.setText(UserUtils.getUserName(user, this.getContext()));

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The reply is read from the
                // field afterward, and the field still holds its text at that point.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(user, contentView.getText().toString());
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The same user is passed back on cancel, so the caller can tell which person
                    // the dialog was about.
                    listener.onCancel(user);
                }
            }
        });
    }

    public interface ProcessUserListener {
        void onConfirm(User user, String reply);
        void onCancel(User user);
    }
}
