/*
 * Carries an event code and, optionally, a list of patrol records; the code-only constructor
 * leaves the list null. The four codes are consecutive, 0x6f to 0x72 (111 to 114). It holds its
 * own code field instead of extending the shared event base.
 */
package com.welretor.event;

import com.welretor.dao.KeepWatchRecord;

import java.util.List;

public class KeepWatchLocationRecordEvent {

    public static final int LoadDone = 0x6f;
    public static final int LoadFailed = 0x70;
    public static final int RefreshFailed = 0x71;
    public static final int RefreshDone = 0x72;
    private int eventType;

    private List<KeepWatchRecord> records;

    public KeepWatchLocationRecordEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public KeepWatchLocationRecordEvent(int eventType, List<KeepWatchRecord> records) {
        this.eventType = eventType;
        this.records = records;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<KeepWatchRecord> getRecords() {
        return records;
    }

    public void setRecords(List<KeepWatchRecord> records) {
        this.records = records;
    }
}
