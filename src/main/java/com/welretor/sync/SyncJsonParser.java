/*
 * Turns sync-metadata JSON strings into bean objects by streaming them with
 * android.util.JsonReader. Each parse method wraps its string in a reader, hands it to a read
 * method that walks a single object member by member, and closes the reader in a finally block. A
 * read method sets only the members whose key it knows and whose value is not JSON null; every
 * other member, and every null, is consumed with skipValue so the reader stays on the next key.
 * The list parsers catch IOException and return whatever entries were read before the failure,
 * while parseRule and parseEquipmentFaq return null when parsing fails.
 */
package com.welretor.sync;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welretor.bean.BuildingInfo;
import com.welretor.bean.EquipmentFaqInfo;
import com.welretor.bean.EquipmentInfo;
import com.welretor.bean.RuleInfo;
import com.welretor.bean.ZipResultInfo;
import com.welretor.parser.RuleParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class SyncJsonParser {

    /**
     * JSON member names; keys are compared exactly and case-sensitively against the names the
     * reader yields.
     */
    private String buildingIdKey = "buildingId";
    private String deleteApartmentIdsKey = "deleteApartmentIds";
    private String deleteFloorIdsKey = "deleteFloorIds";
    private String deleteLocationIdsKey = "deleteLocationIds";
    private String deleteEquipmentIdsKey = "deleteEquipmentIds";
    private String checkFaqIdsKey = "checkFaqIds";
    private final String zipResultKey = "zipResult";
    private final String mrEquipmentTypeRelsKey = "mrEquipmentTypeRels";
    private final String mrLocationRelsKey = "mrLocationRels";
    private final String symbolsKey = "symbols";
    private final String startTimeKey = "startTime";
    private final String endTimeKey = "endTime";
    private final String fileSizeKey = "fileSize";
    private final String urlKey = "url";
    private final String typeKey = "type";


    /**
     * Expects a top-level array of building objects, e.g. "[]" gives an empty list. Malformed JSON
     * throws an IOException, which is caught so the entries read before it are still returned;
     * exceptions of other types propagate.
     */
    protected List<BuildingInfo> parseBuildingList(String json) {
        List<BuildingInfo> list = new ArrayList<>();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readBuilding(reader));
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is null only when constructing it threw, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * The reader must be positioned at the start of an object. The method consumes up to and
     * including its closing brace, so the caller's array loop continues with the next element.
     */
    protected BuildingInfo readBuilding(JsonReader reader) throws IOException {
        BuildingInfo info = new BuildingInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(buildingIdKey) && reader.peek() != JsonToken.NULL) {
                info.setBuildingId(reader.nextString());
            } else if (startTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                // Only endTime is kept (as the next startTime), so startTime is skipped.
                reader.skipValue();
            } else if (endTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                // endTime is read as a long, while fileSize and type below are read as int.
                info.setEndTime(reader.nextLong());
            } else if (urlKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setUrl(reader.nextString());
            } else if (fileSizeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setFileSize(reader.nextInt());
            } else if (typeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setType(reader.nextInt());
            } else if (deleteApartmentIdsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                // Each delete-id array yields a list of longs; an empty array gives an empty list,
                // and an absent or null member leaves the setter uncalled.
                List<Long> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(reader.nextLong());
                }
                reader.endArray();
                info.setDeleteApartmentIds(list);
            } else if (deleteFloorIdsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                List<Long> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(reader.nextLong());
                }
                reader.endArray();
                info.setDeleteFloorIds(list);
            } else if (deleteLocationIdsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                List<Long> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(reader.nextLong());
                }
                reader.endArray();
                info.setDeleteLocationIds(list);
            } else {
                // Unknown keys and null values are consumed whole, including nested objects or
                // arrays, which keeps the loop aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    /**
     * Same array handling and error handling as parseBuildingList, applied to equipment objects.
     */
    protected List<EquipmentInfo> parseEquipmentList(String json) {
        List<EquipmentInfo> list = new ArrayList<>();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readEquipment(reader));
            }
            reader.endArray();
        } catch (IOException e) {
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
        return list;
    }

    /**
     * Reads the same common members as readBuilding; the only list it reads is deleteEquipmentIds,
     * and that list holds strings rather than longs.
     */
    protected EquipmentInfo readEquipment(JsonReader reader) throws IOException {
        EquipmentInfo info = new EquipmentInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(buildingIdKey) && reader.peek() != JsonToken.NULL) {
                info.setBuildingId(reader.nextString());
            } else if (startTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                // As for buildings, startTime is skipped.
                reader.skipValue();
            } else if (endTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setEndTime(reader.nextLong());
            } else if (urlKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setUrl(reader.nextString());
            } else if (fileSizeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setFileSize(reader.nextInt());
            } else if (typeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setType(reader.nextInt());
            } else if (deleteEquipmentIdsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                // Equipment ids are read with nextString; JsonReader also returns numeric tokens
                // as their text, so numeric ids are accepted too.
                List<String> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(reader.nextString());
                }
                reader.endArray();
                info.setDeleteEquipmentIds(list);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }


    /**
     * Expects a single object, not an array. Any Exception is caught, including type mismatches,
     * so every failure yields null instead of a partial result.
     */
    protected RuleInfo parseRule(String json) {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            // Returning from inside try still runs the finally block, so the reader is closed on
            // success too.
            return readRule(reader);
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
        return null;
    }

    /**
     * Nested values go to readZipResult and the RuleParser readers; each must consume exactly its
     * own value, or the member loop here loses its place.
     */
    protected RuleInfo readRule(JsonReader reader) throws IOException {
        RuleInfo info = new RuleInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(zipResultKey) && reader.peek() != JsonToken.NULL) {
                info.setZipResult(readZipResult(reader));
            } else if (mrEquipmentTypeRelsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setMrEquipmentTypeRels(RuleParser.readEquipmentRules(reader));
            } else if (mrLocationRelsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setMrLocationRels(RuleParser.readLocationRules(reader));
            } else if (symbolsKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setSymbols(RuleParser.readSymbols(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    /**
     * Unlike the building and equipment readers, this one keeps startTime as well as endTime.
     */
    protected ZipResultInfo readZipResult(JsonReader reader) throws IOException {
        ZipResultInfo info = new ZipResultInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (startTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setStartTime(reader.nextLong());
            } else if (endTimeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setEndTime(reader.nextLong());
            } else if (urlKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setUrl(reader.nextString());
            } else if (fileSizeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setFileSize(reader.nextInt());
            } else if (typeKey.equals(name) && reader.peek() != JsonToken.NULL) {
                info.setType(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    /**
     * The zipResult object is stored through setInfo and the checkFaqIds numbers through
     * setCheckedFaqIds.
     */
    protected EquipmentFaqInfo readEquipmentFaq(JsonReader reader) throws IOException {
        EquipmentFaqInfo info = new EquipmentFaqInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null for zipResult or checkFaqIds falls through to skipValue and leaves the
            // field unset.
            if (name.equals(zipResultKey) && reader.peek() != JsonToken.NULL) {
                info.setInfo(readZipResult(reader));
            } else if (name.equals(checkFaqIdsKey) && reader.peek() != JsonToken.NULL) {
                // Ids are read as longs; an empty array produces an empty list.
                List<Long> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(reader.nextLong());
                }
                reader.endArray();
                info.setCheckedFaqIds(list);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    /**
     * Only IOException is caught here, so type mismatches thrown as other exception types leave
     * the method, unlike in parseRule. A caught failure returns null.
     */
    protected EquipmentFaqInfo parseEquipmentFaq(String json) {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            return readEquipmentFaq(reader);
        } catch (IOException e) {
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
        return null;
    }
}
