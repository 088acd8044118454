/*
 * Reminder callbacks with empty default bodies; the wildcard list parameter accepts a list of any
 * Reminder subtype, and a single WorkReminder has its own hook.
 */
package com.welretor.callback;

import com.welretor.bean.WorkReminder;
import com.welretor.dao.Reminder;

import java.util.List;

/**
 * 提醒回调监听器适配器
 *
 */
public abstract class ReminderListenerAdapter {

    public void onStart(){};

    public void onFailed(int code, String msg){};

    public void onRemindersLoaded(List<? extends Reminder> reminders){};

    public void onReminder(WorkReminder reminder){};
}
