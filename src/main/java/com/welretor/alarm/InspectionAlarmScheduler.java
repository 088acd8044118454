/*
 * Schedules one day's inspection round for a mission. It walks the mission's date range from today
 * and takes the first day whose weekday the line lists and whose window has not yet ended. For
 * that day it sets a begin alarm at the start of each interval and a remind five minutes before
 * each interval ends. It also sets a new-circle alarm five minutes before the window ends.
 * AlarmReceiver answers that new-circle alarm by calling scheduleInspectionAlarms again, so rounds
 * are set one day at a time.
 */
package com.welretor.alarm;

import android.util.Log;

import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionMission;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class InspectionAlarmScheduler {

    private static final String TAG = "InspectionMissionAlarm";
    /**
     * Five minutes, or 300,000 ms, used as the lead time for both reminds and the new-circle
     * alarm.
     */
    private static final long REMIND_OFFSET_MS = 5 * 60 * 1000;
    private static final long MINUTE_MS = 60 * 1000;

    // 只设定下一个执行日的轮次，并在结束前设定新轮次闹钟
    public static void scheduleInspectionAlarms(InspectionMission mission) {
        if (mission == null)
            return;
        InspectionLine line = InspectionManager.getInstance().findLine(mission.getInspectionLineId());
        // A missing line, or a null or zero interval, schedules nothing; with a zero interval the
        // round loop below would never advance.
        if (line == null || line.getIntervalMinute() == null || line.getIntervalMinute() == 0)
            return;

        int intervalMinute = line.getIntervalMinute();

        Calendar start = Calendar.getInstance();
        start.setTime(mission.getStartDate());

        Calendar end = Calendar.getInstance();
        end.setTime(mission.getEndDate());

        int startDay = start.get(Calendar.DAY_OF_YEAR);
        int endDay = startDay + DateUtils.daysBetween(start.getTime(), end.getTime());
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar day = (Calendar) start.clone();
        // endDay counts calendar days on from startDay, so a date range that crosses a year
        // boundary is walked to its end.
        for (int date = startDay; date <= endDay; date ++) {
            // Days that daysBetween places before today are skipped. The date counter only bounds
            // how many days are walked, while day carries the actual date.
            if (DateUtils.daysBetween(day.getTime(), today.getTime()) > 0) {
                day.add(Calendar.DATE, 1);
                continue;
            }
            if (!isInspectionDay(day, mission))
                day.add(Calendar.DATE, 1);
            else {
                Date startTime = AlarmHelper.parseTimeOnDate(mission.getStartTime(), day.getTime());
                Date endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), day.getTime());

                // 处理跨天的情况
                if (startTime.equals(endTime) || endTime.before(startTime)) {
                    // An end at or before the start means the window crosses midnight, so 22:00 to
                    // 06:00 ends at 06:00 the next day. Equal times give a full 24-hour window.
                    Calendar nextDay = (Calendar) day.clone();
                    nextDay.add(Calendar.DATE, 1);
                    endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), nextDay.getTime());
                }

                // A window whose new-circle time has already passed is done; move on to the next day.
                if (endTime.getTime() - REMIND_OFFSET_MS <= (new Date()).getTime()) {
                    day.add(Calendar.DATE, 1);
                    continue;
                }

                // The new-circle alarm fires five minutes before the window ends. By then this day
                // fails the check above, so the receiver's call moves on to a later day.
                AlarmHelper.scheduleInspectionNewCircle(mission, DateUtils.toDate(endTime.getTime() - REMIND_OFFSET_MS));

                long currentTime = startTime.getTime();
                long endTimeTime = endTime.getTime();

                // For an 08:00 to 10:00 window with a 60-minute interval, this sets begins at
                // 08:00 and 09:00 and reminds at 08:55 and 09:55, skipping any time already in the
                // past.
                while (currentTime < endTimeTime) {
                    Date alarmDate = DateUtils.toDate(currentTime);
                    if (alarmDate.getTime() > (new Date()).getTime()) {
                        Log.d(TAG, line.getInspectionLineName() + ",create alarm:" + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", alarmDate));
                        AlarmHelper.scheduleInspectionBegin(mission, alarmDate);
                    }
                    Date remindDate = DateUtils.toDate(currentTime + intervalMinute * MINUTE_MS - REMIND_OFFSET_MS);
                    if (remindDate.getTime() > (new Date()).getTime()) {
                        Log.d(TAG, line.getInspectionLineName() + ",create remind:" + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", remindDate));
                        AlarmHelper.scheduleInspectionRemind(mission, remindDate);
                    }
                    currentTime += (intervalMinute * MINUTE_MS);
                }
                // Only the first qualifying day is scheduled; later days wait for the new-circle
                // alarm.
                break;
            }
        }
    }

    /**
     * Maps DAY_OF_WEEK to 0 for Sunday through 6 for Saturday and looks for that digit in the
     * line's weeks string by substring match. setFirstDayOfWeek does not change DAY_OF_WEEK.
     */
    private static boolean isInspectionDay(Calendar day, InspectionMission mission) {
        InspectionLine line = InspectionManager.getInstance().findLine(mission.getInspectionLineId());
        if (line == null || line.getIntervalMinute() == null || line.getIntervalMinute() == 0)
            return false;

        day.setFirstDayOfWeek(Calendar.SUNDAY);
        int week = day.get(Calendar.DAY_OF_WEEK) - 1;
        return line.getWeeks().contains(String.valueOf(week));
    }

}
