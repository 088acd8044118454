/*
 * Holds one numeric event code plus an optional untyped payload, and declares as constants the
 * codes that may be sent with it. Both constructors write the inherited eventType field directly
 * instead of calling a superclass constructor, so that field must stay visible to this class.
 * Nothing checks the code, so any int is accepted, including one that matches no constant here.
 */
package com.welretor.event;

public class IndexEvent extends Event {

    public IndexEvent(int eventType) {
        this.eventType = eventType;
    }

    public IndexEvent(int eventType, Object value) {
        this.eventType = eventType;
        this.value = value;
    }

    /**
     * Null after the one-argument constructor. Receivers must cast it to whatever type the sender
     * paired with the code, and a wrong guess fails only at the cast.
     */
    private Object value;

    /**
     * 刷新未读信息
     **/
    public static final int REFRESH_UNREAD_COUNT = 8888;

    /**
     * 刷新菜单功能按钮
     **/
    public static final int REFRESH_FUNCTIONS = 8889;

    /**
     * 刷新推送标签
     **/
    public static final int REFRESH_UMENG_TAG = 8890;

    /**
     * 添加推送别名
     **/
    public static final int ADD_UMENG_ALIAS = 8899;

    /**
     * 刷新头像
     **/
    public static final int REFRESH_HEAD_ICON = 8898;

    /**
     * 直接执行救援策略
     **/
    public static final int RESCUE = 8897;

    public static final int SSO_LOGIN = 8894;

    /**
     * A download's start and end come as two codes. END is numerically lower than START, as with
     * the malfunction record pair (9899 start, 9810 end), so the order of steps cannot be read
     * from the numbers.
     */
    public static final int DOWNLOAD_DATA_END = 8811;
    public static final int DOWNLOAD_DATA_START = 8812;
    /**
     * 检查版本
     **/
    public static final int CHECK_VERSION = 9813;

    /**
     * 登录状态异常
     **/
    public static final int LOGIN_STATUS_INVALID = 9814;

    //提交报修记录到服务端

    /**
     * 上报故障成功（完成）
     **/
    public static final int POST_MALFUNCTION_RECORD_END = 9810;
    /**
     * 上报故障成功（开始）
     **/
    public static final int POST_MALFUNCTION_RECORD_START = 9899;

    //提交报修任务到服务端

    /**
     * 生成报修任务（完成）
     **/
    public static final int POST_MALFUNCTION_REPORT_END = 9812;
    /**
     * 生成报修任务（开始）
     **/
    public static final int POST_MALFUNCTION_REPORT_START = 9811;

    /**
     * 提交点检记录（开始）
     **/
    public static final int POST_INSPECTION_RECORD_START = 9891;
    /**
     * 提交点检记录（完成）
     **/
    public static final int POST_INSPECTION_RECORD_END = 9892;
    /**
     * 提交巡点检记录（开始）
     **/
    public static final int POST_KEEP_WATCH_RECORD_START = 9893;
    /**
     * 提交巡点检记录（完成）
     **/
    public static final int POST_KEEP_WATCH_RECORD_END = 9894;
    /**
     * 新增设备（开始）
     **/
    public static final int POST_EQUIPMENT_START = 9895;
    /**
     * 新增设备（完成）
     **/
    public static final int POST_EQUIPMENT_END = 9896;
    /**
     * 开始点检保养报告
     **/
    public static final int POST_MAINTENANCE_RECORD_START = 9897;
    /**
     * 完成点检保养报告
     **/
    public static final int POST_MAINTENANCE_RECORD_END = 9898;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
