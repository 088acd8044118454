/*
 * Groups work reminders by kind: observer, mission expiry, mission change, mission cancel,
 * keep-watch NoBody, inspection NoBody, system notice, app version and malfunction confirmation.
 * Each kind has a reminder object and a separate int count. Objects and counts are set
 * independently: nothing derives a count from its object or checks that a nonzero count has an
 * object beside it.
 */
package com.welretor.bean;

import com.welretor.dao.MalfunctionConfirmReminder;
import com.welretor.dao.MissionChangeReminder;
import com.welretor.dao.MissionExpireReminder;
import com.welretor.dao.MissionNoExecuteReminder;
import com.welretor.dao.NewVersionReminder;
import com.welretor.dao.ObserverReminder;
import com.welretor.dao.Reminder;

import java.io.Serializable;

/**
 * Because the class is Serializable, serializing an instance fails if any non-null reminder field
 * holds an object whose class is not Serializable.
 */
public class WorkReminder implements Serializable {

	private ObserverReminder remindObserver;
	private MissionExpireReminder remindMissionExp;
	/**
	 * Change and cancel share the MissionChangeReminder type, so only the field tells them apart.
	 * A cancel reminder passed to setRemindMissionChange is read back as a change.
	 */
	private MissionChangeReminder remindMissionChange;
	private MissionChangeReminder remindMissionCancel;
	/**
	 * Keep-watch NoBody and inspection NoBody likewise share MissionNoExecuteReminder; choose the
	 * setter by field, not by type.
	 */
	private MissionNoExecuteReminder remindKeepWatchNoBody;
	private MissionNoExecuteReminder remindInspectionNoBody;
	/**
	 * Typed as plain Reminder, so it accepts any Reminder subclass.
	 */
	private Reminder remindSystemNotice;
	private NewVersionReminder remindAppVersionNotice;
	
	private MalfunctionConfirmReminder remindMalfunctionConfirm;//工单确认提醒

	/**
	 * Counts start at 0 and change only through their setters. Setting a count to 0 does not clear
	 * the matching reminder object.
	 */
	private int remindObserverCount;
	private int remindMissionExpCount;
	private int remindMissionChangeCount;
	private int remindMissionCancelCount;
	private int remindKeepWatchNoBodyCount;
	private int remindInspectionNoBodyCount;
	/**
	 * The only count with no reminder object beside it, so only its number is carried.
	 */
	private int remindDayReportCount;
	private int remindSystemNoticeCount;
	private int remindAppVersionNoticeCount;
	private int remindMalfunctionConfirmCount;

	public ObserverReminder getRemindObserver() {
		return remindObserver;
	}

	public void setRemindObserver(ObserverReminder remindObserver) {
		this.remindObserver = remindObserver;
	}

	public int getRemindObserverCount() {
		return remindObserverCount;
	}

	public void setRemindObserverCount(int remindObserverCount) {
		this.remindObserverCount = remindObserverCount;
	}

	public MissionExpireReminder getRemindMissionExp() {
		return remindMissionExp;
	}

	public void setRemindMissionExp(MissionExpireReminder remindMissionExp) {
		this.remindMissionExp = remindMissionExp;
	}

	public MissionChangeReminder getRemindMissionChange() {
		return remindMissionChange;
	}

	public void setRemindMissionChange(MissionChangeReminder remindMissionChange) {
		this.remindMissionChange = remindMissionChange;
	}

	public MissionChangeReminder getRemindMissionCancel() {
		return remindMissionCancel;
	}

	public void setRemindMissionCancel(MissionChangeReminder remindMissionCancel) {
		this.remindMissionCancel = remindMissionCancel;
	}

	public MissionNoExecuteReminder getRemindKeepWatchNoBody() {
		return remindKeepWatchNoBody;
	}

	public void setRemindKeepWatchNoBody(MissionNoExecuteReminder remindKeepWatchNoBody) {
		this.remindKeepWatchNoBody = remindKeepWatchNoBody;
	}

	public MissionNoExecuteReminder getRemindInspectionNoBody() {
		return remindInspectionNoBody;
	}

	public void setRemindInspectionNoBody(MissionNoExecuteReminder remindInspectionNoBody) {
		this.remindInspectionNoBody = remindInspectionNoBody;
	}

	/**
	 * Returns whatever was set, which may be a subclass instance; a caller that needs a specific
	 * kind must check the type.
	 */
	public Reminder getRemindSystemNotice() {
		return remindSystemNotice;
	}

	public void setRemindSystemNotice(Reminder remindSystemNotice) {
		this.remindSystemNotice = remindSystemNotice;
	}

	public NewVersionReminder getRemindAppVersionNotice() {
		return remindAppVersionNotice;
	}

	public void setRemindAppVersionNotice(NewVersionReminder remindAppVersionNotice) {
		this.remindAppVersionNotice = remindAppVersionNotice;
	}

	public int getRemindMissionExpCount() {
		return remindMissionExpCount;
	}

	public void setRemindMissionExpCount(int remindMissionExpCount) {
		this.remindMissionExpCount = remindMissionExpCount;
	}

	public int getRemindMissionChangeCount() {
		return remindMissionChangeCount;
	}

	public void setRemindMissionChangeCount(int remindMissionChangeCount) {
		this.remindMissionChangeCount = remindMissionChangeCount;
	}

	public int getRemindKeepWatchNoBodyCount() {
		return remindKeepWatchNoBodyCount;
	}

	public void setRemindKeepWatchNoBodyCount(int remindKeepWatchNoBodyCount) {
		this.remindKeepWatchNoBodyCount = remindKeepWatchNoBodyCount;
	}

	public int getRemindInspectionNoBodyCount() {
		return remindInspectionNoBodyCount;
	}

	public void setRemindInspectionNoBodyCount(int remindInspectionNoBodyCount) {
		this.remindInspectionNoBodyCount = remindInspectionNoBodyCount;
	}

	public int getRemindDayReportCount() {
		return remindDayReportCount;
	}

	public void setRemindDayReportCount(int remindDayReportCount) {
		this.remindDayReportCount = remindDayReportCount;
	}

	public int getRemindSystemNoticeCount() {
		return remindSystemNoticeCount;
	}

	public void setRemindSystemNoticeCount(int remindSystemNoticeCount) {
		this.remindSystemNoticeCount = remindSystemNoticeCount;
	}

	public int getRemindAppVersionNoticeCount() {
		return remindAppVersionNoticeCount;
	}

	public void setRemindAppVersionNoticeCount(int remindAppVersionNoticeCount) {
		this.remindAppVersionNoticeCount = remindAppVersionNoticeCount;
	}

	/**
	 * Kept apart from the change count even though both reminders share one type.
	 */
	public int getRemindMissionCancelCount() {
		return remindMissionCancelCount;
	}

	public void setRemindMissionCancelCount(int remindMissionCancelCount) {
		this.remindMissionCancelCount = remindMissionCancelCount;
	}

	/**
	 * Like the other reminder getters, this returns null until its setter has been called.
	 */
	public MalfunctionConfirmReminder getRemindMalfunctionConfirm() {
		return remindMalfunctionConfirm;
	}

	public void setRemindMalfunctionConfirm(MalfunctionConfirmReminder remindMalfunctionConfirm) {
		this.remindMalfunctionConfirm = remindMalfunctionConfirm;
	}

	public int getRemindMalfunctionConfirmCount() {
		return remindMalfunctionConfirmCount;
	}

	public void setRemindMalfunctionConfirmCount(int remindMalfunctionConfirmCount) {
		this.remindMalfunctionConfirmCount = remindMalfunctionConfirmCount;
	}
	
}
