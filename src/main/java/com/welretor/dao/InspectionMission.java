/*
 * Models an inspection mission's schedule (a date range, a daily "HH:mm" window and a linked
 * inspection line) and answers time questions about it. isWorkTime checks whether a moment falls
 * on one of the line's weekdays, inside the date range and inside the daily window. getTimeSlot
 * finds the interval slot holding a moment, sized by the line's interval minutes.
 * checkFinishPointCount uses both to decide whether the stored finish count still belongs to the
 * current slot. The inspectionLine field is shared state: getTimeSlot loads it from
 * InspectionManager by inspectionLineId when it is missing or has no interval, and isWorkTime
 * reads it.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InspectionMission extends BaseMission implements Serializable {

    /**
     * Fixed 24-hour length in milliseconds, used only by the multi-day slot arithmetic in
     * getTimeSlot.
     */
    private static long oneDay = 1000L * 60 * 60 * 24;
    /**
     * Multiplied by 60 to get 1440 minutes per day.
     */
    private static int oneDayHour = 24;
    private static long oneMinute = 1000L * 60;

    public interface Status{
        int DELETE = -1;
        int INCOMPLETE = -2;
        int NORMAL = 0;
    }

    private Long inspectionMissionId;

    private String buildingId;

    private String inspectionMissionName;

    private Date createTime;

    private Integer status;

    private Long inspectionLineId;

    private Long creatorId;

    private String executorIds;

    private Date startDate;

    private Date endDate;

    private String startTime;

    private String endTime;

    private Date updateTime;

    private String missionSequence;

    private Integer missionCount;

    private Integer finishCount;

    private Date finishCountUpdateTime;

    private List<Reply> replies;

    /**
     * Equality rests only on inspectionMissionId; a null or different-class argument gives false.
     */
    @Override
    public boolean equals(Object obj){
        boolean result = false;
        if(obj == null || this.getClass() != obj.getClass()){
            return false;
        }

        InspectionMission mission = (InspectionMission)obj;
        if(this.inspectionMissionId.longValue() == mission.getInspectionMissionId().longValue()){
            result = true;
        }

        return result;
    }

    /**
     * Returns {startMillis, endMillis} of the slot containing value. On a parse failure, or when
     * no slot matches, it falls back to {value, value}; with no usable line interval it returns
     * the current time twice.
     */
    public long[] getTimeSlot(Date value) {
        // Loads the line by id and keeps it in the field, so later calls reuse it.
        if(getInspectionLine() == null  || getInspectionLine().getIntervalMinute() == null || getInspectionLine().getIntervalMinute() == 0){
            inspectionLine = InspectionManager.getInstance().getLineById(getInspectionLineId());
        }

        if(inspectionLine == null || inspectionLine.getIntervalMinute() == null || inspectionLine.getIntervalMinute() == 0){
            return new long[] {System.currentTimeMillis(), System.currentTimeMillis()};
        }

        long result[] = new long[] {0,0};

        int intervalMinute = inspectionLine.getIntervalMinute();

        // intervals of up to one day are split into slots inside each daily working window
        if(inspectionLine.getIntervalMinute() <= 1440){

            try {
                // Slot length in milliseconds, e.g. 90 minutes gives 5,400,000.
                long quantum = intervalMinute * oneMinute;

                // For any positive interval in this branch this is 1, so windows advance one day
                // at a time.
                int days = (int) Math.ceil(intervalMinute / ((double) oneDayHour * 60));
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Only the date part of startDate is used here; the time of day comes from the
                // startTime string, which must parse as "HH:mm".
                String startStr = DateUtils.formatDate("yyyy-MM-dd", getStartDate()) + " " + getStartTime();
                String endStr   = DateUtils.formatDate("yyyy-MM-dd", getStartDate()) + " " + getEndTime();
                Date prevStart = sdf.parse(startStr);
                Date prevEnd = sdf.parse(endStr);

                // An end that is not after the start means an overnight window, so the end moves
                // to the following day, e.g. 22:00 to 06:00 the next day.
                if(prevStart.equals(prevEnd) || prevEnd.before(prevStart)){
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(getStartDate());
                    cal.add(Calendar.DAY_OF_YEAR, days);

                    prevEnd  = sdf.parse(DateUtils.formatDate("yyyy-MM-dd", cal.getTime()) + " " + getEndTime());
                }

                // Walks the daily windows from the first day until a window's start reaches
                // endDate.
                while(prevStart.before(getEndDate())){
                    // Both bounds are strict, so a value exactly at a window's start or end
                    // matches no slot and ends in the {value, value} fallback.
                    if(value.after(prevStart) && value.before(prevEnd)){
                        long start = prevStart.getTime();

                        while(start < prevEnd.getTime()){
                            // Steps through the window in quantum steps. Window 08:00 to 12:00
                            // with 90 minutes gives 08:00, 09:30, 11:00; a value of 10:00
                            // satisfies 09:30 < 10:00 <= 11:00.
                            if(start < value.getTime() && (start + quantum) >= value.getTime()){
                                result[0] = start;
                                // The last slot is clipped to the window end: a value of 11:30
                                // gives 11:00 to 12:00, not 12:30.
                                result[1] = start + quantum > prevEnd.getTime() ? prevEnd.getTime() : start + quantum;
                                return result;
                            }
                            start += quantum;
                        }
                    }

                    calendar.setTime(prevStart);
                    calendar.add(Calendar.DAY_OF_YEAR, days);
                    prevStart = calendar.getTime();

                    calendar.setTime(prevEnd);
                    calendar.add(Calendar.DAY_OF_YEAR, days);
                    prevEnd = calendar.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reached when value lies in no window of the range, or after a ParseException.
            result[0] = value.getTime();
            result[1] = value.getTime();
            return result;
        }

        // Intervals above one day ignore the daily window. The step is the whole-day part of the
        // interval: 2880 gives 2 and 2000 gives 1.
        int days = intervalMinute / 1440;

        // Index of the block counted from the full startDate timestamp. With a 2-day step, a value
        // 4 days 10 hours after the start gives 106 / 48 = 2.
        int slot = (int)((value.getTime() - getStartDate().getTime()) / (oneDay * days));

        long start_time = 0;
        long end_time = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartDate());
        // Calendar day arithmetic puts the slot start at block index times step days after
        // startDate, e.g. 2 * 2 = 4 days.
        calendar.add(Calendar.DAY_OF_YEAR, slot * days);

        start_time = calendar.getTimeInMillis();
        // The end adds the full interval, so for 2000 minutes a slot is 2000 minutes long while
        // blocks advance by one day.
        end_time   = start_time + (intervalMinute) * oneMinute;

        result[0] = start_time;
        result[1] = end_time;

        return result;
    }

    /**
     * True when date is on one of the line's weekdays, within the mission's dates, and inside the
     * daily window; a ParseException gives false.
     */
    public boolean isWorkTime(Date date) {
        String week = DateUtils.weekdayNameOf(date.getTime());

        InspectionLine line = null;

        // Uses a fetched line only locally; unlike getTimeSlot it does not store it in the field.
        if(getInspectionLine() == null || getInspectionLine().getIntervalMinute() == null || getInspectionLine().getIntervalMinute() == 0){
            line = InspectionManager.getInstance().getLineById(getInspectionLineId());
        } else {
            line = getInspectionLine();
        }

        // Membership is a substring test on the line's weeks string, against the value PatrolLine
        // maps the weekday name to.
        if(StringUtils.isEmpty(line.getWeeks()) || !line.getWeeks().contains(PatrolLine.getWeek(week))){
            return false;
        }

        try {
            // endDate here is still the field, since the local of the same name is declared below;
            // this compares full timestamps.
            if(date.before(getStartDate()) || date.after(endDate)){
                return false;
            }

            Date startDate = getStartDate();
            Date endDate = getEndDate();

            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

            // The daily window is built on the calendar day of date, using the stored "HH:mm"
            // strings.
            String start = ft.format(date) + " " + getStartTime();
            String end = ft.format(date) + " " + getEndTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date startTime = sdf.parse(start);
            Date endTime = sdf.parse(end);

            // The overall range starts at startTime on the first day and ends at endTime on the
            // last day, so it is narrower than the bare date check above.
            String startStr = ft.format(startDate) + " " + getStartTime();
            String endStr = ft.format(endDate) + " " + getEndTime();
            Date startDate1 = sdf.parse(startStr);
            Date endDate1 = sdf.parse(endStr);

            if(date.before(startDate1) || date.after(endDate1)){
                return false;
            }

            // Equal start and end times mean the whole day is working time.
            if(startTime.equals(endTime)){
                return true;
            } else if(startTime.after(endTime)){
                // Overnight window: this one holds midnight of date's day, and calendar2 holds the
                // next midnight.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date);
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.SECOND, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.MILLISECOND, 0);
                calendar2.add(Calendar.DAY_OF_MONTH, 1);
                // For 22:00 to 06:00, 23:30 matches the first part and 05:00 the second; moments
                // exactly at 22:00, 06:00 or midnight match neither.
                if((date.after(startTime) && date.before(calendar2.getTime()))
                        || (date.after(calendar.getTime()) && date.before(endTime))) {
                    return true;
                }
                return false;
            } else if(date.before(startTime) || date.after(endTime)){
                //当前时间不在巡检任务巡检时间段中
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // A plain window counts its bounds as inside, e.g. 08:00 itself for 08:00 to 18:00.
        return true;
    }

    /**
     * True only when a positive-looking count exists, was updated during working time, and that
     * update falls in the same slot as now. With a 60-minute interval and window 08:00 to 18:00,
     * an update at 09:15 and now at 09:50 both give 09:00 to 10:00, so it is true; at 10:05 it is
     * false.
     */
    public boolean checkFinishPointCount() {
        if(getFinishCount() == null || getFinishCount() == 0 || getFinishCountUpdateTime() == null){
            return false;
        }

        if(!isWorkTime(getFinishCountUpdateTime())){
            return false;
        }

        long[] timeSlot = getTimeSlot(getFinishCountUpdateTime());

        long[] newTimeSlot = getTimeSlot(new Date());

        // Both ends must match, since the last slot of a window can be clipped.
        if(timeSlot[0] == newTimeSlot[0] && timeSlot[1] == newTimeSlot[1]){
            return true;
        }

        return false;
    }

    private List<MaintenanceMaterialRelation> maintenanceMaterialRelations;

    public List<MaintenanceMaterialRelation> getMaintenanceMaterialRelations() {
        return maintenanceMaterialRelations;
    }

    public void setMaintenanceMaterialRelations(List<MaintenanceMaterialRelation> maintenanceMaterialRelations) {
        this.maintenanceMaterialRelations = maintenanceMaterialRelations;
    }

    private Reply lastReply;

    public Reply getLastReply() {
        return lastReply;
    }

    public void setLastReply(Reply lastReply) {
        this.lastReply = lastReply;
    }

    private InspectionLoop currentLoop;

    /**
     * Holds whatever array the setter is given, by reference.
     */
    private long[] currentTimeSlot;

    public InspectionLoop getCurrentLoop() {
        return currentLoop;
    }

    public void setCurrentLoop(InspectionLoop currentLoop) {
        this.currentLoop = currentLoop;
    }

    public long[] getCurrentTimeSlot() {
        return currentTimeSlot;
    }

    public void setCurrentTimeSlot(long[] currentTimeSlot) {
        this.currentTimeSlot = currentTimeSlot;
    }

    @Override
    public List<Reply> getReplies() {
        return replies;
    }

    @Override
    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    /**
     * May be replaced inside getTimeSlot without going through setInspectionLine.
     */
    private InspectionLine inspectionLine;

    private Building building;

    public InspectionLine getInspectionLine() {
        return inspectionLine;
    }

    public Building getBuilding() {
        return building;
    }

    /**
     * A null building leaves the previous buildingId in place.
     */
    public void setBuilding(Building building) {
        this.building = building;
        if(building != null){
            setBuildingId(building.getBuildingId());
        }
    }

    /**
     * Keeps inspectionLineId in step with the object; passing null keeps the old id.
     */
    public void setInspectionLine(InspectionLine inspectionLine) {
        this.inspectionLine = inspectionLine;
        if(inspectionLine != null){
            setInspectionLineId(inspectionLine.getInspectionLineId());
        }
    }

    private User creator;

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    private List<User> executors;

    public List<User> getExecutors() {
        return executors;
    }

    public void setExecutors(List<User> executors) {
        this.executors = executors;
    }

    @Override
    public Long getMissionId() {
        return inspectionMissionId;
    }

    /**
     * Fixed values for every instance, as are getReplyType and the null equipment type.
     */
    @Override
    public Integer getMaintenanceTypeId() {
        return 1;
    }

    @Override
    public Integer getReplyType() {
        return 9;
    }

    @Override
    public Long getEquipmentTypeId() {
        return null;
    }

    private List<Observer> observers;

    public List<Observer> getObservers() {
        return observers;
    }

    public void setObservers(List<Observer> observers) {
        this.observers = observers;
    }

    public InspectionMission() {
    }

    public InspectionMission(Long inspectionMissionId) {
        this.inspectionMissionId = inspectionMissionId;
    }

    /**
     * Sets only the scalar columns; the related objects (line, building, creator, executors) stay
     * null until their setters run.
     */
    public InspectionMission(Long inspectionMissionId, String buildingId, String inspectionMissionName, Date createTime, Integer status, Long inspectionLineId, Long creatorId, String executorIds, Date startDate, Date endDate, String startTime, String endTime, Date updateTime, String missionSequence, Integer missionCount, Integer finishCount, Date finishCountUpdateTime) {
        this.inspectionMissionId = inspectionMissionId;
        this.buildingId = buildingId;
        this.inspectionMissionName = inspectionMissionName;
        this.createTime = createTime;
        this.status = status;
        this.inspectionLineId = inspectionLineId;
        this.creatorId = creatorId;
        this.executorIds = executorIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
        this.missionSequence = missionSequence;
        this.missionCount = missionCount;
        this.finishCount = finishCount;
        this.finishCountUpdateTime = finishCountUpdateTime;
    }

    public Long getInspectionMissionId() {
        return inspectionMissionId;
    }

    public void setInspectionMissionId(Long inspectionMissionId) {
        this.inspectionMissionId = inspectionMissionId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getInspectionMissionName() {
        return inspectionMissionName;
    }

    public void setInspectionMissionName(String inspectionMissionName) {
        this.inspectionMissionName = inspectionMissionName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    @Override
    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getExecutorIds() {
        return executorIds;
    }

    public void setExecutorIds(String executorIds) {
        this.executorIds = executorIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Appended to a formatted date and parsed with "yyyy-MM-dd HH:mm", so any other form makes the
     * time checks fail.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

    public Integer getMissionCount() {
        return missionCount;
    }

    public void setMissionCount(Integer missionCount) {
        this.missionCount = missionCount;
    }

    public Integer getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(Integer finishCount) {
        this.finishCount = finishCount;
    }

    public Date getFinishCountUpdateTime() {
        return finishCountUpdateTime;
    }

    public void setFinishCountUpdateTime(Date finishCountUpdateTime) {
        this.finishCountUpdateTime = finishCountUpdateTime;
    }
}
