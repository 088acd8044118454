/*
 * Turns inspection JSON responses into mission, line, loop and record entities by streaming them
 * through Android's JsonReader. Each parse method reads one JSON value from the shared reader. It
 * matches property names against the key constants and passes any unknown property to skipValue,
 * so the reader stays on the next name. Related data such as creators, executors, pictures,
 * troubles and week lists is collected into locals while the object is read. It is handed to a
 * bind method only after endObject, because JSON property order is not fixed and the ids being
 * copied may appear later. The two String entry points open and close their own reader. The
 * JsonReader overloads expect the reader to sit just before their value and leave it just after
 * it.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;

import com.welretor.bean.InspectionMissionDetail;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.Location;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.Observer;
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

/**
 * 此JSON解析器，不解析基础数据（parseUser parseEquipment等）  其余数据都解析
 */
public class InspectionJsonParser {
	
	/**
	 * Property names as the server JSON spells them. Each parse loop compares nextName() against
	 * these with equals, so a changed spelling here sends that property to skipValue with no
	 * error.
	 */
	private static final String resultCodeKey = "resultCode";
	private static final String equipmentRecordsKey = "equipmentRecords";
	private static final String locationRecordsKey = "locationRecords";
	private static final String recordSequenceKey = "recordSequence";
	private static final String weekKey = "week";
	private static final String sourceKey = "source";
	private static final String fieldStatusKey = "fieldStatus";
	private static final String sortKey = "sort";
	private static final String equipmentIdKey = "equipmentId";
	private static final String executeTimeKey = "executeTime";
	private static final String locationKey = "location";
	private static final String locationIdKey = "locationId";
	private static final String detailUniqueTagKey = "detailUniqueTag";
	private static final String picturesKey = "pictures";
	private static final String equipmentFieldsKey = "equipmentFields";
	private static final String executorKey = "executor";
	private static final String equipmentKey = "equipment";
	private static final String troublesKey = "troubles";
	private static final String repliesKey = "replies";
	private static final String materialRelationIdsKey = "materialRelationIds";

	/**
	 * Progress counters. parseMission reads the mission and finish counts, and parseLoop reads the
	 * point counts; all four are read as ints.
	 */
	private static final String missionCountKey = "missionCount";
	private static final String finishCountKey = "finishCount";
	private static final String missionPointCountKey = "missionPointCount";
	private static final String finishPointCountKey = "finishPointCount";

	private static final String missionKey = "mission";
	private static final String replyKey = "reply";
	private static final String inspectionMissionIdKey = "inspectionMissionId";
	private static final String lineKey = "line";
	private static final String latestRecordKey = "latestRecord";
	private static final String recordsKey = "records";
	private static final String maintenanceRuleRecordsKey = "maintenanceRuleRecords";

	private static final String inspectionMissionNameKey = "inspectionMissionName";
	private static final String missionSequenceKey = "missionSequence";
	private static final String updateTimeKey = "updateTime";
	private static final String createTimeKey = "createTime";
	private static final String statusKey = "status";
	private static final String inspectionLineKey = "inspectionLine";
	private static final String creatorKey = "creator";
	private static final String executorsKey = "executors";
	private static final String startDateKey = "startDate";
	private static final String endDateKey = "endDate";
	private static final String startTimeKey = "startTime";
	private static final String endTimeKey = "endTime";
	private static final String buildingIdKey = "buildingId";
	private static final String missionCreatorKey = "missionCreator";
	private static final String observersKey = "observers";

	private static final String inspectionLineIdKey = "inspectionLineId";
	private static final String inspectionLineNameKey = "inspectionLineName";
	private static final String intervalMinuteKey = "intervalMinute";
	private static final String lineTypeKey = "lineType";
	private static final String equipmentsKey = "equipments";
	private static final String locationRelsKey = "locationRels";
	private static final String noteKey = "note";
	private static final String weekRelsKey = "weekRels";

	/**
	 * Read by parseLoop and by both record parsers, where each stores it as a string.
	 */
	private static final String uniqueTagKey = "uniqueTag";
	private static final String recordTypeKey = "recordType";

	/**
	 * Any exception thrown while parsing, such as bad JSON or a value of the wrong type, is caught
	 * and printed. The caller then gets the detail object as far as it was filled, and properties
	 * that came after the failure stay unset. The reader is closed in finally on both paths.
	 */
	public static InspectionMissionDetail parseMissionDetail(String result) {
		InspectionMissionDetail details = new InspectionMissionDetail();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(result));
			reader.beginObject();
			while(reader.hasNext()) {
				String name = reader.nextName();
				// The single mission object goes through the same parseMission used for lists, so
				// it gets the same binding of line id, creator id and executor ids.
				if(name.equals(missionKey)) {
					details.setMission(parseMission(reader));
				}
				else if(name.equals(lineKey)) {
					details.setLine(parseLine(reader));
				}
				else if(name.equals(latestRecordKey)) {
					// latestRecord and each element of records both go through parseLoop, so the
					// last record and the loop list follow the same bind rules.
					details.setLastRecord(parseLoop(reader));
				}
				else if(name.equals(recordsKey)) {
					details.setLoops(parseLoops(reader));
				}
				else if(name.equals(replyKey)) {
					details.setReplies(ReplyParser.readReplies(reader));
				}
				else if(name.equals(observersKey)) {
					details.setObservers(EntityJsonParser.parseUserList(reader));
				}
				else if(name.equals(materialRelationIdsKey)) {
					// Here the ids are stored as plain longs on the detail; parseMission instead
					// turns the same property into MaintenanceMaterialRelation objects.
					List<Long> list = new ArrayList<>();
					reader.beginArray();
					while(reader.hasNext()) {
						list.add(reader.nextLong());
					}
					reader.endArray();
					details.setMaterialRelationIds(list);
				}
				else
					reader.skipValue();
			}
			reader.endObject();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// reader stays null only if creating the JsonReader threw, so there is nothing to
			// close.
			if(reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return details;
	}

	/**
	 * Expects the reader on an array of mission objects. An IOException or ParseException from any
	 * element propagates, and the elements read so far are not returned.
	 */
	public static List<InspectionMission> parseMissionList(JsonReader reader) throws IOException, ParseException {
		List<InspectionMission> list = new ArrayList<>();
		reader.beginArray();
		InspectionMission one;
		while (reader.hasNext()) {
			one = parseMission(reader);
			if (one != null) {
				list.add(one);
			}
		}
		reader.endArray();
		return list;
	}

	/**
	 * Reads one mission object and then runs bindMission on it, which derives link ids and
	 * relation objects from the collected values.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static InspectionMission parseMission(JsonReader reader) throws IOException, ParseException {
		InspectionMission one = new InspectionMission();
		reader.beginObject();
		// Observers and material relation ids are held back rather than set directly. bindMission
		// turns them into Observer and MaintenanceMaterialRelation objects that carry the
		// mission's id, which may appear later in the object.
		List<User> observerList = null;
		List<Long> relationIds = null;
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(inspectionMissionIdKey)) {
				one.setInspectionMissionId(reader.nextLong());
			} else if (name.equals(inspectionMissionNameKey)) {
				one.setInspectionMissionName(reader.nextString());
			} else if (name.equals(missionSequenceKey)) {
				one.setMissionSequence(reader.nextString());
			} else if (name.equals(createTimeKey)) {
				// Timestamps arrive as epoch milliseconds and are wrapped with new Date(long); for
				// example, 0 becomes the epoch instant.
				one.setCreateTime(new Date(reader.nextLong()));
			} else if (name.equals(updateTimeKey)) {
				one.setUpdateTime(new Date(reader.nextLong()));
			} else if (name.equals(statusKey)) {
				one.setStatus(reader.nextInt());
			} else if (name.equals(inspectionLineKey)) {
				one.setInspectionLine(parseLine(reader));
			} else if (name.equals(creatorKey)) {
				one.setCreator(EntityJsonParser.parseUser(reader));
			} else if (name.equals(executorsKey)) {
				one.setExecutors(EntityJsonParser.parseUserList(reader));
			} else if (name.equals(startDateKey)) {
				one.setStartDate(new Date(reader.nextLong()));
			} else if (name.equals(endDateKey)) {
				// The end date is not stored as sent. It goes through
				// InspectionMissionApi.computeDeadline, and that result is what the mission keeps.
				one.setEndDate(InspectionMissionApi.computeDeadline(new Date(reader.nextLong())));
			} else if (name.equals(startTimeKey)) {
				one.setStartTime(reader.nextString());
			} else if (name.equals(endTimeKey)) {
				one.setEndTime(reader.nextString());
			} else if (name.equals(buildingIdKey)) {
				one.setBuildingId(reader.nextString());
			} else if (name.equals(observersKey)) {
				observerList = EntityJsonParser.parseUserList(reader);
			} else if (name.equals(repliesKey)) {
				one.setReplies(ReplyParser.readReplies(reader));
			} else if (name.equals(materialRelationIdsKey)) {
				relationIds = new ArrayList<>();
				reader.beginArray();
				while (reader.hasNext()) {
					relationIds.add(reader.nextLong());
				}
				reader.endArray();
			} else if (name.equals(missionCountKey)) {
				one.setMissionCount(reader.nextInt());
			} else if (name.equals(finishCountKey)) {
				one.setFinishCount(reader.nextInt());
				// Each time finishCount is read, the device's current clock is recorded alongside
				// it, not a time sent by the server.
				one.setFinishCountUpdateTime(new Date());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return bindMission(one, observerList, relationIds);
	}

	/**
	 * Every element becomes a loop through parseLoop. Nothing is filtered out, so an empty array
	 * gives an empty list.
	 */
	private static List<InspectionLoop> parseLoops(JsonReader reader) throws IOException {
		List<InspectionLoop> list = new ArrayList<>();
		reader.beginArray();
		while(reader.hasNext()) {
			list.add(parseLoop(reader));
		}
		reader.endArray();
		return list;
	}

	/**
	 * Reads one loop object. The mission fields that the loop carries flat (id, sequence, building
	 * id, creator) are gathered into a fresh InspectionMission, which bindLoop attaches only when
	 * a nonzero id was read.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static InspectionLoop parseLoop(JsonReader reader) throws IOException {
		InspectionLoop loop = new InspectionLoop();
		InspectionMission mission = new InspectionMission();
		List<User> executorList = null;
		List<InspectionRecord> equipmentRecordList = null;
		List<InspectionRecord> locationRecordList = null;
		InspectionLine inspectionLine = null;
		User missionCreator = null;
		reader.beginObject();
		while(reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals(uniqueTagKey)) {
				loop.setUniqueTag(reader.nextString());
			}
			else if(name.equals(recordTypeKey)) {
				loop.setRecordType(reader.nextInt());
			}
			else if(name.equals("startTime")) {
				loop.setStartTime(new Date(reader.nextLong()));
			}
			else if(name.equals("endTime")) {
				loop.setEndTime(new Date(reader.nextLong()));
			}
			else if(name.equals(resultCodeKey)) {
				loop.setResultCode(reader.nextInt());
			}
			else if(name.equals(executorsKey)) {
				executorList = EntityJsonParser.parseUserList(reader);
			}
			else if(name.equals(equipmentRecordsKey)) {
				equipmentRecordList = parseEquipmentRecords(reader);
			}
			else if(name.equals(locationRecordsKey)) {
				locationRecordList = parseLocationRecords(reader);
			}
			else if(name.equals(recordSequenceKey)) {
				loop.setRecordSequence(reader.nextString());
			}
			else if(name.equals(sourceKey)) {
				loop.setSource(reader.nextInt());
			}
			else if(name.equals(inspectionLineKey)) {
				inspectionLine = parseLine(reader);
			}
			else if(name.equals(inspectionMissionIdKey)) {
				// The id is read as an int and widened to long. It is written to both the loop and
				// the mission built alongside it, so either can be used as the link.
				int id = reader.nextInt();
				loop.setInspectionMissionId((long)id);
				mission.setInspectionMissionId((long)id);
			}
			else if(name.equals(missionSequenceKey)) {
				mission.setMissionSequence(reader.nextString());
			}
			else if(name.equals(buildingIdKey)) {
				mission.setBuildingId(reader.nextString());
			}
			else if(name.equals(missionCreatorKey)) {
				missionCreator = EntityJsonParser.parseUser(reader);
			}
			else if(fieldStatusKey.equals(name)) {
				loop.setFieldStatus(reader.nextInt());
			}
			else if (name.equals(missionPointCountKey)) {
				loop.setMissionPointCount(reader.nextInt());
			}
			else if (name.equals(finishPointCountKey)) {
				loop.setFinishPointCount(reader.nextInt());
			}
			else
				reader.skipValue();
		}
		reader.endObject();
		// Binding runs after endObject, so ids and tags read late in the object still reach the
		// executors and records.
		return bindLoop(loop, mission, executorList, equipmentRecordList, locationRecordList, inspectionLine, missionCreator);
	}

	/**
	 * Parses a top-level array of equipment records, type 0, from a string. On IOException it
	 * prints the trace and returns an empty list. Other exceptions reach the caller. finally
	 * closes the reader even after the return inside try.
	 */
	public static List<InspectionRecord> parseRecords(String response) {
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(response));
			return parseEquipmentRecords(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return new ArrayList<>();
	}

	/**
	 * Each array element becomes an InspectionRecord of type 1. From the nested location object
	 * only locationId is taken.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List<InspectionRecord> parseLocationRecords(JsonReader reader) throws IOException {
		List<InspectionRecord> list = new ArrayList<>();
		reader.beginArray();
		while(reader.hasNext()) {
			InspectionRecord record = new InspectionRecord();
			// These holders are created afresh for each element, so pictures, troubles or rule
			// records from one record cannot carry over to the next.
			List<Picture> pictureList = null;
			List<EquipmentFieldRecord> equipmentFieldList = null;
			InspectionLine inspectionLine = null;
			List<Long> troubles = null;
			List<RuleRecord> ruleRecordList = null;
			reader.beginObject();
			while(reader.hasNext()) {
				String name = reader.nextName();
				if(name.equals(executeTimeKey)) {
					record.setExecuteTime(new Date(reader.nextLong()));
				}
				else if(name.equals(uniqueTagKey)) {
					record.setUniqueTag(reader.nextString());
				}
				else if(name.equals(locationKey)) {
					// Only locationId is kept from the embedded location; every other property
					// inside it is skipped.
					reader.beginObject();
					while(reader.hasNext()) {
						String name2 = reader.nextName();
						if(name2.equals(locationIdKey))
							record.setLocationId(reader.nextLong());
						else
							reader.skipValue();
					}
					reader.endObject();
				}
				else if(name.equals(noteKey)) {
					record.setNote(reader.nextString());
				}
				else if(name.equals(detailUniqueTagKey)) {
					record.setDetailUniqueTag(reader.nextString());
				}
				else if(name.equals(picturesKey)) {
					pictureList = EntityJsonParser.parsePictures(reader);
				}
				else if(name.equals(resultCodeKey)) {
					record.setResultCode(reader.nextInt());
				}
				else if(name.equals(inspectionLineKey)) {
					inspectionLine = parseLine(reader);
				}
				else if(name.equals(equipmentFieldsKey)) {
					// Field records are set directly here, and only when non-empty. bindRecord
					// receives null for them below, so they are not stamped with an equipment id
					// or relation id as equipment records are.
					equipmentFieldList = EntityJsonParser.parseFieldRecords(reader);
					if(equipmentFieldList != null && equipmentFieldList.size() > 0) 
						record.setEquipmentFields(equipmentFieldList);
				}
				else if(name.equals(executorKey)) {
					User executor = EntityJsonParser.parseUser(reader);
					// A null result from parseUser leaves any executor already set unchanged.
					if(executor != null)
						record.setExecutor(executor);
				}
				else if(name.equals(troublesKey)) {
					troubles = EntityJsonParser.parseTroubleIds(reader);
				}
				else if(fieldStatusKey.equals(name)) {
					record.setFieldStatus(reader.nextInt());
				}
				else if (maintenanceRuleRecordsKey.equals(name)) {
					ruleRecordList = EntityJsonParser.parseRuleRecords(reader);
				}
				else
					reader.skipValue();
			}
			reader.endObject();
			// Type 1 marks a location record; parseEquipmentRecords sets 0 for equipment records.
			record.setType(1);
			// null is passed for the field list because the fields, if any, were already set
			// above.
			record = bindRecord(record, pictureList, null, inspectionLine, troubles, ruleRecordList);
			list.add(record);
		}
		reader.endArray();
		return list;
	}

	/**
	 * Each array element becomes an InspectionRecord of type 0. From the nested equipment object
	 * only equipmentId is taken, as a string, while location records take a long locationId.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List<InspectionRecord> parseEquipmentRecords(JsonReader reader) throws IOException {
		List<InspectionRecord> list = new ArrayList<>();
		reader.beginArray();
		while(reader.hasNext()) {
			InspectionRecord record = new InspectionRecord();
			// This starts as an empty list rather than null. bindRecord skips both cases, so no
			// pictures attach unless the property is present and non-empty.
			List<Picture> pictureList = new ArrayList<>();
			List<EquipmentFieldRecord> equipmentFieldList = null;
			InspectionLine line = null;
			List<Long> troubles = null;
			List<RuleRecord> ruleRecordList = null;
			reader.beginObject();
			while(reader.hasNext()) {
				String name = reader.nextName();
				if(name.equals(executeTimeKey)) {
					record.setExecuteTime(new Date(reader.nextLong()));
				}
				else if(name.equals(equipmentKey)) {
					reader.beginObject();
					while(reader.hasNext()) {
						String name2 = reader.nextName();
						if(name2.equals(equipmentIdKey)) {
							String equipmentId = reader.nextString();
							record.setEquipmentId(equipmentId);
						}
						else
							reader.skipValue();
					}
					reader.endObject();
				}
				else if(name.equals(noteKey)) {
					record.setNote(reader.nextString());
				}
				else if(name.equals(detailUniqueTagKey)) {
					record.setDetailUniqueTag(reader.nextString());
				}
				else if(name.equals(picturesKey)) {
					pictureList = EntityJsonParser.parsePictures(reader);
				}
				else if(name.equals(resultCodeKey)) {
					int resultCode = reader.nextInt();
					record.setResultCode(resultCode);
				}
				else if(name.equals(equipmentFieldsKey)) {
					equipmentFieldList = EntityJsonParser.parseFieldRecords(reader);
				}
				else if(name.equals(executorKey)) {
					User executor = EntityJsonParser.parseUser(reader);
					if(executor!=null)
						record.setExecutor(executor);
				}
				else if(name.equals(troublesKey)) {
					troubles = EntityJsonParser.parseTroubleIds(reader);
				}
				else if(name.equals(inspectionLineKey)) {
					line = parseLine(reader);
				}
				else if(name.equals(uniqueTagKey)) {
					record.setUniqueTag(reader.nextString());
				}
				else if(fieldStatusKey.equals(name)) {
					record.setFieldStatus(reader.nextInt());
				}
				else if(maintenanceRuleRecordsKey.equals(name)) {
					ruleRecordList = EntityJsonParser.parseRuleRecords(reader);
				}
				else
					reader.skipValue();
			}
			reader.endObject();
			// Type 0 marks an equipment record, as opposed to 1 for location records.
			record.setType(0);

			// Binding needs detailUniqueTag, equipmentId and uniqueTag, which may come after the
			// picture, field or trouble arrays in the object. That is why it runs after the object
			// is fully read.
			record = bindRecord(record, pictureList, equipmentFieldList, line, troubles, ruleRecordList);
			list.add(record);
		}
		reader.endArray();
		return list;
	}

	/**
	 * Reads one line object. Its equipments, location relations, creator and week numbers are
	 * collected and then combined by bindLine.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static InspectionLine parseLine(JsonReader reader) throws IOException {
		InspectionLine line = new InspectionLine();
		User creator = null;
		List<InspectionEquipment> equipmentList = null;
		List<InspectionLocation> locationRels = null;
		// Starts non-null so the weekRels branch can append to it. An absent or empty weekRels
		// leaves the line's weeks unset.
		List<Integer> weeks = new ArrayList<>();
		reader.beginObject();
		while(reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals(inspectionLineIdKey)) {
				line.setInspectionLineId(reader.nextLong());
			}
			else if(name.equals(inspectionLineNameKey)) {
				line.setInspectionLineName(reader.nextString());
			}
			else if(name.equals(intervalMinuteKey)) {
				line.setIntervalMinute(reader.nextInt());
			}
			else if(name.equals(lineTypeKey)) {
				line.setLineType(reader.nextInt());
			}
			else if(name.equals(equipmentsKey)) {
				equipmentList = parseEquipments(reader);
			}
			else if(name.equals(locationRelsKey)) {
				locationRels = parseLocationRels(reader);
			}
			else if(name.equals(creatorKey)) {
				creator = EntityJsonParser.parseUser(reader);
			}
			else if(name.equals(createTimeKey)) {
				line.setCreateTime(new Date(reader.nextLong()));
			}
			else if(name.equals(updateTimeKey)) {
				line.setUpdateTime(new Date(reader.nextLong()));
			}
			else if(name.equals(statusKey)) {
				line.setStatus(reader.nextInt());
			}
			else if(name.equals(noteKey)) {
				line.setNote(reader.nextString());
			}
			else if(name.equals(weekRelsKey)) {
				// weekRels is an array of objects. Only each object's week int is kept, and
				// objects without one add nothing.
				reader.beginArray();
				while(reader.hasNext()) {
					reader.beginObject();
					while(reader.hasNext()) {
						String name2 = reader.nextName();
						if(name2.equals(weekKey)) {
							weeks.add(reader.nextInt());
						}
						else
							reader.skipValue();
					}
					reader.endObject();
				}
				reader.endArray();
			}
			else {
				reader.skipValue();
			}
		}
		reader.endObject();
		line = bindLine(line, creator, equipmentList, locationRels, weeks);
		return line;
	}

	/**
	 * Reads line-to-location entries, keeping each location's id, sort and note. Entries that end
	 * up without a usable location id are left out of the result.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static List<InspectionLocation> parseLocationRels(JsonReader reader) throws IOException {
		List<InspectionLocation> list = new ArrayList<>();
		reader.beginArray();
		while(reader.hasNext()) {
			InspectionLocation locationRel = new InspectionLocation();
			reader.beginObject();
			while(reader.hasNext()) {
				String name = reader.nextName();
				if(name.equals(locationKey)) {
					Location location = EntityJsonParser.parseLocation(reader);
					if (location != null) {
						locationRel.setLocationId(location.getLocationId());
					}
				}
				else if(name.equals(sortKey)) {
					locationRel.setSort(reader.nextInt());
				}
				else if(name.equals(noteKey)) {
					locationRel.setNote(reader.nextString());
				}
				else
					reader.skipValue();
			}
			reader.endObject();
			// An entry is dropped when its location was missing, parsed as null, or carried id 0.
			// For example, [{location:{locationId:5}}, {sort:2}] yields one entry.
			if (locationRel.getLocationId()==null||locationRel.getLocationId()==0)
				continue;
			list.add(locationRel);
		}
		reader.endArray();
		return list;
	}

	/**
	 * Keeps only the equipmentId of each element. Elements whose id StringUtils.isEmpty reports as
	 * empty are left out.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static List<InspectionEquipment> parseEquipments(JsonReader reader) throws IOException {
		List<InspectionEquipment> list = new ArrayList<>();
		reader.beginArray();
		while(reader.hasNext()) {
			InspectionEquipment equipment = new InspectionEquipment();
			reader.beginObject();
			while(reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(equipmentIdKey)) {
					equipment.setEquipmentId(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			if (StringUtils.isEmpty(equipment.getEquipmentId()))
				continue;
			list.add(equipment);
		}
		reader.endArray();

		return list;
	}

	/**
	 * Completes a parsed line. It copies the creator and the creator's unique id, writes the line
	 * id onto each equipment and location relation, and turns the week numbers into a sorted
	 * comma-separated string.
	 */
	private static InspectionLine bindLine(InspectionLine line, User creator, List<InspectionEquipment> equipmentList, List<InspectionLocation> locationRels, List<Integer> weeks) {
		if(creator!=null) {
			line.setCreator(creator);
			line.setCreatorId(creator.getUniqueId());
		}
		if(equipmentList!=null && equipmentList.size()>0) {
			for(InspectionEquipment item : equipmentList) {
				// The line id is written here rather than while parsing the children, so the link
				// holds even when inspectionLineId comes after equipments or locationRels in the
				// JSON.
				item.setInspectionLineId(line.getInspectionLineId());
			}
			line.setEquipments(equipmentList);
		}
		if(locationRels!=null && locationRels.size()>0) {
			for(InspectionLocation item : locationRels) {
				item.setInspectionLineId(line.getInspectionLineId());
			}
			line.setLocationRels(locationRels);
		}

		if(weeks!=null && weeks.size()>0) {
			int[] weekArr = new int[weeks.size()];
			for(int i=0,len=weeks.size(); i<len; i++) {
				weekArr[i] = weeks.get(i);
			}
			// For example, weeks [5,1,3] sort to [1,3,5] and build "1,3,5," before the trailing
			// comma is cut. Duplicates are kept, so [2,2] gives "2,2".
			Arrays.sort(weekArr);
			StringBuilder weeksStr = new StringBuilder();
			for(int item : weekArr) {
				weeksStr.append(item);
				weeksStr.append(",");
			}
			// Removes the trailing comma left by the loop; the builder is never empty here because
			// weeks has at least one element.
			if(weeksStr.length() > 0)
				weeksStr.setLength(weeksStr.length() - 1);
			line.setWeeks(weeksStr.toString());
		}
		return line;
	}

	/**
	 * Completes a parsed loop. It attaches the mission and the line when their ids are nonzero,
	 * and builds the executor id string. It then pushes the loop's mission id, line id and
	 * uniqueTag down onto every record.
	 */
	private static InspectionLoop bindLoop(InspectionLoop loop, InspectionMission mission, List<User> executorList, List<InspectionRecord> equipmentRecordList, List<InspectionRecord> locationRecordList, InspectionLine inspectionLine, User missionCreator) {
		// Without a nonzero mission id the built mission is discarded, and the mission creator
		// with it.
		if (mission.getInspectionMissionId()!=null && mission.getInspectionMissionId()!=0) {
			if (missionCreator != null) {
				mission.setCreator(missionCreator);
				mission.setCreatorId(missionCreator.getUniqueId());
			}
			loop.setInspectionMission(mission);
		}
		if (inspectionLine!=null && inspectionLine.getInspectionLineId()!=0) {
			// The embedded line's status is overwritten with -2, the same value bindMission writes
			// for a mission's line.
			inspectionLine.setStatus(-2);
			loop.setInspectionLine(inspectionLine);
			loop.setInspectionLineId(inspectionLine.getInspectionLineId());
		}

		if(executorList!=null && executorList.size()>0) {
			loop.setExecutors(executorList);
			// The separator is empty before the first id and a comma after it; for example,
			// executors with ids a, b and c give "a,b,c".
			String separator = "";
			StringBuilder executorIds = new StringBuilder();
			for(User user : executorList) {
				executorIds.append(separator);
				executorIds.append(user.getUniqueId());
				separator = ",";
			}
			loop.setExecutorIds(executorIds.toString());
		}
		if(equipmentRecordList!=null && equipmentRecordList.size()>0) {
			for(InspectionRecord item : equipmentRecordList) {
				// Each record takes the loop's mission id, line id and uniqueTag, replacing its
				// own value. This happens only when the loop's value is non-null and nonzero, or
				// non-empty for the tag.
				if (loop.getInspectionMissionId()!=null && loop.getInspectionMissionId()!=0)
					item.setInspectionMissionId(loop.getInspectionMissionId());
				if (loop.getInspectionLineId()!=null && loop.getInspectionLineId()!=0)
					item.setInspectionLineId(loop.getInspectionLineId());
				if (!StringUtils.isEmpty(loop.getUniqueTag()))
					item.setUniqueTag(loop.getUniqueTag());
			}
			loop.setInspectionRecords(equipmentRecordList);
		}
		if(locationRecordList!=null && locationRecordList.size()>0) {
			for(InspectionRecord item : locationRecordList) {
				if (loop.getInspectionMissionId()!=null && loop.getInspectionMissionId()!=0)
					item.setInspectionMissionId(loop.getInspectionMissionId());
				if (loop.getInspectionLineId()!=null && loop.getInspectionLineId()!=0)
					item.setInspectionLineId(loop.getInspectionLineId());
				if (!StringUtils.isEmpty(loop.getUniqueTag()))
					item.setUniqueTag(loop.getUniqueTag());
			}
			// When both lists are non-empty, the location records are appended after the
			// equipment records in the same field.
			if(equipmentRecordList!=null && equipmentRecordList.size()>0) {
				// A new list is built so the equipment list itself is not modified. Equipment
				// records come first, followed by location records.
				List<InspectionRecord> allRecords = new ArrayList<>(equipmentRecordList);
				allRecords.addAll(locationRecordList);
				loop.setInspectionRecords(allRecords);
			}
			else
				loop.setInspectionRecords(locationRecordList);
		}
		return loop;
	}

	/**
	 * Links a record's child objects to it. Pictures and troubles are keyed by detailUniqueTag,
	 * field records by equipmentId and uniqueTag, and rule records by detailUniqueTag with type 1.
	 */
	private static InspectionRecord bindRecord(InspectionRecord record, List<Picture> pictureList, List<EquipmentFieldRecord> equipmentFieldList, InspectionLine inspectionLine, List<Long> troubles, List<RuleRecord> ruleRecordList) {
		// Pictures attach only when the record has a detailUniqueTag. Each is given type 4 and
		// that tag as its relation id; without the tag, the parsed pictures are dropped.
		if(pictureList!=null && pictureList.size()>0 && !StringUtils.isEmpty(record.getDetailUniqueTag())) {
			for(Picture item : pictureList) {
				item.setType(4);
				item.setRelationId(String.valueOf(record.getDetailUniqueTag()));
			}
			record.setPictures(pictureList);
		}

		// Needs an equipmentId, so it applies only to equipment records. Each field record gets
		// relation type 1 and the record's uniqueTag as it was read from the record object.
		if(equipmentFieldList!=null && equipmentFieldList.size()>0 && !StringUtils.isEmpty(record.getEquipmentId())) {
			for(EquipmentFieldRecord item : equipmentFieldList) {
				item.setEquipmentId(record.getEquipmentId());
				item.setRelationType(1);
				item.setRelationId(record.getUniqueTag());
			}
			record.setEquipmentFields(equipmentFieldList);
		}

		// Unlike bindLoop, the line is attached here even when its id is 0.
		if(inspectionLine!=null) {
			record.setInspectionLine(inspectionLine);
			record.setInspectionLineId(inspectionLine.getInspectionLineId());
		}

		// Each trouble id becomes one TroubleRel keyed by the record's detailUniqueTag. Without
		// that tag, the trouble ids are not kept.
		if(troubles!=null && troubles.size()>0 && !StringUtils.isEmpty(record.getDetailUniqueTag())) {
			List<TroubleRel> troubleRels = new ArrayList<>();
			for (Long troubleId : troubles) {
				TroubleRel troubleRel = new TroubleRel();
				troubleRel.setDetailUniqueTag(record.getDetailUniqueTag());
				troubleRel.setTroubleId(troubleId);
				troubleRels.add(troubleRel);
			}
			record.setRels(troubleRels);
		}

		if (ruleRecordList != null && ruleRecordList.size() > 0) {
			for (RuleRecord rule : ruleRecordList) {
				// Rule records are stamped with detailUniqueTag whether or not it is present, and
				// always with maintenance type id 1.
				rule.setUniqueTag(record.getDetailUniqueTag());
				rule.setMaintenanceTypeId(1);
			}
			record.setRuleRecords(ruleRecordList);
		}
		return record;
	}

	/**
	 * Completes a parsed mission. It sets the line and creator ids, joins the executor ids, and
	 * builds observer and material relation objects that point back to the mission.
	 */
	private static InspectionMission bindMission(InspectionMission one, List<User> observerList, List<Long> relationIds) {
		if (one.getInspectionLine() != null && one.getInspectionLine().getInspectionLineId() != 0) {
			// Applies only to a line with a nonzero id. Its status is forced to -2 and its id
			// copied to the mission.
			one.getInspectionLine().setStatus(-2);
			one.setInspectionLineId(one.getInspectionLine().getInspectionLineId());
		}

		if (one.getCreator() != null)
			one.setCreatorId(one.getCreator().getUniqueId());
		// Executor unique ids are joined with commas, with no trailing comma, the same way as in
		// bindLoop.
		if (one.getExecutors() != null && one.getExecutors().size()>0) {
			StringBuilder executorIds = new StringBuilder();
			String split = "";
			for(User user : one.getExecutors()) {
				executorIds.append(split);
				executorIds.append(user.getUniqueId());
				split = ",";
			}
			one.setExecutorIds(executorIds.toString());
		}
		if(observerList !=null && observerList.size()>0) {
			List<Observer> observers = new ArrayList<>();
			for (User observerItem : observerList) {
				Observer observer = new Observer();
				// Each observer user becomes an Observer with relation type 9, with the mission id
				// in string form as its relation id.
				observer.setRelationType(9);
				observer.setRelationId(String.valueOf(one.getMissionId()));
				observer.setObserverUserId(observerItem.getUniqueId());
				observers.add(observer);
			}
			one.setObservers(observers);
		}
		if(relationIds!=null && relationIds.size()>0) {
			List<MaintenanceMaterialRelation> materialRels = new ArrayList<>();
			for (Long materialRelId : relationIds) {
				// Each id becomes one relation that pairs it with the mission id and the mission's
				// maintenance type id. Duplicate ids produce duplicate relations.
				MaintenanceMaterialRelation materialRel = new MaintenanceMaterialRelation(materialRelId, one.getMissionId(), one.getMaintenanceTypeId());
				materialRels.add(materialRel);
			}
			one.setMaintenanceMaterialRelations(materialRels);
		}

		return one;
	}

}
