package com.welretor.util;

import com.welretor.EwinApplication;

/**
 * Unread equipment-field warnings shown on the home menu. Every value is stored under the current account-company key, so
 * counts are kept apart per account.
 */
public class SystemWarnPrefs {
    private static String READ_TIME_KEY = "system_warn_read_time";
    private static String UNREAD_COUNT_KEY = "system_warn_unread_count";

    public static void setReadTime(long time) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), READ_TIME_KEY, time, EwinApplication.getAccountCompanyKey());
    }

    public static long getReadTime() {
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), READ_TIME_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static int getUnreadCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), UNREAD_COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void setUnreadCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), UNREAD_COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Raises the unread count by value, never below 0.
     */
    public static void addUnreadCount(int value) {
        int count = getUnreadCount() + value;
        setUnreadCount(count < 0 ? 0 : count);
    }
}
