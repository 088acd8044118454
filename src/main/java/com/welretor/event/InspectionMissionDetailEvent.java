/*
 * Carries an event code with one of two payload shapes: a single untyped value, or a bundle of one
 * inspection record with its loops, equipment and locations. Which getters return data depends on
 * the constructor used, and the rest return null, so a receiver should choose fields by event
 * code. It keeps its own code field instead of extending the shared event base. Codes in this
 * class are all distinct: 11 to 16 for the small ones (0x0d is 13, 0xf is 15, 0x10 is 16) and 4563
 * to 4570 for the rest.
 */
package com.welretor.event;

import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionRecord;

import java.util.List;

public class InspectionMissionDetailEvent {
    private int eventType;

    /**
     * Set only by the two-argument constructor or setValue. The bundle constructor leaves it null.
     */
    private Object value;

    private List<InspectionLoop> loops;

    private List<InspectionLocation> locations;

    private InspectionRecord inspectionRecord;

    private List<InspectionEquipment> equipments;

    /**
     * 移出成员
     **/
    public static final int RemoveParticipant = 4570;

    /**
     * 上拉加载失败
     **/
    public static final int RefreshUpFailed = 4569;

    /**
     * 下拉刷新失败
     **/
    public static final int RefreshDownFailed = 4568;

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
     * 删除点检设备
     **/
    public static final int Delete_Mission = 4564;

    /**
     * 修改点检设备
     **/
    public static final int Modify_Mission = 4563;

    /**
     * 0xf：刷新整条回路
     **/
    public static final int RefreshLineEquipment = 0xf;

    /**
     * 0x10：刷新巡检位置
     **/
    public static final int RefreshLineLocation = 0x10;

    /**
     * 刷新记录中对应的位置巡检信息
     **/
    public static final int RefreshRecord = 11;

    /**
     * 刷新需要巡点检的设备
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

    public InspectionMissionDetailEvent(int eventType) {
        this.eventType = eventType;
    }

    public InspectionMissionDetailEvent(int eventType, Object value) {
        this.eventType = eventType;
        this.value = value;
    }

    /**
     * Stores the four references as given, with no copying or null check, and leaves value null. A
     * receiver therefore sees any later change the sender makes to these lists.
     */
    public InspectionMissionDetailEvent(int eventType, InspectionRecord inspectionRecord, List<InspectionLoop> loops, List<InspectionEquipment> equipments, List<InspectionLocation> locations) {
        this.equipments = equipments;
        this.eventType = eventType;
        this.inspectionRecord = inspectionRecord;
        this.locations = locations;
        this.loops = loops;
    }


    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Receivers branch on this to decide whether to read value or the bundle fields. It can still
     * be changed after construction through setEventType.
     */
    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<InspectionEquipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<InspectionEquipment> equipments) {
        this.equipments = equipments;
    }

    public InspectionRecord getInspectionRecord() {
        return inspectionRecord;
    }

    public void setInspectionRecord(InspectionRecord inspectionRecord) {
        this.inspectionRecord = inspectionRecord;
    }

    public List<InspectionLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<InspectionLocation> locations) {
        this.locations = locations;
    }

    public List<InspectionLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<InspectionLoop> loops) {
        this.loops = loops;
    }
}
