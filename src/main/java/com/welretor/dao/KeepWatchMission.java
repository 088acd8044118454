/*
 * Holds one patrol mission's schedule and links, and answers time questions about it: which
 * interval slot a moment falls in, whether a moment lies in working hours, and whether the
 * recorded finish count still belongs to the current slot. The schedule is a date range
 * (startDate, endDate) plus daily "HH:mm" start and end times, with slot length and patrol
 * weekdays taken from the PatrolLine. When the held line lacks an interval, getTimeSlot and
 * isWorkTime fetch it by patrolLineId through KeepWatchService, but only getTimeSlot stores the
 * fetched line. checkFinishPointCount builds on the other two. Setters for building, line and
 * creator also copy the related id into the flat id fields.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KeepWatchMission extends BaseMission implements Serializable {

	/**
	 * Milliseconds per minute (60,000), typed long so intervalMinute times it is computed in long
	 * arithmetic without int overflow.
	 */
	private static long oneMinute = 1000l * 60;
	private Building building;
	/**
	 * getTimeSlot may replace this with a line loaded by patrolLineId, and setPatrolLine keeps
	 * patrolLineId in step with it.
	 */
	private PatrolLine patrolLine;
	private User creator;
	private List<User> executors;
	private List<Reply> replies;
	private Reply lastReply;
	private List<MaintenanceMaterialRelation> maintenanceMaterialRelations;
	private PatrolLoop currentLoop;
	private long[] currentTimeSlot;
	private List<Observer> observers;

	@Override
	public boolean equals(Object obj) {
		// Instances of subclasses never compare equal to this class, and neither does null.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		KeepWatchMission o = (KeepWatchMission) obj;
		// Equality rests only on the numeric value of keepWatchMissionId; no other field takes
		// part.
		return this.keepWatchMissionId.longValue() == o.getKeepWatchMissionId().longValue() ? true : false;
	}

	/**
	 * 查找时间段
	 */

	public long[] getTimeSlot(Date referDate) {


		// Returns {slotStart, slotEnd} in epoch millis for the interval slot holding referDate. If
		// there is no usable line, parsing fails or referDate lies outside every day window, it
		// falls back to a pair of current-clock readings.
		try {
			// 刷新，以防万一
			if (getPatrolLine() == null || getPatrolLine().getIntervalMinute() == null
					|| getPatrolLine().getIntervalMinute() == 0) {
				// The reloaded line is written into the field, so later calls and getPatrolLine
				// see it; a null patrolLineId leaves the field null.
				this.patrolLine = getPatrolLineId() != null ? KeepWatchService.getInstance().getPatrolLine(getPatrolLineId()) : null;
			}

			if (patrolLine == null || patrolLine.getIntervalMinute() == null || patrolLine.getIntervalMinute() == 0) {
				return new long[] { System.currentTimeMillis(), System.currentTimeMillis() };
			}

			int intervalMinute = patrolLine.getIntervalMinute();

			long intervalMillis = intervalMinute * oneMinute;

			// 一次巡查，若需要间隔一天以上，则记录间隔天数，否则间隔一天
			int days = (int) (Math.ceil((double) intervalMinute / (24 * 60)));

			Calendar calendar = Calendar.getInstance();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Both bounds take startDate's calendar date and the "HH:mm" strings, so startTime and
			// endTime must fit that pattern or parsing throws and the fallback is returned.
			String startDateStr = DateUtils.formatDate("yyyy-MM-dd", getStartDate()) + " " + getStartTime();
			String endDateStr = DateUtils.formatDate("yyyy-MM-dd", getStartDate()) + " " + getEndTime();
			Date start = dateFormat.parse(startDateStr);
			Date end = dateFormat.parse(endDateStr);
			// 跨天处理，若开始结束时间相等，或者结束时间在开始时间之前，把结束时间向后推相应天数
			if (start.equals(end) || end.before(start)) {
				Calendar c = Calendar.getInstance();
				c.setTime(getStartDate());
				c.add(Calendar.DAY_OF_YEAR, days);
				// E.g. 22:00 to 06:00 with days=1 gives a window ending at 06:00 the next day.
				end = dateFormat.parse(DateUtils.formatDate("yyyy-MM-dd", c.getTime()) + " " + getEndTime());
			}
			// Only the first window is built from startDate; later ones are shifted copies, and
			// the walk stops once a window start reaches endDate.
			while (start.before(getEndDate())) {
				// Bounds are exclusive, so a referDate exactly at a window start or end is not
				// matched here.
				if (referDate.after(start) && referDate.before(end)) {
					// Trace with window 08:00-18:00, 90 minutes, referDate 09:40: q=08:00 ends at
					// 09:30, too early; q=09:30 ends at 11:00 and {09:30, 11:00} is returned. A
					// slot at q=17:30 would be clipped to {17:30, 18:00}.
					for (long q = start.getTime(); q < end.getTime(); q += intervalMillis) {
						// Slots starting at or after referDate cannot contain it.
						if (q >= referDate.getTime()) {
							continue;
						}
						// referDate 落在这一段内，返回这一段时间（不超过结束时间）
						if (q + intervalMillis >= referDate.getTime()) {

							return q + intervalMillis > end.getTime() ? new long[] { q, end.getTime() } : new long[] { q, q + intervalMillis };
						}
					}
				}
				calendar.setTime(start);
				calendar.add(Calendar.DAY_OF_YEAR, days);
				start = calendar.getTime();
				calendar.setTime(end);
				calendar.add(Calendar.DAY_OF_YEAR, days);
				end = calendar.getTime();
			}
		} catch (ParseException e) {
			// A parse failure is only printed; control falls through to the fallback.
			e.printStackTrace();
		}
		return new long[] { System.currentTimeMillis(), System.currentTimeMillis() };
	}

	/**
	 * 判断是否在工作时间里
	 */

	public boolean isWorkTime(Date referDate) {

		// True when referDate is on a patrol weekday, inside the date range, and inside that day's
		// window.
		String weekName = DateUtils.weekdayNameOf(referDate.getTime());

		PatrolLine patrolLine = null;
		if (getPatrolLine() == null || getPatrolLine().getIntervalMinute() == null || getPatrolLine().getIntervalMinute() == 0) {
			// Unlike getTimeSlot, the fetched line is kept in a local only, so the field stays
			// unchanged.
			patrolLine = getPatrolLineId() != null ? KeepWatchService.getInstance().getPatrolLine(getPatrolLineId()) : null;
		} else {
			patrolLine = getPatrolLine();
		}
		// 线路无效，或当天不在巡查星期内
		if (patrolLine == null || patrolLine.getIntervalMinute() == null || patrolLine.getIntervalMinute() == 0 || StringUtils.isEmpty(patrolLine.getWeeks()) || !patrolLine.getWeeks().contains(PatrolLine.getWeek(weekName))) {
			// Also reached when the line has no weeks text, or that text does not contain
			// PatrolLine.getWeek(weekName) as a substring.
			return false;
		}

		try {
			// A coarse check against the raw dates comes first, then a finer one after their times
			// are replaced by startTime and endTime.
			if (referDate.before(getStartDate()) || referDate.after(getEndDate())) {
				return false;
			}
			Date startDate = getStartDate();
			Date endDate = getEndDate();

			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// start and end form the window on referDate's own calendar date.
			String startTimeStr = dateFormat.format(referDate) + " " + getStartTime();
			String endTimeStr = dateFormat.format(referDate) + " " + getEndTime();
			DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date start = dateFormat2.parse(startTimeStr);
			Date end = dateFormat2.parse(endTimeStr);
			// E.g. range 1st to 10th with times 08:00-18:00 becomes 1st 08:00 through 10th 18:00.
			startTimeStr = dateFormat.format(startDate) + " " + getStartTime();
			endTimeStr = dateFormat.format(endDate) + " " + getEndTime();
			startDate = dateFormat2.parse(startTimeStr);
			endDate = dateFormat2.parse(endTimeStr);
			if (referDate.before(startDate) || referDate.after(endDate)) {
				return false;
			}


			// 开始时间和结束时间相等
			if (start.equals(end)) {
				// Equal times mean the window spans the whole day, so any referDate that passed
				// the checks above counts.
				return true;
			}
			// 结束时间比开始时间早，需要跨天
			if (start.after(end)) {
				// Overnight window, e.g. 22:00-06:00: referDate 23:00 matches the first part,
				// 05:00 the second, 12:00 neither. Exact midnight, start or end falls outside
				// because every comparison is strict.
				Calendar cale = null;
				cale = Calendar.getInstance();
				cale.setTime(referDate);
				// cale is midnight at the start of the date of referDate, and endCale is the
				// midnight after it, so these bounds line up with start and end.
				cale.set(Calendar.HOUR_OF_DAY, 0);
				cale.set(Calendar.SECOND, 0);
				cale.set(Calendar.MINUTE, 0);
				cale.set(Calendar.MILLISECOND, 0);
				Calendar endCale = Calendar.getInstance();
				endCale.setTime(referDate);
				endCale.set(Calendar.HOUR_OF_DAY, 0);
				endCale.set(Calendar.SECOND, 0);
				endCale.set(Calendar.MINUTE, 0);
				endCale.set(Calendar.MILLISECOND, 0);
				endCale.add(Calendar.DAY_OF_MONTH, 1);
				//refer 时间要么在 start 之后、次日 0 点之前，要么在当天 0 点之后、end 之前。
				if ((referDate.after(start) && referDate.before(endCale.getTime())) || (referDate.after(cale.getTime()) && referDate.before(end))) {
					return true;
				} else {
					return false;
				}

			} else {
				// 正常的时间
				if (referDate.before(start) || referDate.after(end)) {
					// Here referDate equal to start or end counts as work time, unlike the
					// overnight branch.
					return false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable times make the moment count as outside work time.
			return false;
		}

		return true;
	}

	/**
	 * 检查巡查点个数
	 */

	public boolean checkFinishPointCount() {
		// True only when a non-zero finish count was recorded, its update time lay in work time,
		// and that time and the present fall in the same slot from getTimeSlot.
		if (getFinishCount() == null || getFinishCount() == 0 || getFinishCountUpdateTime() == null) {
			return false;
		}
		// 比如用户晚上10点提交，重置时间没在工作时间范围内，班长早上6点才去检查，要看是否在工作时间范围内，要获取最近一次工作时间段的结束时间
		if (!isWorkTime(getFinishCountUpdateTime())) {
			// 如果重置时间不在工作时间范围内
			return false;
		}
		long timeslot[] = getTimeSlot(getFinishCountUpdateTime());
		//从上次轮询时间到现在的轮询时间应该是一个时间段
		long newTimeSlot[] = getTimeSlot(new Date());
		// A difference in either bound, such as a new slot or day window having begun since the
		// update, makes the recorded count stale.
		if (timeslot[0] != newTimeSlot[0] || timeslot[1] != newTimeSlot[1]) {
			return false;
		}

		return true;
	}

	public List<MaintenanceMaterialRelation> getMaintenanceMaterialRelations() {
		return maintenanceMaterialRelations;
	}

	public void setMaintenanceMaterialRelations(List<MaintenanceMaterialRelation> maintenanceMaterialRelations) {
		this.maintenanceMaterialRelations = maintenanceMaterialRelations;
	}

	public Reply getLastReply() {
		return lastReply;
	}

	public void setLastReply(Reply lastReply) {
		this.lastReply = lastReply;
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

	public PatrolLoop getCurrentLoop() {
		return currentLoop;
	}

	public void setCurrentLoop(PatrolLoop currentLoop) {
		this.currentLoop = currentLoop;
	}

	public Building getBuilding() {
		return building;
	}

	public void setBuilding(Building building) {
		this.building = building;
		// A null building leaves buildingId as it was; setPatrolLine and setCreator follow the
		// same rule.
		if (building != null) {
			this.setBuildingId(building.getBuildingId());
		}
	}

	public PatrolLine getPatrolLine() {
		return patrolLine;
	}

	public void setPatrolLine(PatrolLine patrolLine) {
		this.patrolLine = patrolLine;
		if (patrolLine != null) {
			this.setPatrolLineId(patrolLine.getPatrolLineId());
		}
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
		if (creator != null) {
			// The creator's unique id becomes creatorId.
			this.setCreatorId(creator.getUniqueId());
		}
	}

	public List<User> getExecutors() {
		return executors;
	}

	public void setExecutors(List<User> executors) {
		this.executors = executors;
	}

	@Override
	public Integer getMaintenanceTypeId() {
		// Fixed for every keep-watch mission, whatever the field values.
		return 6;
	}

	@Override
	public Long getEquipmentTypeId() {

		// Always null for this mission type.
		return null;
	}

	@Override
	public Integer getReplyType() {

		return 10;
	}

	@Override
	public Long getMissionId() {
		// Exposes keepWatchMissionId through the overridden mission id accessor.
		return keepWatchMissionId;
	}

	public List<Observer> getObservers() {
		return observers;
	}

	public void setObservers(List<Observer> observers) {
		this.observers = observers;
	}

	/**
	 * Interface constants are implicitly public static final.
	 */
	public interface Status {
		int NORMAL = 0;
		int DELETE = -1;
		// 不完整
		int INCOMPLETE = -2;
	}

	private Long keepWatchMissionId;

	private String buildingId;

	private Long creatorId;

	private Date createTime;

	private Integer status;

	private String executorsId;

	/**
	 * getTimeSlot uses only its calendar date; isWorkTime also compares the full value.
	 */
	private Date startDate;

	private Date endDate;

	private Long patrolLineId;

	/**
	 * Daily time as "HH:mm", joined to a yyyy-MM-dd date before parsing.
	 */
	private String startTime;

	private String endTime;

	private Date updateTime;

	private String missionSequence;

	private Integer missionCount;

	/**
	 * A null or zero count, or a null finishCountUpdateTime, makes checkFinishPointCount return
	 * false.
	 */
	private Integer finishCount;

	private Date finishCountUpdateTime;

	public KeepWatchMission() {
		super();
	}

	/**
	 * Sets only the id, which is all equals reads.
	 */
	public KeepWatchMission(Long keepWatchMissionId) {
		this.keepWatchMissionId = keepWatchMissionId;
	}

	/**
	 * Fills every flat field; the linked objects and lists stay null until set.
	 */
	public KeepWatchMission(Long keepWatchMissionId, String buildingId, Long creatorId, Date createTime, Integer status, String executorsId, Date startDate, Date endDate, Long patrolLineId, String startTime, String endTime, Date updateTime, String missionSequence, Integer missionCount, Integer finishCount, Date finishCountUpdateTime) {
		this.keepWatchMissionId = keepWatchMissionId;
		this.buildingId = buildingId;
		this.creatorId = creatorId;
		this.createTime = createTime;
		this.status = status;
		this.executorsId = executorsId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.patrolLineId = patrolLineId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.updateTime = updateTime;
		this.missionSequence = missionSequence;
		this.missionCount = missionCount;
		this.finishCount = finishCount;
		this.finishCountUpdateTime = finishCountUpdateTime;
	}

	public Long getKeepWatchMissionId() {
		return this.keepWatchMissionId;
	}

	public void setKeepWatchMissionId(Long keepWatchMissionId) {
		this.keepWatchMissionId = keepWatchMissionId;
	}

	public String getBuildingId() {
		return this.buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	@Override
	public Long getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getExecutorsId() {
		return this.executorsId;
	}

	public void setExecutorsId(String executorsId) {
		this.executorsId = executorsId;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getPatrolLineId() {
		return this.patrolLineId;
	}

	public void setPatrolLineId(Long patrolLineId) {
		this.patrolLineId = patrolLineId;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getMissionSequence() {
		return this.missionSequence;
	}

	public void setMissionSequence(String missionSequence) {
		this.missionSequence = missionSequence;
	}

	public Integer getMissionCount() {
		return this.missionCount;
	}

	public void setMissionCount(Integer missionCount) {
		this.missionCount = missionCount;
	}

	public Integer getFinishCount() {
		return this.finishCount;
	}

	public void setFinishCount(Integer finishCount) {
		this.finishCount = finishCount;
	}

	public Date getFinishCountUpdateTime() {
		return this.finishCountUpdateTime;
	}

	public void setFinishCountUpdateTime(Date finishCountUpdateTime) {
		this.finishCountUpdateTime = finishCountUpdateTime;
	}

}
