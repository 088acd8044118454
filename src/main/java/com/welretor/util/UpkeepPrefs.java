package com.welretor.util;

import com.welretor.callback.TaskListener;

/**
 * Upkeep mission counts shown on the home menu. Every value is stored under the current account-company key, so
 * counts are kept apart per account.
 */
public class UpkeepPrefs {
    private static final UnreadCounter counter = new UnreadCounter("upkeep", "Upkeep", "upkeepTime",
            "api/mix/index/unread/upkeep", "UpkeepPrefs");

    public static void setReadTime(long time) {
        counter.setReadTime(time);
    }

    public static long getReadTime() {
        return counter.getReadTime();
    }

    public static int getCount() {
        return counter.getCount();
    }

    public static void setCount(int value) {
        counter.setCount(value);
    }

    public static int getUnreadCount() {
        return counter.getUnreadCount();
    }

    public static void setUnreadCount(int value) {
        counter.setUnreadCount(value);
    }

    /**
     * Lowers the count by value (a negative value raises it), never below 0.
     */
    public static void reduceCount(int value) {
        counter.decreaseCount(value);
    }

    /**
     * Asks the server for the unread and total counts since the stored read time. The result goes to
     * listener.onProgress(unreadCount, total); a network error (status 0) to onStart, any other
     * failure to onFailed.
     */
    public static void refreshUnreadCount(TaskListener listener) {
        counter.fetchUnreadCount(listener);
    }
}
