package com.welretor.menu;

import android.app.Activity;
import android.view.View;

/**
 * Base of the menu entry listeners: holds the activity the menu is shown in, which the listeners
 * start their screens from.
 */
public abstract class BaseOnClickListener implements View.OnClickListener {
    /**
     * Null until setActivity is called, so a listener needs its activity set before any click
     * arrives.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
