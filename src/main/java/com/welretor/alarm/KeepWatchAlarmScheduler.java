/*
 * Two keep-watch schedulers share the same day walk. The deprecated one sets begin and remind
 * alarms for every qualifying day up to the mission's end date in a single call.
 * scheduleKeepWatchAlarms sets only the first remaining day's round plus a new-circle alarm, which
 * AlarmReceiver turns into the next call. The current path writes a per-day flag to shared
 * preferences with markKeepWatchDayDone and checks it with isKeepWatchDayDone before scheduling.
 * Both methods look up the patrol line again to get its interval and the weekdays it runs on.
 */
package com.welretor.alarm;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules keep-watch (patrol) alarms. The current method covers one day's round and is guarded
 * by a preference flag for that day.
 */
public class KeepWatchAlarmScheduler {
    private static final String TAG = "KeepWatchMissionAlarm";
    private static final long REMIND_OFFSET_MS = 5 * 60 * 1000;
    private static final long MINUTE_MS = 60 * 1000;

    // 老版本全部轮次一次性设定，直到截止时间
    @Deprecated
    public static void scheduleKeepWatchLegacy(KeepWatchMission mission) {
        PatrolLine patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId().longValue());
        if (patrolLine == null || patrolLine.getIntervalMinute() == null)
            return;
        // A line with an empty name schedules nothing here, unlike in the current method.
        if (StringUtils.isEmpty(patrolLine.getPatrolLineName()))
            return;

        int intervalMinute = patrolLine.getIntervalMinute().intValue();
        // Zero or negative intervals are rejected because the round loop below advances by the
        // interval.
        if (intervalMinute <= 0)
            return;

        Calendar start = Calendar.getInstance();
        start.setTime(mission.getStartDate());

        Calendar end = Calendar.getInstance();
        end.setTime(mission.getEndDate());

        int startDay = start.get(Calendar.DAY_OF_YEAR);
        int endDay = startDay + DateUtils.daysBetween(start.getTime(), end.getTime());
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar day = (Calendar)start.clone();
        // Unlike the current method, this loop steps past each scheduled day and keeps going to
        // the end date, so every remaining day gets its alarms in one call.
        for (int date = startDay; date <= endDay; date ++) {
            if (DateUtils.daysBetween(day.getTime(), today.getTime()) > 0) {
                day.add(Calendar.DATE, 1);
                continue;
            }
            if (!isKeepWatchDay(day, mission))
                day.add(Calendar.DATE, 1);
            else {
                Date startTime = AlarmHelper.parseTimeOnDate(mission.getStartTime(), day.getTime());
                Date endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), day.getTime());

                // 处理跨天的情况
                if (Integer.parseInt(DateUtils.formatHour(endTime)) <= Integer.parseInt(DateUtils.formatHour(startTime))) {
                    // Decides whether the window crosses midnight from the hour fields alone,
                    // using DateUtils.formatHour, rather than by comparing the Date values as
                    // scheduleKeepWatchAlarms does.
                    Calendar nextDay = (Calendar) day.clone();
                    nextDay.add(Calendar.DATE, 1);
                    endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), nextDay.getTime());
                }

                long currentTime = startTime.getTime();
                long endTimeTime = endTime.getTime();

                while (currentTime < endTimeTime) {
                    Date alarmDate = DateUtils.toDate(currentTime);
                    // Logging is limited to alarms on today's day of month; scheduling below is
                    // limited only by the alarm being in the future.
                    if (DateUtils.dayOfMonth(alarmDate) == DateUtils.dayOfMonth(new Date()))
                        Log.d(TAG, patrolLine.getPatrolLineName() + ",create alarm:" + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", alarmDate));
                    if (alarmDate.getTime() > (new Date()).getTime())
                        AlarmHelper.scheduleKeepWatchBegin(mission, alarmDate);
                    // No remind is set for the first round of a window.
                    if (currentTime > startTime.getTime()) {
                        Date remindDate = DateUtils.toDate(currentTime + intervalMinute - REMIND_OFFSET_MS);
                        if (DateUtils.dayOfMonth(remindDate) == DateUtils.dayOfMonth(new Date()))
                            Log.d(TAG, patrolLine.getPatrolLineName() + ",create remind:" + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", remindDate));
                        if (remindDate.getTime() > (new Date()).getTime())
                            AlarmHelper.scheduleKeepWatchRemind(mission, remindDate);
                    }
                    currentTime += (intervalMinute * MINUTE_MS);
                }
                day.add(Calendar.DATE, 1);
            }
        }
    }

    //仅设置一轮，到该轮完成为止
    public static void scheduleKeepWatchAlarms(KeepWatchMission mission) {
        // A null mission, which AlarmReceiver passes when the lookup finds none, returns here; a
        // null patrol line id makes longValue throw.
        if (mission == null)
            return;
        PatrolLine patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId().longValue());
        if (patrolLine == null || patrolLine.getIntervalMinute() == null)
            return;

        int intervalMinute = patrolLine.getIntervalMinute();
        if (intervalMinute <= 0)
            return;

        Calendar start = Calendar.getInstance();
        start.setTime(mission.getStartDate());

        Calendar end = Calendar.getInstance();
        end.setTime(mission.getEndDate());

        int startDay = start.get(Calendar.DAY_OF_YEAR);
        int endDay = startDay + DateUtils.daysBetween(start.getTime(), end.getTime());
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar day = (Calendar)start.clone();
        for (int date = startDay; date <= endDay; date ++) {
            // Same day walk as the inspection scheduler: earlier days are skipped, and days whose
            // weekday the line does not list are stepped over.
            if (DateUtils.daysBetween(day.getTime(), today.getTime()) > 0) {
                day.add(Calendar.DATE, 1);
                continue;
            }
            if (!isKeepWatchDay(day, mission))
                day.add(Calendar.DATE, 1);
            else {
                Date startTime = AlarmHelper.parseTimeOnDate(mission.getStartTime(), day.getTime());
                Date endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), day.getTime());

                // 处理跨天的情况
                if (startTime.equals(endTime) || endTime.before(startTime)) {
                    // An end at or before the start means the window runs past midnight, so 20:00
                    // to 02:00 ends at 02:00 the next day.
                    Calendar nextDay = (Calendar) day.clone();
                    nextDay.add(Calendar.DATE, 1);
                    endTime = AlarmHelper.parseTimeOnDate(mission.getEndTime(), nextDay.getTime());
                }

                // A window whose new-circle time has already passed is done; move on to the next day.
                if (endTime.getTime() - REMIND_OFFSET_MS <= (new Date()).getTime()) {
                    day.add(Calendar.DATE, 1);
                    continue;
                }

                // The day's flag keeps its round from being scheduled twice.
                if (isKeepWatchDayDone(mission, day.getTime()))
                    return;

                // The new-circle alarm fires five minutes before the window ends. By then this day
                // fails the check above, so the receiver's call moves on to a later day.
                AlarmHelper.scheduleKeepWatchNewCircle(mission, DateUtils.toDate(endTime.getTime() - REMIND_OFFSET_MS));

                long currentTime = startTime.getTime();
                long endTimeTime = endTime.getTime();

                // With a 30-minute interval over 06:00 to 07:00, begins fall at 06:00 and 06:30
                // and reminds at 06:25 and 06:55; times already past are skipped.
                while (currentTime < endTimeTime) {
                    Date alarmDate = DateUtils.toDate(currentTime);
                    if (alarmDate.getTime() > (new Date()).getTime())
                        AlarmHelper.scheduleKeepWatchBegin(mission, alarmDate);
                    Date remindDate = DateUtils.toDate(currentTime + intervalMinute * MINUTE_MS - REMIND_OFFSET_MS);
                    if (remindDate.getTime() > (new Date()).getTime())
                        AlarmHelper.scheduleKeepWatchRemind(mission, remindDate);
                    // The flag is written on every pass, after that round's alarms. It is keyed by
                    // the day the window starts, even when the window ends the next day.
                    markKeepWatchDayDone(mission, day.getTime());
                    currentTime += (intervalMinute * MINUTE_MS);
                }
                // Stops after one day; the new-circle alarm carries the schedule forward.
                break;
            }
        }
    }

    /**
     * Weekday numbers run from 0 for Sunday to 6 for Saturday and are matched as a substring of
     * the line's weeks string. A missing line or an empty weeks string means no patrol that day.
     */
    private static boolean isKeepWatchDay(Calendar day, KeepWatchMission mission) {
        day.setFirstDayOfWeek(Calendar.SUNDAY);
        int week = day.get(Calendar.DAY_OF_WEEK) - 1;
        PatrolLine patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId().longValue());
        if (patrolLine == null)
            return false;
        if(StringUtils.isEmpty(patrolLine.getWeeks()))
            return false;
        return patrolLine.getWeeks().contains(String.valueOf(week));
    }

    /**
     * Reads the flag written by markKeepWatchDayDone. A true value makes scheduleKeepWatchAlarms
     * return without setting any alarm for that mission.
     */
    private static boolean isKeepWatchDayDone(KeepWatchMission mission, Date day) {

        // The key combines the mission id with the round's local date, for example
        // keep_watch_42_2024-01-05. It is stored per account and company.
        String key = "keep_watch_" + mission.getKeepWatchMissionId() + "_" + DateUtils.formatDate("yyyy-MM-dd", day);
        return SharedPreferencesUtil.getBoolean(EwinApplication.getInstance(), key, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Stores true under the same key and account-company scope that isKeepWatchDayDone reads.
     */
    private static void markKeepWatchDayDone(KeepWatchMission mission, Date day) {

        String key = "keep_watch_" + mission.getKeepWatchMissionId() + "_" + DateUtils.formatDate("yyyy-MM-dd", day);
        SharedPreferencesUtil.putBoolean(EwinApplication.getInstance(), key, true, EwinApplication.getAccountCompanyKey());
    }
}
