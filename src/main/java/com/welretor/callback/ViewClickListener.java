/*
 * Callback for a click on a View, passing the clicked view and its position.
 */
package com.welretor.callback;

import android.view.View;

/**
 * View被点击的监听器
 */
public interface ViewClickListener {
    void onItemClick(View view, int position);
}
