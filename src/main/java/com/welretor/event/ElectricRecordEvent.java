package com.welretor.event;

import com.welretor.dao.MeterMonthRecord;

/**
 * Electric meter records. 9119 carries a monthly record, 9121 asks for a reload.
 */
public class ElectricRecordEvent extends Event {

    private MeterMonthRecord record;

    public ElectricRecordEvent(int eventType) {
        super(eventType);
    }

    public ElectricRecordEvent(int eventType, MeterMonthRecord record) {
        super(eventType);
        this.record = record;
    }

    public MeterMonthRecord getRecord() {
        // Null for 9121 and for any event built with the type-only constructor.
        return record;
    }
}
