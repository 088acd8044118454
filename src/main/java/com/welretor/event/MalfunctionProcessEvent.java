/*
 * Carries an event code and an untyped payload. The only constructor needs both, so an event with
 * no payload passes null. Codes are consecutive, 0xc to 0x12 (12 to 18), and all distinct.
 */
package com.welretor.event;

public class MalfunctionProcessEvent extends Event {
    /**
     * 刷新报修任务数据
     **/
    public static final int EVENT_REFRESH_REPORT_MISSION = 0xd;

    /**
     * 刷新回复内容
     **/
    public static final int EVENT_REFRESH_REPLY_COUNT = 0xe;

    /**
     * 0x0c:刷新已提交的报修任务
     **/
    public static final int EVENT_REFRESH_REPORT_MISSION_UPLOADED = 0xc;

    /**
     * 0x12:下拉刷新报修任务
     **/
    public static final int EVENT_PULL_DOWN_REFRESH_REPORT_MISSION = 0x12;

    /**
     * 0x0f:车间执行人将故障任务转派
     **/
    public static final int EVENT_ASSIGN = 0xf;

    /**
     * 0x10:刷新回复多显示的部分人数
     **/
    public static final int EVENT_REFRESH_GROUP_USER_COUNT = 0x10;

    /**
     * 0x11:移出回复参与成员
     **/
    public static final int EVENT_REMOVE_PARTICIPANT = 0x11;

    public MalfunctionProcessEvent(int eventType, Object value) {
        this.eventType = eventType;
        this.value = value;
    }

    /**
     * The sender chooses its type for each code and the receiver must cast it; nothing here checks
     * it.
     */
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
