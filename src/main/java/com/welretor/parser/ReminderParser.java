/*
 * Turns reminder JSON into a WorkReminder summary or into lists of typed Reminder subclasses using
 * android JsonReader. parseWorkReminder and parseReminders build the reader from a string and
 * close it. readWorkReminder walks a summary object and passes each non-null nested object to a
 * per-kind reader, while parseReminders applies one per-kind reader to every element of an array,
 * chosen by a numeric type code. Each per-kind reader matches its own keys first and passes the
 * rest to readCommonField, which fills the fields shared by all reminders; keys nobody claims are
 * skipped so the stream stays aligned.
 */
package com.welretor.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welretor.bean.WorkReminder;
import com.welretor.dao.MalfunctionConfirmReminder;
import com.welretor.dao.MissionChangeReminder;
import com.welretor.dao.MissionExpireReminder;
import com.welretor.dao.MissionNoExecuteReminder;
import com.welretor.dao.NewVersionReminder;
import com.welretor.dao.ObserverReminder;
import com.welretor.dao.Reminder;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ReminderParser {
	/**
	 * Keys of the nested reminder objects read by readWorkReminder; the Count keys below carry
	 * integer tallies for the same kinds.
	 */
	private final String remindMissionExpKey = "remindMissionExp";
	private final String remindMissionChangeKey = "remindMissionChange";
	private final String remindMissionCancelKey = "remindMissionCancel";
	private final String remindKeepWatchNoBodyKey = "remindKeepWatchNoBody";
	private final String remindInspectionNoBodyKey = "remindInspectionNoBody";
	private final String remindDayReportKey = "remindDayReport";
	private final String remindSystemNoticeKey = "remindSystemNotice";
	private final String remindAppVersionNoticeKey = "remindAppVersionNotice";
	private final String remindObserverKey = "remindObserver";
	private String remindTroubleConfirmKey = "remindTroubleConfirm";
	
	private String remindMissionExpCountKey = "remindMissionExpCount";
	private String remindMissionChangeCountKey = "remindMissionChangeCount";
	private String remindMissionCancelCountKey = "remindMissionCancelCount";
	private String remindKeepWatchNoBodyCountKey = "remindKeepWatchNoBodyCount";
	private String remindInspectionNoBodyCountKey = "remindInspectionNoBodyCount";
	private String remindDayReportCountKey = "remindDayReportCount";
	private String remindSystemNoticeCountKey = "remindSystemNoticeCount";
	private String remindAppVersionNoticeCountKey = "remindAppVersionNoticeCount";
	private String remindObserverCountKey = "remindObserverCount";
	private String remindTroubleConfirmCountKey = "remindTroubleConfirmCount";
	
	//BaseReminder
	private final String idKey = "id";
	private final String titleKey = "title";
	private final String contentKey = "content";
	private final String createTimeKey = "createTime";
	private final String relationIdKey = "relationId";
	private final String typeKey = "type";
	private final String linkUrlKey = "linkUrl";

	//MissionExpireReminder
	private final String missionTypeKey = "missionType";
	private final String missionSequenceKey = "missionSequence";
	private final String expDateKey = "expDate";
	private final String missionTitleKey = "missionTitle";

	//MissionChangeReminder
	private final String operationTypeKey = "operationType";

	//MissionNoExecuteReminder
	private String missionStartTimeKey = "missionStartTime";
	private String missionEndTimeKey = "missionEndTime";
	private String patrolLineNameKey = "patrolLineName";
	
	
	//NewVersionReminder
	private String versionCodeKey = "versionCode";
	private String versionNameKey = "versionName";
	private String versionDescriptionKey = "versionDescription";
	private String publishDateKey = "publishDate";
	
	//ObserverReminder
	private String observerKey = "observer";
	private String creatorKey = "creator";
	private String relationTypeKey = "relationType";
	
	//MalfunctionConfirmReminder
	private String sequenceKey = "sequence";
	private String troubleIdKey = "troubleId";
	
	/**
	 * Returns null for input that StringUtils.isEmpty rejects. If readWorkReminder throws an
	 * IOException, the assignment never happens and the empty WorkReminder created below is
	 * returned instead.
	 */
	public WorkReminder parseWorkReminder(String json){
		if(StringUtils.isEmpty(json))
			return null ;
		JsonReader reader = null;
		WorkReminder reminder = new WorkReminder();
		try {
			reader = new JsonReader(new StringReader(json));
			reminder = readWorkReminder(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return reminder;
	}
	
	/**
	 * Expects the reader at the start of the summary object and leaves it just past the closing
	 * brace. Every branch also requires the value not to be JSON null, so a null on any known key
	 * falls to the final skipValue and that WorkReminder field keeps its default.
	 */
	public WorkReminder readWorkReminder(JsonReader reader) throws IOException{
		WorkReminder reminder = new WorkReminder();
		reader.beginObject();
		while(reader.hasNext()){
			String key = reader.nextName();
			if(key.equals(remindMissionExpKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindMissionExp(readMissionExpireReminder(reader));
			}else if(key.equals(remindMissionChangeKey)&& reader.peek() != JsonToken.NULL){
				// Change and cancel objects share one reader. The second argument is the default
				// change type, 3 here and 2 for cancel, and an operationType key inside the object
				// overrides it.
				reminder.setRemindMissionChange(readMissionChangeReminder(reader, 3));
			}else if(key.equals(remindMissionCancelKey)&& reader.peek() != JsonToken.NULL){
				reminder.setRemindMissionCancel(readMissionChangeReminder(reader, 2));
			}else if(key.equals(remindKeepWatchNoBodyKey)&& reader.peek() != JsonToken.NULL){
				// Keep-watch and inspection no-body reminders share a reader and are told apart
				// only by the mission type passed in, 6 here and 1 below.
				reminder.setRemindKeepWatchNoBody(readMissionNoExecuteReminder(reader, 6));
			}else if(key.equals(remindInspectionNoBodyKey)&& reader.peek() != JsonToken.NULL){
				reminder.setRemindInspectionNoBody(readMissionNoExecuteReminder(reader, 1));
			}else if(key.equals(remindDayReportKey)&& reader.peek() != JsonToken.NULL){
				// The day-report object is consumed without being stored; only its count further
				// down is kept.
				reader.skipValue();
			}else if(key.equals(remindSystemNoticeKey)&& reader.peek() != JsonToken.NULL){
				reminder.setRemindSystemNotice(readReminder(reader));
			}else if(key.equals(remindAppVersionNoticeKey)&& reader.peek() != JsonToken.NULL){
				reminder.setRemindAppVersionNotice(readNewVersionReminder(reader));
			}else if(key.equals(remindObserverKey)&& reader.peek() != JsonToken.NULL){
				reminder.setRemindObserver(readObserverReminder(reader));
			}else if(key.equals(remindTroubleConfirmKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindMalfunctionConfirm(readMalfunctionConfirmReminder(reader));
			}else if(key.equals(remindMissionExpCountKey) && reader.peek() != JsonToken.NULL){
				// Each count key maps to an int setter; a JSON null count is skipped by the final
				// else.
				reminder.setRemindMissionExpCount(reader.nextInt());
			}else if(key.equals(remindMissionChangeCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindMissionChangeCount(reader.nextInt());
			}else if(key.equals(remindKeepWatchNoBodyCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindKeepWatchNoBodyCount(reader.nextInt());
			}else if(key.equals(remindInspectionNoBodyCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindInspectionNoBodyCount(reader.nextInt());
			}else if(key.equals(remindDayReportCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindDayReportCount(reader.nextInt());
			}else if(key.equals(remindSystemNoticeCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindSystemNoticeCount(reader.nextInt());
			}else if(key.equals(remindAppVersionNoticeCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindAppVersionNoticeCount(reader.nextInt());
			}else if(key.equals(remindMissionCancelCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindMissionCancelCount(reader.nextInt());
			}else if(key.equals(remindObserverCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindObserverCount(reader.nextInt());
			}else if(key.equals(remindTroubleConfirmCountKey) && reader.peek() != JsonToken.NULL){
				reminder.setRemindMalfunctionConfirmCount(reader.nextInt());
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return reminder;
	}
	
	/**
	 * reminderType selects one element reader for the whole array; for example, 2 reads change
	 * reminders with default type 3 and 3 reads cancel reminders with default 2. Any code other
	 * than 1 to 5, 7, 8, 11 and 12 skips every element. The element readers catch their own
	 * IOException, so a failing element is still added in whatever state it reached. An
	 * IOException outside them ends the loop, and the list gathered so far is returned.
	 */
	public List<? extends Reminder> parseReminders(String json, int reminderType){
		JsonReader reader = null;
		@SuppressWarnings("rawtypes")
		List reminders = new ArrayList();
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while(reader.hasNext()){
				switch (reminderType) {
				case 1:
					reminders.add(readMissionExpireReminder(reader));
					break;
				case 2:
					reminders.add(readMissionChangeReminder(reader, 3));
					break;
				case 3:
					reminders.add(readMissionChangeReminder(reader, 2));
					break;
				case 4:
					reminders.add(readMissionNoExecuteReminder(reader, 6));
					break;
				case 5:
					reminders.add(readMissionNoExecuteReminder(reader, 1));
					break;
				case 7:
					reminders.add(readReminder(reader));
					break;
				case 8:
					reminders.add(readNewVersionReminder(reader));
					break;
				case 11:
					reminders.add(readObserverReminder(reader));
					break;
				case 12:
					reminders.add(readMalfunctionConfirmReminder(reader));
					break;
				default:
					// unknown type: consume the element so the loop advances
					reader.skipValue();
					break;
				}
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return reminders;
	}

	/**
	 * Returns true when key is one of the seven shared Reminder keys and its value was consumed;
	 * otherwise returns false and leaves the value unread, so the caller must skip it. The
	 * JSON-null test comes first so that a null on a shared key is consumed by skipValue instead
	 * of reaching nextLong, nextString or nextInt, and the field keeps its default. A null on any
	 * other key is not consumed here.
	 */
	private boolean readCommonField(JsonReader reader, String key, Reminder reminder) throws IOException {
		boolean has = true;
		if(reader.peek() == JsonToken.NULL && (key.equals(idKey) || key.equals(titleKey) || key.equals(contentKey)
				|| key.equals(createTimeKey) || key.equals(relationIdKey) || key.equals(typeKey) || key.equals(linkUrlKey))){
			reader.skipValue();
		}else if(key.equals(idKey)){
			reminder.setId(reader.nextLong());
		}else if(key.equals(titleKey)){
			reminder.setTitle(reader.nextString());
		}else if(key.equals(contentKey)){
			reminder.setContent(reader.nextString());
		}else if(key.equals(createTimeKey)){
			// createTime arrives as a long and goes through DateUtils.toDate, whereas NoticeParser
			// stores the raw long.
			reminder.setCreateTime(DateUtils.toDate(reader.nextLong()));
		}else if(key.equals(relationIdKey)){
			reminder.setRelationId(reader.nextString());
		}else if(key.equals(typeKey)){
			reminder.setType(reader.nextInt());
		}else if(key.equals(linkUrlKey)){
			reminder.setLinkUrl(reader.nextString());
		}else{
			has = false;
		}
		return has;
	}
	
	/**
	 * Like the other per-kind readers, it catches IOException itself and returns the object filled
	 * up to the failure, so callers never receive a parse error from it.
	 */
	private MissionExpireReminder readMissionExpireReminder(JsonReader reader){
		MissionExpireReminder missionExpireReminder = new MissionExpireReminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(key.equals(missionTypeKey)){
					missionExpireReminder.setMissionType(reader.nextInt());
				}else if(key.equals(missionSequenceKey)){
					missionExpireReminder.setMissionSequence(reader.nextString());
				}else if(key.equals(expDateKey)){
					// expDate, like the other time fields here, is read as a long and passed
					// through DateUtils.toDate.
					missionExpireReminder.setExpDate(DateUtils.toDate(reader.nextLong()));
				}else if(key.equals(missionTitleKey)){
					missionExpireReminder.setMissionTitle(reader.nextString());
				}else if(!readCommonField(reader, key, missionExpireReminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return missionExpireReminder;
	}
	
	private MissionChangeReminder readMissionChangeReminder(JsonReader reader, int operationType){
		MissionChangeReminder missionChangeReminder = new MissionChangeReminder();
		try {
			// The change type is preset before the object is read, so an operationType key in the
			// JSON replaces the caller's default of 2 or 3; without that key the default stays.
			missionChangeReminder.setChangeType(operationType);
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(key.equals(missionTypeKey)){
					int type = reader.nextInt();
					missionChangeReminder.setMissionType(type);
				}else if(key.equals(missionSequenceKey)){
					missionChangeReminder.setMissionSequence(reader.nextString());
				}else if(key.equals(missionTitleKey)){
					missionChangeReminder.setMissionTitle(reader.nextString());
				}else if(key.equals(operationTypeKey)){
					missionChangeReminder.setChangeType(reader.nextInt());
				}else if(!readCommonField(reader, key, missionChangeReminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return missionChangeReminder;
	}
	
	private MissionNoExecuteReminder readMissionNoExecuteReminder(JsonReader reader, int missionType){
		MissionNoExecuteReminder missionNoExecuteReminder = new MissionNoExecuteReminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(key.equals(missionStartTimeKey)){
					missionNoExecuteReminder.setMissionStartTime(DateUtils.toDate(reader.nextLong()));
				}else if(key.equals(missionSequenceKey)){
					missionNoExecuteReminder.setMissionSequence(reader.nextString());
				}else if(key.equals(missionEndTimeKey)){
					missionNoExecuteReminder.setMissionEndTime(DateUtils.toDate(reader.nextLong()));
				}else if(key.equals(patrolLineNameKey)){
					missionNoExecuteReminder.setPatrolLineName(reader.nextString());
				}else if(!readCommonField(reader, key, missionNoExecuteReminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
			// Mission type is set only after the whole object is read, so the caller's value (6 or
			// 1) is what gets stored. A missionType key in the JSON is not handled by this reader
			// or by readCommonField and is skipped. If an IOException occurs first, this line is
			// not reached and the type keeps its default.
			missionNoExecuteReminder.setMissionType(missionType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return missionNoExecuteReminder;
	}
	
	/**
	 * Plain Reminder holding only the shared fields; readWorkReminder uses it for system notices
	 * and parseReminders for code 7.
	 */
	private Reminder readReminder(JsonReader reader){
		Reminder reminder = new Reminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(!readCommonField(reader, key, reminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reminder;
	}
	
	private NewVersionReminder readNewVersionReminder(JsonReader reader){
		NewVersionReminder reminder = new NewVersionReminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(key.equals(versionCodeKey)){
					reminder.setVersionCode(reader.nextInt());
				}else if(key.equals(versionNameKey)){
					reminder.setVersionName(reader.nextString());
				}else if(key.equals(versionDescriptionKey)){
					reminder.setVersionDescription(reader.nextString());
				}else if(key.equals(publishDateKey)){
					reminder.setPublishDate(DateUtils.toDate(reader.nextLong()));
				}else if(!readCommonField(reader, key, reminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reminder;
	}
	
	private ObserverReminder readObserverReminder(JsonReader reader) {
		ObserverReminder reminder = new ObserverReminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(key.equals(operationTypeKey)){
					reminder.setOperationType(reader.nextInt());
				}else if(key.equals(observerKey)){
					// When EntityJsonParser.parseUser returns a User, both the object and its
					// unique id are stored; otherwise both fields keep their defaults. The creator
					// key below works the same way.
					User observer = EntityJsonParser.parseUser(reader);
					if(observer != null){
						reminder.setObserver(observer);
						reminder.setObserverId(observer.getUniqueId());
					}
				}else if(key.equals(creatorKey)){
					User creator = EntityJsonParser.parseUser(reader);
					if(creator != null){
						reminder.setCreator(creator);
						reminder.setCreatorId(creator.getUniqueId());
					}
				}else if(key.equals(relationTypeKey)){
					reminder.setRelationType(reader.nextInt());
				}else if(!readCommonField(reader, key, reminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reminder;
	}

	private MalfunctionConfirmReminder readMalfunctionConfirmReminder(JsonReader reader) {
		MalfunctionConfirmReminder reminder = new MalfunctionConfirmReminder();
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String key = reader.nextName();
				// The mission sequence comes from the sequence key here, not missionSequence. Of
				// the observer object, only the unique id is kept, not the User itself.
				if(key.equals(sequenceKey)){
					reminder.setMissionSequence(reader.nextString());
				}else if(key.equals(observerKey)){
					User observer = EntityJsonParser.parseUser(reader);
					if(observer != null)
						reminder.setObserverId(observer.getUniqueId());
				}else if(key.equals(operationTypeKey)){
					reminder.setOperationType(reader.nextInt());
				}else if(key.equals(troubleIdKey)){
					reminder.setTroubleId(reader.nextLong());
				}else if(!readCommonField(reader, key, reminder)){
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reminder;
	}
}
