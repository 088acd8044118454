/*
 * Turns JSON text from the keep-watch service into mission, patrol line, patrol loop and record
 * objects, using Android's streaming JsonReader. Each parse method reads one JSON object key by
 * key, sets simple fields directly, and keeps nested entities in local variables. Once the object
 * closes, it hands them to a matching bind method, which copies ids from the nested entities onto
 * the parent and attaches them. Because binding runs only after the whole object is read, the
 * order of keys in the JSON does not matter. parseMissionDetail opens and closes its own reader,
 * while the other public methods expect a reader positioned at their value and stop just after it,
 * so they can be nested inside each other.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.bean.KeepwatchMissionDetail;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.Location;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.Observer;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.Picture;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.TroubleRel;
import com.welretor.dao.User;
import com.welretor.util.InspectionMissionApi;
import com.welretor.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class KeepWatchJsonParser {
    /**
     * JSON key names matched with String.equals, so matching is case-sensitive; keys not listed
     * here fall through to skipValue in every parse loop.
     */
    private static final String KEY_SOURCE = "source";
    private static final String KEY_EXECUTE_TIME = "executeTime";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LOCATION_ID = "locationId";
    private static final String KEY_DETAIL_UNIQUE_TAG = "detailUniqueTag";
    private static final String KEY_PICTURES = "pictures";
    private static final String KEY_EXECUTOR = "executor";
    private static final String KEY_WEEK = "week";
    private static final String KEY_ID = "id";
    private static final String KEY_SORT = "sort";
    private static final String KEY_TROUBLES = "troubles";
    private static final String KEY_REPLIES = "replies";
    private static final String KEY_MATERIAL_RELATION_IDS = "materialRelationIds";
    private static final String KEY_MISSION_COUNT = "missionCount";
    private static final String KEY_FINISH_COUNT = "finishCount";
    private static final String KEY_MISSION_POINT_COUNT = "missionPointCount";
    private static final String KEY_FINISH_POINT_COUNT = "finishPointCount";
    private static final String KEY_MISSION = "mission";
    private static final String KEY_REPLY = "reply";
    private static final String KEY_LINE = "line";
    private static final String KEY_LATEST_RECORD = "latestRecord";
    private static final String KEY_RECORDS = "records";
    private static final String KEY_MAINTENANCE_RULE_RECORDS = "maintenanceRuleRecords";

    /**
     * Keys for mission, patrol line, loop and record fields; several, such as status, note and
     * creator, are shared by more than one entity type.
     */
    private static final String KEY_KEEP_WATCH_MISSION_ID = "keepWatchMissionId";
    private static final String KEY_MISSION_SEQUENCE = "missionSequence";
    private static final String KEY_UPDATE_TIME = "updateTime";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_STATUS = "status";
    private static final String KEY_PATROL_LINE = "patrolLine";
    private static final String KEY_CREATOR = "creator";
    private static final String KEY_EXECUTORS = "executors";
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_END_DATE = "endDate";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_BUILDING = "building";
    private static final String KEY_BUILDING_ID = "buildingId";
    private static final String KEY_OBSERVERS = "observers";
    private static final String KEY_MISSION_CREATOR = "missionCreator";
    private static final String KEY_PATROL_LINE_ID = "patrolLineId";
    private static final String KEY_PATROL_LINE_NAME = "patrolLineName";
    private static final String KEY_INTERVAL_MINUTE = "intervalMinute";
    private static final String KEY_LOCATION_RELS = "locationRels";
    private static final String KEY_NOTE = "note";
    private static final String KEY_WEEK_RELS = "weekRels";
    private static final String KEY_UNIQUE_TAG = "uniqueTag";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_DETAILS = "details";
    private static final String KEY_RECORD_SEQUENCE = "recordSequence";

    /**
     * Reads one mission-detail object and never returns null. Any exception (malformed JSON, a
     * wrong token type, a ParseException from parseMission) is printed and swallowed. Fields
     * filled before the failure stay set, so a caller may receive a partly populated detail. A
     * null string makes the StringReader constructor throw inside the try, which gives back an
     * empty detail.
     */
    public static KeepwatchMissionDetail parseMissionDetail(String missionDetail) {
        KeepwatchMissionDetail detail = new KeepwatchMissionDetail();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(missionDetail));
            // The matching endObject is never called because the reader is closed in finally, so
            // text after the closing brace is not checked.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // "mission" is a full mission object, unlike the flat mission fields that
                // parseLoop reads into a stub mission.
                if (name.equals(KEY_MISSION)) {
                    KeepWatchMission mission = parseMission(reader);
                    detail.setMission(mission);
                } else if (name.equals(KEY_LINE)) {
                    PatrolLine line = parsePatrolLine(reader);
                    detail.setLine(line);
                } else if (name.equals(KEY_LATEST_RECORD)) {
                    PatrolLoop loop = parseLoop(reader);
                    detail.setLastRecord(loop);
                } else if (name.equals(KEY_RECORDS)) {
                    List<PatrolLoop> loops = parseLoops(reader);
                    detail.setLoops(loops);
                } else if (name.equals(KEY_REPLY)) {
                    // Reply parsing is delegated to ReplyParser, which must consume exactly the
                    // reply value so this loop resumes at the next key.
                    detail.setReplies(ReplyParser.readReplies(reader));
                } else if (name.equals(KEY_OBSERVERS)) {
                    List<User> observers = EntityJsonParser.parseUserList(reader);
                    detail.setObservers(observers);
                } else if (name.equals(KEY_MATERIAL_RELATION_IDS)) {
                    // Android's JsonReader.nextLong also accepts a quoted number, so ids sent as
                    // strings parse as well; a non-numeric element throws and ends parsing through
                    // the catch below.
                    List<Long> materialRelationIds = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Long materialRelationId = reader.nextLong();
                        materialRelationIds.add(materialRelationId);
                    }
                    reader.endArray();
                    detail.setMaterialRelationIds(materialRelationIds);
                } else {
                    // skipValue consumes a whole nested object or array, so unknown keys may hold
                    // any JSON value without desynchronising the reader.
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the reader on both the success path and the error path;
            // a failure while closing is only printed.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return detail;
    }

    /**
     * Expects the reader at an array start; an empty array yields an empty list. A failure in any
     * element propagates to the caller, and no partial list is returned.
     */
    public static List<KeepWatchMission> parseMissionList(JsonReader reader) throws IOException, ParseException {
        List<KeepWatchMission> missions = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            missions.add(parseMission(reader));
        }
        reader.endArray();
        return missions;
    }

    /**
     * Observers and material relation ids are held in locals rather than set directly, because
     * bindMission converts them into Observer and MaintenanceMaterialRelation objects after the
     * object closes.
     */
    public static KeepWatchMission parseMission(JsonReader reader) throws IOException, ParseException {
        KeepWatchMission mission = new KeepWatchMission();
        List<User> observers = null;
        List<Long> materialRelationIds = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            long timeStamp;
            if (name.equals(KEY_KEEP_WATCH_MISSION_ID)) {
                mission.setKeepWatchMissionId(reader.nextLong());
            } else if (name.equals(KEY_MISSION_SEQUENCE)) {
                mission.setMissionSequence(reader.nextString());
            } else if (name.equals(KEY_CREATE_TIME)) {
                // Timestamps are epoch milliseconds, passed straight to new Date(long); a null or
                // non-numeric value makes nextLong throw.
                timeStamp = reader.nextLong();
                mission.setCreateTime(new Date(timeStamp));
            } else if (name.equals(KEY_UPDATE_TIME)) {
                timeStamp = reader.nextLong();
                mission.setUpdateTime(new Date(timeStamp));
            } else if (name.equals(KEY_STATUS)) {
                mission.setStatus(reader.nextInt());
            } else if (name.equals(KEY_PATROL_LINE)) {
                PatrolLine line = parsePatrolLine(reader);
                mission.setPatrolLine(line);
            } else if (name.equals(KEY_CREATOR)) {
                User creator = EntityJsonParser.parseUser(reader);
                mission.setCreator(creator);
            } else if (name.equals(KEY_EXECUTORS)) {
                List<User> executors = EntityJsonParser.parseUserList(reader);
                mission.setExecutors(executors);
            } else if (name.equals(KEY_START_DATE)) {
                timeStamp = reader.nextLong();
                mission.setStartDate(new Date(timeStamp));
            } else if (name.equals(KEY_END_DATE)) {
                timeStamp = reader.nextLong();
                // The stored end date is the result of InspectionMissionApi.computeDeadline
                // applied to the raw timestamp, not the timestamp itself.
                Date date = InspectionMissionApi.computeDeadline(new Date(timeStamp));
                mission.setEndDate(date);
            } else if (name.equals(KEY_START_TIME)) {
                // Start and end times of a mission stay strings here, whereas parseLoop reads the
                // same keys as millisecond timestamps.
                mission.setStartTime(reader.nextString());
            } else if (name.equals(KEY_END_TIME)) {
                mission.setEndTime(reader.nextString());
            } else if (name.equals(KEY_BUILDING)) {
                mission.setBuilding(EntityJsonParser.parseBuilding(reader));
            } else if (name.equals(KEY_OBSERVERS)) {
                // If the key appears twice, the later array replaces the earlier one; the same
                // holds for materialRelationIds below.
                observers = EntityJsonParser.parseUserList(reader);
            } else if (name.equals(KEY_REPLIES)) {
                mission.setReplies(ReplyParser.readReplies(reader));
            } else if (name.equals(KEY_MATERIAL_RELATION_IDS)) {
                materialRelationIds = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    Long materialRelationId = reader.nextLong();
                    materialRelationIds.add(materialRelationId);
                }
                reader.endArray();
            } else if (name.equals(KEY_MISSION_COUNT)) {
                mission.setMissionCount(reader.nextInt());
            } else if (name.equals(KEY_FINISH_COUNT)) {
                mission.setFinishCount(reader.nextInt());
                // The update time is the device clock at the moment of parsing, not a value from
                // the JSON.
                mission.setFinishCountUpdateTime(new Date());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Binding happens after endObject so that the creator, executors, building and patrol line
        // are all available, whatever order they arrived in.
        mission = bindMission(mission, observers, materialRelationIds);
        return mission;
    }

    /**
     * Parses an array of record objects, one KeepWatchRecord per element. Nested location,
     * executor, pictures, patrol line, trouble ids and rule records are collected first and
     * attached in bindRecord. This matters because pictures and trouble links depend on
     * detailUniqueTag, which may appear later in the object.
     */
    public static List<KeepWatchRecord> parseRecords(JsonReader reader) throws IOException {
        List<KeepWatchRecord> records = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            KeepWatchRecord record = new KeepWatchRecord();
            List<Picture> pictures = null;
            Location location = null;
            User executor = null;
            List<Long> trouibleIds = null;
            List<RuleRecord> ruleRecords = null;
            PatrolLine line = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(KEY_EXECUTE_TIME)) {
                    long timeStamp = reader.nextLong();
                    record.setExecuteTime(new Date(timeStamp));
                } else if (name.equals(KEY_UNIQUE_TAG)) {
                    record.setUniqueTag(reader.nextString());
                } else if (name.equals(KEY_LOCATION)) {
                    location = EntityJsonParser.parseLocation(reader);
                } else if (name.equals(KEY_NOTE)) {
                    record.setNote(reader.nextString());
                } else if (name.equals(KEY_DETAIL_UNIQUE_TAG)) {
                    record.setDetailUniqueTag(reader.nextString());
                } else if (name.equals(KEY_PICTURES)) {
                    pictures = EntityJsonParser.parsePictures(reader);
                } else if (name.equals(KEY_RESULT_CODE)) {
                    record.setResultCode(reader.nextInt());
                } else if (name.equals(KEY_EXECUTOR)) {
                    executor = EntityJsonParser.parseUser(reader);
                } else if (name.equals(KEY_PATROL_LINE)) {
                    line = parsePatrolLine(reader);
                } else if (name.equals(KEY_TROUBLES)) {
                    trouibleIds = EntityJsonParser.parseTroubleIds(reader);
                } else if (KEY_MAINTENANCE_RULE_RECORDS.equals(name)) {
                    ruleRecords = EntityJsonParser.parseRuleRecords(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // bindRecord returns the same record instance it was given, after filling ids and
            // attaching the related lists.
            record = bindRecord(record, pictures, location, executor, line, trouibleIds, ruleRecords);
            records.add(record);
        }
        reader.endArray();
        return records;
    }

    /**
     * Reads an array of loop objects in order; an empty array gives an empty list.
     */
    public static List<PatrolLoop> parseLoops(JsonReader reader) throws IOException {
        List<PatrolLoop> loops = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            PatrolLoop loop = parseLoop(reader);
            loops.add(loop);
        }
        reader.endArray();
        return loops;
    }

    /**
     * Besides loop fields, a loop object carries flat mission data (keepWatchMissionId,
     * missionSequence, buildingId, missionCreator). These are gathered into a stub
     * KeepWatchMission that bindPatrolLoop attaches only when a non-zero mission id was present.
     */
    public static PatrolLoop parseLoop(JsonReader reader) throws IOException {
        PatrolLoop loop = new PatrolLoop();
        KeepWatchMission mission = new KeepWatchMission();
        List<KeepWatchRecord> records = null;
        List<User> executors = null;
        User missionCreator = null;
        PatrolLine line = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            long timeStamp;
            if (name.equals(KEY_UNIQUE_TAG)) {
                loop.setUniqueTag(reader.nextString());
            } else if (name.equals(KEY_START_TIME)) {
                // Here startTime and endTime are epoch milliseconds turned into Dates, unlike the
                // string times on a mission.
                timeStamp = reader.nextLong();
                loop.setStartTime(new Date(timeStamp));
            } else if (name.equals(KEY_END_TIME)) {
                timeStamp = reader.nextLong();
                loop.setEndTime(new Date(timeStamp));
            } else if (name.equals(KEY_PATROL_LINE)) {
                line = parsePatrolLine(reader);
            } else if (name.equals(KEY_RESULT_CODE)) {
                loop.setResultCode(reader.nextInt());
            } else if (name.equals(KEY_EXECUTORS)) {
                executors = EntityJsonParser.parseUserList(reader);
            } else if (name.equals(KEY_DETAILS)) {
                // The "details" array holds the loop's records; each gets the loop's tag and ids
                // in bindPatrolLoop.
                records = parseRecords(reader);
            } else if (name.equals(KEY_RECORD_SEQUENCE)) {
                loop.setRecordSequence(reader.nextString());
            } else if (name.equals(KEY_SOURCE)) {
                loop.setSource(reader.nextInt());
            } else if (name.equals(KEY_KEEP_WATCH_MISSION_ID)) {
                // The same id goes to both the loop and the stub mission; bindPatrolLoop later
                // copies the loop's id onto each record, and the mission's id decides whether the
                // stub is attached.
                long missionId = reader.nextLong();
                loop.setKeepWatchMissionId(missionId);
                mission.setKeepWatchMissionId(missionId);
            } else if (name.equals(KEY_MISSION_SEQUENCE)) {
                mission.setMissionSequence(reader.nextString());
            } else if (name.equals(KEY_BUILDING_ID)) {
                mission.setBuildingId(reader.nextString());
            } else if (name.equals(KEY_MISSION_CREATOR)) {
                missionCreator = EntityJsonParser.parseUser(reader);
            } else if (name.equals(KEY_MISSION_POINT_COUNT)) {
                loop.setMissionPointCount(reader.nextInt());
            } else if (name.equals(KEY_FINISH_POINT_COUNT)) {
                loop.setFinishPointCount(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Binding after endObject means records, executors and the patrol line can appear in any
        // order relative to uniqueTag and keepWatchMissionId.
        loop = bindPatrolLoop(loop, records, executors, mission, missionCreator, line);
        return loop;
    }

    /**
     * Reads one patrol line object. Location relations, the creator and week numbers are held
     * locally and bound after the object closes, so patrolLineId can be copied onto each location
     * relation even if it appears after them in the JSON.
     */
    public static PatrolLine parsePatrolLine(JsonReader reader) throws IOException {
        PatrolLine line = new PatrolLine();
        List<PatrolLineLocation> locationRels = null;
        User patrolCreator = null;
        List<Integer> week = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            long timeStamp;
            if (name.equals(KEY_PATROL_LINE_ID)) {
                line.setPatrolLineId(reader.nextLong());
            } else if (name.equals(KEY_PATROL_LINE_NAME)) {
                line.setPatrolLineName(reader.nextString());
            } else if (name.equals(KEY_INTERVAL_MINUTE)) {
                line.setIntervalMinute(reader.nextInt());
            } else if (name.equals(KEY_LOCATION_RELS)) {
                locationRels = parseLocationRels(reader);
            } else if (name.equals(KEY_CREATOR)) {
                patrolCreator = EntityJsonParser.parseUser(reader);
            } else if (name.equals(KEY_CREATE_TIME)) {
                timeStamp = reader.nextLong();
                line.setCreateTime(new Date(timeStamp));
            } else if (name.equals(KEY_UPDATE_TIME)) {
                timeStamp = reader.nextLong();
                line.setUpdateTime(new Date(timeStamp));
            } else if (name.equals(KEY_STATUS)) {
                line.setStatus(reader.nextInt());
            } else if (name.equals(KEY_NOTE)) {
                line.setNote(reader.nextString());
            } else if (name.equals(KEY_WEEK_RELS)) {
                // weekRels is an array of objects; only each object's integer "week" is kept. For
                // example [{"week":3},{"week":1}] collects [3, 1], which bindPatrolLine turns into
                // "1,3".
                week = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Reusing name for inner keys is harmless, because the outer key has
                        // already been compared by this point.
                        name = reader.nextName();
                        if (name.equals(KEY_WEEK)) {
                            int w = reader.nextInt();
                            week.add(w);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        line = bindPatrolLine(line, locationRels, patrolCreator, week);
        return line;
    }

    /**
     * Each array element becomes one PatrolLineLocation; its nested location is bound afterwards
     * so that locationId follows the parsed Location whatever the key order.
     */
    private static List<PatrolLineLocation> parseLocationRels(JsonReader reader) throws IOException {
        String name;
        List<PatrolLineLocation> locationRels = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            PatrolLineLocation location = new PatrolLineLocation();
            Location loc = null;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equals(KEY_ID)) {
                    location.setId(reader.nextLong());
                } else if (name.equals(KEY_LOCATION)) {
                    loc = EntityJsonParser.parseLocation(reader);
                } else if (name.equals(KEY_SORT)) {
                    location.setSort(reader.nextInt());
                } else if (name.equals(KEY_NOTE)) {
                    location.setNote(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            location = bindLocation(location, loc);
            locationRels.add(location);
        }
        reader.endArray();
        return locationRels;
    }

    /**
     * Attaches the collected pieces to a record and derives the id fields from them. Pictures and
     * trouble links need a non-empty detailUniqueTag, because that tag becomes their relation key;
     * without it they are dropped, not attached. Rule records are attached in either case.
     */
    private static KeepWatchRecord bindRecord(KeepWatchRecord record,
                                              List<Picture> pictures,
                                              Location location,
                                              User executor,
                                              PatrolLine line,
                                              List<Long> troubleIds,
                                              List<RuleRecord> ruleRecords) {
        if (pictures != null
                && pictures.size() > 0
                && !StringUtils.isEmpty(record.getDetailUniqueTag())) {
            for (Picture picture : pictures) {
                // Every picture in a record is typed 3 and linked by the record's detail tag.
                picture.setType(3);
                picture.setRelationId(String.valueOf(record.getDetailUniqueTag()));
            }
            record.setPictures(pictures);
        }
        if (location != null) {
            record.setLocation(location);
            // The id is copied from the parsed Location, so the record's locationId reflects the
            // nested object rather than any top-level key.
            record.setLocationId(location.getLocationId());
        }
        if (executor != null) {
            record.setExecutor(executor);
            record.setExecutorId(executor.getUniqueId());
        }
        if (line != null) {
            record.setPatrolLine(line);
            record.setPatrolLineId(line.getPatrolLineId());
        }
        // One TroubleRel is built per trouble id, each keyed by the detail tag; duplicate ids give
        // duplicate rels.
        if (troubleIds != null
                && troubleIds.size() > 0
                && !StringUtils.isEmpty(record.getDetailUniqueTag())) {
            List<TroubleRel> troubleRels = new ArrayList<>();
            for (Long troubleId : troubleIds) {
                TroubleRel rel = new TroubleRel();
                rel.setDetailUniqueTag(record.getDetailUniqueTag());
                rel.setTroubleId(troubleId);
                troubleRels.add(rel);
            }
            record.setRels(troubleRels);
        }

        // Each rule record takes the detail tag as its uniqueTag, which may be null or empty here,
        // and a fixed maintenance type id of 6.
        if (ruleRecords != null && ruleRecords.size() > 0) {
            for (RuleRecord ruleRecord : ruleRecords) {
                ruleRecord.setUniqueTag(record.getDetailUniqueTag());
                ruleRecord.setMaintenanceTypeId(6);
            }
            record.setRuleRecords(ruleRecords);
        }
        return record;
    }

    /**
     * Copies locationId from the nested Location when one was parsed; otherwise the relation keeps
     * whatever id it already had.
     */
    private static PatrolLineLocation bindLocation(PatrolLineLocation lineLocation, Location location) {
        if (location != null) {
            lineLocation.setLocation(location);
            lineLocation.setLocationId(location.getLocationId());
        }
        return lineLocation;
    }

    /**
     * Links location relations to this line's id, records the creator id and turns the week list
     * into a sorted, comma-separated string. An empty or absent list leaves the corresponding
     * field unset.
     */
    private static PatrolLine bindPatrolLine(PatrolLine line,
                                             List<PatrolLineLocation> locationRels,
                                             User patrolLineCreator,
                                             List<Integer> week) {
        if (locationRels != null && locationRels.size() > 0) {
            for (PatrolLineLocation location : locationRels) {
                location.setPatrolLineId(line.getPatrolLineId());
            }
            line.setLocationRels(locationRels);
        }
        if (patrolLineCreator != null) {
            line.setCreator(patrolLineCreator);
            line.setCreatorId(patrolLineCreator.getUniqueId());
        }
        // The week numbers are unboxed into an int array, sorted ascending and joined; duplicates
        // are kept, so [2, 2, 5] becomes "2,2,5".
        if (week != null && week.size() > 0) {
            int[] weeks = new int[week.size()];
            int j = 0;
            for (int i : week) {
                weeks[j] = i;
                j++;
            }

            Arrays.sort(weeks);
            StringBuilder sb = new StringBuilder();
            for (int i : weeks) {
                sb.append(i);
                sb.append(",");
            }
            // The last number is followed by a trailing comma, which is cut off here; for [1, 3]
            // the builder holds "1,3," and ends as "1,3".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            line.setWeeks(sb.toString());
        }
        return line;
    }

    /**
     * Completes a parsed loop. It joins executor ids into a string, attaches the stub mission when
     * it has a real id, forces the embedded line's status, and pushes the loop's tag, line id and
     * mission id down onto every record.
     */
    private static PatrolLoop bindPatrolLoop(PatrolLoop patrolLoop,
                                             List<KeepWatchRecord> records,
                                             List<User> executors,
                                             KeepWatchMission mission,
                                             User missionCreator,
                                             PatrolLine patrolLine) {
        if (executors != null && executors.size() > 0) {
            patrolLoop.setExecutors(executors);
            // For two executors with unique ids 7 and 9 this builds "7,9,", and the trailing comma
            // is removed below.
            StringBuilder sb = new StringBuilder();
            for (User executor : executors) {
                sb.append(executor.getUniqueId());
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            patrolLoop.setExecutorIds(sb.toString());
        }
        if (mission != null &&
                mission.getKeepWatchMissionId() != null &&
                mission.getKeepWatchMissionId() != 0) {
            if (missionCreator != null) {
                mission.setCreator(missionCreator);
                mission.setCreatorId(missionCreator.getUniqueId());
            }
            patrolLoop.setKeepWatchMission(mission);
        }
        if (patrolLine != null) {
            // A line embedded in a loop has its status overwritten with -2, replacing any status
            // read from the JSON; bindMission does the same for a mission's line.
            patrolLine.setStatus(-2);
            patrolLoop.setPatrolLine(patrolLine);
            patrolLoop.setPatrolLineId(patrolLine.getPatrolLineId());
        }
        // Values on the loop take precedence. A record's own uniqueTag and its nested line's id
        // are overwritten whenever the loop has a non-empty tag or a non-zero line id.
        if (records != null && records.size() > 0) {
            for (KeepWatchRecord r : records) {
                if (!StringUtils.isEmpty(patrolLoop.getUniqueTag()))
                    r.setUniqueTag(patrolLoop.getUniqueTag());
                if (patrolLoop.getPatrolLineId() != null && patrolLoop.getPatrolLineId() != 0)
                    r.setPatrolLineId(patrolLoop.getPatrolLineId());
                if (patrolLoop.getKeepWatchMissionId() != null && patrolLoop.getKeepWatchMissionId() != 0) {
                    r.setKeepWatchMissionId(patrolLoop.getKeepWatchMissionId());
                }
            }
            patrolLoop.setDetails(records);
        }
        return patrolLoop;
    }

    /**
     * Derives id fields on a mission from the nested objects parsed into it and converts observers
     * and material relation ids into their relation objects. Each step runs only when its source
     * is present and non-empty.
     */
    private static KeepWatchMission bindMission(KeepWatchMission mission, List<User> observers, List<Long> materialRelationIds) {
        if (mission.getPatrolLine() != null) {
            // As in bindPatrolLoop, the embedded line's status is forced to -2 before its id is
            // copied onto the mission.
            mission.getPatrolLine().setStatus(-2);
            mission.setPatrolLineId(mission.getPatrolLine().getPatrolLineId());
        }
        if (mission.getCreator() != null) {
            mission.setCreatorId(mission.getCreator().getUniqueId());
        }
        if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
            // Executor unique ids are joined with commas, e.g. ids 4 and 8 become "4,8" once the
            // trailing comma is removed.
            StringBuilder sb = new StringBuilder();
            for (User u : mission.getExecutors()) {
                sb.append(u.getUniqueId());
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            mission.setExecutorsId(sb.toString());
        }
        if (mission.getBuilding() != null) {
            mission.setBuildingId(mission.getBuilding().getBuildingId());
        }
        // Each observer user becomes an Observer row with relation type 10, keyed by the mission's
        // getMissionId value converted to a string.
        if (observers != null && observers.size() > 0) {
            List<Observer> ob = new ArrayList<>();
            for (User user : observers) {
                Observer observer = new Observer();
                observer.setRelationType(10);
                observer.setRelationId(String.valueOf(mission.getMissionId()));
                observer.setObserverUserId(user.getUniqueId());
                ob.add(observer);
            }
            mission.setObservers(ob);
        }
        // One relation per id, carrying the mission id and maintenance type id as they stand on
        // the mission after parsing; duplicate ids give duplicate relations.
        if (materialRelationIds != null && materialRelationIds.size() > 0) {
            List<MaintenanceMaterialRelation> relations = new ArrayList<>();
            for (Long id : materialRelationIds) {
                relations.add(new MaintenanceMaterialRelation(id, mission.getMissionId(), mission.getMaintenanceTypeId()));
            }
            mission.setMaintenanceMaterialRelations(relations);
        }
        return mission;
    }
}
