/*
 * Groups the data for one security mission detail: the mission, its patrol line, the last loop,
 * the line's loops, material relation ids, replies and observers. All fields are plain references
 * that stay null until set, and setters store them as given without copying.
 */
package com.welretor.bean;

import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.Reply;
import com.welretor.dao.User;

import java.util.List;

/**
 * 保安任务详情数据
 */
public class KeepwatchMissionDetail {
    /**保安任务*/
    private KeepWatchMission mission;
    private PatrolLine line;
    /**
     * A single loop kept apart from loops; nothing here ties it to an entry of that list.
     */
    private PatrolLoop lastRecord;
    private List<PatrolLoop> loops;
    /**
     * Holds only ids, not the material records.
     */
    private List<Long> materialRelationIds;
    private List<Reply> replies;
    private List<User> observers;

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public KeepWatchMission getMission() {
        return mission;
    }

    public void setMission(KeepWatchMission mission) {
        this.mission = mission;
    }

    public PatrolLine getLine() {
        return line;
    }

    public void setLine(PatrolLine line) {
        this.line = line;
    }

    public PatrolLoop getLastRecord() {
        return lastRecord;
    }

    public void setLastRecord(PatrolLoop lastRecord) {
        this.lastRecord = lastRecord;
    }

    public List<PatrolLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<PatrolLoop> loops) {
        this.loops = loops;
    }

    public List<Long> getMaterialRelationIds() {
        return materialRelationIds;
    }

    public void setMaterialRelationIds(List<Long> materialRelationIds) {
        this.materialRelationIds = materialRelationIds;
    }

    public List<User> getObservers() {
        return observers;
    }

    public void setObservers(List<User> observers) {
        this.observers = observers;
    }
}
