/*
 * Carries an event code, passed to the superclass, and an optional untyped payload left null by
 * the code-only constructor. Its codes are 4568 and 4570 to 4573, with 4569 unassigned. These
 * numbers overlap codes in other detail events, so the class is what fixes their meaning.
 */
package com.welretor.event;

public class MaintenanceMissionDetailEvent extends Event {

    /**
     * 刷新回复数量
     **/
    public static final int RefreshReplyCount = 4568;

    /**
     * 刷新参与人数量
     **/
    public static final int RefreshGroupUserCount = 4570;

    /**
     * 加载失败
     **/
    public static final int LoadError = 4572;

    /**
     * 添加备件
     **/
    public static final int AddMaterial = 4571;

    /**
     * 移出成员
     **/
    public static final int RemoveParticipant = 4573;

    public MaintenanceMissionDetailEvent(int eventType) {
        super(eventType);
    }

    public MaintenanceMissionDetailEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
