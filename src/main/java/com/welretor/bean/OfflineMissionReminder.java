/*
 * A Reminder carrying separate counts of offline work by kind: detection, upkeep, report, repair,
 * inspection, keep-watch, meter, attendance and equipment. Each count has its own getter and
 * setter, and getOfflineMissionCount adds them up into one total.
 */
package com.welretor.bean;

import com.welretor.dao.Reminder;

public class OfflineMissionReminder extends Reminder{
	private int offlineMissionCount;
	private int detectionRecordCount;
	private int upkeepRecordCount;
	private int reportCount;
	private int repairCount;
	private int inspectionRecordCount;
	private int keepWatchRecordCount;
	private int meterCount;
    private int attendanceCount;
    private int equipmentCount;
	
	/**
	 * The only constructor; it passes type to Reminder's setType and leaves every count at 0.
	 */
	public OfflineMissionReminder(int type){
		this.setType(type);
	}
	
	/**
	 * The total is computed on demand and then stored. While it is 0 it is recomputed on every
	 * call, but once it is nonzero it is kept, so setters called afterwards do not change it. For
	 * example, detection 2 and meter 3 with the rest 0 gives 5; setting repair to 4 after that
	 * still returns 5.
	 */
	public int getOfflineMissionCount() {
		if(offlineMissionCount == 0)
			offlineMissionCount = getDetectionRecordCount() + getUpkeepRecordCount() + getReportCount() + getRepairCount() + getInspectionRecordCount() + getKeepWatchRecordCount() + getMeterCount() + getAttendanceCount() + getEquipmentCount();
		return offlineMissionCount;
	}
	
	public int getInspectionRecordCount() {
		return inspectionRecordCount;
	}

	public void setInspectionRecordCount(int inspectionRecordCount) {
		this.inspectionRecordCount = inspectionRecordCount;
	}

	public int getKeepWatchRecordCount() {
		return keepWatchRecordCount;
	}

	public void setKeepWatchRecordCount(int keepWatchRecordCount) {
		this.keepWatchRecordCount = keepWatchRecordCount;
	}

	public int getDetectionRecordCount() {
		return detectionRecordCount;
	}

	public void setDetectionRecordCount(int detectionRecordCount) {
		this.detectionRecordCount = detectionRecordCount;
	}

	public int getUpkeepRecordCount() {
		return upkeepRecordCount;
	}

	public void setUpkeepRecordCount(int upkeepRecordCount) {
		this.upkeepRecordCount = upkeepRecordCount;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public int getRepairCount() {
		return repairCount;
	}

	public void setRepairCount(int repairCount) {
		this.repairCount = repairCount;
	}

    public int getEquipmentCount() {
        return equipmentCount;
    }

    public void setEquipmentCount(int equipmentCount) {
        this.equipmentCount = equipmentCount;
    }

    public int getAttendanceCount() {
        return attendanceCount;
    }
	
    public void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
    }

    public int getMeterCount() {
        return meterCount;
    }

    public void setMeterCount(int meterCount) {
        this.meterCount = meterCount;
    }
}
