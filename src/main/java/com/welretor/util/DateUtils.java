/*
 * Static helpers that turn instants into the texts the app shows and do calendar-day arithmetic.
 * All formatting goes through formatDate, which builds a SimpleDateFormat under Locale.CHINA.
 * Calendar.getInstance supplies the default time zone for day boundaries, weekdays and years.
 * formatRelativeTime, formatDuration and daysBetween work on millisecond differences with the
 * MINUTE, HOUR and DAY constants.
 */
package com.welretor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, parsing and day arithmetic on the device's time zone.
 */
public class DateUtils {
    /**
     * Millisecond units. DAY assumes a 24-hour day, which daysBetween and the relative and
     * duration texts rely on.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Index 0 is Sunday, so Calendar.DAY_OF_WEEK minus one indexes it directly.
     */
    private static final String[] WEEKDAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * Formats the date with the given SimpleDateFormat pattern.
     */
    public static String formatDate(String pattern, Date date) {
        // A new formatter on every call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatMillis(String pattern, long millis) {
        return formatDate(pattern, new Date(millis));
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // Only ParseException is caught; a null pattern or an invalid pattern still throws.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Date and minute, e.g. "2017-05-08 14:30".
     */
    public static String formatShortTime(long millis) {
        return formatMillis("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * Day only, e.g. "2017-05-08".
     */
    public static String formatDateOnly(long millis) {
        return formatMillis("yyyy-MM-dd", millis);
    }

    /**
     * Hour and minute of the day, e.g. "14:30".
     */
    public static String formatTimeOfDay(long millis) {
        return formatMillis("HH:mm", millis);
    }

    /**
     * Hour of the day, 00 to 23.
     */
    public static String formatHour(Date date) {
        return formatDate("HH", date);
    }

    /**
     * The weekday name of the instant, "星期一" to "星期日".
     */
    public static String weekdayNameOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // For example, a Sunday has DAY_OF_WEEK 1, which gives index 0 and "星期日".
        return WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The date in the given pattern followed by its weekday, e.g. "2017-05-08 星期一".
     */
    public static String formatWithWeekday(String pattern, Date date) {
        return formatDate(pattern, date) + " " + weekdayNameOf(date.getTime());
    }

    public static String formatWithWeekday(String pattern, long millis) {
        return formatWithWeekday(pattern, new Date(millis));
    }

    /**
     * The list header form of a day, e.g. "2017-05-08 星期一"; two instants of one day give the same
     * text.
     */
    public static String formatDateWithWeekday(long millis) {
        return formatWithWeekday("yyyy-MM-dd", millis);
    }

    /**
     * Short text for how long ago the instant was: "刚刚", "5分钟前", "3小时前" within today, "昨天 08:30",
     * "05-08 08:30" within this year, else "2016-05-08".
     */
    public static String formatRelativeTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // Checks run from the nearest to the farthest. At 15:00, an instant at 14:20 gives diff 40
        // minutes and "40分钟前". An instant at 09:00 gives 6 hours and "6小时前". Yesterday at 08:30
        // gives "昨天 08:30".
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        long todayStart = startOfToday().getTime();
        if (diff >= 0 && diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        // The diff >= 0 tests keep future instants out of the relative texts. A later time today
        // skips them and ends in the "MM-dd HH:mm" form.
        if (millis >= todayStart && diff >= 0) {
            return (diff / HOUR) + "小时前";
        }
        // Covers the whole previous calendar day, from its midnight up to today's midnight.
        if (millis >= todayStart - DAY && millis < todayStart) {
            return "昨天 " + formatMillis("HH:mm", millis);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Compares calendar years, so 12-31 seen on 01-01 gets the full date unless the yesterday
        // rule already matched.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatMillis("MM-dd HH:mm", millis);
        }
        return formatMillis("yyyy-MM-dd", millis);
    }

    /**
     * Elapsed time from start to end as days, hours and minutes, e.g. "2天3小时5分钟"; under a minute
     * gives "0分钟".
     */
    public static String formatDuration(long start, long end) {
        // A negative span is clamped to zero and gives "0分钟". For 90 minutes, days is 0, hours is
        // 1 and minutes is 30, giving "1小时30分钟".
        long diff = Math.max(0, end - start);
        long days = diff / DAY;
        long hours = (diff % DAY) / HOUR;
        long minutes = (diff % HOUR) / MINUTE;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Hours are written whenever there are days, even zero hours, for example "1天0小时5分钟".
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes).append("分钟");
        return sb.toString();
    }

    /**
     * The day and daily window a loop belongs to, e.g. "05-08 22:00-06:00". For a window that runs
     * past midnight, a loop started before the window's start time belongs to the previous day.
     */
    public static String describeTimeRange(Date loopStart, String fromHm, String toHm) {
        Calendar day = Calendar.getInstance();
        day.setTime(loopStart);
        // The window runs past midnight when toHm is not after fromHm. The zero-padded HH:mm
        // strings compare correctly as text. With 22:00-06:00 and a loop started 05-09 03:00,
        // "03:00" < "22:00", so the day moves back and the result is "05-08 22:00-06:00". Equal
        // times count as past midnight.
        if (fromHm != null && toHm != null && toHm.compareTo(fromHm) <= 0
                && formatDate("HH:mm", loopStart).compareTo(fromHm) < 0) {
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return formatDate("MM-dd", day.getTime()) + " " + fromHm + "-" + toHm;
    }

    public static Date addDays(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_YEAR rolls over month and year ends, so 12-31 plus 1 gives 01-01 of the next
        // year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static Date yesterday() {
        return addDays(-1, new Date());
    }

    public static Date startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last millisecond of today.
     */
    public static Date endOfToday() {
        // Built from tomorrow's midnight minus one millisecond, so a day of unusual length still
        // ends at 23:59:59.999 local time.
        return new Date(addDays(1, startOfToday()).getTime() - 1);
    }

    public static int dayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's day of the month as text, e.g. "8".
     */
    public static String currentDay() {
        return String.valueOf(dayOfMonth(new Date()));
    }

    /**
     * Calendar days from the first date to the second, negative when the second is earlier; the
     * times of day are ignored, so 23:00 to 01:00 the next day is one day.
     */
    public static int daysBetween(Date from, Date to) {
        return daysBetween(from.getTime(), to.getTime());
    }

    public static int daysBetween(long from, long to) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(from);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(to);
        // Adding the zone and DST offsets turns the UTC instant into local wall-clock
        // milliseconds. Dividing by DAY then numbers local calendar days, so 23:00 and 01:00 the
        // next day land on consecutive numbers.
        long dayA = (a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET)) / DAY;
        long dayB = (b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET)) / DAY;
        return (int) (dayB - dayA);
    }

    /**
     * The current year, e.g. "2017".
     */
    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * The current month, 1 to 12.
     */
    public static String getCurrentMonth() {
        // Calendar.MONTH counts from 0, so one is added.
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * The current month as shown in plan texts, e.g. "2017年5月".
     */
    public static String getCurrentPeriod() {
        return getCurrentYear() + "年" + getCurrentMonth() + "月";
    }
}
