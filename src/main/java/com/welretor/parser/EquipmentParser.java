/*
 * Converts equipment JSON into Equipment objects and stores them together with their pictures. All
 * reading goes through one EquipmentJsonReader built on Android's JsonReader: readFile and
 * parseList walk a top-level array from a file or a string, and parseEquipment reads a single
 * object. Each object is handed to readEquipment, which pulls out the nested site, QR code,
 * property, meter and picture data. importFile reads a file and then calls saveEquipments, which
 * batch-saves the equipment before its pictures. Read errors are caught and printed, so callers
 * get whatever was parsed up to the failure.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.Picture;
import com.welretor.dao.Qrcode;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EquipmentParser {

    final String downloadTag = "Download data";
    private String sourcePath;
    /**
     * One reader instance is shared by every parse method; it holds only final key constants and
     * works on locals, so calls do not affect one another.
     */
    private EquipmentJsonReader entityReader;

    public EquipmentParser(String sourcePath) {
        this.sourcePath = sourcePath;
        this.entityReader = new EquipmentJsonReader();
    }


    @TargetApi(11)
    protected List<Equipment> readFile(String filePath) {
        List<Equipment> equipmentList = new ArrayList<>();

        try {
            // Catches every Exception, not only IOException, so a value of an unexpected JSON type
            // also ends the read and returns the equipment collected before it.
            JsonReader reader = new JsonReader(new FileReader(filePath));
            reader.beginArray();
            while (reader.hasNext()) {
                equipmentList.add(entityReader.readEquipment(reader));
            }

            reader.endArray();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipmentList;
    }


    public void saveEquipments(List<Equipment> equipmentList) throws JSONException {
        try {
            long start = System.currentTimeMillis();
            // Equipment rows are saved as one batch first; pictures are then saved per equipment,
            // with one savePictures call for each item that has any.
            EquipmentManager.getInstance().saveEquipmentBatch(equipmentList);
            for( Equipment equipment : equipmentList){
                if(equipment.getPictures()!=null && equipment.getPictures().size()>0){
                    for(Picture picture : equipment.getPictures()){
                        // Stamps type 11 and the relation id again even when attachPictures
                        // already did, because this public method can receive lists not built by
                        // readEquipment.
                        picture.setType(11);
                        picture.setRelationId(equipment.getEquipmentId());
                    }
                    PictureManager.getInstance().savePictures(equipment.getPictures());
                }
            }
            long end = System.currentTimeMillis();
            // Logs the count and the elapsed milliseconds for the batch save plus all picture
            // saves.
            Log.d("UpdateEquipment", "insert equipment ,new size:" + equipmentList.size()+",time:"+(end-start));
        } catch (Exception e) {
            // Any failure is rethrown as JSONException carrying only the message, so the original
            // exception and its stack trace are not kept.
            throw new JSONException(e.getMessage());
        }
    }


    public void importFile(String path) {
        try {
            long start = System.currentTimeMillis();
            // This timing covers parsing only; saving is timed separately inside saveEquipments.
            List<Equipment> equipmentList = readFile(path);
            long end = System.currentTimeMillis();
            Log.d("UpdateEquipment", "parse equipment done ,size:" + equipmentList.size() + ",consume:"+(end-start));
            saveEquipments(equipmentList);
        } catch (JSONException e) {
            // Save failures arrive here as JSONException and are only printed, so importFile never
            // reports a failure to its caller.
            e.printStackTrace();
        }
    }

    @TargetApi(11)
    public List<Equipment> parseList(String json) {
        List<Equipment> equipmentList = new ArrayList<>();
        try {
            // Same array walk as readFile, but over an in-memory string.
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                equipmentList.add(entityReader.readEquipment(reader));
            }
            reader.endArray();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipmentList;
    }

    @TargetApi(11)
    public Equipment parseEquipment(String json) {

        // Stays null only when an exception escapes before readEquipment returns, for example a
        // null json string. IOExceptions inside the object are handled by readEquipment itself,
        // which still returns a partly filled object.
        Equipment equipment = null;
        try {
            // Expects the string to start with a single JSON object, not an array.
            JsonReader reader = new JsonReader(new StringReader(json));
            equipment = entityReader.readEquipment(reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipment;
    }

    // Links the parsed pictures to the equipment when it has an id
    private static Equipment attachPictures(Equipment equipment, List<Picture> pictureList){
        // Needs both a non-empty list and a non-empty equipment id; otherwise the equipment is
        // returned with its pictures left as they were. Because readEquipment calls this after the
        // whole object is read, the id may appear anywhere in the JSON object.
        if (pictureList.size() > 0 && !StringUtils.isEmpty(equipment.getEquipmentId())) {
            for(Picture picture : pictureList){
                picture.setType(11);
                picture.setRelationId(String.valueOf(equipment.getEquipmentId()));
            }
            equipment.setPictures(pictureList);
        }

        return equipment;
    }


    /**
     * Streaming reader for one equipment object and its nested parts; each helper expects the
     * reader to be positioned at the value of its key and leaves it just past that value.
     */
    private class EquipmentJsonReader{

        /**
         * JSON key names matched by the read methods; the grouped ones below are looked up inside
         * nested objects rather than in the equipment object itself.
         */
        private final String equipmentIdKey = "equipmentId";
        private final String ownCodeKey = "ownCode";
        private final String equipmentNameKey = "equipmentName";
        private final String durableYearsKey = "durableYears";
        private final String createTimeKey = "createTime";
        private final String statusKey = "status";
        private final String typeKey = "type";
        private final String equipmentTypeKey = "equipmentType";
        private final String equipmentLocationRelKey = "equipmentLocationRel";
        private final String qrcodeKey = "qrcode";
        private final String propertyTypeKey = "propertyType";
        private final String picturesKey = "pictures";
        private final String propertiesKey = "properties";
        private final String modelKey = "model";
        private final String factoryCodeKey = "factoryCode";
        private final String buyDateKey = "buyDate";
        private final String produceDateKey = "produceDate";
        private final String installDateKey = "installDate";
        private final String factoryNameKey = "factoryName";
        //site
        private final String buildingKey = "building";
        private final String buildingIdKey = "buildingId";
        private final String apartmentKey = "apartment";
        private final String floorKey = "floor";
        private final String locationKey = "location";
        private final String apartmentIdKey = "apartmentId";
        private final String floorIdKey = "floorId";
        private final String locationIdKey = "locationId";
        //qrcode
        private final String coordinateKey = "coordinate";
        private final String locationTextKey = "locationText";
        private final String qrcodeIdKey = "qrcodeId";
        //property
        private final String idKey = "id";
        private final String propertyIdKey = "propertyId";
        private final String propertyNameKey = "propertyName";
        private final String propertyValueKey = "propertyValue";

        private final String meterPropertyKey = "meterProperty";
        private final String placeKey ="place";
        private final String rateKey ="rate";
        private final String companyNameKey ="companyName";
        private final String priceTypeKey ="priceType";
        private final String rowNumKey ="rowNum";


        @TargetApi(11)
        public Equipment readEquipment(JsonReader reader) {
            // Site relation and QR code start as empty objects, so when reading completes the
            // returned equipment has both set even if the JSON lacks those keys.
            Equipment equipment = new Equipment();
            EquipmentSiteRelation siteRelation = new EquipmentSiteRelation();
            Qrcode qrcode = new Qrcode();
            List<Picture> pictures = new ArrayList<>();
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals(equipmentIdKey)) {
                        equipment.setEquipmentId(reader.nextString());
                    } else if (name.equals(ownCodeKey)) {
                        equipment.setOwnCode(reader.nextString());
                    } else if (name.equals(equipmentNameKey)) {
                        equipment.setEquipmentName(reader.nextString());
                    } else if (name.equals(durableYearsKey)) {
                        equipment.setDurableYears(reader.nextInt());
                    } else if (name.equals(createTimeKey)) {
                        equipment.setCreateTime(DateUtils.toDate(reader.nextLong()));
                    } else if (name.equals(statusKey)) {
                        equipment.setStatus(reader.nextInt());
                    } else if (name.equals(modelKey)) {
                        equipment.setModel(reader.nextString());
                    } else if (name.equals(equipmentTypeKey)) {
                        equipment.setEquipmentType(EntityJsonParser.parseEquipmentType(reader));
                    } else if (name.equals(equipmentLocationRelKey)) {
                        siteRelation = readSiteRelation(reader);
                    } else if ((name.equals(qrcodeKey))) {
                        qrcode = readQrcode(reader);
                    } else if ((name.equals(propertyTypeKey))) {
                        equipment.setPropertyType(reader.nextInt());
                    } else if ((name.equals(propertiesKey))) {
                        // The id passed is whatever has been read so far, so property values get
                        // the equipment id only when equipmentId comes before properties in the
                        // object; the same holds for meterProperty below.
                        equipment.setProperties(readProperties(reader, equipment.getEquipmentId()));
                    } else if ((name.equals(picturesKey))) {
                        pictures = EntityJsonParser.parsePictures(reader);
                    } else if ((name.equals(factoryCodeKey))) {
                        equipment.setFactoryCode(reader.nextString());
                    } else if ((name.equals(buyDateKey))) {
                        equipment.setBuyDate(DateUtils.toDate(reader.nextLong()));
                    } else if ((name.equals(produceDateKey))) {
                        equipment.setProduceDate(DateUtils.toDate(reader.nextLong()));
                    } else if ((name.equals(installDateKey))) {
                        equipment.setInstallDate(DateUtils.toDate(reader.nextLong()));
                    } else if ((name.equals(factoryNameKey))) {
                        equipment.setFactoryName(reader.nextString());
                    } else if((name.equals(meterPropertyKey))){
                        equipment.setMeterProperty(readMeterProperty(reader,equipment.getEquipmentId()));
                    } else {
                        // Unknown keys are skipped whole, including nested objects and arrays,
                        // which keeps the reader aligned.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Done after endObject, so the site relation gets the equipment id whatever the
                // key order.
                siteRelation.setEquipmentId(equipment.getEquipmentId());
                // The QR code id is copied only when present, so a missing qrcode key leaves the
                // relation's QR code id untouched.
                if(qrcode.getQrcodeId()!=null){
                    siteRelation.setQrcodeId(qrcode.getQrcodeId());
                }
                equipment.setQrcode(qrcode);
                equipment.setEquipmentLocationRel(siteRelation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return attachPictures(equipment, pictures);
        }

        @TargetApi(11)
        private List<EquipmentPropertyValue> readProperties(JsonReader reader,String equipmentId) {

            List<EquipmentPropertyValue> equipmentPropertyList = new ArrayList<>();
            try {
                // Expects an array of property objects; each value is stamped up front with the
                // equipment id given by the caller, which may not have been read yet.
                reader.beginArray();
                while (reader.hasNext()) {
                    EquipmentPropertyValue equipmentProperty = new EquipmentPropertyValue();
                    equipmentProperty.setEquipmentId(equipmentId);
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals(idKey)) {
                            equipmentProperty.setId(reader.nextLong());
                        } else if (name.equals(propertyIdKey)) {
                            equipmentProperty.setPropertyId(reader.nextLong());
                        } else if (name.equals(propertyNameKey)) {
                            equipmentProperty.setPropertyName(reader.nextString());
                        } else if (name.equals(propertyValueKey)) {
                            equipmentProperty.setPropertyValue(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }
                    equipmentPropertyList.add(equipmentProperty);
                    reader.endObject();
                }
                reader.endArray();
            } catch (IOException e) {
                // On IOException the entries built so far are returned.
                e.printStackTrace();
            }
            return equipmentPropertyList;
        }

        @TargetApi(11)
        private Qrcode readQrcode(JsonReader reader) {
            Qrcode qrcode = new Qrcode();
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals(qrcodeIdKey)) {
                        qrcode.setQrcodeId(reader.nextString());
                    } else if (name.equals(coordinateKey)) {
                        qrcode.setCoordinate(reader.nextString());
                    } else if (name.equals(locationTextKey)) {
                        qrcode.setLocationText(reader.nextString());
                    } else if (name.equals(statusKey)) {
                        qrcode.setStatus(reader.nextInt());
                    } else if (name.equals(typeKey)) {
                        // The qrcode "type" key is stored as userType, and statusKey is shared
                        // with the equipment-level status.
                        qrcode.setUserType(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return qrcode;
        }

        @TargetApi(11)
        private EquipmentSiteRelation readSiteRelation(JsonReader reader) {

            // Building, apartment, floor and location are each a nested object from which only the
            // id is kept; building ids are strings while the other three are longs. Parts missing
            // from the JSON stay unset on the relation.
            EquipmentSiteRelation siteRelation = new EquipmentSiteRelation();
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals(buildingKey)) {
                        Building building = new Building();
                        reader.beginObject();
                        while (reader.hasNext()){
                            String name1 = reader.nextName();
                            if(name1.equals(buildingIdKey)){
                                building.setBuildingId(reader.nextString());
                            }else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        siteRelation.setBuilding(building);
                    } else if (name.equals(apartmentKey)) {
                        Apartment apartment = new Apartment();
                        reader.beginObject();
                        while (reader.hasNext()){
                            String name1 = reader.nextName();
                            if(name1.equals(apartmentIdKey)){
                                apartment.setApartmentId(reader.nextLong());
                            }else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        siteRelation.setApartment(apartment);
                    } else if (name.equals(floorKey)) {
                        Floor floor = new Floor();
                        reader.beginObject();
                        while (reader.hasNext()){
                            String name1 = reader.nextName();
                            if(name1.equals(floorIdKey)){
                                floor.setFloorId(reader.nextLong());
                            }else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        siteRelation.setFloor(floor);
                    } else if (name.equals(locationKey)) {
                        Location location = new Location();
                        reader.beginObject();
                        while (reader.hasNext()){
                            String name1 = reader.nextName();
                            if(name1.equals(locationIdKey)){
                                location.setLocationId(reader.nextLong());
                            }else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        siteRelation.setLocation(location);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return siteRelation;
        }

        @TargetApi(11)
        private MeterProperty readMeterProperty(JsonReader reader,String equipmentId){
            MeterProperty meterProperty = new MeterProperty();
            // The equipment id is set before reading, with the same key-order dependency as
            // readProperties.
            meterProperty.setEquipmentId(equipmentId);
            try {
                reader.beginObject();
                while (reader.hasNext()){
                    String name = reader.nextName();
                    if(name.equals(rateKey)){
                        // rate is read as a double and narrowed to float, so precision beyond a
                        // float is lost; for example, 0.1 is stored as the nearest float value.
                        meterProperty.setRate((float) reader.nextDouble());
                    }else if(name.equals(placeKey)){
                        meterProperty.setPlace(reader.nextString());
                    }else if(name.equals(companyNameKey)){
                        meterProperty.setCompanyName(reader.nextString());
                    }else if(name.equals(priceTypeKey)){
                        meterProperty.setPriceType(reader.nextInt());
                    }else if(name.equals(rowNumKey)){
                        meterProperty.setRowNum(reader.nextInt());
                    }else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return meterProperty;
        }
    }

}
