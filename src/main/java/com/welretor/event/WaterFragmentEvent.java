/*
 * Pairs an event type code with an optional MeterMonthRecord, which stays null when only the code
 * is given.
 */
package com.welretor.event;

import com.welretor.dao.MeterMonthRecord;

public class WaterFragmentEvent extends Event {

    private MeterMonthRecord value;

    public WaterFragmentEvent(int i) {
        super(i);
    }

    public WaterFragmentEvent(int i, MeterMonthRecord value) {
        super(i);
        this.value = value;
    }

    public MeterMonthRecord getValue() {
        return value;
    }

    public void setValue(MeterMonthRecord value) {
        this.value = value;
    }
}
