/*
 * Carries only an event code, passed to the superclass, and declares one code, 0x6e (110).
 */
package com.welretor.event;

public class InspectionLocationRecordDetailEvent extends Event {

    /**
     * 0x6e:刷新故障报告任务
     **/
    public static final int RefreshReportMalfunctions = 0x6e;


    public InspectionLocationRecordDetailEvent(int eventType) {
        super(eventType);
    }
}
