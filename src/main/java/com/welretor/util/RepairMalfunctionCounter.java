package com.welretor.util;

import com.welretor.callback.TaskListener;

/**
 * Repair mission counts shown on the home menu. Every value is stored under the current account-company key, so
 * counts are kept apart per account.
 */
public class RepairMalfunctionCounter {
    /**
     * Every method forwards to this counter; ReportMalfunctionCounter builds its own from
     * different strings apart from "Malfunction", so the two keep separate values and ask separate
     * URLs.
     */
    private static final UnreadCounter counter = new UnreadCounter("repair_malfunction", "Malfunction", "fixTroubleTime",
            "api/mix/index/unread/fixtrouble", "RepairMalfunctionCounter");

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
    public static void decreaseCount(int value) {
        counter.decreaseCount(value);
    }

    /**
     * Raises the unread count by value, never below 0.
     */
    public static void increaseUnreadCount(int value) {
        counter.increaseUnreadCount(value);
    }

    /**
     * Asks the server for the unread and total counts since the stored read time. The result goes to
     * listener.onProgress(unreadCount, total); a network error (status 0) to onStart, any other
     * failure to onFailed.
     */
    public static void fetchUnreadCount(TaskListener listener) {
        counter.fetchUnreadCount(listener);
    }
}
