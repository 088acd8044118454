/*
 * Asks the user for a line of text, limited to maxLength characters, and hands it to an
 * EditTextListener. The title, hint and button labels are held in fields. onCreate applies them
 * once and then opens the soft keyboard after a short delay. Confirming with an empty field shows
 * a toast and leaves the dialog open. Otherwise onClick passes the text, or a cancel notice, to
 * the listener and dismisses the dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  带有输入内容的确认窗口
 */
public class EditTextConfirmDialog extends Dialog implements View.OnClickListener {

    private EditTextListener listener;
    private String title;
    private String hint;
    private EditText editText;
    private Context context;
    private String confirmText;
    private String cancelText;
    /**
     * Caps the number of typed characters through a LengthFilter set in onCreate. It is 20 unless
     * the four-argument constructor supplies another value.
     */
    private int maxLength = 20;

    public EditTextConfirmDialog(Context context, int themeResId, EditTextListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // Both constructors take the button labels from string resources, and onCreate writes them
        // onto the two buttons.
        confirmText = context.getResources().getString(R.string.confirm);
        cancelText = context.getResources().getString(R.string.cancel);
    }

    public EditTextConfirmDialog(Context context, int themeResId, EditTextListener listener, int maxLength) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.maxLength = maxLength;
        confirmText = context.getResources().getString(R.string.confirm);
        cancelText = context.getResources().getString(R.string.cancel);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the title, which onCreate applies once, so call this before the dialog is first
     * shown. Calls with a String argument choose this overload over Dialog's
     * setTitle(CharSequence).
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Stored and applied in onCreate like the title. A null or empty hint leaves the hint from the
     * layout in place.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_with_edittext);

        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        TextView confirmView = (TextView) findViewById(R.id.tv_done);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.edit_text);
        // With the default maxLength of 20, a 21st typed character is rejected, and pasted text is
        // cut to 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        titleView.setText(title);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);

        if (!StringUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // When the field is empty, the user sees a toast and the method returns before the
                // listener or dismiss runs, so the dialog stays open for more typing.
                if (TextUtils.isEmpty(editText.getText())) {
                    ToastHelper.showToast(context, "内容不可以为空", ToastHelper.DEFAULT_DURATION);
                    return;
                }
                listener.onConfirm(editText.getText().toString());
                dismiss();
                break;
            case R.id.tv_cancel:
                listener.onCancel();
                dismiss();
            default:
        }
    }

    /**
     * Schedules a single task 200 ms later on a Timer thread, by which time onCreate has returned.
     * The task asks InputMethodManager to show the soft keyboard for editText.
     */
    private void showKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }


    public interface EditTextListener {
        void onConfirm(String text);
        void onCancel();
    }

}
