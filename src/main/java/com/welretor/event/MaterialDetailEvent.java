/*
 * Carries an event code, passed to the superclass, and an optional untyped payload. Codes run 16
 * to 24 with no gaps, though they are declared out of numeric order: for example, RejectConsume
 * (21) comes before ConfirmGiveBack (20).
 */
package com.welretor.event;

public class MaterialDetailEvent extends Event {

    /**
     * 消耗申请人确认领用
     **/
    public static final int ConfirmConsume = 19;

    /**
     * 消耗申请人拒绝领用
     **/
    public static final int RejectConsume = 21;

    /**
     * 归还检修人确认退还
     **/
    public static final int ConfirmGiveBack = 20;

    /**
     * 归还检修人拒绝退还
     **/
    public static final int RejectGiveBack = 22;

    /**
     * 0x10:刷新维修任务参与人
     **/
    public static final int RefreshMaterialMissionParticipant = 16;

    /**
     * 0x11:刷新维修任务回复
     **/
    public static final int RefreshMaterialReply = 17;

    /**
     * 0x12:刷新维修任务对应备件单
     **/
    public static final int RefreshMaterialBill = 18;

    /**
     * 刷新维修任务与备件的关联
     **/
    public static final int RefreshMaintenanceMaterialRelation = 23;

    /**
     * 移出成员
     **/
    public static final int RemoveParticipant = 24;

    /**
     * Null when only a code is given. The receiver casts it to the type its sender used for that
     * code.
     */
    private Object value;

    public MaterialDetailEvent(int eventType) {
        super(eventType);
    }

    public MaterialDetailEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
