/*
 * AppCompat counterpart of the plain base screen. It registers the activity with the application
 * object and notifies the push agent before the platform onCreate, unregisters in onDestroy, and
 * closes through a slide transition on Back. It sets no status bar tint, orientation, analytics or
 * title menu.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.welretor.EwinApplication;
import com.welretor.util.PageNavigator;
import com.umeng.message.PushAgent;

/**
 * The class that implements the common logic of all pages. <br>
 * In this class, we do the following:
 * 1. add this activity to the application. <br>
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EwinApplication.getInstance().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        EwinApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips super.onBackPressed, so finishing and its animation come only from
        // PageNavigator.
        PageNavigator.finishActivitySlide(this);
    }
}
