/*
 * Material detail entity built on BaseMaterialBillDetail, holding a primitive detailId key,
 * nullable ids, quantity, status and two dates. It also carries a MaterialStock reference that
 * only setMaterialStock fills. MaterialApplyDetailDao reads and writes the seven scalar fields.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMaterialBillDetail;
import java.util.Date;

/**
 * Entity mapped to table "MATERIAL_APPLY_DETAIL".
 */
public class MaterialApplyDetail extends BaseMaterialBillDetail {

    /**
     * Primitive, so it cannot be null and defaults to 0 when the no-arg constructor is used; the
     * DAO binds it without a null check.
     */
    private long detailId;
    private Long applyId;
    private Long stockId;
    private Integer quantity;
    private Integer status;
    private Date createTime;
    private Date updateTime;

    /**
     * Not among the seven columns MaterialApplyDetailDao stores, so it is lost on a database round
     * trip, and a freshly read detail has it null until it is set again.
     */
    private MaterialStock materialStock;

    public MaterialApplyDetail() {
    }

    public MaterialApplyDetail(long detailId) {
        this.detailId = detailId;
    }

    /**
     * Sets every persisted field in the DAO's column order and leaves materialStock null.
     */
    public MaterialApplyDetail(long detailId, Long applyId, Long stockId, Integer quantity, Integer status, Date createTime, Date updateTime) {
        this.detailId = detailId;
        this.applyId = applyId;
        this.stockId = stockId;
        this.quantity = quantity;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public long getDetailId() {
        return detailId;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public MaterialStock getMaterialStock() {
        return materialStock;
    }

    public void setMaterialStock(MaterialStock materialStock) {
        this.materialStock = materialStock;
    }

}
