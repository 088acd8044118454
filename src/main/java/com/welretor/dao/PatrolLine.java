/*
 * Holds one patrol line. Nine of its fields are stored by PatrolLineDao, and three live only in
 * memory: the creator User, the PatrolLineLocation points and a week list. The weeks column keeps
 * weekdays as comma-separated numbers, 0 for Sunday to 6 for Saturday. The static helpers
 * translate between those numbers and the weekday names from Locale.CHINA DateFormatSymbols.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "PATROL_LINE".
 */
public class PatrolLine implements Serializable {

    private Long patrolLineId;
    private String patrolLineName;
    private Integer intervalMinute;
    private Long creatorId;
    private Date createTime;
    private Date updateTime;
    private Integer status;
    private String note;
    private String weeks;

    /**
     * These are not columns of PATROL_LINE. PatrolLineDao neither binds nor reads them, so they
     * are null on a loaded entity until code sets them, and weekList is not kept in step with
     * weeks.
     */
    private User creator;
    private List<PatrolLineLocation> locationRels;
    private List<Integer> weekList;

    public PatrolLine() {
    }

    public PatrolLine(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public PatrolLine(Long patrolLineId, String patrolLineName, Integer intervalMinute, Long creatorId, Date createTime, Date updateTime, Integer status, String note, String weeks) {
        this.patrolLineId = patrolLineId;
        this.patrolLineName = patrolLineName;
        this.intervalMinute = intervalMinute;
        this.creatorId = creatorId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.note = note;
        this.weeks = weeks;
    }

    public Long getPatrolLineId() {
        return patrolLineId;
    }

    public void setPatrolLineId(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public String getPatrolLineName() {
        return patrolLineName;
    }

    public void setPatrolLineName(String patrolLineName) {
        this.patrolLineName = patrolLineName;
    }

    public Integer getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(Integer intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public List<PatrolLineLocation> getLocationRels() {
        return locationRels;
    }

    public void setLocationRels(List<PatrolLineLocation> locationRels) {
        this.locationRels = locationRels;
    }

    public List<Integer> getWeekList() {
        return weekList;
    }

    public void setWeekList(List<Integer> weekList) {
        this.weekList = weekList;
    }

    /**
     * Reads the weeks field at call time, so the result reflects the latest setWeeks; a null or
     * empty value gives "".
     */
    public String getWeekString() {
        return getWeekString(weeks);
    }

    /** Joins the texts of the comma-separated week numbers with ";", e.g. "1,3" gives two texts. */
    static String getWeekString(String weeks) {
        if (weeks == null || weeks.length() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty pieces but keeps inner ones. So "1,3," yields two pieces,
        // while "1,,3" yields three, and the empty middle piece adds an empty text between two
        // separators.
        for (String week : weeks.split(",")) {
            // The separator goes in only once the builder holds text, so leading entries that give
            // "" add none. For example, "x,1" gives just Monday's name, while "1,x" ends with a
            // ";".
            if (sb.length() > 0)
                sb.append(";");
            sb.append(getWeekText(week));
        }
        return sb.toString();
    }

    /** The weekday name (in Chinese, as DateUtils.weekdayNameOf gives it) of a week number, 0 (Sunday) to 6 (Saturday). */
    public static String getWeekText(String week) {
        // getWeekdays is indexed by the Calendar constants, with SUNDAY as 1 and SATURDAY as 7, so
        // the week number is shifted by one below.
        String[] names = java.text.DateFormatSymbols.getInstance(java.util.Locale.CHINA).getWeekdays();
        try {
            // trim lets the " 3" piece of "1, 3" parse, and week must not be null. A non-number or
            // a value outside 0 to 6 falls through to "".
            int day = Integer.parseInt(week.trim());
            if (day >= 0 && day <= 6)
                return names[day + 1];
        } catch (NumberFormatException e) {
        }
        return "";
    }

    /** The week number, "0" (Sunday) to "6" (Saturday), of a weekday name; the name itself if it is none. */
    public static String getWeek(String weekName) {
        java.text.DateFormatSymbols symbols = java.text.DateFormatSymbols.getInstance(java.util.Locale.CHINA);
        String[] names = symbols.getWeekdays();
        String[] shortNames = symbols.getShortWeekdays();
        // Starts at 1 because index 0 of these arrays is not a weekday. Both full and short names
        // match; for example, the name at Calendar.MONDAY (2) returns "1".
        for (int day = 1; day <= 7; day++) {
            if (names[day].equals(weekName) || shortNames[day].equals(weekName))
                return String.valueOf(day - 1);
        }
        // A string that is already a number, such as "3", matches no name and comes back
        // unchanged; null also comes back as null.
        return weekName;
    }
}
