/*
 * Turns server JSON text for malfunction reports, their missions, handling records, circulation
 * entries and a combined detail view into bean and DAO objects, using Android's streaming
 * JsonReader. Each public parse method wraps a string in a reader, hands it to a private read
 * method, catches parse errors by printing the stack trace, and returns whatever was built. The
 * read methods call each other recursively, because a report can hold a mission and records, a
 * mission can hold a report, and a record can hold both. Each read method first collects values
 * and then, after the closing brace, calls a matching link method. That link method copies the
 * nested objects' ids into foreign-key fields and stamps relation ids and types onto child
 * objects.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.bean.MalfunctionReportDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.MalfunctionFaqRelation;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.ObserverManager;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MalfunctionJsonParser {
	/**
	 * JSON member names matched with equals against each key the reader returns. Any key not
	 * compared in a read method is consumed with skipValue, so unknown server fields are ignored
	 * rather than breaking the stream position.
	 */
	private final String troubleCirculationInfosKey = "troubleCirculationInfos";
	private final String troubleIdKey = "troubleId";
	private final String troubleSequenceKey = "troubleSequence";
	private final String qrcodeIdKey = "qrcodeId";
	private final String equipmentTypeKey = "equipmentType";
	private final String locationKey = "location";
	private final String locationIdKey = "locationId";
	private final String floorKey = "floor";
	private final String apartmentKey = "apartment";
	private final String buildingKey = "building";
	private final String reporterKey = "reporter";
	private final String reportTimeKey = "reportTime";
	private final String picturesKey = "pictures";
	private final String noteKey = "note";
	private final String cancelNoteKey = "cancelNote";
	private final String troubleStatusKey = "troubleStatus";
	private final String channelKey = "channel";
	private final String equipmentFieldsKey = "equipmentFields";
	private final String equipmentKey = "equipment";
	private final String circulationInfosKey = "circulationInfos";
	private final String troubleMissionKey = "troubleMission";
	private final String recordsKey = "records";
	private final String uniqueTagKey = "uniqueTag";
	private final String troubleContactKey = "troubleContact";
	private final String observersKey = "observers";
	private final String repliesKey = "replies";
	private final String replyKey = "reply";
	private final String systemTypeKey = "systemType";
	private final String systemTypeIdKey = "systemTypeId";
	private final String confirmRelationsKey = "confirmRelations";
	private final String equipmentFaqsKey = "equipmentFaqs";
	private final String equipmentFaqIdKey = "equipmentFaqId";
	private final String confirmStatusKey = "confirmStatus";
	private final String confirmorKey = "confirmor";
	private final String troubleKey = "trouble";
	private final String executorsKey = "executors";
	private final String creatorKey = "creator";
	private final String demandKey = "demand";
	private final String cutoffTimeKey = "cutoffTime";
	private final String missionTypeKey = "missionType";
	private final String rejectReasonKey = "rejectReason";
	private final String updateTimeKey = "updateTime";
	private final String statusKey = "status";
	private static final String materialRelationIdsKey = "materialRelationIds";
	private final String recordIdKey = "recordId";
	private final String reasonIdKey = "reasonId";
	private final String replacementStatusKey = "replacementStatus";
	private final String replacementsKey = "replacements";
	private final String laborCostsKey = "laborCosts";
	private final String materialCostsKey = "materialCosts";
	private final String recordSequenceKey = "recordSequence";
	private final String handlerKey = "handler";
	private final String recordTypeKey = "recordType";
	private final String fixTypeKey = "fixType";
	private final String fixLevelKey = "fixLevel";
	private final String serviceSubjectKey = "serviceSubject";
	private final String infoIdKey = "infoId";
	private final String authorKey = "author";
	private final String recipientKey = "recipient";
	private final String createTimeKey = "createTime";
	private final String typeKey = "type";
	private String replacementNameKey = "replacementName";

	/**
	 * Expects one top-level object and routes its members by name. The report sits under
	 * "trouble", and the replies come from "reply", not the "replies" key used inside a report.
	 * Missing members leave the matching detail setter uncalled, so an empty object yields a bare
	 * MalfunctionReportDetail.
	 */
	public MalfunctionReportDetail parseDetail(String json) {
		MalfunctionReportDetail detail = new MalfunctionReportDetail();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(troubleKey)) {
					detail.setReport(readReport(reader));
				} else if (key.equals(recordsKey)) {
					detail.setRecords(readRecords(reader));
				} else if (key.equals(replyKey)) {
					detail.setReplies(ReplyParser.readReplies(reader));
				} else if (key.equals(observersKey)) {
					List<User> users = EntityJsonParser.parseUserList(reader);
					detail.setObservers(users);
				} else if (key.equals(troubleCirculationInfosKey)) {
					List<CirculationInfo> infos = readCirculationInfos(reader);
					detail.setCirculationInfos(infos);
				} else if (key.equals(materialRelationIdsKey)) {
					List<Long> relations = new ArrayList<Long>();
					reader.beginArray();
					while (reader.hasNext()) {
						long id = reader.nextLong();
						relations.add(id);
					}
					reader.endArray();
					detail.setMaterialRelationIds(relations);
				} else {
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
	 * Expects a top-level array of report objects. If an IOException occurs mid-array, the reports
	 * already read stay in the returned list. For example, a failure on the third element returns
	 * a list of two.
	 */
	public List<MalfunctionReport> parseReports(String json) {
		List<MalfunctionReport> reportList = new ArrayList<MalfunctionReport>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while (reader.hasNext()) {
				reportList.add(readReport(reader));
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

		return reportList;
	}

	/**
	 * Returns null instead of an empty report when reading fails, so callers must check for null.
	 */
	public MalfunctionReport parseReport(String json) {
		MalfunctionReport report = null;
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			// No beginObject here, because readReport opens and closes the object itself.
			report = readReport(reader);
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

		return report;
	}

	/**
	 * Same array pattern as parseReports, applied to mission objects. The list keeps any missions
	 * read before an error.
	 */
	public List<MalfunctionMission> parseMissions(String json) {
		List<MalfunctionMission> missionList = new ArrayList<MalfunctionMission>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while (reader.hasNext()) {
				missionList.add(readMission(reader));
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

		return missionList;
	}

	/**
	 * Returns null if readMission throws an IOException.
	 */
	public MalfunctionMission parseMission(String json) {
		MalfunctionMission mission = null;
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			mission = readMission(reader);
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

		return mission;
	}

	/**
	 * Same array pattern applied to record objects. Each element is linked by readRecord before it
	 * is added.
	 */
	public List<MalfunctionRecord> parseRecords(String json) {
		List<MalfunctionRecord> recordList = new ArrayList<MalfunctionRecord>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while (reader.hasNext()) {
				recordList.add(readRecord(reader));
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

		return recordList;
	}

	/**
	 * Returns null if readRecord throws an IOException.
	 */
	public MalfunctionRecord parseRecord(String json) {
		MalfunctionRecord record = null;
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			record = readRecord(reader);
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

		return record;
	}

	/**
	 * Reads one report object, then calls linkReport once all members are known. This order lets
	 * foreign keys be derived regardless of the order in which the server sends members.
	 */
	private MalfunctionReport readReport(JsonReader reader) throws IOException {
		MalfunctionReport report = new MalfunctionReport();
		// These three values have no direct report setter while reading. They are kept locally and
		// only consumed by linkReport.
		EquipmentType equipmentType = null;
		List<User> observers = null;
		List<MalfunctionConfirmRelations> relationsList = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (troubleIdKey.equals(key)) {
				report.setTroubleId(reader.nextLong());
			} else if (troubleSequenceKey.equals(key)) {
				report.setTroubleSequence(reader.nextString());
			} else if (qrcodeIdKey.equals(key)) {
				report.setQrcodeId(reader.nextString());
			} else if (equipmentTypeKey.equals(key)) {
				// From the parsed equipment type, only its id reaches the report, and only in
				// linkReport.
				equipmentType = EntityJsonParser.parseEquipmentType(reader);
			} else if (locationKey.equals(key)) {
				report.setLocation(EntityJsonParser.parseLocation(reader));
			} else if (floorKey.equals(key)) {
				report.setFloor(EntityJsonParser.parseFloor(reader));
			} else if (apartmentKey.equals(key)) {
				report.setApartment(EntityJsonParser.parseApartment(reader));
			} else if (buildingKey.equals(key)) {
				report.setBuilding(EntityJsonParser.parseBuilding(reader));
			} else if (reporterKey.equals(key)) {
				report.setReporter(EntityJsonParser.parseUser(reader));
			} else if (reportTimeKey.equals(key)) {
				// Timestamps arrive as JSON numbers and are converted with DateUtils.toDate.
				long time = reader.nextLong();
				report.setReportTime(DateUtils.toDate(time));
			} else if (updateTimeKey.equals(key)) {
				long time = reader.nextLong();
				report.setUpdateTime(DateUtils.toDate(time));
			} else if (picturesKey.equals(key)) {
				report.setPictures(EntityJsonParser.parsePictures(reader));
			} else if (noteKey.equals(key)) {
				report.setNote(reader.nextString());
			} else if (cancelNoteKey.equals(key)) {
				report.setCancelNote(reader.nextString());
			} else if (troubleStatusKey.equals(key)) {
				report.setTroubleStatus(reader.nextInt());
			} else if (channelKey.equals(key)) {
				report.setChannel(reader.nextInt());
			} else if (equipmentFieldsKey.equals(key)) {
				// A report's equipment fields are discarded, whereas readRecord parses the same
				// key into field records.
				reader.skipValue();
			} else if (equipmentKey.equals(key)) {
				report.setEquipment(EntityJsonParser.parseEquipment(reader));
			} else if (circulationInfosKey.equals(key)) {
				List<CirculationInfo> infos = readCirculationInfos(reader);
				report.setCirculationInfos(infos);
			} else if (troubleMissionKey.equals(key)) {
				// A nested mission is read with readMission, which may itself read a nested
				// report, so recursion depth follows the JSON nesting.
				MalfunctionMission mission = readMission(reader);
				report.setMission(mission);
			} else if (recordsKey.equals(key)) {
				List<MalfunctionRecord> records = readRecords(reader);
				report.setRecords(records);
			} else if (uniqueTagKey.equals(key)) {
				report.setUniqueTag(reader.nextString());
			} else if (troubleContactKey.equals(key)) {
				report.setTroubleContact(EntityJsonParser.parseTroubleContact(reader));
			} else if (observersKey.equals(key)) {
				observers = EntityJsonParser.parseUserList(reader);
			} else if (repliesKey.equals(key)) {
				report.setReplies(ReplyParser.readReplies(reader));
			} else if (confirmRelationsKey.equals(key)) {
				relationsList = readConfirmRelations(reader);
			} else if (systemTypeKey.equals(key)) {
				// Of the nested system type object, only systemTypeId is kept, and every other
				// member is skipped.
				reader.beginObject();
				while (reader.hasNext()) {
					// This local variable hides the field of the same name, so the comparison
					// below uses the nested member name.
					String systemTypeKey = reader.nextName();
					if (systemTypeIdKey.equals(systemTypeKey)) {
						report.setSystemTypeId(reader.nextLong());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else if (equipmentFaqsKey.equals(key)) {
				// Each array element adds one FAQ relation per equipmentFaqId member it contains.
				// An element without that member adds nothing. The troubleId of each relation is
				// filled later by linkReport.
				reader.beginArray();
				List<MalfunctionFaqRelation> faqList = new ArrayList<MalfunctionFaqRelation>();
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String faqKey = reader.nextName();
						if (equipmentFaqIdKey.equals(faqKey)) {
							MalfunctionFaqRelation relation = new MalfunctionFaqRelation();
							relation.setFaqId(reader.nextLong());
							faqList.add(relation);
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}
				report.setFaqRelations(faqList);
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		// By this point, nested records and the mission have already been linked, so linkReport
		// can override their ids with this report's troubleId.
		MalfunctionReport newReport = linkReport(report, equipmentType, observers, relationsList);
		return newReport;
	}

	/**
	 * Every array element yields exactly one relation, even an empty object. The confirmor user is
	 * reduced to its unique id, and troubleId is left for linkReport.
	 */
	private List<MalfunctionConfirmRelations> readConfirmRelations(JsonReader reader) throws IOException {
		List<MalfunctionConfirmRelations> relationsList = new ArrayList<MalfunctionConfirmRelations>();
		reader.beginArray();
		while (reader.hasNext()) {
			MalfunctionConfirmRelations relations = new MalfunctionConfirmRelations();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (confirmStatusKey.equals(name)) {
					relations.setConfirmStatus(reader.nextInt());
				} else if (noteKey.equals(name)) {
					relations.setNote(reader.nextString());
				} else if (confirmorKey.equals(name)) {
					User confirmor = EntityJsonParser.parseUser(reader);
					assert confirmor != null;
					relations.setConfirmorId(confirmor.getUniqueId());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

			relationsList.add(relations);
		}
		reader.endArray();
		return relationsList;
	}

	/**
	 * Reads one mission object, then calls linkMission, which derives troubleId, creatorId and the
	 * material relations from the collected values.
	 */
	private MalfunctionMission readMission(JsonReader reader) throws IOException {
		MalfunctionMission mission = new MalfunctionMission();
		MalfunctionReport report = null;
		List<Long> relationIds = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (troubleKey.equals(name)) {
				// The nested report is held in a local variable. linkMission decides whether it is
				// attached and copies its troubleId either way.
				report = readReport(reader);
			} else if (executorsKey.equals(name)) {
				mission.setExecutors(EntityJsonParser.parseUserList(reader));
			} else if (creatorKey.equals(name)) {
				mission.setCreator(EntityJsonParser.parseUser(reader));
			} else if (demandKey.equals(name)) {
				mission.setDemand(reader.nextString());
			} else if (cutoffTimeKey.equals(name)) {
				long cutoffTime = reader.nextLong();
				mission.setCutoffTime(DateUtils.toDate(cutoffTime));
			} else if (missionTypeKey.equals(name)) {
				mission.setMissionType(reader.nextInt());
			} else if (rejectReasonKey.equals(name)) {
				mission.setRejectReason(reader.nextString());
			} else if (troubleStatusKey.equals(name)) {
				mission.setTroubleStatus(reader.nextInt());
			} else if (createTimeKey.equals(name)) {
				mission.setCreateTime(DateUtils.toDate(reader.nextLong()));
			} else if (updateTimeKey.equals(name)) {
				mission.setUpdateTime(DateUtils.toDate(reader.nextLong()));
			} else if (statusKey.equals(name)) {
				mission.setStatus(reader.nextInt());
			} else if (name.equals(materialRelationIdsKey)) {
				// A repeated key replaces the earlier list, because a new ArrayList is created
				// each time.
				relationIds = new ArrayList<Long>();
				reader.beginArray();
				while (reader.hasNext()) {
					long id = reader.nextLong();
					relationIds.add(id);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return linkMission(mission, report, relationIds);
	}

	/**
	 * Reads an array of records in order. An empty array gives an empty list, not null.
	 */
	private List<MalfunctionRecord> readRecords(JsonReader reader) throws IOException {
		List<MalfunctionRecord> records = new ArrayList<MalfunctionRecord>();
		reader.beginArray();
		while (reader.hasNext()) {
			MalfunctionRecord record = readRecord(reader);
			records.add(record);
		}
		reader.endArray();
		return records;
	}

	/**
	 * Reads one record object. It then calls linkRecord, which derives troubleId, executorId,
	 * equipmentId, locationId and the picture and field relations from the nested objects.
	 */
	private MalfunctionRecord readRecord(JsonReader reader) throws IOException {
		MalfunctionRecord record = new MalfunctionRecord();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (troubleKey.equals(name)) {
				// A nested report is fully linked by readReport before it is stored here.
				MalfunctionReport report = readReport(reader);
				record.setReport(report);
			} else if (handlerKey.equals(name)) {
				User executor = EntityJsonParser.parseUser(reader);
				record.setHandler(executor);
			} else if (recordIdKey.equals(name)) {
				long recordId = reader.nextLong();
				record.setRecordId(recordId);
			} else if (troubleMissionKey.equals(name)) {
				MalfunctionMission mission = readMission(reader);
				record.setMission(mission);
			} else if (equipmentKey.equals(name)) {
				record.setEquipment(EntityJsonParser.parseEquipment(reader));
			} else if (noteKey.equals(name)) {
				String note = reader.nextString();
				record.setNote(note);
			} else if (reasonIdKey.equals(name)) {
				int reasonId = reader.nextInt();
				record.setReasonId(reasonId);
			} else if (replacementStatusKey.equals(name)) {
				int replacementStatus = reader.nextInt();
				record.setReplacementStatus(replacementStatus);
			} else if (replacementsKey.equals(name)) {
				// The replacement objects collapse into one comma-joined name string, and no other
				// replacement data is kept.
				String replacementName = readReplacementNames(reader);
				record.setReplacementName(replacementName);
			} else if (createTimeKey.equals(name)) {
				long createTime = reader.nextLong();
				record.setCreateTime(DateUtils.toDate(createTime));
			} else if (laborCostsKey.equals(name)) {
				// The cost is read as a double and narrowed to float. A value such as 12.345678901
				// becomes about 12.345679.
				float laborCosts = (float) reader.nextDouble();
				record.setLaborCosts(laborCosts);
			} else if (materialCostsKey.equals(name)) {
				float materialCosts = (float) reader.nextDouble();
				record.setMaterialCosts(materialCosts);
			} else if (recordSequenceKey.equals(name)) {
				String recordSequence = reader.nextString();
				record.setRecordSequence(recordSequence);
			} else if (picturesKey.equals(name)) {
				List<Picture> recordPictures = EntityJsonParser.parsePictures(reader);
				record.setPictures(recordPictures);
			} else if (equipmentFieldsKey.equals(name)) {
				List<EquipmentFieldRecord> fieldRecords = EntityJsonParser.parseFieldRecords(reader);
				record.setEquipmentFields(fieldRecords);
			} else if (locationKey.equals(name)) {
				record.setLocation(EntityJsonParser.parseLocation(reader));
			} else if (recordTypeKey.equals(name)) {
				// The recordType value is stored through setResult.
				int recordType = reader.nextInt();
				record.setResult(recordType);
			} else if (fixTypeKey.equals(name)) {
				int fixType = reader.nextInt();
				record.setFixType(fixType);
			} else if (fixLevelKey.equals(name)) {
				int fixLevel = reader.nextInt();
				record.setFixLevel(fixLevel);
			} else if (serviceSubjectKey.equals(name)) {
				// The serviceSubject value is stored through setReportType.
				int serviceSubject = reader.nextInt();
				record.setReportType(serviceSubject);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return linkRecord(record);
	}

	/**
	 * Reads circulation entries in array order, with each one linked to its author and recipient.
	 */
	private List<CirculationInfo> readCirculationInfos(JsonReader reader) throws IOException {
		List<CirculationInfo> infos = new ArrayList<CirculationInfo>();
		reader.beginArray();
		while (reader.hasNext()) {
			CirculationInfo info = readCirculationInfo(reader);
			infos.add(info);
		}
		reader.endArray();
		return infos;
	}

	/**
	 * The author and recipient are held locally until the closing brace, then passed to
	 * linkCirculationInfo, which sets both the objects and their ids.
	 */
	private CirculationInfo readCirculationInfo(JsonReader reader) throws IOException {
		CirculationInfo info = new CirculationInfo();
		User author = null;
		User recipient = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (infoIdKey.equals(name)) {
				long infoId = reader.nextLong();
				info.setInfoId(infoId);
			} else if (authorKey.equals(name)) {
				author = EntityJsonParser.parseUser(reader);
			} else if (recipientKey.equals(name)) {
				recipient = EntityJsonParser.parseUser(reader);
			} else if (createTimeKey.equals(name)) {
				long createTime = reader.nextLong();
				info.setCreateTime(DateUtils.toDate(createTime));
			} else if (typeKey.equals(name)) {
				int type = reader.nextInt();
				info.setType(type);
			} else if (troubleIdKey.equals(name)) {
				long reportId = reader.nextLong();
				info.setTroubleId(reportId);
			} else if (noteKey.equals(name)) {
				String note = reader.nextString();
				info.setNote(note);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return linkCirculationInfo(info, author, recipient);
	}

	/**
	 * Collects the replacementName of each array element and joins them with commas. For example,
	 * [{"replacementName":"A"},{"replacementName":"B"}] gives "A,B". An empty array, or elements
	 * without that member, give "".
	 */
	private String readReplacementNames(JsonReader reader) throws IOException {
		StringBuilder builder = new StringBuilder();
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (replacementNameKey.equals(name)) {
					builder.append(reader.nextString()).append(",");
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		reader.endArray();
		// Every appended name is followed by a comma, so the last character is dropped. Without
		// this, "A,B" would come out as "A,B,".
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Runs after a report object is fully read. It copies nested object ids into the report's id
	 * fields, builds the participant list, and pushes the report's troubleId down into pictures,
	 * records, material, confirm and FAQ relations.
	 */
	private MalfunctionReport linkReport(MalfunctionReport report, EquipmentType equipmentType, List<User> observers, List<MalfunctionConfirmRelations> relationsList) {
		if (equipmentType != null) {
			report.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
		}
		// Ids cascade down a building, apartment, floor, location chain, and each level is handled
		// only if every level above it exists. For example, with a building and a floor but no
		// apartment, only buildingId is set, and the floor's ids stay untouched.
		if (report.getBuilding() != null) {
			report.setBuildingId(report.getBuilding().getBuildingId());
			if (report.getApartment() != null) {
				report.getApartment().setBuildingId(report.getBuildingId());
				report.setApartmentId(report.getApartment().getApartmentId());
				if (report.getFloor() != null) {
					report.getFloor().setApartmentId(report.getApartmentId());
					report.setFloorId(report.getFloor().getFloorId());
					if (report.getLocation() != null) {
						report.getLocation().setFloorId(report.getFloorId());
						report.setLocationId(report.getLocation().getLocationId());
					}
				}
			}
		}
		// The reporter id is set whatever the channel is. The channel only controls participant
		// membership below.
		if (report.getReporter() != null) {
			report.setReporterId(report.getReporter().getUniqueId());
		}
		if (report.getEquipment() != null) {
			report.setEquipment(report.getEquipment());
			report.setEquipmentId(report.getEquipment().getEquipmentId());
		}
		// Participants are added in this order: reporter, then creator entries, then observers.
		// Each addition is skipped when contains, using MissionParticipant equality, finds a match
		// already present.
		List<MissionParticipant> participants = new ArrayList<MissionParticipant>();

		MalfunctionMission mission = report.getMission();

		//添加报修人（仅 channel 为 0 时）
		User reporter = null;
		// The reporter becomes a participant only when channel is 0. A report without a channel
		// adds no reporter.
		if (report.getChannel() != null && report.getChannel().intValue() == 0) {
			reporter = report.getReporter();
		}
		if (reporter != null) {
			MissionParticipant reporterParticipant = new MissionParticipant(reporter, true, true);
			if (!participants.contains(reporterParticipant)) {
				participants.add(reporterParticipant);
			}
		}
		if (mission != null) {
			//任务创建人以两组不同标志各添加一次
			User creator = mission.getCreator();
			User creator1 = mission.getCreator();
			if (creator != null) {
				MissionParticipant creatorParticipant = new MissionParticipant(creator, true, true);
				if (!participants.contains(creatorParticipant)) {
					participants.add(creatorParticipant);
				}
			}
			if (creator1 != null) {
				MissionParticipant creatorParticipant1 = new MissionParticipant(creator1, true, false);
				if (!participants.contains(creatorParticipant1)) {
					participants.add(creatorParticipant1);
				}
			}
		}
		// 添加关注人
		if (observers != null && observers.size() > 0) {
			// Each observing user becomes an Observer with relation type 7, the report's mission
			// id as a string, and the user's unique id. An empty or absent observers array leaves
			// the report's observers unset.
			List<Observer> observerList = new ArrayList<Observer>();
			for (User observerItem : observers) {
				Observer observer = new Observer();
				observer.setRelationType(7);
				observer.setRelationId(String.valueOf(report.getMissionId()));
				observer.setObserverUserId(observerItem.getUniqueId());
				observerList.add(observer);
			}

			report.setObservers(observerList);

			// ObserverManager turns the Observer rows back into participants, which are merged
			// after the reporter and creator entries.
			List<MissionParticipant> _participants = ObserverManager.getInstance().toParticipants(observerList);
			for (MissionParticipant temp : _participants) {
				if (!participants.contains(temp)) {
					participants.add(temp);
				}
			}
		}
		report.setParticipants(participants);

		// Pictures get type 5 and the troubleId as their relation id, but only when troubleId is
		// non-null and non-zero. Otherwise they are left as parsed.
		if (report.getPictures() != null && report.getPictures().size() > 0) {
			if (report.getTroubleId() != null && report.getTroubleId() != 0) {
				for (Picture picture : report.getPictures()) {
					picture.setType(5);
					picture.setRelationId(String.valueOf(report.getTroubleId()));
				}
			}
		}

		// This overwrites any troubleId that linkRecord derived for a nested record, so the
		// enclosing report's id wins.
		if (report.getRecords() != null && report.getRecords().size() > 0) {
			for (MalfunctionRecord record : report.getRecords()) {
				record.setTroubleId(report.getTroubleId());
			}
		}

		if (mission != null && mission.getMaintenanceMaterialRelations() != null) {
			for (MaintenanceMaterialRelation relation : mission.getMaintenanceMaterialRelations()) {
				// A nested mission had no troubleId yet when linkMission built these relations.
				relation.setRelationId(report.getTroubleId());
			}
		}

		// An empty confirm array is not stored on the report. Only a non-empty list is stamped
		// with troubleId and set.
		if (relationsList != null && relationsList.size() > 0) {
			for (MalfunctionConfirmRelations confirmRelations : relationsList) {
				confirmRelations.setTroubleId(report.getTroubleId());
			}
			report.setRelationsList(relationsList);
		}

		// This completes the FAQ relations created in readReport, which were built without a
		// troubleId.
		if (report.getFaqRelations() != null && report.getFaqRelations().size() > 0) {
			for (MalfunctionFaqRelation relation : report.getFaqRelations()) {
				relation.setTroubleId(report.getTroubleId());
			}
		}

		return report;
	}

	/**
	 * Derives a record's foreign keys from its nested objects and stamps its pictures and field
	 * records with the recordId.
	 */
	private MalfunctionRecord linkRecord(MalfunctionRecord record) {
		// Pictures get type 7 and the recordId as their relation id, only when recordId is
		// non-null and non-zero.
		if (record.getPictures() != null && record.getPictures().size() > 0) {//更新record格式数据的pictures字段
			if (record.getRecordId() != null && record.getRecordId() != 0) {
				for (Picture picture : record.getPictures()) {
					picture.setType(7);
					picture.setRelationId(String.valueOf(record.getRecordId()));
				}
			}
		}
		if (record.getLocation() != null) {
			record.setLocationId(record.getLocation().getLocationId());
		}
		// The troubleId is taken from a nested report first. A nested mission with a non-null
		// troubleId then replaces it, because it is checked later.
		if (record.getReport() != null) {
			record.setTroubleId(record.getReport().getTroubleId());
		}
		if (record.getHandler() != null) {
			record.setExecutorId(record.getHandler().getUniqueId());
		}
		if (record.getMission() != null && record.getMission().getTroubleId() != null) {
			record.setTroubleId(record.getMission().getTroubleId());
		}

		if (record.getEquipment() != null) {
			record.setEquipmentId(record.getEquipment().getEquipmentId());
		}

		// Each field record is tied to this record with relation type 4 and the recordId as a
		// string.
		if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
			for (EquipmentFieldRecord fieldRecord : record.getEquipmentFields()) {
				fieldRecord.setRelationId(String.valueOf(record.getRecordId()));
				fieldRecord.setRelationType(4);

				// The field type code is resolved through the EquipmentTypeManager singleton,
				// first the field by its id and then its type. If either lookup returns null, the
				// code stays unset.
				EquipmentField field = EquipmentTypeManager.getInstance().getEquipmentField(fieldRecord.getFieldId());
				if (field != null) {
					EquipmentFieldType fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
					if (fieldType != null) {
						fieldRecord.setFieldTypeCode(fieldType.getFieldTypeCode());
					}
				}
			}
		}

		return record;
	}

	/**
	 * Completes a mission from its nested report, creator and material ids. The relations below
	 * are built after troubleId is copied, so their mission id reflects the report when one was
	 * present.
	 */
	private MalfunctionMission linkMission(MalfunctionMission mission, MalfunctionReport report, List<Long> relationIds) {
		if (report != null) {
			mission.setTroubleId(report.getTroubleId());
			// The troubleId is copied from any nested report, but the report object itself is
			// attached only when its troubleSequence is non-empty.
			if (!StringUtils.isEmpty(report.getTroubleSequence())) {
				mission.setReport(report);
			}
		}
		// Without a creator member, creatorId stays unset.
		if (mission.getCreator() != null) {
			mission.setCreatorId(mission.getCreator().getUniqueId());
		}

		//关联物料
		if (relationIds != null && relationIds.size() > 0) {
			// One material relation is built per id, in order. Each takes the mission id, which is
			// the trouble id copied from the report above, and the fixed maintenance type 4. For a
			// mission nested in a report that id is still null; linkReport sets it afterwards.
			List<MaintenanceMaterialRelation> _relationList = new ArrayList<MaintenanceMaterialRelation>();
			for (long materialId : relationIds) {
				MaintenanceMaterialRelation relation = new MaintenanceMaterialRelation(materialId, mission.getMissionId(), mission.getMaintenanceTypeId());
				_relationList.add(relation);
			}
			mission.setMaintenanceMaterialRelations(_relationList);
		}
		return mission;
	}

	/**
	 * The author and recipient, with their ids, are set only when the JSON supplied them, and
	 * absent ones leave both fields untouched.
	 */
	private CirculationInfo linkCirculationInfo(CirculationInfo info, User author, User recipient) {
		if (author != null) {
			info.setAuthor(author);
			info.setAuthorId(author.getUniqueId());
		}
		if (recipient != null) {
			info.setRecipient(recipient);
			info.setRecipientId(recipient.getUniqueId());
		}
		return info;
	}
}
