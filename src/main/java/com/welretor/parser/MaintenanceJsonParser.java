/*
 * Reads maintenance missions and their records from JSON with Android's streaming JsonReader and
 * links the parsed pieces into database entities. The two string entry points open a reader and
 * walk the top-level array or object. They hand each mission object to parseMission and each
 * record array to parseRecords. Those methods put scalar keys straight onto the entity and park
 * nested objects in locals until the closing brace, then call an attach step that wires ids across
 * them. JSON keys may arrive in any order, so the mission id or unique tag is only certain once
 * the object ends. Nested users, equipment, pictures and replies go to EntityJsonParser and
 * ReplyParser.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.bean.MaintenanceMissionDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.User;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.UserManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintenanceJsonParser {

    /**
     * Key names compared with equals against each name the reader yields; a key not listed here
     * falls to skipValue, so renaming one silently drops that field.
     */
    private static final String MISSION = "mission";
    private static final String REPLY = "reply";
    private static final String RECORDS = "records";
    private static final String MISSION_ID = "missionId";
    private static final String MISSION_SEQUENCE = "missionSequence";
    private static final String MISSION_NAME = "missionName";
    private static final String MAINTENANCE_TYPE_ID = "maintenanceTypeId";
    private static final String CUTOFF_TIME = "cutoffTime";
    private static final String START_TIME = "startTime";
    private static final String MISSION_STATUS = "missionStatus";
    private static final String STATUS = "status";
    private static final String CREATE_TIME = "createTime";
    private static final String EQUIPMENT_TYPE = "equipmentType";
    private static final String MISSION_QUANTITY = "missionQuantity";
    private static final String COMPLETED_QUANTITY = "completedQuantity";
    private static final String EXECUTORS = "executors";
    private static final String NOTE = "note";
    private static final String CREATOR = "creator";
    private static final String BUILDING = "building";
    private static final String MISSION_CYCLE = "missionCycle";
    private static final String MISSION_CYCLE_DAYS = "missionCycleDays";
    private static final String TYPE = "type";
    private static final String EQUIPMENTS = "equipments";
    private static final String UPDATE_TIME = "updateTime";
    private static final String OBSERVERS = "observers";
    private static final String UNIQUE_TAG = "uniqueTag";
    private static final String REPLIES = "replies";
    private static final String MATERIAL_RELATION_IDS = "materialRelationIds";
    private static final String RULE_RECORDS = "maintenanceRuleRecords";

    /**
     * Expects a top-level JSON array of mission objects and returns them in input order; an empty
     * array gives an empty list. Any failure is printed and reported to analytics, and the
     * missions finished before it are still returned. That includes a null string, which
     * StringReader rejects, and a malformed element.
     */
    public static List<MaintenanceMission> parseMissions(String jsonString) {

        List<MaintenanceMission> missions = new ArrayList<>();
        JsonReader reader = null;

        try {
            reader = new JsonReader(new StringReader(jsonString));
            // Throws at once unless the text starts with an array, which sends control to the
            // catch and returns the empty list.
            reader.beginArray();

            while (reader.hasNext()) {
                MaintenanceMission mission = parseMission(reader);
                missions.add(mission);
            }

            reader.endArray();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }
        }

        return missions;
    }

    /**
     * Expects one object whose keys mix the mission, its records, replies, a detail-level
     * completed count, observers and material relation ids. Each key fills a separate property of
     * the detail, so key order does not matter. Failures are only printed, not reported to
     * analytics. The partly filled detail is still returned and is never null.
     */
    public static MaintenanceMissionDetail parseMissionDetail(String jsonString) {

        JsonReader reader = null;

        MaintenanceMissionDetail detail = new MaintenanceMissionDetail();

        try {
            reader = new JsonReader(new StringReader(jsonString));
            reader.beginObject();

            while (reader.hasNext()) {

                String name = reader.nextName();

                if (name.equals(MISSION)) {
                    MaintenanceMission mission = parseMission(reader);
                    detail.setMission(mission);
                } else if (name.equals(RECORDS)) {
                    List<MaintenanceRecord> records = parseRecords(reader);
                    detail.setRecords(records);
                } else if (name.equals(REPLY)) {
                    // The detail carries its replies under the key reply, while a mission object
                    // uses replies; both are read by ReplyParser.
                    detail.setReplies(ReplyParser.readReplies(reader));
                } else if (name.equals(COMPLETED_QUANTITY)) {
                    int count = reader.nextInt();
                    detail.setCompletedQuantity(count);
                } else if (name.equals(OBSERVERS)) {
                    // Detail-level observers stay as plain users; only parseMission turns
                    // observers into Observer links and participants.
                    List<User> observers = EntityJsonParser.parseUserList(reader);
                    detail.setObservers(observers);
                } else if (name.equals(MATERIAL_RELATION_IDS)) {
                    // Ids are kept as raw longs here, not turned into MaintenanceMaterialRelation
                    // entities as parseMission does.
                    List<Long> materialRelationIds = new ArrayList<>();

                    reader.beginArray();
                    while (reader.hasNext()) {
                        long relationId = reader.nextLong();
                        materialRelationIds.add(relationId);
                    }
                    reader.endArray();

                    detail.setMaterialRelationIds(materialRelationIds);
                } else {
                    // Consumes the whole value of an unknown key, nested objects and arrays
                    // included, so the reader stays aligned on the next name.
                    reader.skipValue();
                }

            }

            reader.endObject();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return detail;
    }

    /**
     * Reads one mission object. The reader must sit at its opening brace, and it is left just past
     * the closing brace so callers can go on inside an array. Timestamps are epoch milliseconds
     * wrapped in Date. IOException, and the reader's exception when a value has the wrong token
     * type, propagate to the caller.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static MaintenanceMission parseMission(JsonReader reader) throws IOException {

        MaintenanceMission mission = new MaintenanceMission();

        reader.beginObject();

        // One scratch variable shared by the four timestamp keys; each value goes into its own
        // Date at once.
        long millis;
        List<User> observers = null;
        List<Long> materialRelationIds = null;
        List<Equipment> equipments = null;
        EquipmentType equipmentType = null;

        while (reader.hasNext()) {

            String name = reader.nextName();

            if (name.equals(MISSION_ID)) {
                mission.setMissionId(reader.nextLong());
            } else if (name.equals(MISSION_SEQUENCE)) {
                mission.setMissionSequence(reader.nextString());
            } else if (name.equals(MISSION_NAME)) {
                mission.setMissionName(reader.nextString());
            } else if (name.equals(MAINTENANCE_TYPE_ID)) {
                mission.setMaintenanceTypeId(reader.nextInt());
            } else if (name.equals(CUTOFF_TIME)) {
                millis = reader.nextLong();
                mission.setCutoffTime(new Date(millis));
            } else if (name.equals(START_TIME)) {
                millis = reader.nextLong();
                mission.setStartTime(new Date(millis));
            } else if (name.equals(MISSION_STATUS)) {
                mission.setMissionStatus(reader.nextInt());
            } else if (name.equals(STATUS)) {
                mission.setStatus(reader.nextInt());
            } else if (name.equals(CREATE_TIME)) {
                millis = reader.nextLong();
                mission.setCreateTime(new Date(millis));
            } else if (name.equals(EQUIPMENT_TYPE)) {
                // Held in a local and stored together with its id in the attach step, so the type
                // and its id are set in one place.
                equipmentType = EntityJsonParser.parseEquipmentType(reader);
            } else if (name.equals(MISSION_QUANTITY)) {
                mission.setEquipmentQuantity(reader.nextInt());
            } else if (name.equals(COMPLETED_QUANTITY)) {
                mission.setCompletedQuantity(reader.nextInt());
            } else if (name.equals(EXECUTORS)) {
                // Set on the mission directly, because the attach step reads them back through
                // getExecutors to build participants.
                List<User> executors = EntityJsonParser.parseUserList(reader);
                mission.setExecutors(executors);
            } else if (name.equals(NOTE)) {
                mission.setNote(reader.nextString());
            } else if (name.equals(CREATOR)) {
                mission.setCreator(EntityJsonParser.parseUser(reader));
            } else if (name.equals(BUILDING)) {
                mission.setBuilding(EntityJsonParser.parseBuilding(reader));
            } else if (name.equals(MISSION_CYCLE)) {
                mission.setMissionCycle(reader.nextInt());
            } else if (name.equals(MISSION_CYCLE_DAYS)) {
                mission.setMissionCycleDays(reader.nextInt());
            } else if (name.equals(TYPE)) {
                mission.setType(reader.nextInt());
            } else if (name.equals(EQUIPMENTS)) {
                // Only the equipment list is kept; the attach step turns it into mission–equipment
                // links that need the mission id.
                equipments = EntityJsonParser.parseEquipmentList(reader);
            } else if (name.equals(UPDATE_TIME)) {
                millis = reader.nextLong();
                mission.setUpdateTime(new Date(millis));
            } else if (name.equals(OBSERVERS)) {
                observers = EntityJsonParser.parseUserList(reader);
            } else if (name.equals(REPLIES)) {
                mission.setReplies(ReplyParser.readReplies(reader));
            } else if (name.equals(MATERIAL_RELATION_IDS)) {
                // A fresh list is built on each occurrence, so a repeated key keeps only its last
                // array.
                materialRelationIds = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    long relationId = reader.nextLong();
                    materialRelationIds.add(relationId);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // Runs after endObject so missionId and maintenanceTypeId are set whatever key order the
        // server used. If equipments came before missionId, links built during the loop would
        // carry an unset mission id.
        attachMissionRelations(mission, equipments, equipmentType, observers, materialRelationIds);

        return mission;
    }

    /**
     * Fills derived ids and link entities on the mission in place and returns the same object;
     * parseMission ignores the return value. A null or empty list leaves the matching mission
     * property untouched. Participants are always replaced, possibly with an empty list.
     */
    private static MaintenanceMission attachMissionRelations(MaintenanceMission mission, List<Equipment> equipments, EquipmentType equipmentType, List<User> observers, List<Long> materialRelationIds) {

        if (mission.getBuilding() != null) {
            mission.setBuildingId(mission.getBuilding().getBuildingId());
        }

        if (equipments != null && equipments.size() > 0) {
            List<MaintenanceMissionEquipment> missionEquipments = new ArrayList<>();
            for (Equipment equipment : equipments) {
                // One link per equipment, keyed by mission id and equipment id, with the last
                // field starting at 0; equipment repeated in the input gives repeated links.
                MaintenanceMissionEquipment missionEquipment = new MaintenanceMissionEquipment(mission.getMissionId(), equipment.getEquipmentId(), 0);
                missionEquipments.add(missionEquipment);
            }
            mission.setMissionEquipments(missionEquipments);
        }

        if (equipmentType != null) {
            mission.setEquipmentType(equipmentType);
            mission.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
        }

        // Participants: executors (without the creator), then the creator, then observers
        List<MissionParticipant> participants = new ArrayList<>();
        // The creator is looked up through UserManager by creator id, not taken from the parsed
        // creator object. A user not known locally gives null, so the creator gets no entry and
        // every executor is kept.
        User creator = UserManager.getInstance().findUser(mission.getCreatorId());

        if (mission.getExecutors() != null) {
            for (User executor : mission.getExecutors()) {
                // User.equals decides the match; dropping the creator here lists them once, as the
                // only participant whose last constructor flag is true.
                if (creator == null || !executor.equals(creator)) {
                    participants.add(new MissionParticipant(executor, true, false));
                }
            }
        }

        if (creator != null) {
            participants.add(new MissionParticipant(creator, true, true));
        }

        if (observers != null && observers.size() > 0) {
            List<Observer> observerList = new ArrayList<>();
            for (User observerItem : observers) {
                Observer observer = new Observer();
                // Each observer link carries relation type 8 and the mission id as a string, and
                // points at the observer user's unique id.
                observer.setRelationType(8);
                observer.setRelationId(String.valueOf(mission.getMissionId()));
                observer.setObserverUserId(observerItem.getUniqueId());
                observerList.add(observer);
            }

            mission.setObservers(observerList);
            // ObserverManager turns the same links into participants, which come after executors
            // and creator.
            List<MissionParticipant> participantList = ObserverManager.getInstance().toParticipants(observerList);
            participants.addAll(participantList);
        }

        mission.setParticipants(participants);

        if (materialRelationIds != null && materialRelationIds.size() > 0) {
            List<MaintenanceMaterialRelation> relations = new ArrayList<>();
            for (long relationId : materialRelationIds) {
                // Pairs each relation id with the mission's id and maintenance type id; ids [3, 7]
                // on mission 42 give two relations, (3, 42, type) and (7, 42, type).
                MaintenanceMaterialRelation relation = new MaintenanceMaterialRelation(relationId, mission.getMissionId(), mission.getMaintenanceTypeId());
                relations.add(relation);
            }
            mission.setMaintenanceMaterialRelations(relations);
        }

        return mission;
    }

    /**
     * Reads an array of record objects in order; an empty array gives an empty list, and any parse
     * error propagates out of the partly read array.
     */
    public static List<MaintenanceRecord> parseRecords(JsonReader reader) throws IOException {

        List<MaintenanceRecord> records = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            MaintenanceRecord record = parseRecord(reader);
            records.add(record);
        }
        reader.endArray();

        return records;
    }

    /**
     * Keys used only by records; records also reuse MISSION_ID, MAINTENANCE_TYPE_ID, NOTE,
     * UNIQUE_TAG, MISSION_CYCLE and RULE_RECORDS.
     */
    private static final String EQUIPMENT = "equipment";
    private static final String RECORD_SEQUENCE = "recordSequence";
    private static final String MAINTENANCE_TIME = "maintenanceTime";
    private static final String HANDLER = "handler";
    private static final String STATUS_TYPE_ID = "statusTypeId";
    private static final String EQUIPMENT_FIELDS = "equipmentFields";
    private static final String PICTURES = "pictures";

    /**
     * Follows parseMission's pattern for one maintenance record. Equipment, handler, pictures,
     * field records and rule records wait in locals because their links need the record's unique
     * tag and maintenance type id, which may follow them in the object.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static MaintenanceRecord parseRecord(JsonReader reader) throws IOException {
        MaintenanceRecord record = new MaintenanceRecord();

        reader.beginObject();

        long millis;

        List<EquipmentFieldRecord> fieldRecords = null;
        List<Picture> pictures = null;
        Equipment equipment = null;
        User handler = null;
        List<RuleRecord> ruleRecords = null;

        while (reader.hasNext()) {

            String name = reader.nextName();

            if (name.equals(EQUIPMENT)) {
                equipment = EntityJsonParser.parseEquipment(reader);
            } else if (name.equals(MISSION_ID)) {
                record.setMissionId(reader.nextLong());
            } else if (name.equals(MAINTENANCE_TYPE_ID)) {
                record.setMaintenanceTypeId(reader.nextInt());
            } else if (name.equals(STATUS_TYPE_ID)) {
                record.setStatusTypeId(reader.nextInt());
            } else if (name.equals(NOTE)) {
                record.setNote(reader.nextString());
            } else if (name.equals(MAINTENANCE_TIME)) {
                millis = reader.nextLong();
                record.setMaintenanceTime(new Date(millis));
            } else if (name.equals(RECORD_SEQUENCE)) {
                record.setRecordSequence(reader.nextString());
            } else if (name.equals(UNIQUE_TAG)) {
                record.setUniqueTag(reader.nextString());
            } else if (name.equals(MISSION_CYCLE)) {
                record.setMissionCycle(reader.nextInt());
            } else if (name.equals(HANDLER)) {
                handler = EntityJsonParser.parseUser(reader);
            } else if (name.equals(PICTURES)) {
                pictures = EntityJsonParser.parsePictures(reader);
            } else if (name.equals(EQUIPMENT_FIELDS)) {
                fieldRecords = EntityJsonParser.parseFieldRecords(reader);
            } else if (RULE_RECORDS.equals(name)) {
                ruleRecords = EntityJsonParser.parseRuleRecords(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // Returns the same record object, now carrying its attached children.
        return attachRecordRelations(record, pictures, equipment, handler, fieldRecords, ruleRecords);
    }

    /**
     * Copies equipment and handler data onto flat record columns and ties child rows to the record
     * through its unique tag. A null or empty list leaves that record property unset.
     */
    private static MaintenanceRecord attachRecordRelations(MaintenanceRecord record, List<Picture> pictures, Equipment equipment, User handler, List<EquipmentFieldRecord> fieldRecords, List<RuleRecord> ruleRecords) {

        if (equipment != null) {
            record.setEquipment(equipment);
            record.setEquipmentId(equipment.getEquipmentId());
        }

        if (handler != null) {
            record.setHandler(handler);
            // The handler's unique id and name are copied as flat columns alongside the handler
            // object.
            record.setUniqueId(handler.getUniqueId());
            record.setUserName(handler.getUserName());
        }

        if (fieldRecords != null && fieldRecords.size() > 0) {

            for (EquipmentFieldRecord fieldRecord : fieldRecords) {
                // Field records point at the record by unique tag and use the record's maintenance
                // type id as their relation type.
                fieldRecord.setRelationId(record.getUniqueTag());
                fieldRecord.setRelationType(record.getMaintenanceTypeId());

                // Resolve the field type code through the field's type id
                EquipmentField equipmentField = EquipmentTypeManager.getInstance().getEquipmentField(fieldRecord.getFieldId());

                // The field type code needs two cache lookups, field by id and then field type by
                // the field's type id. If either misses, the code stays unset but the field record
                // is still attached.
                if (equipmentField != null) {

                    EquipmentFieldType equipmentFieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(equipmentField.getFieldTypeId());

                    if (equipmentFieldType != null) {
                        fieldRecord.setFieldTypeCode(equipmentFieldType.getFieldTypeCode());
                    }
                }
            }

            record.setEquipmentFields(fieldRecords);
        }

        if (pictures != null && pictures.size() > 0) {
            // Pictures link to the record only through its unique tag. Without a non-blank tag,
            // the parsed pictures are dropped and the record's picture list is not set.
            if (!StringUtils.isBlank(record.getUniqueTag())) {
                for (Picture picture : pictures) {
                    picture.setType(6);
                    picture.setRelationId(String.valueOf(record.getUniqueTag()));
                }
                record.setPictures(pictures);
            }
        }

        if(ruleRecords != null && ruleRecords.size() > 0) {
            for(RuleRecord ruleRecord: ruleRecords) {
                // Rule records share the record's unique tag, but their maintenance type id is
                // fixed at 14 whatever the record's own type id is.
                ruleRecord.setUniqueTag(record.getUniqueTag());
                ruleRecord.setMaintenanceTypeId(14);
            }

            record.setRuleRecords(ruleRecords);
        }

        return record;
    }
}
