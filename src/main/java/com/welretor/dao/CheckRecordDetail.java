/*
 * Holds one line of a check record: the owning record's id, an equipment type id, two quantities
 * and a result. All are nullable wrappers so that a NULL column maps to null, and
 * CheckRecordDetailDao persists every one of them; the class has no key of its own.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "CHECK_RECORD_DETAIL".
 */
public class CheckRecordDetail implements Serializable {

    /**
     * This ties the detail to a CheckRecord by that record's key value. It is a plain column, not
     * a key of this row.
     */
    private Long checkRecordId;
    private Long equipmentTypeId;
    private Integer referQuantity;
    private Integer checkQuantity;
    private Integer result;

    public CheckRecordDetail() {
    }

    /**
     * The argument order must match the column order read by CheckRecordDetailDao.readEntity.
     */
    public CheckRecordDetail(Long checkRecordId, Long equipmentTypeId, Integer referQuantity, Integer checkQuantity, Integer result) {
        this.checkRecordId = checkRecordId;
        this.equipmentTypeId = equipmentTypeId;
        this.referQuantity = referQuantity;
        this.checkQuantity = checkQuantity;
        this.result = result;
    }

    public Long getCheckRecordId() {
        return checkRecordId;
    }

    public void setCheckRecordId(Long checkRecordId) {
        this.checkRecordId = checkRecordId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Integer getReferQuantity() {
        return referQuantity;
    }

    public void setReferQuantity(Integer referQuantity) {
        this.referQuantity = referQuantity;
    }

    public Integer getCheckQuantity() {
        return checkQuantity;
    }

    public void setCheckQuantity(Integer checkQuantity) {
        this.checkQuantity = checkQuantity;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

}
