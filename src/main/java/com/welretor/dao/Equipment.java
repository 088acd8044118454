/*
 * Holds one piece of equipment: its stored attributes, its site ids, and in-memory attachments
 * such as custom fields, property values, a QR code, meter data, type and site-relation objects
 * and pictures. Several getters do more than return a field and query the EquipmentManager,
 * BuildingManager or PictureManager singletons, so they need those managers ready. The list
 * helpers avoid adding an entry that equals one already present, using the element types' equals.
 * Two instances are equal when their equipmentId values match, and the hash follows the same id.
 */
package com.welretor.dao;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.PictureManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Equipment extends Record implements Serializable {

    private String equipmentId;
    private String equipmentName;
    private String ownCode;
    private String factoryCode;
    private Date buyDate;
    private Date produceDate;
    private Date installDate;
    private Integer durableYears;//设备的耐用年限 Equipment service life
    private String model;          //型号
    private Long equipmentTypeId;
    private Long manufacturerId;
    private String factoryName;
    private Integer status;
    private Date createTime;
    private String uniqueTag;
    private Integer propertyType;
    /**
     * The apartment, floor and location ids are primitive longs, so they read 0 when never set,
     * unlike the nullable String buildingId.
     */
    private long apartmentId;
    private long floorId;
    private long locationId;
    private String buildingId;
    private String locationText;
    private String note;
    private HashMap<Long, Long> ruleOptionMap;

    public Equipment() {
    }

    public Equipment(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * Sets the 16 listed attributes only; the site ids stay 0, and the lists, map and related
     * objects stay null.
     */
    public Equipment(String equipmentId, String equipmentName, String ownCode, String factoryCode, Date buyDate, Date produceDate, Date installDate, Integer durableYears, String model, Long equipmentTypeId, Long manufacturerId, String factoryName, Integer status, Date createTime, String uniqueTag, Integer propertyType) {
        this.equipmentId = equipmentId;
        this.equipmentName = equipmentName;
        this.ownCode = ownCode;
        this.factoryCode = factoryCode;
        this.buyDate = buyDate;
        this.produceDate = produceDate;
        this.installDate = installDate;
        this.durableYears = durableYears;
        this.model = model;
        this.equipmentTypeId = equipmentTypeId;
        this.manufacturerId = manufacturerId;
        this.factoryName = factoryName;
        this.status = status;
        this.createTime = createTime;
        this.uniqueTag = uniqueTag;
        this.propertyType = propertyType;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getOwnCode() {
        return ownCode;
    }

    public void setOwnCode(String ownCode) {
        this.ownCode = ownCode;
    }

    public String getFactoryCode() {
        return factoryCode;
    }

    public void setFactoryCode(String factoryCode) {
        this.factoryCode = factoryCode;
    }

    public Date getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Date buyDate) {
        this.buyDate = buyDate;
    }

    public Date getProduceDate() {
        return produceDate;
    }

    public void setProduceDate(Date produceDate) {
        this.produceDate = produceDate;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public Integer getDurableYears() {
        return durableYears;
    }

    public void setDurableYears(Integer durableYears) {
        this.durableYears = durableYears;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Long getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(Long manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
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

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Integer propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * Stays null until setFields or addField; addField creates it on first use.
     */
    private List<EquipmentField> fields;

    private List<EquipmentPropertyValue> properties;

    private Qrcode qrcode;

    private MeterProperty meterProperty;//记录设备仪表属性

    private EquipmentSubSystemType equipmentSubSystemType;

    public long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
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

    /**
     * Keeps every field entry but sets its value to null; does nothing when the list is null or
     * empty.
     */
    public void removeAllFieldValues() {
        if(fields != null && fields.size() > 0) {
            for (EquipmentField field : fields) {
                field.setFieldValue(null);
            }
        }
    }

    /**
     * The lookup builds a probe from fieldDefineId and finds the entry with contains and indexOf,
     * which compare using EquipmentField.equals; returns null when the list is null, empty or has
     * no match.
     */
    public EquipmentField getField(long fieldDefineId) {
        if(fields != null && fields.size() > 0) {
            EquipmentField key = new EquipmentField(fieldDefineId);
            if(fields.contains(key)) {
                return fields.get(fields.indexOf(key));
            }
        }
        return null;
    }

    public void removeField(EquipmentField field) {
        if(fields != null && fields.size() > 0) {
            // A required field (getRequired() equal to 1) is never dropped. If absent it is
            // appended, and if present the passed instance replaces the equal entry at the same
            // index. Other fields are removed. Nothing happens, even for a required field, while
            // the list is null or empty.
            if(field.getRequired() == 1) {
                if(!fields.contains(field)) {
                    fields.add(field);
                } else {
                    int index = fields.indexOf(field);
                    fields.remove(field);
                    fields.add(index, field);
                }
            } else {
                fields.remove(field);
            }
        }
    }

    /**
     * An equal entry is replaced in place; e.g. [a, b, c] with b2 equal to b becomes [a, b2, c],
     * while a new field is appended.
     */
    public void addField(EquipmentField field) {
        if(fields == null) {
            fields = new ArrayList<>();
        }
        if(!fields.contains(field)) {
            fields.add(field);
        } else {
            int index = fields.indexOf(field);
            fields.remove(field);
            fields.add(index, field);
        }
    }

    public HashMap<Long, Long> getRuleOptionMap() {
        return ruleOptionMap;
    }

    public void setRuleOptionMap(HashMap<Long, Long> ruleOptionMap) {
        this.ruleOptionMap = ruleOptionMap;
    }

    /**
     * Unlike addField, a duplicate moves to the end: [p, q, r] plus q2 equal to q gives [p, r,
     * q2].
     */
    public void addPropertyValue(EquipmentPropertyValue p) {
        if(properties == null) {
            properties = new ArrayList<>();
        }
        if(!properties.contains(p)) {
            properties.add(p);
        } else {
            properties.remove(p);
            properties.add(p);
        }
    }

    /**
     * No-op when the list is null or empty.
     */
    public void removePropertyValue(EquipmentPropertyValue p) {
        if(properties != null && properties.size() > 0) {
            properties.remove(p);
        }
    }

    public EquipmentSubSystemType getEquipmentSubSystemType() {
        return equipmentSubSystemType;
    }

    public void setEquipmentSubSystemType(EquipmentSubSystemType equipmentSubSystemType) {
        this.equipmentSubSystemType = equipmentSubSystemType;
    }

    public MeterProperty getMeterProperty() {
        return meterProperty;
    }

    public void setMeterProperty(MeterProperty meterProperty) {
        this.meterProperty = meterProperty;
    }

    public List<EquipmentPropertyValue> getProperties() {
        return properties;
    }

    public void setProperties(List<EquipmentPropertyValue> properties) {
        this.properties = properties;
    }

    public Qrcode getQrcode() {
        return qrcode;
    }

    public void setQrcode(Qrcode qrcode) {
        this.qrcode = qrcode;
    }

    public List<EquipmentField> getFields() {
        return fields;
    }

    public void setFields(List<EquipmentField> fields) {
        this.fields = fields;
    }

    /**
     * Builds "key_model_" + the building id that EquipmentManager returns for this equipmentId
     * (not the buildingId field) + "_" + the type id, e.g. building B1 and type 3 give
     * "key_model_B1_3". equipmentTypeId must be set because intValue() is called on it.
     */
    public String getModelKey() {
        return "key_model_" + EquipmentManager.getInstance().getBuildingId(this.getEquipmentId()) + "_" +
                this.getEquipmentTypeId().intValue();
    }

    /**
     * Same building and type suffix as getModelKey, with the "key_manufacturer_" prefix.
     */
    public String getManufacturerKey() {
        return "key_manufacturer_" + EquipmentManager.getInstance().getBuildingId(this.getEquipmentId()) + "_" +
                this.getEquipmentTypeId().intValue();
    }

    private EquipmentType equipmentType;

    public EquipmentType getEquipmentType() {
        return equipmentType;
    }

    /**
     * Keeps equipmentTypeId in step with the object; passing null clears the object but leaves the
     * previous id.
     */
    public void setEquipmentType(EquipmentType equipmentType) {
        this.equipmentType = equipmentType;
        if(equipmentType != null) {
            setEquipmentTypeId(equipmentType.getEquipmentTypeId());
        }
    }

    private EquipmentSiteRelation equipmentLocationRel;

    public EquipmentSiteRelation getEquipmentLocationRel() {
        return equipmentLocationRel;
    }

    /**
     * Copies only the location id, and only when the relation and its locationId are non-null; the
     * apartment and floor ids are not touched.
     */
    public void setEquipmentLocationRel(EquipmentSiteRelation equipmentLocationRel) {
        this.equipmentLocationRel = equipmentLocationRel;
        if (equipmentLocationRel != null && equipmentLocationRel.getLocationId() != null) {
            this.locationId = equipmentLocationRel.getLocationId();
        }
    }

    /**
     * On the first call it loads the relation from EquipmentManager and caches it. If the manager
     * returns null, the next call queries again.
     */
    public EquipmentSiteRelation getEquipmentSiteLocation() {
        if(equipmentLocationRel == null) {
            equipmentLocationRel = EquipmentManager.getInstance().getSiteRelation(getEquipmentId());
        }
        return equipmentLocationRel;

    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    /**
     * Queries the manager directly instead of using the cached relation. It then joins the
     * building, apartment, floor and location names with no separator and skips any missing part;
     * e.g. building Tower1 and floor F2 alone give "Tower1F2". When there is no relation, or no
     * part is found, it returns the unknown_location string.
     */
    public String getEquipmentLocation() {
        EquipmentSiteRelation relation = EquipmentManager.getInstance().getSiteRelation(getEquipmentId());
        if(relation != null) {
            Building building = BuildingManager.getInstance().getBuildingById(relation.getBuildingId());
            Apartment apartment = BuildingManager.getInstance().getApartment(relation.getApartmentId());
            Floor floor = BuildingManager.getInstance().getFloor(relation.getFloorId());
            Location location = BuildingManager.getInstance().getLocation(relation.getLocationId());
            StringBuilder builder = new StringBuilder();
            if(building != null) {
                builder.append(building.getBuildingName());
            }
            if(apartment != null) {
                builder.append(apartment.getApartmentName());
            }
            if(floor != null) {
                builder.append(floor.getFloorName());
            }
            if(location != null) {
                builder.append(location.getLocationName());
            }
            if(builder.length() == 0) {
                return EwinApplication.getInstance().getString(R.string.unknown_location);
            }
            return builder.toString();
        }
        return EwinApplication.getInstance().getString(R.string.unknown_location);
    }

    private List<Picture> pictures;

    /**
     * Returns the stored list only when it is non-empty. Otherwise it asks PictureManager for this
     * equipment's pictures using the fixed type arguments shown, without caching the result, so
     * each such call queries again.
     */
    public List<Picture> getPictureList() {
        if(pictures != null && pictures.size() != 0)
            return pictures;
        return PictureManager.getInstance().listPicturesOfTypeRange(equipmentId, 11, 10);
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    /**
     * The exact class must match, so a subclass instance never equals a plain Equipment; only
     * equipmentId is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || getClass() != obj.getClass())
            return false;

        Equipment compare = (Equipment)obj;
        return equipmentId.equals(compare.getEquipmentId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; hashing on the id alone keeps the hash consistent with equals.
        return equipmentId == null ? 0 : equipmentId.hashCode();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
