package com.welretor.event;

import com.welretor.dao.InspectionRecord;

import java.util.List;

/**
 * Inspection records of a location. 111 and 114 carry a page of records.
 */
public class InspectionLocationRecordEvent extends Event {

    private List<InspectionRecord> records;

    public InspectionLocationRecordEvent(int eventType) {
        super(eventType);
    }

    public InspectionLocationRecordEvent(int eventType, List<InspectionRecord> records) {
        super(eventType);
        this.records = records;
    }

    /**
     * Null for the type-only constructor; the list passed in is held as is, not copied.
     */
    public List<InspectionRecord> getRecords() {
        return records;
    }
}
