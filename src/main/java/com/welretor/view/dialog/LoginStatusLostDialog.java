/*
 * Tells the user that the login state is lost, using a single button. The message is set through
 * setContent before the dialog is shown, and onCreate applies it once along with the button label.
 * Tapping the button notifies the listener, if one is set, and closes the dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.StringUtils;

public class LoginStatusLostDialog extends Dialog implements View.OnClickListener {

    /**
     * Applied only in onCreate and only when non-empty. Otherwise the text from the layout stays.
     */
    private String content;
    private LoginStatusListener listener;
    private String buttonText;

    public LoginStatusLostDialog(Context context, int themeResId, LoginStatusListener listener) {
        super(context, themeResId);
        this.listener = listener;

        // The button label is fixed in the constructor, and no setter changes it.
        buttonText = "确定";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_status_lost);

        if (!StringUtils.isEmpty(content)) {
            TextView tvDialogContent = (TextView)findViewById(R.id.tv_dialog_content);
            tvDialogContent.setText(content);
        }
        TextView done = (TextView) findViewById(R.id.tv_done);
        done.setOnClickListener(this);
        done.setText(buttonText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (listener != null) {
                    // onConfirm always receives null as its argument. The dialog closes even
                    // without a listener, and it never calls onCancel.
                    listener.onConfirm(null);
                }
                dismiss();
                break;
            default:
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public interface LoginStatusListener {
        void onConfirm(Object obj);
        void onCancel();
    }
}
