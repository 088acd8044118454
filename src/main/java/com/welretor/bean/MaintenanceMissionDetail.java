/*
 * Plain data holder for one mission's detail response, grouping the mission with its records,
 * replies, observers, a completed count and material relation ids. It has no logic. Every list
 * field stays null until its setter runs and completedQuantity defaults to 0, so readers must
 * check for null before iterating.
 */
package com.welretor.bean;

import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.Reply;
import com.welretor.dao.User;

import java.util.List;

/**
 * A maintenance mission with its records, replies, observers and material bills, from
 * api/du/mission/multi/{missionId}.
 */
public class MaintenanceMissionDetail {
    private MaintenanceMission mission;
    private List<MaintenanceRecord> records;
    private List<Reply> replies;
    private int completedQuantity;
    private List<User> observers;
    /**
     * Holds only ids of material relations as Long values, not material objects.
     */
    private List<Long> materialRelationIds;

    public MaintenanceMission getMission() {
        return mission;
    }

    public void setMission(MaintenanceMission mission) {
        this.mission = mission;
    }

    public List<MaintenanceRecord> getRecords() {
        return records;
    }

    public void setRecords(List<MaintenanceRecord> records) {
        this.records = records;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public int getCompletedQuantity() {
        return completedQuantity;
    }

    public void setCompletedQuantity(int completedQuantity) {
        this.completedQuantity = completedQuantity;
    }

    public List<User> getObservers() {
        return observers;
    }

    public void setObservers(List<User> observers) {
        this.observers = observers;
    }

    public List<Long> getMaterialRelationIds() {
        return materialRelationIds;
    }

    public void setMaterialRelationIds(List<Long> materialRelationIds) {
        this.materialRelationIds = materialRelationIds;
    }
}
