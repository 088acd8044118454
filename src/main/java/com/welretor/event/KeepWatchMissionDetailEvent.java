/*
 * Carries an event code with either a single untyped value or a bundle of patrol loops, line
 * locations and one record, and the getters for the part not set return null. It holds its own
 * code field and does not extend the shared event base. Codes are 11 to 15 and 4563 to 4569, all
 * distinct within the class.
 */
package com.welretor.event;

import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;

import java.util.List;

public class KeepWatchMissionDetailEvent {
    /**
     * Compare it only against this class's constants. Same-named codes differ from
     * InspectionMissionDetailEvent: here Modify_Mission is 4564 and Delete_Mission is 4563, the
     * reverse, and RemoveParticipant is 4569 instead of 4570.
     */
    private int eventType;

    /**
     * Null whenever the bundle constructor is used. Its type depends on the code.
     */
    private Object value;

    private List<PatrolLineLocation> locations;

    private List<PatrolLoop> loops;

    private KeepWatchRecord record;

    /**
     * 移出成员
     **/
    public static final int RemoveParticipant = 4569;

    /**
     * 加载失败
     **/
    public static final int RefreshFailed = 4568;

    /**
     * 加载完毕
     **/
    public static final int LoadDone = 4567;

    /**
     * 刷新完毕
     **/
    public static final int RefreshDone = 4566;

    /**
     * 刷新分组人数
     **/
    public static final int RefreshGroupUserCount = 4565;

    /**
     * 修改巡点检设备
     **/
    public static final int Modify_Mission = 4564;

    /**
     * 删除巡点检设备
     **/
    public static final int Delete_Mission = 4563;

    /**
     * 刷新巡检位置
     **/
    public static final int RefreshLineLocation = 15;

    /**
     * 刷新记录中对应的位置巡检信息
     **/
    public static final int RefreshRecord = 11;

    /**
     * 刷新需要巡检的位置
     **/
    public static final int RefreshRecords = 12;

    /**
     * 0x0d:刷新巡点检回复数量
     **/
    public static final int RefreshReplyCount = 0x0d;

    /**
     * 0x0e:刷新巡点检回复失败，重新刷新
     **/
    public static final int RefreshReplyFailed = 0x0e;

    public KeepWatchMissionDetailEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Leaves the three bundle fields null.
     */
    public KeepWatchMissionDetailEvent(int eventType, Object value) {
        this.eventType = eventType;
        this.value = value;
    }

    /**
     * Stores the three references as given, unchecked, and leaves value null.
     */
    public KeepWatchMissionDetailEvent(int eventType, List<PatrolLoop> loops, List<PatrolLineLocation> locations, KeepWatchRecord record) {
        this.eventType = eventType;
        this.locations = locations;
        this.loops = loops;
        this.record = record;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<PatrolLineLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<PatrolLineLocation> locations) {
        this.locations = locations;
    }

    public List<PatrolLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<PatrolLoop> loops) {
        this.loops = loops;
    }

    public KeepWatchRecord getRecord() {
        return record;
    }

    public void setRecord(KeepWatchRecord record) {
        this.record = record;
    }
}
