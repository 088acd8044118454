/*
 * Turns server JSON into attendance records and attendance classes with android.util.JsonReader.
 * parse(JsonReader) takes either one attendance object or an array of them and hands each object
 * to readAttendance. readAttendance calls readClazz for a nested class and shared parsers for
 * pictures, the user, replies and observers. parse(String) reads a whole array of classes through
 * readClazz. Both walks match keys against the constants below and skip any other key, so extra
 * server fields do no harm.
 */
package com.welretor.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welretor.dao.Attendance;
import com.welretor.dao.AttendanceClazz;
import com.welretor.dao.Observer;
import com.welretor.dao.User;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Maps attendance JSON, with its class, pictures, replies and observers, onto Attendance entities,
 * and attendance class lists onto AttendanceClazz entities.
 */
public class AttendanceParser {

    /**
     * Keys read from an attendance object; readClazz also looks up clazzId, locationId and status,
     * so changing one of these changes both objects.
     */
    private static final String ID_KEY = "id";
    private static final String TYPE_KEY = "type";
    private static final String NOTE_KEY = "note";
    private static final String CLAZZ_ID_KEY = "clazzId";
    private static final String ATTENDANCE_CLAZZ_KEY = "attendanceClazz";
    private static final String CLIENT_EXECUTE_TIME_KEY = "clientExecuteTime";
    private static final String CREATE_TIME_KEY = "createTime";
    private static final String LOCATION_ID_KEY = "locationId";
    private static final String LOCATION_TEXT_KEY = "locationText";
    private static final String POSITION_KEY = "position";
    private static final String COORDINATE_KEY = "coordinate";
    private static final String PICTURES_KEY = "pictures";
    private static final String USER_KEY = "user";
    private static final String ATTENDANCE_STATUS_KEY = "attendanceStatus";
    private static final String STATUS_KEY = "status";
    private static final String REPLIES_KEY = "replies";
    private static final String OBSERVERS_KEY = "observers";
    private static final String VALIDATE_CODE_KEY = "validateCode";
    private static final String UNIQUE_ID_KEY = "uniqueId";

    /**
     * Keys found only in an attendance class object.
     */
    private static final String CLAZZ_NAME_KEY = "clazzName";
    private static final String START_TIME_KEY = "startTime";
    private static final String END_TIME_KEY = "endTime";
    private static final String BUILDING_ID_KEY = "buildingId";
    private static final String APARTMENT_ID_KEY = "apartmentId";
    private static final String FLOOR_ID_KEY = "floorId";

    /**
     * Reads one attendance when the reader stands at an object, or a list of them when it stands
     * at an array; the caller's type says which it expects.
     */
    @SuppressWarnings("unchecked")
    public <T> T parse(JsonReader reader) throws IOException {
        // Peeking does not consume the token, so readAttendance still sees the object start it
        // needs; any token other than an array start goes to readAttendance, whose beginObject
        // then throws.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            List<Attendance> attendances = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                attendances.add(readAttendance(reader));
            }
            reader.endArray();
            // The cast is unchecked: a caller that assigns the result to the wrong type gets a
            // ClassCastException at its own assignment, not here.
            return (T) attendances;
        }
        return (T) readAttendance(reader);
    }

    /**
     * Parses a JSON array of attendance classes.
     */
    public List<AttendanceClazz> parse(String json) throws IOException {
        List<AttendanceClazz> clazzes = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            // A document whose top level is not an array makes beginArray throw; the finally still
            // closes the reader and no partial list is returned.
            reader.beginArray();
            while (reader.hasNext()) {
                clazzes.add(readClazz(reader));
            }
            reader.endArray();
        } finally {
            reader.close();
        }
        return clazzes;
    }

    private Attendance readAttendance(JsonReader reader) throws IOException {
        Attendance attendance = new Attendance();
        // Users are held here until the object ends; null means the key was absent, and then the
        // attendance's observers are left untouched.
        List<User> observers = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // nextLong and nextInt throw on a JSON null or a non-numeric string, which ends the
            // whole parse, so each numeric key here must carry a number.
            if (ID_KEY.equals(name)) {
                attendance.setId(reader.nextLong());
            } else if (TYPE_KEY.equals(name)) {
                attendance.setType(reader.nextInt());
            } else if (NOTE_KEY.equals(name)) {
                attendance.setNote(reader.nextString());
            } else if (CLAZZ_ID_KEY.equals(name)) {
                attendance.setClazzId(reader.nextLong());
            } else if (ATTENDANCE_CLAZZ_KEY.equals(name)) {
                // When both clazzId and attendanceClazz appear, whichever is read last decides the
                // stored clazzId.
                AttendanceClazz clazz = readClazz(reader);
                attendance.setAttendanceClazz(clazz);
                attendance.setClazzId(clazz.getClazzId());
            } else if (CLIENT_EXECUTE_TIME_KEY.equals(name)) {
                // The value is epoch milliseconds; the derived day uses the device's default time
                // zone, so devices set to different zones can file the same record under different
                // days.
                Date executeTime = new Date(reader.nextLong());
                attendance.setClientExecuteTime(executeTime);
                // The list groups records by day, kept as yyyyMMdd like a record made here.
                attendance.setDay(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(executeTime));
            } else if (CREATE_TIME_KEY.equals(name)) {
                attendance.setCreateTime(new Date(reader.nextLong()));
            } else if (LOCATION_ID_KEY.equals(name)) {
                attendance.setLocationId(reader.nextLong());
            } else if (LOCATION_TEXT_KEY.equals(name)) {
                attendance.setLocationText(reader.nextString());
            } else if (POSITION_KEY.equals(name)) {
                attendance.setPosition(reader.nextString());
            } else if (COORDINATE_KEY.equals(name)) {
                attendance.setCoordinate(reader.nextString());
            } else if (PICTURES_KEY.equals(name)) {
                attendance.setPictures(EntityJsonParser.parsePictures(reader));
            } else if (USER_KEY.equals(name)) {
                // Only the user's uniqueId is kept; the plain uniqueId key sets the same value,
                // and whichever is read last wins. A null user leaves it unchanged.
                User user = EntityJsonParser.parseUser(reader);
                if (user != null) {
                    attendance.setUniqueId(user.getUniqueId());
                }
            } else if (ATTENDANCE_STATUS_KEY.equals(name)) {
                attendance.setAttendanceStatus(reader.nextInt());
            } else if (STATUS_KEY.equals(name)) {
                attendance.setStatus(reader.nextInt());
            } else if (REPLIES_KEY.equals(name)) {
                attendance.setReplies(ReplyParser.readReplies(reader));
            } else if (OBSERVERS_KEY.equals(name)) {
                observers = EntityJsonParser.parseUserList(reader);
            } else if (VALIDATE_CODE_KEY.equals(name)) {
                attendance.setValidateCode(reader.nextString());
            } else if (UNIQUE_ID_KEY.equals(name)) {
                attendance.setUniqueId(reader.nextLong());
            } else {
                // Unknown keys, nested objects and arrays included, are skipped whole so the
                // reader stays on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Observers are bound after the object ends, when the attendance id is known; attendance
        // observers use relation type 13.
        if (observers != null) {
            // An empty observers array still yields an empty list that is set.
            List<Observer> list = new ArrayList<>();
            for (User user : observers) {
                // Each Observer carries the attendance id as text, e.g. id 57 gives "57".
                list.add(new Observer(String.valueOf(attendance.getId()), 13, user.getUniqueId()));
            }
            attendance.setObservers(list);
        }
        return attendance;
    }

    /**
     * Reads one class object, both for entries of the class list and for the nested
     * attendanceClazz value, so both must share this key layout.
     */
    private AttendanceClazz readClazz(JsonReader reader) throws IOException {
        AttendanceClazz clazz = new AttendanceClazz();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (CLAZZ_ID_KEY.equals(name)) {
                clazz.setClazzId(reader.nextLong());
            } else if (CLAZZ_NAME_KEY.equals(name)) {
                clazz.setClazzName(reader.nextString());
            } else if (START_TIME_KEY.equals(name)) {
                clazz.setStartTime(reader.nextString());
            } else if (END_TIME_KEY.equals(name)) {
                clazz.setEndTime(reader.nextString());
            } else if (BUILDING_ID_KEY.equals(name)) {
                // buildingId is kept as text, while apartment, floor and location ids are longs.
                clazz.setBuildingId(reader.nextString());
            } else if (APARTMENT_ID_KEY.equals(name)) {
                clazz.setApartmentId(reader.nextLong());
            } else if (FLOOR_ID_KEY.equals(name)) {
                clazz.setFloorId(reader.nextLong());
            } else if (LOCATION_ID_KEY.equals(name)) {
                clazz.setLocationId(reader.nextLong());
            } else if (STATUS_KEY.equals(name)) {
                clazz.setStatus(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return clazz;
    }
}
