/*
 * Carries the filters and paging window for an equipment search: location ids from building down
 * to location, a QR code id, type filters, status filters and a charge type. Callers fill it
 * through setters. clone() returns a separate copy, so one condition can be changed without
 * touching the other.
 */
package com.welretor.bean;

import android.util.SparseArray;

import com.welretor.dao.EquipmentType;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 设备检索条件
 */
public class EquipmentQueryCondition implements Serializable, Cloneable {
    private long equipmentTypeId;
    private String qrcodeId;
    private String buildingId;
    private long apartmentId;
    private long floorId;
    private long locationId;
    /**
     * offset and limit form the paging window; the two-argument constructor sets only these two.
     */
    private int offset;
    private int limit;
    private SparseArray<EquipmentType> equipmentTypes;
    /**
     * Both status filters start at -999 instead of Java's default 0, so a condition that never had
     * them set carries -999, not 0.
     */
    private int eqStatus = -999;
    private int neqStatus = -999;
    /**
     * Null until set; clone keeps null as null.
     */
    private int[] inStatus;
    private int chargeType;

    public EquipmentQueryCondition() {
    }

    public EquipmentQueryCondition(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String toString() {
        // Lists the location ids, paging, status and type filters, but leaves out qrcodeId and
        // chargeType.
        return "condition[ buildingId:" + getBuildingId() + ",apartmentId:" + getApartmentId() + ",floorId:"
                + floorId + ",locationId:" + locationId + ",offset:"
                + offset + ",limit:" + limit + ",eqStatus:" + eqStatus
                + ",neqStatus:" + neqStatus + ",equipmentTypeId:" + equipmentTypeId
                + ",inStatus:" + Arrays.toString(inStatus) +
                ",equipmentTypes:" + equipmentTypes + "]";
    }

    @Override
    public EquipmentQueryCondition clone() throws CloneNotSupportedException {
        // The object returned by super.clone() is not used; the new instance below is filled field
        // by field.
        super.clone();
        // All thirteen fields are copied here. A field added to the class must also be copied
        // here, or the copy will hold its default.
        EquipmentQueryCondition cloneCondition = new EquipmentQueryCondition();
        cloneCondition.setQrcodeId(getQrcodeId());
        cloneCondition.setBuildingId(getBuildingId());
        cloneCondition.setApartmentId(getApartmentId());
        cloneCondition.setFloorId(getFloorId());
        cloneCondition.setLocationId(getLocationId());
        cloneCondition.setOffset(getOffset());
        cloneCondition.setLimit(getLimit());
        cloneCondition.setEqStatus(getEqStatus());
        cloneCondition.setNeqStatus(getNeqStatus());
        cloneCondition.setEquipmentTypeId(getEquipmentTypeId());
        cloneCondition.setChargeType(getChargeType());
        if(getEquipmentTypes() != null){
            // SparseArray.clone copies the key and value storage but not the EquipmentType
            // objects. Both conditions share those objects, but adding or removing entries in one
            // does not affect the other.
            cloneCondition.setEquipmentTypes(getEquipmentTypes().clone());
        } else {
            cloneCondition.setEquipmentTypes(null);
        }
        if(getInStatus() != null){
            // Cloning an int array copies its values, so changing an element in the copy leaves
            // the original intact.
            cloneCondition.setInStatus(getInStatus().clone());
        } else {
            cloneCondition.setInStatus(null);
        }
        return cloneCondition;
    }

    public long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public SparseArray<EquipmentType> getEquipmentTypes() {
        return equipmentTypes;
    }

    public void setEquipmentTypes(SparseArray<EquipmentType> equipmentTypes) {
        this.equipmentTypes = equipmentTypes;
    }

    public int getEqStatus() {
        return eqStatus;
    }

    public void setEqStatus(int eqStatus) {
        this.eqStatus = eqStatus;
    }

    public int getNeqStatus() {
        return neqStatus;
    }

    public void setNeqStatus(int neqStatus) {
        this.neqStatus = neqStatus;
    }

    public int[] getInStatus() {
        return inStatus;
    }

    public void setInStatus(int[] inStatus) {
        this.inStatus = inStatus;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }
}
