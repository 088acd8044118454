/*
 * Manages inspection records and their details and replies through CheckRecordRepository. Reads
 * return a page of records and then decorate each with its replies, reply count and, for the
 * location view, the executor, using ReplyManager and UserManager. Saving a batch writes the
 * records first, then per record its details and creator, and then replaces the record's replies.
 * Relation type 6 ties replies to records in every read, delete and save here, so these uses must
 * change together.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.CheckRecordDetail;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.repository.CheckRecordRepository;
import com.welretor.repository.RepositoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检记录管理
 * 包含巡检记录明细、回复
 */

public class CheckRecordManager {

    private static CheckRecordManager instance;
    private CheckRecordRepository dao;

    private CheckRecordManager() {
        dao = RepositoryHolder.getCheckRecordRepository();
    }

    public static CheckRecordManager getInstance() {
        if (instance == null) {
            instance = new CheckRecordManager();
        }
        return instance;
    }

    public List<CheckRecord> getRecords(int offset, int pageSize) {
        List<CheckRecord> records = dao.listCheckRecords(offset, pageSize);
        attachReplies(records);
        return records;
    }

    public List<CheckRecord> getRecordsByLocation(int offset, int pageSize, long locationId) {
        List<CheckRecord> records = dao.listCheckRecordsByLocation(offset, pageSize, locationId);
        attachReplies(records);
        return records;
    }

    /**
     * Makes two ReplyManager calls per record, each with relation type 6. The list must be
     * non-null; records are changed in place.
     */
    public void attachReplies(List<CheckRecord> records) {
        for (CheckRecord record : records) {
            record.setReplies(ReplyManager.getInstance().listReplies(record.getCheckRecordId(), 6));
            record.setReplyCount(ReplyManager.getInstance().countReplies(record.getCheckRecordId(), 6));
        }
    }

    /**
     * A locationId of 0 gives an empty list; otherwise the value 10 is passed as the page size of
     * getRecordsByLocation.
     */
    public List<CheckRecord> getRecordsWithExecutorByLocation(long locationId, int offset) {
        if (locationId != 0) {
            List<CheckRecord> records = getRecordsByLocation(offset, 10, locationId);
            for (CheckRecord record : records) {
                // The executor is looked up from the record's creatorId, one UserManager call per
                // record.
                record.setExecutor(UserManager.getInstance().findUser(record.getCreatorId()));
            }
            return records;
        }
        return new ArrayList<>();
    }

    /**
     * All records are written in one call before the per-record loop. Each record's details, its
     * creator and its replies are then handled in that order.
     */
    public void saveRecords(List<CheckRecord> checkRecordList) {
        dao.saveCheckRecords(checkRecordList);
        for (CheckRecord checkRecord : checkRecordList) {
            if (checkRecord.getRecordDetails() != null && checkRecord.getRecordDetails().size() > 0) {
                saveDetails(checkRecord.getRecordDetails());
            }
            if (checkRecord.getCreator() != null) {
                UserManager.getInstance().ensureUser(checkRecord.getCreator());
            }
            // Old replies are deleted before saving, so the stored replies end up equal to the
            // incoming list. A record with no replies ends with none stored.
            ReplyManager.getInstance().deleteReplies(checkRecord.getCheckRecordId(), 6);
            if (checkRecord.getReplies() != null && checkRecord.getReplies().size() > 0) {
                List<Reply> replies = new ArrayList<>();
                for (Reply reply : checkRecord.getReplies()) {
                    // Each reply is marked with relation type 6, the record id as a string and
                    // read status 1 before the batch save.
                    reply.setRelationType(6);
                    reply.setRelationId(String.valueOf(checkRecord.getCheckRecordId()));
                    reply.setReadStatus(1);
                    replies.add(reply);
                }
                ReplyManager.getInstance().saveReplies(replies);
            }
        }
    }

    /**
     * Saves only the record and its details; unlike saveRecords, the creator and replies are left
     * untouched.
     */
    public void saveRecord(CheckRecord checkRecord) {
        dao.saveCheckRecord(checkRecord);
        if (checkRecord.getRecordDetails() != null && checkRecord.getRecordDetails().size() > 0) {
            saveDetails(checkRecord.getRecordDetails());
        }
    }

    public void saveDetails(List<CheckRecordDetail> details) {
        dao.replaceCheckRecordDetails(details);
    }

    public CheckRecord getRecord(long recordId) {
        return dao.findCheckRecord(recordId);
    }

    public List<CheckRecordDetail> getRecordDetails(long recordId) {
        return dao.listCheckRecordDetails(recordId);
    }

    /**
     * Each active user becomes a participant with both flags false. The user list is read with
     * size(), so it must not be null.
     */
    public List<MissionParticipant> getMissionParticipants() {
        List<User> users = UserManager.getInstance().getActiveUsers();
        List<MissionParticipant> participants = new ArrayList<>();
        if (users.size() > 0) {
            for (User user : users) {
                participants.add(new MissionParticipant(user, false, false));
            }
        }
        return participants;
    }
}
