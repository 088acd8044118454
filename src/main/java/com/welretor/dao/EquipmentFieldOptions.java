/*
 * A serializable record for one selectable option of an equipment field. It holds the option's own
 * id, its display text and the fieldId of the owning EquipmentField. EquipmentFieldOptionsDao
 * reads and writes the three values, and equality depends on fieldOptionId alone.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * 设备字段定义项
 */
public class EquipmentFieldOptions implements Serializable {

    /**
     * 选项ID
     **/
    private long fieldOptionId;
    /**
     * 选项说明
     **/
    private String fieldOptionText;
    /**
     * 字段ID
     **/
    private long fieldId;


    /**
     * Options count as equal when their fieldOptionId matches, even if the text or owning field
     * differs; a subclass instance never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        EquipmentFieldOptions entity = (EquipmentFieldOptions) obj;
        return entity.getFieldOptionId() == this.getFieldOptionId();
    }

    public EquipmentFieldOptions() {
    }

    public EquipmentFieldOptions(long fieldOptionId) {
        this.fieldOptionId = fieldOptionId;
    }

    /**
     * Parameter order matches column offsets 0 to 2 read by EquipmentFieldOptionsDao.readEntity.
     */
    public EquipmentFieldOptions(long fieldOptionId, String fieldOptionText, long fieldId) {
        this.fieldOptionId = fieldOptionId;
        this.fieldOptionText = fieldOptionText;
        this.fieldId = fieldId;
    }


    public long getFieldOptionId() {
        return fieldOptionId;
    }

    public void setFieldOptionId(long fieldOptionId) {
        this.fieldOptionId = fieldOptionId;
    }

    public String getFieldOptionText() {
        return fieldOptionText;
    }

    public void setFieldOptionText(String fieldOptionText) {
        this.fieldOptionText = fieldOptionText;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

}
