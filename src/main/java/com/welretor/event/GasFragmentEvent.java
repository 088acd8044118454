package com.welretor.event;

import com.welretor.dao.MeterMonthRecord;

/**
 * Gas meter records. 9119 carries a monthly record, 9121 asks for a reload.
 */
public class GasFragmentEvent extends Event {

    private MeterMonthRecord value;

    public GasFragmentEvent(int eventType) {
        super(eventType);
    }

    public GasFragmentEvent(int eventType, MeterMonthRecord value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for 9121 and for any event built with the type-only constructor.
     */
    public MeterMonthRecord getValue() {
        return value;
    }
}
