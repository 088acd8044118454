/*
 * Groups what one inspection mission detail needs: the mission, its line, the last loop, the
 * line's loops, observers, material relation ids and replies. Every field is a plain reference
 * with no checks, so each stays null until its setter runs. Setters store the list passed in
 * rather than a copy.
 */
package com.welretor.bean;

import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.Reply;
import com.welretor.dao.User;

import java.util.List;

/**
 * 巡检任务详情数据
 */
public class InspectionMissionDetail {
    /**巡检任务*/
    private InspectionMission mission;
    /**巡检线路*/
    private InspectionLine line;
    /**上一次巡检任务循环*/
    private InspectionLoop lastRecord;
    /**巡检线路对应的巡检循环*/
    private List<InspectionLoop> loops;
    /**观察者*/
    private List<User> observers;
    /**领用物资的id*/
    private List<Long> materialRelationIds;
    /**回复*/
    private List<Reply> replies;

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public InspectionMission getMission() {
        return mission;
    }

    public void setMission(InspectionMission mission) {
        this.mission = mission;
    }

    public InspectionLine getLine() {
        return line;
    }

    public void setLine(InspectionLine line) {
        this.line = line;
    }

    /**
     * lastRecord is a single InspectionLoop, kept separate from the loops list; nothing here
     * checks that it is one of those loops.
     */
    public InspectionLoop getLastRecord() {
        return lastRecord;
    }

    public void setLastRecord(InspectionLoop lastRecord) {
        this.lastRecord = lastRecord;
    }

    public List<InspectionLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<InspectionLoop> loops) {
        this.loops = loops;
    }

    public List<User> getObservers() {
        return observers;
    }

    public void setObservers(List<User> observers) {
        this.observers = observers;
    }

    /**
     * Holds only ids, not the material records themselves.
     */
    public List<Long> getMaterialRelationIds() {
        return materialRelationIds;
    }

    public void setMaterialRelationIds(List<Long> materialRelationIds) {
        this.materialRelationIds = materialRelationIds;
    }
}
