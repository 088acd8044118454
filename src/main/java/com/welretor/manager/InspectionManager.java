/*
 * Coordinates inspection missions, lines, loops and records between one InspectionRepository and
 * the other managers, reached through a lazily created singleton. Read paths fetch missions and
 * then enrich them with loadMissionDetails, which stores the current time slot before looking up
 * the current loop, whose tag is built from the mission id and the slot start. Write paths store a
 * record first and then create or advance the loop keyed by the record's unique tag, so the
 * completion counts they read already include that record. Loop changes are announced on the
 * default EventBus. Line, location and equipment lookups that find nothing locally start a
 * DataLoader download and still return the empty result to the current caller.
 */
package com.welretor.manager;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.Reply;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.User;
import com.welretor.repository.InspectionRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.event.InspectionHistoryMissionsFragmentEvent;
import com.welretor.util.DataLoader;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Callers reach this class only through getInstance; the private constructor binds the repository
 * once, and the instance keeps no other state between calls.
 */
public class InspectionManager {
    /**
     * Created by getInstance on its first call and returned unchanged on every later call.
     */
    private static InspectionManager instance;
    /**
     * Handles every query and save in this class except rule records, which are written through
     * RepositoryHolder.getRuleQuery directly.
     */
    private InspectionRepository db;

    private InspectionManager() {
        db = RepositoryHolder.getInspectionRepository();
    }

    public static InspectionManager getInstance() {
        if (instance == null) {
            instance = new InspectionManager();
        }
        return instance;
    }

    /**
     * Fills the transient parts of a mission in place from several managers: creator, latest reply
     * and reply count, participants, line, building, current time slot, current loop and
     * executors. A null mission is ignored, so callers can pass a repository lookup result
     * straight in.
     */
    public void loadMissionDetails(InspectionMission mission) {
        if (mission == null) {
            return;
        }
        UserManager uMgr = UserManager.getInstance();
        User user = uMgr.findUser(mission.getCreatorId());
        mission.setCreator(user);

        // The reply lookup and count use relation type 9, the same value saveMissionWithRelations
        // and buildParticipants pass for this mission's replies and observers. An absent reply
        // leaves any earlier lastReply untouched.
        Reply reply = ReplyManager.getInstance().findLatestReply(mission.getInspectionMissionId(), 9);
        if (reply != null) {
            mission.setLastReply(reply);
        }
        int replyCount = ReplyManager.getInstance().countReplies(mission.getInspectionMissionId(), 9);
        mission.setReplyCount(replyCount);
        // buildParticipants runs before executors are assigned below, so when the mission has no
        // executors yet it loads them itself.
        List<MissionParticipant> participants = buildParticipants(mission);
        mission.setParticipants(participants);

        // getLineById may start a download and return null for an uncached line, so the mission's
        // line can be null right after loading.
        InspectionLine line = getInstance().getLineById(mission.getInspectionLineId());
        mission.setInspectionLine(line);

        Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
        mission.setBuilding(building);

        // The slot must be stored before getCurrentLoop runs, because getCurrentLoop reads
        // getCurrentTimeSlot to build the loop tag; reversing these steps would read a slot that
        // is unset or stale.
        long[] timeSlot = mission.getTimeSlot(new Date());
        mission.setCurrentTimeSlot(timeSlot);

        InspectionLoop latest = getInstance().getCurrentLoop(mission);
        mission.setCurrentLoop(latest);

        // Executors are loaded with relation type 1, matching the value saveMissionWithRelations
        // uses when it assigns them.
        List<User> executors = MissionExecutorManager.getInstance().loadExecutors(mission.getInspectionMissionId(), 1);
        mission.setExecutors(executors);
    }

    public List<InspectionLoop> listLoops(int page, int size) {
        return db.queryRecentLoops(page, size);
    }

    /**
     * A mission missing from the repository comes back as null, because loadMissionDetails returns
     * early on null.
     */
    public InspectionMission getMissionById(long missionId) {
        InspectionMission mission = db.findMission(missionId);
        loadMissionDetails(mission);
        return mission;
    }

    /**
     * Null and 0 both mean no line. When the active line is not cached, a download is started but
     * this call still returns null, so callers must expect null on the first lookup of an uncached
     * line.
     */
    public InspectionLine getLineById(Long id) {
        if (id == null || id == 0) {
            return null;
        }
        InspectionLine line = db.findActiveLine(id);
        if (line == null) {
            DataLoader.downloadInspectionLine(id, null);
        }
        return line;
    }

    /**
     * 与getLineById相同，但找不到时不触发下载
     */
    public InspectionLine findLine(Long id) {
        if (id == null || id == 0) {
            return null;
        }
        InspectionLine line = db.findActiveLine(id);
        return line;
    }

    /**
     * Uses db.findLine instead of the findActiveLine query of the two methods above, and never
     * starts a download.
     */
    public InspectionLine findLineLocal(Long id) {
        if (id == null || id == 0) {
            return null;
        }
        return db.findLine(id);
    }

    /**
     * Builds the loop tag as mission id, underscore, slot start; for mission 42 with slot start
     * 3600000 the tag is "42_3600000". It relies on the mission's current time slot having been
     * set, as loadMissionDetails does first; the newest loop stored under that tag is returned, or
     * null if none.
     */
    public InspectionLoop getCurrentLoop(InspectionMission mission) {
        long[] timeSlot = mission.getCurrentTimeSlot();
        String tag = mission.getInspectionMissionId() + "_" + timeSlot[0];
        InspectionLoop latest = db.findLatestLoop(tag);
        return latest;
    }

    /**
     * Counts every record stored under the loop's tag; a null loop counts as 0.
     */
    public int countRecords(InspectionLoop loop) {
        if (loop == null) {
            return 0;
        }
        return db.countRecords(loop.getUniqueTag());
    }

    /**
     * Counts only completed records under the loop's tag, the same count the save paths compare
     * against the line's point total.
     */
    public int countExecutedRecords(InspectionLoop loop) {
        if (loop == null) {
            return 0;
        }
        return db.countCompletedRecords(loop.getUniqueTag());
    }

    /**
     * Record type 1 marks a location loop and is measured against the line's location count; any
     * other type is measured against its equipment count. This matches saveLineRecord writing type
     * 1 and saveLineRecordWithPoints writing type 0.
     */
    public int getPointCount(InspectionLoop loop) {
        if (loop == null) {
            return 0;
        }
        if (loop.getRecordType() == 1) {
            return countLinePoints(loop.getInspectionLineId());
        } else {
            return countLineEquipments(loop.getInspectionLineId());
        }
    }

    /**
     * Reads the full sorted equipment list straight from the repository, so unlike
     * getEquipmentsForLoopPaged it never starts a download when the line is empty.
     */
    public List<InspectionEquipment> getEquipmentsForLoop(long lineId, InspectionLoop loop) {
        List<InspectionEquipment> rels = db.queryEquipmentsByLineSorted(lineId);
        List<InspectionEquipment> equipments = fillEquipmentStatus(loop, rels);
        return equipments;
    }

    /**
     * Goes through getEquipmentsPaged, so a zero line id yields an empty list and an empty first
     * page starts a line download before statuses are filled.
     */
    public List<InspectionEquipment> getEquipmentsForLoopPaged(long lineId, InspectionLoop loop, int start, int limit) {
        List<InspectionEquipment> rels = getEquipmentsPaged(lineId, start, limit);
        List<InspectionEquipment> equipments = fillEquipmentStatus(loop, rels);
        return equipments;
    }

    /**
     * Reads locations without the download fallback; the paged variant below uses
     * getLocationsPaged and does start one on an empty first page.
     */
    public List<InspectionLocation> getLocationsForLoop(long lineId, InspectionLoop loop) {
        List<InspectionLocation> rels = db.getLocations(lineId);
        List<InspectionLocation> locations = fillLocationStatus(loop, rels);
        return locations;
    }

    public List<InspectionLocation> getLocationsForLoopPaged(long lineId, InspectionLoop loop, int start, int limit) {
        List<InspectionLocation> rels = getLocationsPaged(lineId, start, limit);
        List<InspectionLocation> locations = fillLocationStatus(loop, rels);
        return locations;
    }

    public InspectionRecord findLatestLocationRecord(long locationId, String loopTag) {
        InspectionRecord rec = db.findLatestLocationRecord(locationId, loopTag);
        return rec;
    }

    public InspectionRecord findLatestEquipmentRecord(String equipmentId, String loopTag) {
        InspectionRecord rec = db.findLatestEquipmentRecord(equipmentId, loopTag);
        return rec;
    }

    /**
     * The tag is handed to the repository as the QR code filter, so the result holds the line's
     * equipment entries matching that code, possibly several.
     */
    public List<InspectionEquipment> getEquipmentsByLine(long lineId, String tag) {
        return db.queryEquipmentsByQrcode(lineId, tag);
    }

    public List<InspectionEquipment> getEquipmentsByLineAndLocation(long lineId, long locationId) {
        return db.queryEquipmentsByLocation(lineId, locationId);
    }

    public List<InspectionLoop> getLoopsPaged(long lineId, int start, int limit) {
        return db.getLoopPage(lineId, start, limit);
    }

    public InspectionLocation getLocation(long lineId, long locationId) {
        return db.findLocationInLine(lineId, locationId);
    }

    /**
     * Null or 0 yields a new empty list with no query. An empty result for a real line starts a
     * download, and the empty list is still returned this time.
     */
    public List<InspectionLocation> getLocationsOfLine(Long lineId) {
        if (lineId == null || lineId == 0) {
            return new ArrayList<>();
        }
        List<InspectionLocation> rels = db.getLocations(lineId);
        if (rels.size() == 0) {
            DataLoader.downloadInspectionLine(lineId, null);
        }
        return rels;
    }

    /**
     * 首次访问会从服务器下载，不能保证所有在缓存中都可以找到
     */
    public List<InspectionLocation> getLocationsPaged(long lineId, int page, int pageSize) {
        // Only an empty page 1 starts a download; empty later pages are taken as the end of the
        // list, so page numbering has to start at 1 for the fallback to fire.
        if (lineId == 0) {
            return new ArrayList<>();
        }
        List<InspectionLocation> rels = db.getLocationPage(lineId, page, pageSize);
        if (rels.size() == 0 && page == 1) {
            DataLoader.downloadInspectionLine(lineId, null);
        }
        return rels;
    }

    public List<InspectionEquipment> getEquipmentsOfLine(long lineId) {
        if (lineId == 0) {
            return new ArrayList<>();
        }
        List<InspectionEquipment> rels = db.queryEquipmentsByLineSorted(lineId);
        if (rels.size() == 0) {
            DataLoader.downloadInspectionLine(lineId, null);
        }
        return rels;
    }

    /**
     * 首次访问不能保证能获取到记录
     */
    public List<InspectionEquipment> getEquipmentsPaged(long lineId, int page, int limit) {
        // Same rule as getLocationsPaged: a zero line id gives an empty list, and only an empty
        // page 1 triggers the line download.
        if (lineId == 0) {
            return new ArrayList<>();
        }
        List<InspectionEquipment> rels = db.queryEquipmentPage(lineId, page, limit);
        if (rels.size() == 0 && page == 1) {
            DataLoader.downloadInspectionLine(lineId, null);
        }
        return rels;
    }

    /**
     * Result codes 2 and 3 are the closed loop states that the save paths below write once every
     * point is done; a mission with no current loop counts as not finished.
     */
    public boolean isMissionFinished(InspectionMission mission) {
        InspectionLoop latest = getCurrentLoop(mission);
        if (latest != null
                && (latest.getResultCode() == 2 || latest.getResultCode() == 3)) {
        return true;
        }
        return false;
    }

    public void saveMission(InspectionMission mission) {
        if (mission == null) {
            return;
        }
        db.saveMission(mission);
    }

    /**
     * Saves the mission row and then its attached relations, each only when present. An observer
     * list that is non-null, even if empty, replaces the stored observers, while a null list
     * removes them.
     */
    public void saveMissionWithRelations(InspectionMission mission) {
        if (mission == null) {
            return;
        }
        db.saveMission(mission);

        // The line is saved only if absent, so a line already cached, with its locations or
        // equipment, is not overwritten by the copy nested in the mission.
        if (mission.getInspectionLine() != null) {
            saveLineIfAbsent(mission.getInspectionLine());
        }
        if (mission.getCreator() != null) {
            UserManager.getInstance().ensureUser(mission.getCreator());
        }
        if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
            // 先确保User存在
            UserManager.getInstance().ensureUsers(mission.getExecutors());
            MissionExecutorManager.getInstance().assignExecutors(mission.getInspectionMissionId(), 1, mission.getExecutors());
        }
        if (mission.getObservers() != null) {
            // 替换观察人
            ObserverManager.getInstance().replaceObservers(String.valueOf(mission.getMissionId()), 9, mission.getObservers());
        } else {
            // 取消观察人
            ObserverManager.getInstance().removeObservers(String.valueOf(mission.getMissionId()), 9);
        }
        // Replies and maintenance material relations are only added when non-empty; an empty or
        // null list leaves stored ones as they are.
        if (mission.getReplies() != null && mission.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(mission.getReplies());
        }
        if (mission.getMaintenanceMaterialRelations() != null && mission.getMaintenanceMaterialRelations().size() > 0) {
            MaterialManager.getInstance().saveMaintenanceRelations(mission.getMaintenanceMaterialRelations());
        }
    }

    /**
     * Stores a location record and creates or advances the loop under the record's tag. Example
     * with 3 locations: a first record with result 0 opens a loop with code 0 and 1 of 3 done; a
     * second with result 1 gives 2 done and code 1; a third gives 3 done, and the loop moves from
     * 1 to 2.
     */
    public void saveLineRecord(InspectionRecord record) {
        // The record is written before the loop lookup so that countCompletedRecords in the update
        // branch already includes it.
        saveLocationRecordRules(record);
        InspectionLoop latest = db.findLatestLoop(record.getUniqueTag());
        if (latest == null) {
            // The line's location count is the number of points for the new loop; when the line's
            // locations are not cached it is 0, and the loop closes on its first record.
            int mode = countLinePoints(record.getInspectionLineId());
            InspectionLoop loop = new InspectionLoop();
            loop.setInspectionMissionId(record.getInspectionMissionId());
            loop.setInspectionLineId(record.getInspectionLineId());
            loop.setUniqueTag(record.getUniqueTag());
            loop.setFieldStatus(0);
            loop.setMissionPointCount(mode);
            loop.setFinishPointCount(1);

            // With more than one point the loop stays open, with code 1 if this record's result is
            // 1 and 0 otherwise; with 1 or 0 points it closes at once, with 2 for result 1 and 3
            // otherwise.
            if (mode > 1) {
                if (record.getResultCode() != 1) {
                    loop.setResultCode(0);
                } else {
                    loop.setResultCode(1);
                }
            } else {
                if (record.getResultCode() != 1) {
                    loop.setResultCode(3);
                } else {
                    loop.setResultCode(2);
                }
            }
            // The executor stored on the loop is the signed-in application user, not the record's
            // executor id as in the standalone save methods.
            String executorIds = String.valueOf(EwinApplication.getUserUniqueId());
            loop.setExecutorIds(executorIds);
            loop.setStartTime(record.getExecuteTime());
            loop.setEndTime(record.getExecuteTime());
            loop.setRecordType(1);
            loop.setSource(0);

            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(14, loop));
            saveLoop(loop);
        } else {
            // Finished records are counted under the loop's tag and measured against the line's
            // current location count, not the missionPointCount stored when the loop was created.
            int finishedCount = db.countCompletedRecords(latest.getUniqueTag());
            int totalCount = db.countLocations(latest.getInspectionLineId());
            int resultCode = latest.getResultCode();
            // Code 0 means open with no result 1 yet, and 1 means open with at least one. Reaching
            // the total closes 0 to 3 or, with a result 1 record, to 2, and closes 1 to 2. A
            // result 1 record turns 3 into 2, and code 2 is never changed.
            switch (resultCode) {
                case 1:
                    if (finishedCount >= totalCount) {
                        latest.setResultCode(2);
                    }
                    break;
                case 0:
                    if (record.getResultCode() == 1) {
                        if (finishedCount >= totalCount) {
                            latest.setResultCode(2);
                        } else {
                            latest.setResultCode(1);
                        }
                    } else {
                        if (finishedCount >= totalCount) {
                            latest.setResultCode(3);
                        }
                    }
                    break;
                case 3:
                    if (record.getResultCode() == 1) {
                        latest.setResultCode(2);
                    }
                    break;
            }
            // The end time only moves forward, so a record saved late with an earlier execute time
            // does not shrink the loop's span.
            if (record.getExecuteTime().after(latest.getEndTime())) {
                latest.setEndTime(record.getExecuteTime());
            }
            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(17, latest));
            // finishPointCount is overwritten with the repository count rather than incremented,
            // so saving the same record twice does not inflate it.
            latest.setFinishPointCount(finishedCount);
            saveLoop(latest);
        }
        // Each call adds one to the mission's finish count, but only when the mission is cached
        // and its count is not null; a null count is left null.
        InspectionMission mission = db.findMission(record.getInspectionMissionId());
        if (mission != null && mission.getFinishCount() != null) {
            mission.setFinishCount(mission.getFinishCount() + 1);
            saveMission(mission);
        }
    }

    /**
     * A null line id counts as 0 points instead of reaching the repository.
     */
    public int countLinePoints(Long lineId) {
        if (lineId == null)
            return 0;
        return db.countLocations(lineId);
    }

    public int countLineEquipments(Long lineId) {
        if (lineId == null)
            return 0;
        return db.countEquipments(lineId);
    }

    /**
     * Saves the loop row and then anything nested in it: its records through saveRecordsAsLine,
     * its mission and line only if absent, and its executors as users. A null loop is ignored.
     */
    public void saveLoop(InspectionLoop loop) {
        if (loop == null) {
            return;
        }
        db.saveLoop(loop);
        if (loop.getInspectionRecords() != null && loop.getInspectionRecords().size() > 0) {
            saveRecordsAsLine(loop.getInspectionRecords());
        }
        if (loop.getInspectionMission() != null) {
            db.saveMissionIfAbsent(loop.getInspectionMission());
        }
        if (loop.getInspectionLine() != null) {
            saveLineIfAbsent(loop.getInspectionLine());
        }
        if (loop.getExecutors() != null && loop.getExecutors().size() > 0) {
            UserManager.getInstance().ensureUsers(loop.getExecutors());
        }
    }

    /**
     * Records a location check outside any mission: the loop gets mission and line id 0, one point
     * done out of one, and closes at once with code 2 for result 1 or 3 otherwise. An existing
     * loop under the same tag is not looked up.
     */
    public void saveStandaloneLocationRecord(InspectionRecord record) {
        saveLocationRecordRules(record);
        InspectionLoop loop = new InspectionLoop();
        loop.setInspectionMissionId(0L);
        loop.setInspectionLineId(0L);
        loop.setUniqueTag(record.getUniqueTag());
        loop.setFieldStatus(0);
        if (record.getResultCode() == 1) {
            loop.setResultCode(2);
        } else {
            loop.setResultCode(3);
        }
        loop.setStartTime(record.getExecuteTime());
        loop.setEndTime(record.getExecuteTime());
        loop.setRecordType(1);
        loop.setExecutorIds(String.valueOf(record.getExecutorId()));
        loop.setSource(0);
        loop.setFinishPointCount(1);
        loop.setMissionPointCount(1);

        EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(14, loop));
        saveLoop(loop);
    }

    /**
     * Equipment counterpart of saveLineRecord: the record is stored first, then a loop of record
     * type 0 is created or advanced using the line's equipment count. It applies the same result
     * code transitions as saveLineRecord.
     */
    public void saveLineRecordWithPoints(InspectionRecord record) {
        saveLineRecordDetails(record);
        InspectionLoop latest = db.findLatestLoop(record.getUniqueTag());
        if (latest == null) {
            // The line's equipment count picks the mode; 0 or 1 cached equipment entries close the
            // new loop on this first record.
            int mode = db.countEquipments(record.getInspectionLineId());
            InspectionLoop loop = new InspectionLoop();
            loop.setInspectionMissionId(record.getInspectionMissionId());
            loop.setInspectionLineId(record.getInspectionLineId());
            loop.setUniqueTag(record.getUniqueTag());
            // The new loop takes the record's field status, and the update branch below only ever
            // raises it to 1, so one record with field status 1 marks the whole loop.
            loop.setFieldStatus(record.getFieldStatus());
            if (mode > 1) {
                if (record.getResultCode() != 1) {
                    loop.setResultCode(0);
                } else {
                    loop.setResultCode(1);
                }
            } else {
                if (record.getResultCode() != 1) {
                    loop.setResultCode(3);
                } else {
                    loop.setResultCode(2);
                }
            }
            String executorIds = String.valueOf(EwinApplication.getUserUniqueId());
            loop.setExecutorIds(executorIds);
            loop.setStartTime(record.getExecuteTime());
            loop.setEndTime(record.getExecuteTime());
            loop.setRecordType(0);
            loop.setSource(0);
            saveLoop(loop);
            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(14, loop));
        } else {
            // finishedCount here only drives the result code; unlike saveLineRecord, this branch
            // leaves finishPointCount as stored.
            int finishedCount = db.countCompletedRecords(latest.getUniqueTag());
            int totalCount = db.countEquipments(latest.getInspectionLineId());
            int resultCode = latest.getResultCode();
            switch (resultCode) {
                case 1:
                    if (finishedCount >= totalCount) {
                        latest.setResultCode(2);
                    }
                    break;
                case 0:
                    if (record.getResultCode() == 1) {
                        if (finishedCount >= totalCount) {
                            latest.setResultCode(2);
                        } else {
                            latest.setResultCode(1);
                        }
                    } else {
                        if (finishedCount >= totalCount) {
                            latest.setResultCode(3);
                        }
                    }
                    break;
                case 3:
                    if (record.getResultCode() == 1) {
                        latest.setResultCode(2);
                    }
                    break;
            }
            if (record.getFieldStatus() == 1) {
                latest.setFieldStatus(1);
            }
            if (record.getExecuteTime().after(latest.getEndTime())) {
                latest.setEndTime(record.getExecuteTime());
            }
            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(17, latest));
            saveLoop(latest);
        }
        InspectionMission mission = db.findMission(record.getInspectionMissionId());
        if (mission != null && mission.getFinishCount() != null) {
            mission.setFinishCount(mission.getFinishCount() + 1);
            saveMission(mission);
        }
    }

    /**
     * Records an equipment check outside any mission, grouping checks that share a unique tag into
     * one loop with mission and line id 0. A new loop closes at once; later records raise both
     * point counts by one so they stay equal, for example 1 of 1, then 2 of 2.
     */
    public void saveEquipmentRecord(InspectionRecord record) {
        saveLineRecordDetails(record);
        InspectionLoop loop = getLoopByTag(record.getUniqueTag());
        if (loop == null) {
            loop = new InspectionLoop();
            loop.setInspectionMissionId(0L);
            loop.setInspectionLineId(0L);
            loop.setUniqueTag(record.getUniqueTag());
            if (record.getResultCode() == 1) {
                loop.setResultCode(2);
            } else {
                loop.setResultCode(3);
            }
            loop.setFieldStatus(record.getFieldStatus());
            loop.setStartTime(record.getExecuteTime());
            loop.setEndTime(record.getExecuteTime());
            loop.setRecordType(0);
            loop.setExecutorIds(String.valueOf(record.getExecutorId()));
            loop.setSource(0);
            loop.setFinishPointCount(1);
            loop.setMissionPointCount(1);
            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(14, loop));
        } else {
            // A result 1 record turns a closed code 3 into 2; a code 2 loop stays 2 even when
            // later records have other results.
            if (record.getResultCode() == 1 && loop.getResultCode() == 3) {
                loop.setResultCode(2);
            }
            if (record.getFieldStatus() == 1) {
                loop.setFieldStatus(1);
            }
            // Unlike the line paths, the end time is always set to the latest saved record's time,
            // even if that is earlier.
            loop.setEndTime(record.getExecuteTime());
            // Null counts are treated as 0 before incrementing, so a loop stored without counts
            // starts at 1.
            if (loop.getFinishPointCount() == null) {
                loop.setFinishPointCount(1);
            } else {
                loop.setFinishPointCount(loop.getFinishPointCount() + 1);
            }
            if (loop.getMissionPointCount() == null) {
                loop.setMissionPointCount(1);
            } else {
                loop.setMissionPointCount(loop.getMissionPointCount() + 1);
            }
            EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(14, loop));
        }
        saveLoop(loop);
    }

    /**
     * Returns the Equipment objects on the mission's line matching the tag that already have a
     * record in the current loop. Without a current loop the result is empty, and entries whose
     * Equipment is not cached are dropped.
     */
    public List<Equipment> getMissionEquipments(InspectionMission mission, String tag) {
        InspectionLoop loop = getCurrentLoop(mission);
        List<InspectionEquipment> rels = new ArrayList<>();
        if (loop != null) {
            List<InspectionEquipment> es = getEquipmentsByLine(mission.getInspectionLineId(), tag);
            InspectionRecord record;
            if (es != null && es.size() > 0) {
                for (InspectionEquipment rel : es) {
                    record = findLatestEquipmentRecord(rel.getEquipmentId(), loop.getUniqueTag());
                    if (record != null) {
                        rels.add(rel);
                    }
                }
            }
        }
        List<Equipment> equipments = new ArrayList<>();
        EquipmentManager mgr = EquipmentManager.getInstance();
        for (InspectionEquipment rel : rels) {
            Equipment equipment = mgr.getEquipment(rel.getEquipmentId());
            if (equipment != null) {
                equipments.add(equipment);
            }
        }
        return equipments;
    }

    /**
     * Same filter as getMissionEquipments, but selecting the line's equipment by location instead
     * of by tag.
     */
    public List<Equipment> getMissionEquipmentsByLocation(InspectionMission mission, long locationId) {
        InspectionLoop loop = getCurrentLoop(mission);
        List<InspectionEquipment> rels = new ArrayList<>();
        if (loop != null) {
            List<InspectionEquipment> es = getEquipmentsByLineAndLocation(mission.getInspectionLineId(), locationId);
            InspectionRecord record;
            if (es != null && es.size() > 0) {
                for (InspectionEquipment rel : es) {
                    record = findLatestEquipmentRecord(rel.getEquipmentId(), loop.getUniqueTag());
                    if (record != null) {
                        rels.add(rel);
                    }
                }
            }
        }
        List<Equipment> equipments = new ArrayList<>();
        EquipmentManager mgr = EquipmentManager.getInstance();
        for (InspectionEquipment rel : rels) {
            Equipment equipment = mgr.getEquipment(rel.getEquipmentId());
            if (equipment != null) {
                equipments.add(equipment);
            }
        }
        return equipments;
    }

    /**
     * Maps every line entry matching the tag to its Equipment with no record filter, skipping
     * entries whose Equipment is not cached.
     */
    public List<Equipment> getEquipmentsForLine(long lineId, String tag) {
        List<InspectionEquipment> rels = getEquipmentsByLine(lineId, tag);
        List<Equipment> equipments = new ArrayList<>();
        EquipmentManager mgr = EquipmentManager.getInstance();
        for (InspectionEquipment rel : rels) {
            Equipment equipment = mgr.getEquipment(rel.getEquipmentId());
            if (equipment != null) {
                equipments.add(equipment);
            }
        }
        return equipments;
    }

    public List<Equipment> getEquipmentsForLineAndLocation(long lineId, long locationId) {
        List<InspectionEquipment> rels = getEquipmentsByLineAndLocation(lineId, locationId);
        List<Equipment> equipments = new ArrayList<>();
        EquipmentManager mgr = EquipmentManager.getInstance();
        for (InspectionEquipment rel : rels) {
            Equipment equipment = mgr.getEquipment(rel.getEquipmentId());
            if (equipment != null) {
                equipments.add(equipment);
            }
        }
        return equipments;
    }

    /**
     * Returns the most recent loop stored under the tag, or null; the save paths use the same
     * lookup to decide between creating and updating a loop.
     */
    public InspectionLoop getLoopByTag(String tag) {
        return db.findLatestLoop(tag);
    }

    public List<InspectionRecord> getRecordsByTag(String tag) {
        return db.findRecordsByTag(tag);
    }

    /**
     * Routes loop records by type: type 1 goes to the location writer and any other type to the
     * equipment writer. Both writers save even when a record with the same detail tag already
     * exists, and both also store rule records and trouble relations.
     */
    public void saveRecordsAsLine(List<InspectionRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }
        for (InspectionRecord record : records) {
            if (record.getType() == 1) {
                saveLocationRecordRules(record);
            } else {
                saveLineRecordDetails(record);
            }
        }
    }

    /**
     * Same routing as saveRecordsAsLine, but through the writers that skip a record whose detail
     * unique tag is already stored, so a batch can be saved again without duplicates. These
     * writers do not store rule records.
     */
    public void saveRecordBatch(List<InspectionRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }
        for (InspectionRecord record : records) {
            if (record.getType() == 1) {
                saveLocationRecordDetails(record);
            } else {
                saveEquipmentRecordDetails(record);
            }
        }
    }

    /**
     * Stores an equipment record once per detail unique tag, then its pictures, field values and
     * executor; rule records and trouble relations are not handled here.
     */
    private void saveEquipmentRecordDetails(InspectionRecord record) {
        InspectionRecord existing = getRecordByDetailTag(record.getDetailUniqueTag());
        if (existing != null) {
            return;
        }
        db.saveEquipmentRecord(record);

        if (record.getPictures() != null && record.getPictures().size() > 0) {
            PictureManager.getInstance().savePictures(record.getPictures());
        }
        if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
            if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
                for (EquipmentFieldRecord efr : record.getEquipmentFields()) {
                    // Each field value is tied to the record's loop tag and equipment with
                    // relation type 1. Its field type code is copied from the field's type when
                    // both the field and the type are cached, and is left as given otherwise.
                    efr.setRelationId(record.getUniqueTag());
                    efr.setEquipmentId(record.getEquipmentId());
                    efr.setRelationType(1);
                    EquipmentField ef = EquipmentTypeManager.getInstance().getEquipmentField(efr.getFieldId());
                    if (ef != null && ef.getFieldTypeId() != null) {
                        EquipmentFieldType tp = EquipmentTypeManager.getInstance().getEquipmentFieldType(ef.getFieldTypeId());
                        if (tp != null) {
                            efr.setFieldTypeCode(tp.getFieldTypeCode());
                        }
                    }
                    db.saveFieldRecord(efr);
                }
            }
        }
        if (record.getExecutor() != null) {
            UserManager.getInstance().ensureUser(record.getExecutor());
        }
    }

    /**
     * Only records with a non-zero location id are stored; others are dropped without error. A
     * record whose detail tag already exists is skipped entirely, including its pictures and
     * relations.
     */
    private void saveLocationRecordDetails(InspectionRecord record) {
        if (record.getLocationId() != null && record.getLocationId() != 0) {
            InspectionRecord existing = getRecordByDetailTag(record.getDetailUniqueTag());
            if (existing != null) {
                return;
            }
            db.saveLocationRecord(record);
            if (record.getPictures() != null && record.getPictures().size() > 0) {
                for (Picture pic : record.getPictures()) {
                    pic.setType(4);
                    // Pictures get type 4 and link to the detail unique tag; without one they link
                    // to the loop tag plus the location id, for example "42_3600000_7" for
                    // location 7.
                    if (StringUtils.isEmpty(record.getDetailUniqueTag())) {
                        pic.setRelationId(record.getUniqueTag() + "_" + record.getLocationId());
                    } else {
                        pic.setRelationId(record.getDetailUniqueTag());
                    }
                }
                PictureManager.getInstance().savePictures(record.getPictures());
            }
            if (record.getExecutor() != null) {
                UserManager.getInstance().ensureUser(record.getExecutor());
            }
            if (record.getRels() != null) {
                TroubleRelManager.getInstance().saveTroubleRels(record.getRels());
            }
        }
    }

    /**
     * Always writes the equipment record, then pictures, field values, rule records, executor and
     * trouble relations, each only when present and non-empty.
     */
    private void saveLineRecordDetails(InspectionRecord record) {
        // 无论是否已经存在都保存
        db.saveEquipmentRecord(record);
        if (record.getPictures() != null && record.getPictures().size() > 0) {
            PictureManager.getInstance().savePictures(record.getPictures());
        }
        if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
            if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
                for (EquipmentFieldRecord efr : record.getEquipmentFields()) {
                    efr.setRelationId(record.getUniqueTag());
                    efr.setEquipmentId(record.getEquipmentId());
                    efr.setRelationType(1);
                    EquipmentField ef = EquipmentTypeManager.getInstance().getEquipmentField(efr.getFieldId());
                    if (ef != null && ef.getFieldTypeId() != null) {
                        EquipmentFieldType tp = EquipmentTypeManager.getInstance().getEquipmentFieldType(ef.getFieldTypeId());
                        if (tp != null) {
                            efr.setFieldTypeCode(tp.getFieldTypeCode());
                        }
                    }
                    db.saveFieldRecord(efr);
                }
            }
        }
        // Rule records are re-keyed to the record's detail unique tag with maintenance type 1
        // before being handed to replaceRuleRecords, so they follow the record rather than the
        // loop.
        if (record.getRuleRecords() != null && record.getRuleRecords().size() > 0) {
            for (RuleRecord r : record.getRuleRecords()) {
                r.setUniqueTag(record.getDetailUniqueTag());
                r.setMaintenanceTypeId(1);
            }
            RepositoryHolder.getRuleQuery().replaceRuleRecords(record.getRuleRecords());
        }
        if (record.getExecutor() != null) {
            UserManager.getInstance().ensureUser(record.getExecutor());
        }
        if (record.getRels() != null && record.getRels().size() > 0) {
            TroubleRelManager.getInstance().saveTroubleRels(record.getRels());
        }
    }

    /**
     * Location counterpart of saveLineRecordDetails: it skips records with a null or zero location
     * id, links pictures as in saveLocationRecordDetails, and re-keys rule records to the detail
     * tag.
     */
    private void saveLocationRecordRules(InspectionRecord record) {
        if (record.getLocationId() != null && record.getLocationId() != 0) {
            // 无论是否已经存在都保存
            db.saveLocationRecord(record);
            if (record.getPictures() != null && record.getPictures().size() > 0) {
                for (Picture pic : record.getPictures()) {
                    pic.setType(4);
                    if (StringUtils.isEmpty(record.getDetailUniqueTag())) {
                        pic.setRelationId(record.getUniqueTag() + "_" + record.getLocationId());
                    } else {
                        pic.setRelationId(record.getDetailUniqueTag());
                    }
                }
                PictureManager.getInstance().savePictures(record.getPictures());
            }
            if (record.getRuleRecords() != null && record.getRuleRecords().size() > 0) {
                for (RuleRecord r : record.getRuleRecords()) {
                    r.setUniqueTag(record.getDetailUniqueTag());
                    r.setMaintenanceTypeId(1);
                }
                RepositoryHolder.getRuleQuery().replaceRuleRecords(record.getRuleRecords());
            }
            if (record.getExecutor() != null) {
                UserManager.getInstance().ensureUser(record.getExecutor());
            }
            if (record.getRels() != null && record.getRels().size() > 0) {
                TroubleRelManager.getInstance().saveTroubleRels(record.getRels());
            }
        }
    }

    /**
     * 获取有效且本周期内未巡检过指定设备的任务列表
     */
    public List<InspectionMission> getMissionsForTag(String tag) {
        // Starts from missions that are in work time and not closed, then keeps those whose line
        // holds equipment with this tag and that have no record for it in the current loop. A
        // mission with no current loop is kept.
        List<InspectionMission> missions = getActiveMissions();
        List<InspectionMission> filtered = new ArrayList<>();
        for (InspectionMission mission : missions) {
            InspectionEquipment equipment = db.findEquipmentInLine(mission.getInspectionLineId(), tag);
            if (equipment == null) {
                continue;
            }
            InspectionLoop current = getCurrentLoop(mission);
            boolean existed = true;
            if (current == null) {
                existed = false;
            } else {
                // The tag is used as the equipment id for the record lookup, so this filter
                // assumes the tag and equipment id are the same value.
                InspectionRecord record = findLatestEquipmentRecord(tag, current.getUniqueTag());
                if (record == null)
                    existed = false;
            }
            if (!existed) {
                loadMissionDetails(mission);
                filtered.add(mission);
            }
        }
        return filtered;
    }

    /**
     * 获取在工作时间内且当前周期未完成的任务列表
     */
    private List<InspectionMission> getActiveMissions() {
        // getMissionsNowLoaded has already run loadMissionDetails on each mission, so the current
        // time slot that getCurrentLoop reads is set.
        List<InspectionMission> missions = getMissionsNowLoaded();
        if (missions.size() > 0) {
            List<InspectionMission> invalids = new ArrayList<>();
            for (InspectionMission mission : missions) {
                // Missions outside their work time are rejected before any loop lookup; missions
                // whose current loop is closed with code 2 or 3 are rejected after it.
                boolean workStatus = mission.isWorkTime(new Date());
                if (!workStatus) {
                    invalids.add(mission);
                    continue;
                }
                InspectionLoop loop = getCurrentLoop(mission);
                if (loop != null && (loop.getResultCode() == 3 || loop.getResultCode() == 2)) {
                    invalids.add(mission);
                }
            }
            // Rejected missions are collected and removed after the loop, because removing from
            // the list while iterating it with for-each would throw
            // ConcurrentModificationException.
            missions.removeAll(invalids);
        }
        return missions;
    }

    public List<InspectionMission> getMissionsByQrcode(String qrcode) {
        List<InspectionMission> missions = getActiveMissions();
        List<InspectionMission> invalids = new ArrayList<>();
        for (InspectionMission m : missions) {
            // A mission whose line is not cached is dropped for this call, while getLineById
            // starts its download.
            InspectionLine l = getLineById(m.getInspectionLineId());
            if (l == null) {
                invalids.add(m);
                continue;
            }
            // This lookup depends only on qrcode and gives the same result on every pass.
            long locId = EquipmentManager.getInstance().getLocationIdByQrcode(qrcode);
            InspectionLocation tl = getLocation(l.getInspectionLineId(), locId);
            if (tl == null)
                invalids.add(m);
            else {
                // 获取当前活动周期是否已经点过
                InspectionLoop l2 = getCurrentLoop(m);
                // With no current loop nothing has been checked yet, so the mission stays;
                // otherwise it is dropped once this location has a record in the loop.
                if (l2 != null) {
                    InspectionRecord existing = findLatestLocationRecord(tl.getLocationId(), l2.getUniqueTag());
                    if (existing != null) {
                        invalids.add(m);
                    }
                }
            }
        }
        missions.removeAll(invalids);

        for (InspectionMission m : missions) {
            loadMissionDetails(m);
        }
        return missions;

    }

    /**
     * Same filter as getMissionsByQrcode, but with the location id given directly instead of
     * resolved from a QR code.
     */
    public List<InspectionMission> getMissionsByLocationId(long locationId) {
        List<InspectionMission> missions = getActiveMissions();
        List<InspectionMission> invalids = new ArrayList<>();
        for (InspectionMission m : missions) {
            InspectionLine l = getLineById(m.getInspectionLineId());
            if (l == null) {
                invalids.add(m);
                continue;
            }
            InspectionLocation tl = getLocation(l.getInspectionLineId(), locationId);
            if (tl == null)
                invalids.add(m);
            else {
                // 获取当前活动周期是否已经点过
                InspectionLoop l2 = getCurrentLoop(m);
                if (l2 != null) {
                    InspectionRecord existing = findLatestLocationRecord(tl.getLocationId(), l2.getUniqueTag());
                    if (existing != null) {
                        invalids.add(m);
                    }
                }
            }
        }
        missions.removeAll(invalids);

        for (InspectionMission m : missions) {
            loadMissionDetails(m);
        }
        return missions;
    }

    /**
     * Keeps active missions whose line has at least one equipment entry for the tag that is still
     * unchecked in the current loop. For example, with two matching entries and one already
     * recorded, the mission stays; with both recorded, it is dropped.
     */
    public List<InspectionMission> getMissionsByEquipmentTag(String tag) {
        List<InspectionMission> missions = getActiveMissions();
        List<InspectionMission> invalids = new ArrayList<>();
        for (InspectionMission m : missions) {
            List<InspectionEquipment> es = getEquipmentsByLine(m.getInspectionLineId(), tag);
            if (es == null || es.size() == 0) {
                invalids.add(m);
                continue;
            }
            // 获取当前活动周期是否已经点过
            InspectionLoop l2 = getCurrentLoop(m);
            if (l2 != null) {
                // 过滤掉已经点过的设备
                List<InspectionEquipment> ps = new ArrayList<>();
                for (InspectionEquipment rel : es) {
                    InspectionRecord existing = findLatestEquipmentRecord(rel.getEquipmentId(), l2.getUniqueTag());
                    if (existing != null) {
                        ps.add(rel);
                    }
                }
                // Removing the checked entries from the fetched list changes only that local list;
                // the mission is kept while any entry remains.
                es.removeAll(ps);
                if (es.size() == 0) {
                    invalids.add(m);
                }
            }
        }
        missions.removeAll(invalids);

        for (InspectionMission m : missions) {
            loadMissionDetails(m);
        }
        return missions;
    }

    /**
     * Same as getMissionsByEquipmentTag, but with the equipment picked by location on each
     * mission's line.
     */
    public List<InspectionMission> getEquipmentMissionsByLocationId(long locationId) {
        List<InspectionMission> missions = getActiveMissions();
        List<InspectionMission> invalids = new ArrayList<>();
        for (InspectionMission m : missions) {
            List<InspectionEquipment> es = getEquipmentsByLineAndLocation(m.getInspectionLineId(), locationId);
            if (es == null || es.size() == 0) {
                invalids.add(m);
                continue;
            }
            // 获取当前活动周期是否已经点过
            InspectionLoop l2 = getCurrentLoop(m);
            if (l2 != null) {
                // 过滤掉已经点过的设备
                List<InspectionEquipment> ps = new ArrayList<>();
                for (InspectionEquipment rel : es) {
                    InspectionRecord existing = findLatestEquipmentRecord(rel.getEquipmentId(), l2.getUniqueTag());
                    if (existing != null) {
                        ps.add(rel);
                    }
                }
                es.removeAll(ps);
                if (es.size() == 0) {
                    invalids.add(m);
                }
            }
        }
        missions.removeAll(invalids);

        for (InspectionMission m : missions) {
            loadMissionDetails(m);
        }
        return missions;
    }

    /**
     * A null list throws, since it is iterated without a check; null lines inside it are skipped
     * by saveLine.
     */
    public void saveLines(List<InspectionLine> lines) {
        for (InspectionLine line : lines) {
            saveLine(line);
        }
    }

    public void saveLine(InspectionLine line) {
        if (line == null) {
            return;
        }
        db.saveLine(line);

        // Line type 0 carries equipment and type 1 carries locations plus a creator; for any other
        // type only the line row is stored.
        if (line.getLineType() == 0) {
            if (line.getEquipments() != null && line.getEquipments().size() > 0) {
                saveEquipments(line.getEquipments());
            }
        } else if (line.getLineType() == 1) {
            if (line.getLocationRels() != null && line.getLocationRels().size() > 0) {
                saveLocations(line.getLocationRels());
            }
            if (line.getCreator() != null) {
                UserManager.getInstance().ensureUser(line.getCreator());
            }
        }
    }

    /**
     * Unlike saveLine, nested equipment, locations and creator are not saved here.
     */
    public void saveLineIfAbsent(InspectionLine line) {
        if (line == null) {
            return;
        }
        db.saveLineIfAbsent(line);
    }

    /**
     * Unlike saveMission, there is no null check; the mission goes straight to the repository.
     */
    public void updateMission(InspectionMission mission) {
        db.saveMission(mission);
    }

    public void saveLoops(List<InspectionLoop> loops) {
        if (loops == null || loops.size() == 0) {
            return;
        }
        for (InspectionLoop loop : loops) {
            saveLoop(loop);
        }
    }

    /**
     * Saves every mission with its relations; a null list throws because it is iterated without a
     * check.
     */
    public void saveMissions(List<InspectionMission> missions) {
        for (InspectionMission mission : missions) {
            saveMissionWithRelations(mission);
        }
    }

    /**
     * Passes the current time as the creation time with page and size 0, without loading details.
     */
    public List<InspectionMission> getMissionsNow() {
        return db.queryMissionsForUser(System.currentTimeMillis(), 0, 0);
    }

    /**
     * Same query as getMissionsNow, but each mission also gets loadMissionDetails, which the
     * active-mission filters depend on.
     */
    public List<InspectionMission> getMissionsNowLoaded() {
        return getMissionsPaged(System.currentTimeMillis(), 0, 0);
    }

    /**
     * A null creation time returns a new empty list. Each returned mission is enriched in place,
     * so the cost grows with page size times the manager lookups in loadMissionDetails.
     */
    public List<InspectionMission> getMissionsPaged(Long createTime, int page, int pageSize) {
        if (createTime == null) {
            return new ArrayList<>();
        }
        List<InspectionMission> missions = db.queryMissionsForUser(createTime, page, pageSize);
        for (InspectionMission mission : missions) {
            loadMissionDetails(mission);
        }
        return missions;
    }

    /**
     * Hands the whole list to the repository's replace call; this method adds no null or empty
     * check.
     */
    public void saveLocations(List<InspectionLocation> locations) {
        db.replaceLocations(locations);
    }

    public void saveEquipments(List<InspectionEquipment> equipments) {
        db.replaceEquipments(equipments);
    }

    public InspectionRecord findPendingEquipmentRecord(String equipmentId, String loopTag) {
        return db.findPendingEquipmentRecord(equipmentId, loopTag);
    }

    public InspectionRecord findPendingLocationRecord(long locationId, String loopTag) {
        return db.findPendingLocationRecord(locationId, loopTag);
    }

    public InspectionRecord getRecordByDetailTag(String detailTag) {
        return db.findRecordByDetailTag(detailTag);
    }

    /**
     * Collects the detail unique tags and updates all of them in a single repository call; an
     * empty list still makes that call with no tags.
     */
    public void updateRecordStatus(List<InspectionRecord> records, int status) {
        List<String> recIds = new ArrayList<>();
        for (InspectionRecord record : records) {
            recIds.add(record.getDetailUniqueTag());
        }
        db.updatePostStatus(recIds, status);
    }

    /**
     * A coordinate of exactly -1 in either position, or an empty detail tag, means no fix, and
     * nothing is written; 0 is stored like any other value.
     */
    public void saveGeoPosition(String detailTag, double longitude, double latitude) {
        if (StringUtils.isEmpty(detailTag) || latitude == -1 || longitude == -1) {
            return;
        }
        db.updateGps(detailTag, longitude, latitude);
    }

    public List<InspectionRecord> getUnpostedEquipmentRecords() {
        return db.getUnpostedEquipmentRecords();
    }

    public List<InspectionRecord> getUnpostedLocationRecords() {
        return db.getUnpostedLocationRecords();
    }

    /**
     * Derives the building from the first record stored under the loop's tag: location loops,
     * record type 1, use the location's building, and others use the building of the equipment. A
     * loop without records gives null.
     */
    public Building getLoopBuilding(InspectionLoop loop) {
        if (loop == null) {
            return null;
        }
        List<InspectionRecord> records = getRecordsByTag(loop.getUniqueTag());
        if (records == null || records.size() == 0) {
            return null;
        }
        if (loop.getRecordType() == 1) {
            Building building = BuildingManager.getInstance().getBuildingOfLocation(records.get(0).getLocationId());
            return building;
        } else {
            Building building = BuildingManager.getInstance().getBuildingById(EquipmentManager.getInstance().getBuildingId(records.get(0).getEquipmentId()));
            return building;
        }
    }

    /**
     * The mission is loaded through getMissionById, so participants are built from a fully
     * enriched mission; a missing mission gives an empty list.
     */
    public List<MissionParticipant> getMissionParticipants(long missionId) {
        InspectionMission mission = getMissionById(missionId);
        return buildParticipants(mission);
    }

    /**
     * Orders participants as executors first, then the creator, then observers. An executor equal
     * to the creator is skipped so the creator appears once, with the second flag set to true.
     */
    public List<MissionParticipant> buildParticipants(InspectionMission mission) {
        List<MissionParticipant> result = new ArrayList<>();
        if (mission != null) {
            User creator = UserManager.getInstance().findUser(mission.getCreatorId());
            List<User> executors = mission.getExecutors();
            if (executors == null) {
                executors = MissionExecutorManager.getInstance().loadExecutors(mission.getMissionId(), 1);
            }
            if (executors != null) {
                for (User executor : executors) {
                    if (creator != null && executor.equals(creator)) {
                        continue;
                    }
                    MissionParticipant p = new MissionParticipant(executor, true, false);
                    result.add(p);
                }
            }
            if (creator != null) {
                MissionParticipant p = new MissionParticipant(creator, true, true);
                result.add(p);
            }
            // Observers are read with relation type 9 under the mission id and converted by
            // ObserverManager, with no check against executors or the creator.
            List<Observer> observers = ObserverManager.getInstance().listObservers(String.valueOf(mission.getInspectionMissionId()), 9);
            List<MissionParticipant> ps = ObserverManager.getInstance().toParticipants(observers);
            result.addAll(ps);
        }
        return result;
    }

    /**
     * An empty equipment id returns a new empty list without querying; each returned record gets
     * its executor looked up by id.
     */
    public List<InspectionRecord> getRecordPageByEquipment(String equipmentId, int offset) {
        if (!StringUtils.isEmpty(equipmentId)) {
            List<InspectionRecord> rs = db.getRecordPageByEquipment(equipmentId, offset);
            for (InspectionRecord r : rs) {
                r.setExecutor(UserManager.getInstance().findUser(r.getExecutorId()));
            }
            return rs;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A location id of 0 returns an empty list; records also get their trouble relations, looked
     * up by detail unique tag.
     */
    public List<InspectionRecord> getRecordPageByLocation(long locationId, int offset) {
        if (locationId != 0) {
            List<InspectionRecord> rs = db.getRecordPageByLocation(locationId, offset);
            for (InspectionRecord r : rs) {
                r.setExecutor(UserManager.getInstance().findUser(r.getExecutorId()));
                r.setRels(TroubleRelManager.getInstance().getTroubleRels(r.getDetailUniqueTag()));
            }
            return rs;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Turns one equipment record into its line entry with name, executor text such as "name time",
     * execute time, result code as status, and post status defaulting to 0. It returns null when
     * the record is null or the entry is not on the record's line.
     */
    public InspectionEquipment buildEquipmentStatus(InspectionRecord rd) {
        if (rd != null) {
            InspectionEquipment re = db.findEquipmentOfLine(rd.getInspectionLineId(), rd.getEquipmentId());
            if (re != null) {
                Equipment e = EquipmentManager.getInstance().getEquipment(re.getEquipmentId());
                re.setEquipmentName(e != null ? e.getEquipmentName() : "未知设备");
                String exec = UserUtils.getUserName(UserManager.getInstance().findUser(rd.getExecutorId()), EwinApplication.getInstance());
                String date = DateUtils.formatShortTime(rd.getExecuteTime().getTime());
                re.setExecuteText(exec + " " + date);
                re.setExecuteTime(rd.getExecuteTime());
                re.setStatus(rd.getResultCode());
                if (rd.getPostStatus() != null) {
                    re.setPostStatus(rd.getPostStatus());
                } else {
                    re.setPostStatus(0);
                }
                return re;
            }
            return re;
        } else {
            return null;
        }

    }

    /**
     * Marks each entry in place and returns a new list holding the same objects in the same order.
     * Entries without a loop or a record in it keep status -1; a record with field status 1 shows
     * status 1, and otherwise the record's result code.
     */
    public List<InspectionEquipment> fillEquipmentStatus(InspectionLoop loop, List<InspectionEquipment> rels) {
        List<InspectionEquipment> result = new ArrayList<>();
        for (InspectionEquipment r : rels) {
            r.setLocationText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(r.getEquipmentId())));
            Equipment e = EquipmentManager.getInstance().getEquipment(r.getEquipmentId());
            r.setEquipmentName(e != null ? e.getEquipmentName() : EwinApplication.getInstance().getString(R.string.unknown_equipment));
            r.setStatus(-1);//  默认不在本周期的点位标记为-1（loop为null或本周期内未点位）
            if (loop != null) {
                InspectionRecord rec = findLatestEquipmentRecord(r.getEquipmentId(), loop.getUniqueTag());
                if (rec != null) {
                    String approachPerson = UserUtils.getUserName(UserManager.getInstance().findUser(rec.getExecutorId()), EwinApplication.getInstance());
                    String approachTime = DateUtils.formatShortTime(rec.getExecuteTime().getTime());
                    r.setExecuteTime(rec.getExecuteTime());
                    r.setExecuteText(approachPerson + " " + approachTime);
                    r.setRecord(rec);
                    if (rec.getFieldStatus() != null && rec.getFieldStatus() == 1) {
                        r.setStatus(1);
                    } else {
                        r.setStatus(rec.getResultCode());
                    }
                    if (rec.getPostStatus() != null) {
                        r.setPostStatus(rec.getPostStatus());
                    } else {
                        r.setPostStatus(0);
                    }
                }
            }
            result.add(r);
        }
        return result;
    }

    /**
     * Location counterpart of buildEquipmentStatus, using the full location path as its text; it
     * returns null when the location is not found on the record's line.
     */
    public InspectionLocation buildLocationStatus(InspectionRecord rd) {
        if (rd != null) {
            InspectionLocation rl = db.findLocationByBoxedLine(rd.getInspectionLineId(), rd.getLocationId());
            if (rl == null) {
                return null;
            }
            rl.setLocationText(BuildingManager.getInstance().getLocationPath(rl.getLocationId()));
            String exec = UserUtils.getUserName(UserManager.getInstance().findUser(rd.getExecutorId()), EwinApplication.getInstance());
            String date = DateUtils.formatShortTime(rd.getExecuteTime().getTime());
            rl.setExecuteText(exec + " " + date);
            rl.setExecuteTime(rd.getExecuteTime());
            rl.setStatus(rd.getResultCode());
            if (rd.getPostStatus() != null) {
                rl.setPostStatus(rd.getPostStatus());
            } else {
                rl.setPostStatus(0);
            }
            return rl;
        } else {
            return null;
        }
    }

    /**
     * Same in-place marking as fillEquipmentStatus for locations, except that the status is always
     * the record's result code, since there is no field status override here.
     */
    public List<InspectionLocation> fillLocationStatus(InspectionLoop loop, List<InspectionLocation> rels) {
        List<InspectionLocation> result = new ArrayList<>();
        for (InspectionLocation r : rels) {
            r.setLocationText(BuildingManager.getInstance().getLocationPath(r.getLocationId()));
            r.setStatus(-1);
            if (loop != null) {
                InspectionRecord rec = findLatestLocationRecord(r.getLocationId(), loop.getUniqueTag());
                if (rec != null) {
                    String exec = UserUtils.getUserName(UserManager.getInstance().findUser(rec.getExecutorId()), EwinApplication.getInstance());
                    String date = DateUtils.formatShortTime(rec.getExecuteTime().getTime());
                    r.setExecuteText(exec + " " + date);
                    r.setExecuteTime(rec.getExecuteTime());
                    r.setStatus(rec.getResultCode());
                    r.setRecord(rec);
                    if (rec.getPostStatus() != null) {
                        r.setPostStatus(rec.getPostStatus());
                    } else {
                        r.setPostStatus(0);
                    }
                }
            }
            result.add(r);
        }
        return result;
    }

    /**
     * 用户是否是任务的执行人、创建人或观察人
     *
     * @param mission 任务
     * @param userId  查询的用户
     * @return 是否参与该任务
     */
    public boolean isMissionExecutor(InspectionMission mission, long userId) {
        if (mission == null)
            return false;
        boolean isExecutor = false;
        // Executors are loaded and stored on the mission when missing, so this check changes the
        // mission passed in as a side effect.
        if (mission.getExecutors() == null) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getInspectionMissionId(), 1));
        }
        if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
            for (User executor : mission.getExecutors()) {
                if (executor.getUniqueId() == userId) {
                    isExecutor = true;
                    break;
                }
            }
        }
        if (!isExecutor) {
            // The creator and observer checks run only while no match has been found, so the
            // observer query is skipped whenever an earlier check succeeds.
            if (mission.getCreatorId() != null && mission.getCreatorId() == userId) {
                isExecutor = true;
            }
        }
        if (!isExecutor) {
            Observer observer = ObserverManager.getInstance().findObserver(String.valueOf(mission.getInspectionMissionId()), 9, userId);
            if (observer != null) {
                isExecutor = true;
            }
        }
        return isExecutor;
    }

    /**
     * 统计当前用户当天的记录
     *
     * @return 记录数
     */
    public int countTodayRecords() {
        // Counts records of the signed-in user whose execute time falls between the start and end
        // of today, as given by DateUtils.
        long start = DateUtils.startOfToday().getTime();
        long end = DateUtils.endOfToday().getTime();
        return db.countExecutedRecords(EwinApplication.getUserUniqueId(), start, end);
    }


}
