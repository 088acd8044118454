/*
 * Keeps one int in SharedPreferencesUtil under a fixed key inside the store of the current
 * account-company key, so each account and company pair reads its own count.
 * reduceMalfunctionCount is a read followed by a write of the result, e.g. a count of 3 reduced by
 * 5 stores 0, and a negative value raises the count.
 */
package com.welretor.util;

import com.welretor.EwinApplication;

/**
 * The number of reported malfunctions still waiting for a repairer to take them, shown on the
 * home menu. Stored under the current account-company key.
 */
public class MalfunctionCountPrefs {
    private static String COUNT_KEY = "take_malfunction_count";

    public static int getMalfunctionCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void setMalfunctionCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Lowers the count by value, never below 0.
     */
    public static void reduceMalfunctionCount(int value) {
        int count = getMalfunctionCount() - value;
        setMalfunctionCount(count < 0 ? 0 : count);
    }
}
