package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.bean.WorkReminder;

/**
 * Every count is stored in the account-company preference file, so each account and company pair
 * keeps its own counts. Each "Last" key is paired with its current count so that only the
 * difference is shown as new.
 */
public class ReminderCounts {

    private static final String missionExpCountKey = "remindMissionExpCount";
    private static final String missionExpLastCountKey = "remindMissionExpLastCount";
    private static final String missionChangeCountKey = "remindMissionChangeCount";
    private static final String missionChangeLastCountKey = "remindMissionChangeLastCount";
    private static final String missionCancelCountKey = "remindMissionCancelCount";
    private static final String missionCancelLastCountKey = "remindMissionCancelLastCount";
    private static final String systemNoticeCountKey = "remindSystemNoticeCount";
    private static final String systemNoticeLastCountKey = "remindSystemNoticeLastCount";
    private static final String appVersionNoticeCountKey = "remindAppVersionNoticeCount";
    private static final String appVersionNoticeLastCountKey = "remindAppVersionNoticeLastCount";
    private static final String keepWatchNoBodyCountKey = "remindKeepWatchNoBodyCount";
    private static final String keepWatchNoBodyLastCountKey = "remindKeepWatchNoBodyLastCount";
    private static final String inspectionNoBodyCountKey = "remindInspectionNoBodyCount";
    private static final String inspectionNoBodyLastCountKey = "remindInspectionNoBodyLastCount";
    private static final String missionObserverCountKey = "remindMissionObserverCount";
    private static final String missionObserverLastCountKey = "remindMissionObserverLastCount";
    private static final String malfunctionConfirmCountKey = "remindMalfunctionRecordConfirmCount";
    private static final String malfunctionConfirmLastCountKey = "remindMalfunctionRecordConfirmLastCount";

    /**
     * The badge total is the sum of the current counts minus the sum of the last-seen counts. For
     * example, current 5+2 and last 3+1 give 3. A negative result is clamped to 0. The
     * malfunction-confirm counts are not part of this total.
     */
    public static int getTotalRemindCount() {
        int count =  getMissionExpCount() + getMissionCancelCount() + getMissionChangeCount() + getMissionObserverCount()
                + getInspectionNoBodyCount() + getKeepWatchNoBodyCount()
                + getAppVersionNoticeCount() + getSystemNoticeCount()- getMissionExpLastCount()
                - getMissionCancelLastCount() - getMissionChangeLastCount()
                - getAppVersionNoticeLastCount()
                - getSystemNoticeLastCount() - getMissionObserverLastCount()
                - getInspectionNoBodyLastCount() - getKeepWatchNoBodyLastCount();

        return count < 0 ? 0 : count;
    }

    /**
     * Only the current counts are overwritten here. The Last counts keep their old values, so the
     * items that arrived since last seen stay counted in getTotalRemindCount until a Last setter
     * runs.
     */
    public static void saveReminder(WorkReminder workReminder) {
        setMissionExpCount(workReminder.getRemindMissionExpCount());
        setMissionChangeCount(workReminder.getRemindMissionChangeCount());
        setMissionCancelCount(workReminder.getRemindMissionCancelCount());
        setInspectionNoBodyCount(workReminder.getRemindInspectionNoBodyCount());
        setKeepWatchNoBodyCount(workReminder.getRemindKeepWatchNoBodyCount());
        setAppVersionNoticeCount(workReminder.getRemindAppVersionNoticeCount());
        setSystemNoticeCount(workReminder.getRemindSystemNoticeCount());
        setMissionObserverCount(workReminder.getRemindObserverCount());

        setMalfunctionConfirmCount(workReminder.getRemindMalfunctionConfirmCount());
    }

    /**
     * The setters and getters below all follow the same pattern: a fixed key, stored under the
     * current getAccountCompanyKey(). If that key changes, these methods read and write a
     * different store.
     */
    public static void setMissionExpCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionExpCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionExpCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionExpCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionExpLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionExpLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionExpLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionExpLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionChangeCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionChangeCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionChangeCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionChangeCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionChangeLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionChangeLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionChangeLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionChangeLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionCancelCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionCancelCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionCancelCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionCancelCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionCancelLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionCancelLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionCancelLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionCancelLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setSystemNoticeCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), systemNoticeCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getSystemNoticeCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), systemNoticeCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setSystemNoticeLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), systemNoticeLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getSystemNoticeLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), systemNoticeLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setAppVersionNoticeCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), appVersionNoticeCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getAppVersionNoticeCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), appVersionNoticeCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setAppVersionNoticeLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), appVersionNoticeLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getAppVersionNoticeLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), appVersionNoticeLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setKeepWatchNoBodyCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), keepWatchNoBodyCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getKeepWatchNoBodyCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), keepWatchNoBodyCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setKeepWatchNoBodyLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), keepWatchNoBodyLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getKeepWatchNoBodyLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), keepWatchNoBodyLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setInspectionNoBodyCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), inspectionNoBodyCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getInspectionNoBodyCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), inspectionNoBodyCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setInspectionNoBodyLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), inspectionNoBodyLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getInspectionNoBodyLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), inspectionNoBodyLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionObserverCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionObserverCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionObserverCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionObserverCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMissionObserverLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), missionObserverLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMissionObserverLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), missionObserverLastCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMalfunctionConfirmCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), malfunctionConfirmCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMalfunctionConfirmCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), malfunctionConfirmCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setMalfunctionConfirmLastCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), malfunctionConfirmLastCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static int getMalfunctionConfirmLastCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), malfunctionConfirmLastCountKey, EwinApplication.getAccountCompanyKey());
    }
}
