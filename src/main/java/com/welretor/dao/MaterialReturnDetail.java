/*
 * Holds one line of a material return: its own primitive detailId key, nullable ids of a return
 * and a stock entry, a quantity and a status, and two timestamps. MaterialReturnDetailDao stores
 * exactly the seven fields taken by the full constructor. The materialStock object exists only in
 * memory and is set solely through setMaterialStock.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMaterialBillDetail;
import java.util.Date;

/**
 * Entity mapped to table "MATERIAL_RETURN_DETAIL".
 */
public class MaterialReturnDetail extends BaseMaterialBillDetail {

    /**
     * Primitive key, so it is 0 until it is set; the DAO writes the SQLite rowid into it after an
     * insert.
     */
    private long detailId;
    private Long returnId;
    private Long stockId;
    private Integer quantity;
    private Integer status;
    private Date createTime;
    private Date updateTime;

    /**
     * Not a table column; the DAO neither reads nor writes it, so an entity loaded from the
     * database has it null until setMaterialStock is called.
     */
    private MaterialStock materialStock;

    public MaterialReturnDetail() {
    }

    public MaterialReturnDetail(long detailId) {
        this.detailId = detailId;
    }

    public MaterialReturnDetail(long detailId, Long returnId, Long stockId, Integer quantity, Integer status, Date createTime, Date updateTime) {
        this.detailId = detailId;
        this.returnId = returnId;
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

    public Long getReturnId() {
        return returnId;
    }

    public void setReturnId(Long returnId) {
        this.returnId = returnId;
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
