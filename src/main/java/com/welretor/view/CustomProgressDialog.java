/*
 * Shows a centred, half-transparent loading dialog with a spinning image and an optional message.
 * A message set before the dialog is created is applied in onCreate; one set while the dialog is
 * showing updates the text view directly. A touch cancels the dialog only when both protected
 * flags are true and the press lands outside the window bounds plus the system touch slop.
 */
package com.welretor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.StringUtils;

public class CustomProgressDialog extends Dialog {
    /**
     * Used to load the spinner animation and read the touch slop.
     */
    private final Context context;
    private String message;
    private TextView messageView;
    /**
     * Both start false and are not changed here, so onTouchEvent never cancels unless a subclass
     * sets them.
     */
    protected boolean cancelable = false;
    protected boolean canceledOnTouchOutside = false;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
        if(null != this.getWindow()) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // 17 is the value of Gravity.CENTER; alpha 0.5 makes the whole dialog window half
            // transparent.
            lp.gravity = 17;
            lp.alpha = 0.5F;
            this.getWindow().setAttributes(lp);
        }

        this.messageView = (TextView)this.findViewById(R.id.id_tv_loadingmsg);
        // Applies a message stored by setMessage before the dialog was created.
        if(!StringUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = (ImageView)this.findViewById(R.id.loadingImageView);
        // Attaches a fresh loading animation on every focus change, gained or lost.
        imageView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.loading));
    }

    public void setMessage(String message) {
        this.message = message;
        // isShowing implies onCreate has run, so messageView is set; otherwise the message waits
        // for onCreate.
        if(this.isShowing()) {
            this.messageView.setText(this.message);
        }

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Consumes only the cancelling press; every other event returns false.
        if(this.cancelable && this.canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN &&
                this.isOutsideTouch(event)) {
            this.cancel();
            return true;
        } else {
            return false;
        }
    }

    private boolean isOutsideTouch(MotionEvent e) {
        int outOfBoundary = 0;
        int x = (int)e.getX();
        int y = (int)e.getY();
        int slop = ViewConfiguration.get(this.context).getScaledWindowTouchSlop();
        Window theWindow = this.getWindow();
        if(null != theWindow) {
            View decorView = this.getWindow().getDecorView();
            boolean isOutside;
            // The decor bounds are widened by the slop on each side. With slop 16 and a 600-wide
            // decor, x 610 counts as inside and x 620 as outside. Inside always yields false
            // because outOfBoundary stays 0.
            if(x >= -slop && y >= -slop && x <= decorView.getWidth() + slop && y <= decorView.getHeight() + slop) {
                isOutside = outOfBoundary != 0;
            } else {
                isOutside = true;
            }

            return isOutside;
        } else {
            // Without a window nothing counts as outside, so no cancel happens.
            return false;
        }
    }
}
