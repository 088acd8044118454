/*
 * Bundles the records of one material bill under a single relation id: a stock-out record, an
 * apply record and a return record, the circulation trail, the replies and the observer users. It
 * does no work of its own. Callers fill it through the setters and read it back through the
 * getters. Every object field stays null, and the id stays 0, until its setter is called.
 */
package com.welretor.bean;

import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.Reply;
import com.welretor.dao.User;

import java.util.List;

public class MaterialBillModel {

    /**
     * A primitive long, so an unset model reads as 0 rather than null.
     */
    private long materialRelationId; // 物料id
    /**
     * Typed MaterialReceipient even though its accessors use the stock-out name.
     */
    private MaterialReceipient materialStockOut;// 出库单
    private MaterialApply materialApply;// 领料单
    private MaterialReturn materialReturn; // 退料单
    /**
     * The list setters keep the exact reference they are given, so later changes to the caller's
     * list show through this model.
     */
    private List<MaterialCirculationInfo> materialCirculationInfos;//流转信息
    private List<Reply> replies;//回复信息
    private List<User> observers;//观察员

    public long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public List<User> getObservers() {
        return observers;
    }

    public void setObservers(List<User> observers) {
        this.observers = observers;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<MaterialCirculationInfo> getMaterialCirculationInfos() {
        return materialCirculationInfos;
    }

    public void setMaterialCirculationInfos(List<MaterialCirculationInfo> materialCirculationInfos) {
        this.materialCirculationInfos = materialCirculationInfos;
    }

    public MaterialApply getMaterialApply() {
        return materialApply;
    }

    public void setMaterialApply(MaterialApply materialApply) {
        this.materialApply = materialApply;
    }

    public MaterialReturn getMaterialReturn() {
        return materialReturn;
    }

    public void setMaterialReturn(MaterialReturn materialReturn) {
        this.materialReturn = materialReturn;
    }

    public MaterialReceipient getMaterialStockOut() {
        return materialStockOut;
    }

    public void setMaterialStockOut(MaterialReceipient materialStockOut) {
        this.materialStockOut = materialStockOut;
    }
}
