/*
 * Parses meter readings and meter information into database entities from an Android JsonReader
 * that is already positioned. Each single-object method reads scalar keys onto a new entity and
 * holds nested equipment, pictures, building or apartment in locals. After the closing brace it
 * calls a private attach method that copies their ids and looks up the equipment type's own code.
 * The list methods apply these over a JSON array. Only monthly records also get pictures and a day
 * derived from createTime.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MeterInfo;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.Picture;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeterJsonParser {

    /**
     * Reading and money fields are read with nextString, which also returns a JSON number in
     * string form, then parsed by Float.parseFloat. Both 12.5 and "12.5" therefore give 12.5f,
     * while a non-numeric string throws NumberFormatException.
     */
    private static String METER_RECORD_ID = "meterRecordId";
    private static String READING = "reading";
    private static String EQUIPMENT = "equipment";
    private static String PICTURES = "pictures";
    private static String NOTE = "note";
    private static String CREATE_TIME = "createTime";
    private static String RATE = "rate";
    private static String USED_AMOUNT = "usedAmount";
    private static String PRICE = "price";
    private static String PAYMENT = "payment";
    private static String READING_MONTH = "readingMonth";
    private static String METER_INFO_ID = "meterInfoId";
    private static String BUILDING = "building";
    private static String APARTMENT =  "apartment";
    private static String ROW_NUM = "rowNum";
    private static String PLACE = "place";
    private static String COMPANY_NAME = "companyName";
    private static String OWN_CODE = "ownCode";

    /**
     * Reads a JSON array of monthly records in order; an empty array gives an empty list, and any
     * exception propagates with the array only partly read.
     */
    public static List<MeterMonthRecord> parseMeterMonthRecords(JsonReader reader) throws IOException {

        List<MeterMonthRecord> records = new ArrayList<>();

        reader.beginArray();

        while (reader.hasNext()) {
            MeterMonthRecord meterMonthRecord = parseMeterMonthRecord(reader);
            if(meterMonthRecord != null) {
                records.add(meterMonthRecord);
            }
        }

        reader.endArray();

        return records;
    }

    /**
     * createTime stays raw epoch milliseconds; the attach step derives the day from it. Pictures
     * wait until the end because their relation id is the meter record id, which may appear later
     * in the object.
     */
    public static MeterMonthRecord parseMeterMonthRecord(JsonReader reader) throws IOException {
        MeterMonthRecord record = new MeterMonthRecord();

        reader.beginObject();

        Equipment equipment = null;
        List<Picture> pictures = null;

        while (reader.hasNext()) {

            String name = reader.nextName();

            if (name.equals(METER_RECORD_ID)) {
                record.setMeterRecordId(reader.nextLong());
            } else if (name.equals(READING)) {
                record.setReading(Float.parseFloat(reader.nextString()));
            } else if (name.equals(EQUIPMENT)) {
                equipment = EntityJsonParser.parseEquipment(reader);
            } else if (name.equals(PICTURES)) {
                pictures = EntityJsonParser.parsePictures(reader);
            } else if (name.equals(NOTE)) {
                record.setNote(reader.nextString());
            } else if (name.equals(CREATE_TIME)) {
                record.setCreateTime(reader.nextLong());
            } else if (name.equals(RATE)) {
                record.setRate(Float.parseFloat(reader.nextString()));
            } else if (name.equals(USED_AMOUNT)) {
                record.setUsedAmount(Float.parseFloat(reader.nextString()));
            } else if (name.equals(PRICE)) {
                record.setPrice(Float.parseFloat(reader.nextString()));
            } else if (name.equals(PAYMENT)) {
                record.setPayment(Float.parseFloat(reader.nextString()));
            } else if (name.equals(READING_MONTH)) {
                record.setReadingMonth(reader.nextString());
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        attachMonthRecordRelations(record, equipment, pictures);

        return record;
    }

    /**
     * Reads the same keys as the monthly record except pictures, which fall to skipValue with
     * every other unknown key; no day is derived.
     */
    public static MeterRecord parseMeterRecord(JsonReader reader) throws IOException {
        MeterRecord record = new MeterRecord();

        reader.beginObject();

        Equipment equipment = null;

        while (reader.hasNext()) {

            String name = reader.nextName();

            if (name.equals(METER_RECORD_ID)) {
                record.setMeterRecordId(reader.nextLong());
            } else if (name.equals(READING)) {
                record.setReading(Float.parseFloat(reader.nextString()));
            } else if (name.equals(EQUIPMENT)) {
                equipment = EntityJsonParser.parseEquipment(reader);
            } else if (name.equals(NOTE)) {
                record.setNote(reader.nextString());
            } else if (name.equals(CREATE_TIME)) {
                record.setCreateTime(reader.nextLong());
            } else if (name.equals(RATE)) {
                record.setRate(Float.parseFloat(reader.nextString()));
            } else if (name.equals(USED_AMOUNT)) {
                record.setUsedAmount(Float.parseFloat(reader.nextString()));
            } else if (name.equals(PRICE)) {
                record.setPrice(Float.parseFloat(reader.nextString()));
            } else if (name.equals(PAYMENT)) {
                record.setPayment(Float.parseFloat(reader.nextString()));
            } else if (name.equals(READING_MONTH)) {
                record.setReadingMonth(reader.nextString());
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        attachMeterRecordRelations(record, equipment);

        return record;
    }

    /**
     * Reads a JSON array of meter info objects in order; an empty array gives an empty list and
     * errors propagate to the caller.
     */
    public static List<MeterInfo> parseMeterInfos(JsonReader reader) throws IOException {
        List<MeterInfo> infos = new ArrayList<>();

        reader.beginArray();

        while (reader.hasNext()) {
            MeterInfo meterInfo = parseMeterInfo(reader);
            if(meterInfo != null) {
                infos.add(meterInfo);
            }
        }

        reader.endArray();

        return infos;
    }

    /**
     * rate is the only float here, parsed from its string form. Building and apartment wait until
     * the end so the objects and their ids are set together.
     */
    public static MeterInfo parseMeterInfo(JsonReader reader) throws IOException {
        MeterInfo info = new MeterInfo();

        reader.beginObject();

        Building building = null;
        Apartment apartment = null;

        while (reader.hasNext()) {

            String name = reader.nextName();

            if (name.equals(METER_INFO_ID)) {
                info.setMeterInfoId(reader.nextLong());
            } else if (name.equals(BUILDING)) {
                building = EntityJsonParser.parseBuilding(reader);
            } else if (name.equals(APARTMENT)) {
                apartment = EntityJsonParser.parseApartment(reader);
            } else if(name.equals(ROW_NUM)) {
                info.setRowNum(reader.nextInt());
            } else if(name.equals(PLACE)) {
                info.setPlace(reader.nextString());
            } else if(name.equals(COMPANY_NAME)) {
                info.setCompanyName(reader.nextString());
            } else if(name.equals(OWN_CODE)) {
                info.setOwnCode(reader.nextString());
            } else if(name.equals(RATE)){
                info.setRate(Float.parseFloat(reader.nextString()));
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        attachMeterInfoRelations(info, building, apartment);

        return info;
    }

    /**
     * Mutates and returns the same record; parseMeterMonthRecord ignores the return value.
     */
    private static MeterMonthRecord attachMonthRecordRelations(MeterMonthRecord record, Equipment equipment, List<Picture> pictures) {

        if (equipment != null) {
            record.setEquipment(equipment);
            record.setEquipmentId(equipment.getEquipmentId());
            // Type is the own code of the equipment's type from the EquipmentTypeManager cache; a
            // type id that is not cached leaves type unset.
            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());
            if(equipmentType != null) {
                record.setType(equipmentType.getOwnCode());
            }
        }

        if (pictures != null && pictures.size() > 0) {
            for (Picture picture : pictures) {
                // Each picture links to the record by meter record id as a string, with type 9,
                // and no check on that id, unlike the unique-tag check on maintenance records.
                picture.setRelationId(String.valueOf(record.getMeterRecordId()));
                picture.setType(9);
            }
            record.setPictures(pictures);
        }

        // Runs every time, so it depends on createTime having been read. The day is formatted as
        // yyyyMMdd: four-digit year, two-digit month and two-digit day with no separators.
        record.setDay(DateUtils.formatDate("yyyyMMdd", new Date(record.getCreateTime())));

        return record;
    }

    /**
     * Same equipment and type handling as the monthly record; a null equipment leaves equipment,
     * its id and type unset.
     */
    private static MeterRecord attachMeterRecordRelations(MeterRecord record, Equipment equipment) {

        if (equipment != null) {
            record.setEquipment(equipment);
            record.setEquipmentId(equipment.getEquipmentId());
            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());
            if(equipmentType != null) {
                record.setType(equipmentType.getOwnCode());
            }
        }

        return record;
    }

    /**
     * Copies building and apartment with their ids; a missing one leaves both its object and id
     * unset on the info.
     */
    private static MeterInfo attachMeterInfoRelations(MeterInfo info, Building building, Apartment apartment) {

        if(building != null) {
            info.setBuilding(building);
            info.setBuildingId(building.getBuildingId());
        }

        if(apartment != null) {
            info.setApartment(apartment);
            info.setApartmentId(apartment.getApartmentId());
        }

        return info;
    }
}
