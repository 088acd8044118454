/*
 * Explains that a permission is needed and sends the user to this app's details screen in system
 * settings. The caller may set the message with setContent before the dialog is first shown;
 * onCreate applies it only when it is non-empty, otherwise the layout's own text stays. Tapping
 * the settings view starts the settings activity from the held Activity, notifies the
 * SettingsListener and cancels the dialog. The back key dismisses the dialog and also notifies the
 * listener.
 */
package com.welretor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.StringUtils;

public class PermissionApplyDialog extends Dialog{

    private String content;

    /**
     * Only the three-argument constructor sets this, so with the other constructors the null
     * checks skip every notification.
     */
    private SettingsListener listener;

    private Activity activity;

    private TextView contentView;
    private View settingsView;

    public interface SettingsListener {
        void onSettings();
    }

    public PermissionApplyDialog(Activity context) {
        super(context);
        activity = context;
    }

    public PermissionApplyDialog(Activity context, int theme, SettingsListener listener) {
        super(context, theme);
        activity = context;
        this.listener = listener;
    }

    protected PermissionApplyDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = context;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission_apply);
        contentView = (TextView) findViewById(R.id.content);
        settingsView = findViewById(R.id.settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: scheme URI names the app whose details page
                // ACTION_APPLICATION_DETAILS_SETTINGS opens.
                Uri uri = Uri.parse("package:com.welretor");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                activity.startActivity(intent);
                if (listener != null) {
                    listener.onSettings();
                }
                // Unlike dismiss, cancel also runs any OnCancelListener, such as one passed to the
                // protected constructor.
                cancel();
            }
        });

        if (!StringUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is consumed here by returning true, so the default Dialog cancel path is not taken;
        // other keys fall through to Dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (listener != null) {
                listener.onSettings();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
