/*
 * Groups the data shown for one malfunction report: the report, its repair records, replies,
 * observers, circulation entries and material relation ids. Every field is a plain reference set
 * through its setter, with no defaults, checks or copying, so each is null until set.
 */
package com.welretor.bean;

import com.welretor.dao.CirculationInfo;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Reply;
import com.welretor.dao.User;

import java.util.List;

/**
 * 故障报告详情数据
 */
public class MalfunctionReportDetail {
    /**故障报告*/
    private MalfunctionReport report;
    /**领用物资的id*/
    private List<Long> materialRelationIds;
    /**维修记录*/
    private List<MalfunctionRecord> records;
    /**回复*/
    private List<Reply> replies;
    /**观察者*/
    private List<User> observers;
    /**传阅信息列表*/
    private List<CirculationInfo> circulationInfos;

    /**
     * Null until set, so callers must check it before iterating.
     */
    public List<CirculationInfo> getCirculationInfos() {
        return circulationInfos;
    }

    public void setCirculationInfos(List<CirculationInfo> circulationInfos) {
        this.circulationInfos = circulationInfos;
    }

    /**
     * One report can hold several MalfunctionRecord entries; nothing here sorts or filters them.
     */
    public List<MalfunctionRecord> getRecords() {
        return records;
    }

    public void setRecords(List<MalfunctionRecord> records) {
        this.records = records;
    }

    public MalfunctionReport getReport() {
        return report;
    }

    public void setReport(MalfunctionReport report) {
        this.report = report;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<User> getObservers() {
        return observers;
    }

    public void setObservers(List<User> observers) {
        this.observers = observers;
    }

    /**
     * Holds only ids, not the material records.
     */
    public List<Long> getMaterialRelationIds() {
        return materialRelationIds;
    }

    public void setMaterialRelationIds(List<Long> materialRelationIds) {
        this.materialRelationIds = materialRelationIds;
    }
}
