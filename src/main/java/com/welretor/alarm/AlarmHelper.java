/*
 * Turns a mission and a wall-clock time into a one-shot AlarmManager broadcast, and parses mission
 * clock times onto a given day. The schedulers get times from parseTimeOnDate and call the
 * per-action schedule methods. Each schedule method derives a request code and passes it to
 * setAlarm. AlarmReceiver later reads the broadcast's action and its relation_id extra. A
 * PendingIntent is matched by its Intent's action as well as its request code, so alarms that
 * share a code but have different actions stay separate.
 */
package com.welretor.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmHelper {
    public static final String ACTION_KEEP_WATCH_BEGIN = "com.welretor.alarm.KeepWatchAlarm.Begin";
    public static final String ACTION_KEEP_WATCH_REMIND = "com.welretor.alarm.KeepWatchAlarm.Remind";
    public static final String ACTION_KEEP_WATCH_NEW_CIRCLE = "com.welretor.alarm.KeepWatchAlarm.NewCircle";
    public static final String ACTION_INSPECTION_NEW_CIRCLE = "com.welretor.alarm.InspectionAlarm.NewCircle";
    public static final String ACTION_INSPECTION_REMIND = "com.welretor.alarm.InspectionAlarm.Remind";
    public static final String ACTION_INSPECTION_BEGIN = "com.welretor.alarm.InspectionAlarm.Begin";
    public static final int REQUEST_CODE_DEFAULT = 9999;

    /**
     * Sets a wall-clock RTC_WAKEUP alarm that wakes the device and sends the action broadcast with
     * relationId in the relation_id extra. Any exception, including one from a null alarmTime, is
     * printed and swallowed, so the caller gets no sign that no alarm was set. Setting an alarm
     * again with the same action and request code replaces the earlier one.
     */
    public static void setAlarm(String action, Date alarmTime, String relationId, int requestCode) {
        try {
            long scheduledTime = alarmTime.getTime();

            Intent alarmIntent = new Intent(action);
            alarmIntent.putExtra("relation_id", relationId);

            //FLAG_UPDATE_CURRENT，当请求码requestCode相同时，则前一个PendingIntent的Intent的Extra字段都会被更新为最新的PendingIntent的extra的值。
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(EwinApplication.getInstance(), requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) EwinApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, alarmPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleKeepWatchBegin(KeepWatchMission mission, Date newTime) {
        // The request code is the alarm time in whole seconds plus the mission id, so each time
        // gets its own PendingIntent. For example, 1,700,000,000 s and id 42 give 1,700,000,042.
        int requestCode = (int)(newTime.getTime() / 1000) + mission.getKeepWatchMissionId().intValue();
        setAlarm(ACTION_KEEP_WATCH_BEGIN, newTime, String.valueOf(mission.getKeepWatchMissionId()), requestCode);
    }

    public static void scheduleKeepWatchRemind(KeepWatchMission mission, Date newTime) {
        int requestCode = (int)(newTime.getTime() / 1000) + mission.getKeepWatchMissionId().intValue();
        setAlarm(ACTION_KEEP_WATCH_REMIND, newTime, String.valueOf(mission.getKeepWatchMissionId()), requestCode);
    }

    public static void scheduleKeepWatchNewCircle(KeepWatchMission mission, Date newTime) {
        // New-circle codes subtract the id instead, so 1,700,000,000 s and id 42 give
        // 1,699,999,958.
        int requestCode = (int)(newTime.getTime() / 1000) - mission.getKeepWatchMissionId().intValue();
        setAlarm(ACTION_KEEP_WATCH_NEW_CIRCLE, newTime, String.valueOf(mission.getMissionId()), requestCode);
    }

    public static void scheduleInspectionNewCircle(InspectionMission mission, Date newTime) {
        int requestCode = (int)(newTime.getTime() / 1000) - mission.getInspectionMissionId().intValue();
        setAlarm(ACTION_INSPECTION_NEW_CIRCLE, newTime, String.valueOf(mission.getInspectionMissionId()), requestCode);
    }

    public static void scheduleInspectionRemind(InspectionMission mission, Date newTime) {
        int requestCode = (int)(newTime.getTime() / 1000) + mission.getInspectionMissionId().intValue();
        setAlarm(ACTION_INSPECTION_REMIND, newTime, String.valueOf(mission.getInspectionMissionId()), requestCode);
    }

    public static void scheduleInspectionBegin(InspectionMission mission, Date newTime) {
        int requestCode = (int)(newTime.getTime() / 1000) + mission.getInspectionMissionId().intValue();
        setAlarm(ACTION_INSPECTION_BEGIN, newTime, String.valueOf(mission.getInspectionMissionId()), requestCode);
    }

    /**
     * Joins the day's yyyy-MM-dd date with an HH:mm clock time in the default time zone, so
     * "08:30" lands at 08:30 on that day. If the text cannot be parsed, the day itself is returned
     * unchanged, time of day included.
     */
    public static Date parseTimeOnDate(String time, Date day) {

        try {
            String dateTime = DateUtils.formatDate("yyyy-MM-dd", day);
            dateTime += " " + time;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return day;
        }
    }

}
