/*
 * Serves as a single shared entry point over the patrol data store. Read methods fetch missions,
 * patrol lines, line points, loops and records from the local store, then fill them in with users,
 * buildings, replies, observers and executors from other manager singletons. Save methods store
 * server or local data along with its related objects. When a line or its points are missing
 * locally, a server query is started, but the caller gets the local result read before that query.
 * Loops are found by a tag made of the mission id, an underscore and the start of the current time
 * slot, and saveRecordProgress keeps each loop's point counts and result code in step with
 * incoming records.
 */
package com.welretor.manager;

import android.support.annotation.Nullable;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Building;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.Observer;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.Reply;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.User;
import com.welretor.event.KeepWatchHistoryMissionsFragmentEvent;
import com.welretor.repository.PatrolDataStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchQueryApi;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 看顾业务服务，对外看顾业务提供数据支撑。
 */
public class KeepWatchService {
    /**
     * Created by getInstance on its first call; every later call returns the same object, so the
     * data store handle below is fetched only once.
     */
    private static KeepWatchService instance;
    /**
     * Store handle taken from RepositoryHolder in the constructor. Every query and save in this
     * class goes through it, except rule records, which use a separate rule repository.
     */
    private PatrolDataStore dao;

    private KeepWatchService() {
        dao = RepositoryHolder.getPatrolDataStore();
    }

    public static KeepWatchService getInstance() {
        if (instance == null) {
            instance = new KeepWatchService();
        }
        return instance;
    }

    /**
     * 获得当前用户在指定时间有效的看顾任务
     */
    public List<KeepWatchMission> listMissionsActiveAt(Long time, int offset, int pageSize) {
        // A null time gives an empty list instead of querying.
        if (time == null) {
            return new ArrayList<>();
        }
        // Each mission on the page is filled in place by loadMissionDetail. The returned objects
        // therefore carry creator, line, loop, participants, replies, building and executors, not
        // just the stored row.
        List<KeepWatchMission> missions = dao.getUserMissionPage(time, offset, pageSize);
        for (KeepWatchMission item : missions) {
            loadMissionDetail(item);
        }
        return missions;
    }

    /**
     * Fills each mission in place and leaves the list itself unchanged.
     */
    public void loadMissionsDetails(List<KeepWatchMission> missionList) {
        for (KeepWatchMission item : missionList) {
            loadMissionDetail(item);
        }
    }

    /**
     * 完全加载任务
     */
    public void loadMissionDetail(KeepWatchMission mission) {
        // If the line is not in the store, getPatrolLine starts a server query and returns null.
        // The mission's line, its points and its current time slot then stay unset for this pass.
        // Executors are attached last, after participants are built. When the mission has no
        // executor list yet, buildParticipants loads one from the executor manager itself.
        mission.setCreator(UserManager.getInstance().findUser(mission.getCreatorId()));
        PatrolLine line = mission.getPatrolLineId() != null ? getPatrolLine(mission.getPatrolLineId()) : null;
        if (line != null) {
            line.setLocationRels(getLineLocations(line.getPatrolLineId()));
            mission.setPatrolLine(line);

            // The slot is set only when the line was found. getCurrentLoop below calls getTimeSlot
            // again on its own, so the loop lookup does not depend on this field.
            mission.setCurrentTimeSlot(mission.getTimeSlot(new Date()));
        }
        //获取任务的当前时段的任务巡检单
        mission.setCurrentLoop(getCurrentLoop(mission));
        //获取参与者
        mission.setParticipants(buildParticipants(mission));
        //获取回复数量
        mission.setReplyCount(ReplyManager.getInstance().countReplies(mission.getKeepWatchMissionId(), 10));
        //获取最后一个回复
        Reply lastReply = ReplyManager.getInstance().findLatestReply(mission.getKeepWatchMissionId(), 10);
        // A missing latest reply leaves any reply already on the mission in place instead of
        // clearing it.
        if (lastReply != null) {
            mission.setLastReply(lastReply);
        }
        //获取关联公寓楼
        mission.setBuilding(BuildingManager.getInstance().getBuildingById(mission.getBuildingId()));
        //获取执行者
        mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getKeepWatchMissionId(), 6));
    }

    /**
     * 获得全部有效任务
     */
    public List<KeepWatchMission> getAllMissions() {
        return dao.getActiveMissions();
    }

    /**
     * 此方法获得当前时间的所有有效看顾任务
     */
    public List<KeepWatchMission> getCurrentMissions() {
        //按时间筛选出有效的看顾任务
        return dao.getUserMissionPage(System.currentTimeMillis(), 0, 0);
    }

    /**
     * 从列表中删除看顾任务
     */
    public List<KeepWatchMission> removeMissionFromList(KeepWatchMission mission, List<KeepWatchMission> list) {
        // Matches by mission id value, not by object identity, and removes only the first match.
        // The passed list is changed in place and also returned. For a list holding ids 5 and 7
        // and a mission with id 7, the second element is removed and the loop stops. Stopping also
        // avoids stepping past the element shifted into the removed slot.
        for (int i = 0; i < list.size(); i++) {
            KeepWatchMission keepWatchMission = list.get(i);
            if (mission.getKeepWatchMissionId().longValue() == keepWatchMission.getKeepWatchMissionId().longValue()) {
                list.remove(keepWatchMission);
                break;
            }
        }
        return list;
    }

    /**
     * 分页获得巡检单
     */
    public List<PatrolLoop> listLoops(int page, int pageSize) {
        return dao.getLoopPage(page, pageSize);
    }

    /**
     * 得到巡检线路上的巡检点，
     * 如果没有巡检点，去服务器加载巡检点。
     */
    public List<PatrolLineLocation> getLineLocations(long patrolLineId) {
        // An id of 0 returns null rather than an empty list, unlike the empty-list guards
        // elsewhere in this class.
        if (patrolLineId == 0) {
            return null;
        }
        List<PatrolLineLocation> locationRels = dao.getLineLocations(patrolLineId);
        // The list returned is the one read before the server query was started, so the caller
        // still receives the empty result. A later call may see the loaded points.
        if (locationRels.size() == 0) {
            //去服务器加载巡检点
            KeepWatchQueryApi.queryPatrolLine(patrolLineId, null);
        }
        return locationRels;
    }

    /**
     * 查询巡检路线点的分页
     */
    public List<PatrolLineLocation> getLineLocationsPage(long patrolLineId, int page, int pageSize) {
        List<PatrolLineLocation> locationRels = dao.getLineLocationPage(patrolLineId, page, pageSize);
        // Only an empty page 1 starts the server query; an empty later page just means the points
        // have run out.
        if (locationRels.size() == 0 && page == 1) {
            //去服务器加载巡检点
            KeepWatchQueryApi.queryPatrolLine(patrolLineId, null);
        }
        return locationRels;
    }

    /**
     * 获得巡检路线，从本地 如果没有，从服务器加载。
     */
    public PatrolLine getPatrolLine(long patrolLineId) {
        // Returns the locally found line, or null. On null a server query is started, but its
        // result is not returned by this call.
        PatrolLine patrolLine = dao.findActivePatrolLine(patrolLineId);
        if (patrolLine == null) {
            KeepWatchQueryApi.queryPatrolLine(patrolLineId, null);
        }
        return patrolLine;
    }

    /**
     * 从本地获得巡检路线。
     */
    @Nullable
    public PatrolLine findPatrolLine(long patrolLineId) {
        // Local-only counterpart of getPatrolLine. It runs the same active-line lookup but never
        // starts a server query.
        return dao.findActivePatrolLine(patrolLineId);
    }

    /**
     * 从本地获取巡检路线
     */
    public PatrolLine loadPatrolLine(long patrolLineId) {
        // Uses the store's plain findPatrolLine query instead of the active-line query that
        // findPatrolLine above uses.
        return dao.findPatrolLine(patrolLineId);
    }

    /**
     * 通过任务ID和unique标签获得任务巡巡单
     */
    public PatrolLoop getLoopByTag(String loopTag) {
        // A null or empty tag returns null without touching the store.
        if (!StringUtils.isEmpty(loopTag)) {
            return dao.findLoopByTag(loopTag);
        }
        return null;
    }

    /**
     * 获得巡检单的轨迹
     */
    public String getLoopSequenceText(PatrolLoop loop) {
        // Falls back to the localized none string when there is no loop, the loop has no mission
        // id, or its sequence is empty. Loops built by saveRecordAsLoop carry mission id 0, not
        // null, so they pass this check.
        if (loop == null || loop.getKeepWatchMissionId() == null || StringUtils.isEmpty(loop.getRecordSequence())) {
            return EwinApplication.getInstance().getString(R.string.none);
        }
        return loop.getRecordSequence();
    }

    /**
     * 根据看顾离线包 获得看顾记录
     */
    public KeepWatchRecord getRecord(Long locationId, String uniqueTag) {
        return dao.findRecord(locationId, uniqueTag);
    }

    /**
     * 获取看顾记录
     */
    public KeepWatchRecord getRecordByTag(String tag) {
        return dao.findRecordByTag(tag);
    }

    /**
     * 根据任务ID获得看顾任务，如果没有，返回null。
     */
    public KeepWatchMission getMissionById(long keepWatchMissionId) {
        return dao.findActiveMission(keepWatchMissionId);
    }

    /**
     * 根据看顾任务ID获得巡检单的分页。
     */
    public List<PatrolLoop> listLoopsByMission(int offset, int pageSize, Long keepWatchMissionId) {
        if (keepWatchMissionId == null) {
            return new ArrayList<>();
        }
        return dao.getLoopPageForMission(offset, pageSize, keepWatchMissionId);
    }

    /**
     * 获得看顾任务的有效巡检单。
     */
    public PatrolLoop getCurrentLoop(KeepWatchMission mission) {
        // The tag is the mission id, an underscore and the first element of the current time slot.
        // For mission 42 with a slot starting at 1000, the tag is 42_1000. getMissionLocations
        // builds the same format.
        long[] timeSlot = mission.getTimeSlot(new Date());
        return getLoopByTag(mission.getKeepWatchMissionId() + "_" + timeSlot[0]);
    }

    /**
     * 计算巡检单完成点数
     */
    public int countRecordsForLoop(PatrolLoop loop) {
        // A null loop gives 0; otherwise every stored record under the loop's tag is counted.
        if (loop != null) {
            return dao.countRecordsByTag(loop.getUniqueTag());
        }
        return 0;
    }

    /**
     * 计算巡检单的巡检点数量
     */
    public int countLinePoints(PatrolLoop loop) {
        // Counts the stored points of the loop's line; a loop without a line id gives 0.
        if (loop != null && loop.getPatrolLineId() != null) {
            return dao.countLineLocations(loop.getPatrolLineId());
        }
        return 0;
    }

    /**
     * 计算巡检单的已执行记录数量
     */
    public int countExecutedForLoop(PatrolLoop loop) {
        // Unlike countRecordsForLoop, this counts only the records that the store's
        // successful-records query accepts for the tag.
        if (loop != null) {
            return dao.countSuccessfulRecords(loop.getUniqueTag());
        }
        return 0;
    }


    /**
     * 获得带有执行状态的任务巡检位置，一次性全部加载。
     *
     * @param loopTag      loop unique tag
     */
    public List<PatrolLineLocation> getLocationsWithStatus(long patrolLineId, String loopTag) {
        // Loads every point of the line, then marks each point with its record under the given
        // loop tag. If no loop has that tag, every point stays at status -1.
        List<PatrolLineLocation> locations = getLineLocations(patrolLineId);
        return fillLocationStatuses(getLoopByTag(loopTag), locations);
    }

    /**
     * 获得看顾任务当前的线路，分页加载
     */
    public List<PatrolLineLocation> getMissionLocations(KeepWatchMission mission, int page, int pageSize) {
        // A mission with no line gives an empty list and skips the time-slot lookup.
        if (mission.getPatrolLineId() == null)
            return new ArrayList<>();

        // Builds the same mission-id and slot-start tag as getCurrentLoop, so the page shows
        // progress for the current slot only.
        long[] timeSlot = mission.getTimeSlot(new Date());
        String uniqueTag = mission.getKeepWatchMissionId() + "_" + timeSlot[0];
        return getLocationsWithStatusPage(mission.getPatrolLineId(), uniqueTag, page, pageSize);
    }

    /**
     * 获得带有看顾状态的巡检位置
     */
    public List<PatrolLineLocation> getLocationsWithStatusPage(long lineId, String uniqueTag, int page, int pageSize) {
        // Paged counterpart of getLocationsWithStatus. An empty first page may also start a server
        // query through getLineLocationsPage.
        List<PatrolLineLocation> locations = getLineLocationsPage(lineId, page, pageSize);
        return fillLocationStatuses(getLoopByTag(uniqueTag), locations);
    }

    /**
     * 将看顾记录转化为位置显示
     */
    public PatrolLineLocation fillLocationFromRecord(KeepWatchRecord record) {
        // Works the other way round from fillLocationStatuses: it starts from the record and looks
        // up its line point. It then copies the executor name with the short time, the execute
        // time, the result code and the post status onto that point, with a null post status
        // becoming 0. The record itself is not attached. A null record, or no matching point,
        // gives null.
        if (record != null) {
            PatrolLineLocation local = findLocationByIds(record.getPatrolLineId(), record.getLocationId());
            if (local != null) {
                local.setLocationText(BuildingManager.getInstance().getLocationPath(local.getLocationId()));
                local.setExecuteText(
                        UserUtils.getUserName(UserManager.getInstance().findUser(record.getExecutorId()),
                                EwinApplication.getInstance()) + " " +
                                DateUtils.formatShortTime(record.getExecuteTime().getTime()));
                local.setExecuteTime(record.getExecuteTime());

                local.setStatus(record.getResultCode());
                if (record.getPostStatus() != null) {
                    local.setPostStatus(record.getPostStatus());
                } else {
                    local.setPostStatus(0);
                }
            }
            return local;
        }
        return null;
    }

    /**
     * 生成路线地址的执行状态
     */
    public List<PatrolLineLocation> fillLocationStatuses(PatrolLoop loop, List<PatrolLineLocation> locations) {
        // Returns a new list holding the same point objects, which are changed in place. Each
        // point starts at status -1. It takes the record's result code only when the loop exists
        // and a record with the point's location id and the loop's tag is found. So -1 marks
        // points with no record for this loop.
        List<PatrolLineLocation> targetLocations = new ArrayList<>();
        for (PatrolLineLocation patrolLocation : locations) {
            patrolLocation.setLocationText(BuildingManager.getInstance().getLocationPath(patrolLocation.getLocationId()));

            patrolLocation.setStatus(-1);
            if (loop != null) {
                KeepWatchRecord record = getRecord(patrolLocation.getLocationId(), loop.getUniqueTag());
                if (record != null) {
                    patrolLocation.setExecuteText(
                            UserUtils.getUserName(UserManager.getInstance().findUser(record.getExecutorId()),
                                    EwinApplication.getInstance()) + " " +
                                    DateUtils.formatShortTime(record.getExecuteTime().getTime()));
                    patrolLocation.setStatus(record.getResultCode());
                    patrolLocation.setExecuteTime(record.getExecuteTime());
                    patrolLocation.setRecord(record);
                    if (record.getPostStatus() != null)
                        patrolLocation.setPostStatus(record.getPostStatus());
                    else
                        patrolLocation.setPostStatus(0);
                }
            }
            //至此保证所有的地址自身的信息全部加载。
            targetLocations.add(patrolLocation);
        }
        return targetLocations;
    }

    /**
     * Private lookup used by fillLocationFromRecord. It calls findLineLocation, while the public
     * findLocation below calls findFirstLineLocation.
     */
    private PatrolLineLocation findLocationByIds(Long patrolLineId, Long locationId) {
        return dao.findLineLocation(patrolLineId, locationId);

    }

    public PatrolLineLocation findLocation(long patrolLineId, long locationId) {
        return dao.findFirstLineLocation(patrolLineId, locationId);

    }

    /**
     * 加载任务。
     */
    public KeepWatchMission loadMission(long keepWatchMissionId) {
        return dao.findMission(keepWatchMissionId);
    }

    /**
     * 判断看顾任务是否有未完成的可执行看顾任务
     */
    public boolean isLoopPending(KeepWatchMission mission) {
        // Returns true only when a current loop exists and its result code is neither 0 nor 1. A
        // null code counts as pending. For example, codes 2, 3 or null give true, codes 0 or 1
        // give false, and no current loop gives false.
        PatrolLoop loop = getCurrentLoop(mission);
        if (loop == null)
            return false;
        return !((loop.getResultCode() != null) &&
                (loop.getResultCode() == 0 || loop.getResultCode() == 1));
    }

    /**
     * 保存任务
     */
    public void saveMissions(List<KeepWatchMission> missions) {
        // Each mission goes through saveMissionFully, so its related users, executors, observers,
        // replies and materials are stored too.
        for (KeepWatchMission mission : missions) {
            saveMissionFully(mission);
        }
    }

    /**
     * 保存任务。
     */
    public void saveMission(KeepWatchMission mission) {
        // Stores only the mission row, with none of its related objects; saveRecordProgress uses
        // it to persist the updated finish count.
        dao.saveMission(mission);
    }

    /**
     * 保存任务和关联信息。
     */
    public void saveMissionFully(KeepWatchMission mission) {
        // A null mission is ignored. The mission row is saved first, then its related data. A null
        // observer list removes the stored observers, and an empty one replaces them with nothing.
        // Null or empty executor, reply and material lists leave stored data untouched.
        if (mission == null)
            return;
        dao.saveMission(mission);
        // Goes through saveLineIfAbsent rather than saveLine, so the line's points and creator are
        // not saved on this path.
        if (mission.getPatrolLine() != null && mission.getPatrolLine().getPatrolLineId() != 0) {
            //更新
            saveLineIfAbsent(mission.getPatrolLine());
        }
        //创建人
        if (mission.getCreator() != null) {
            UserManager.getInstance().ensureUser(mission.getCreator());
        }
        //执行者
        if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
            UserManager.getInstance().ensureUsers(mission.getExecutors());
            //保存任务的多执行者对应关系
            MissionExecutorManager.getInstance().assignExecutors(mission.getKeepWatchMissionId(), 6, mission.getExecutors());
        }
        //观察者
        if (mission.getObservers() != null) {
            ObserverManager.getInstance().replaceObservers(String.valueOf(mission.getKeepWatchMissionId()), 10, mission.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(mission.getKeepWatchMissionId()), 10);
        }
        //回复
        if (mission.getReplies() != null && mission.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(mission.getReplies());
        }
        if (mission.getMaintenanceMaterialRelations() != null && mission.getMaintenanceMaterialRelations().size() > 0) {
            MaterialManager.getInstance().saveMaintenanceRelations(mission.getMaintenanceMaterialRelations());
        }
    }

    /**
     * 如果任务不存在，将其存储进去。
     */
    private void saveMissionIfAbsent(KeepWatchMission mission) {
        // Used by saveLoop for the mission embedded in a loop, so saving a loop does not run the
        // full mission save.
        dao.saveMissionIfAbsent(mission);
    }

    /**
     * 保存线路。
     */
    public void saveLines(List<PatrolLine> lines) {
        for (PatrolLine line : lines) {
            saveLine(line);
        }
    }

    /**
     * 保存线路。
     */
    public void saveLine(PatrolLine line) {
        // The line row is saved first. Each point is then stamped with this line's id, replacing
        // whatever line id it carried, and the points are stored. Finally the creator is ensured
        // as a user.
        if (line == null)
            return;
        dao.savePatrolLine(line);
        if (line.getLocationRels() != null && line.getLocationRels().size() > 0) {
            //保存线路上的地址点
            for (PatrolLineLocation irl : line.getLocationRels()) {
                irl.setPatrolLineId(line.getPatrolLineId());
            }
            saveLocations(line.getLocationRels());
        }
        if (line.getCreator() != null) {
            //保存线路的创建人
            UserManager.getInstance().ensureUser(line.getCreator());
        }
    }

    /**
     * 保存地址点。
     */
    public void saveLocations(List<PatrolLineLocation> locations) {
        // Passes the whole list to the store's replace call in one step.
        dao.replaceLineLocations(locations);
    }

    /**
     * 保存看顾记录。
     */
    public void saveRecords(List<KeepWatchRecord> records) {
        //保存看顾记录
        for (KeepWatchRecord record : records) {
            saveRecord(record);
        }
    }


    /**
     * 保存看顾记录。
     */
    private void saveRecord(KeepWatchRecord record) {
        // A null record is ignored. The record row is saved first, then pictures, rule records,
        // the executor user and trouble relations. Null or empty collections are skipped.
        if (record == null)
            return;
        dao.saveRecord(record);
        //处理照片，统一保存到图片仓库中。
        if (record.getPictures() != null && record.getPictures().size() > 0) {
            PictureManager.getInstance().savePictures(record.getPictures());
        }

        //处理指标
        if (record.getRuleRecords() != null && record.getRuleRecords().size() > 0) {
            // Each rule record gets the record's detail tag, not its loop tag, and maintenance
            // type id 6 before being replaced in the rule repository.
            for (RuleRecord rr : record.getRuleRecords()) {
                rr.setUniqueTag(record.getDetailUniqueTag());
                rr.setMaintenanceTypeId(6);
            }
            RepositoryHolder.getRuleQuery().replaceRuleRecords(record.getRuleRecords());
        }
        //保存发现者
        if (record.getExecutor() != null) {
            UserManager.getInstance().ensureUser(record.getExecutor());
        }
        if (record.getRels() != null && record.getRels().size() > 0) {
            //处理发现的问题
            TroubleRelManager.getInstance().saveTroubleRels(record.getRels());
        }
    }

    /**
     * 保存看顾记录，生成缺省的巡检单。
     */
    public void saveRecordAsLoop(KeepWatchRecord record) {
        // Builds a one-point loop for the record. Its mission and line ids are 0, both point
        // counts are 1, its result code is 3, and its start and end times are the record's execute
        // time. The event, with code 14, carries this same loop object and is posted before
        // saveLoop stores it.
        saveRecord(record);

        PatrolLoop resultLoop = new PatrolLoop();
        resultLoop.setKeepWatchMissionId(0l);
        resultLoop.setPatrolLineId(0l);
        resultLoop.setUniqueTag(record.getUniqueTag());
        resultLoop.setResultCode(3);
        resultLoop.setStartTime(record.getExecuteTime());
        resultLoop.setEndTime(record.getExecuteTime());
        resultLoop.setExecutorIds(String.valueOf(record.getExecutorId()));
        resultLoop.setSource(0);
        resultLoop.setMissionPointCount(1);
        resultLoop.setFinishPointCount(1);

        EventBus.getDefault().post(new KeepWatchHistoryMissionsFragmentEvent(14, resultLoop));
        saveLoop(resultLoop);
    }

    /**
     * 保存看顾记录，生成/更新巡检单。
     */
    public void saveRecordProgress(KeepWatchRecord record) {
        // The record is saved before counting, so recordCount already includes it. The total is
        // the line's raw point count. Only the first record creates a loop; later records update
        // an existing one.
        saveRecord(record);

        //计算巡检点数，更新巡检单
        int recordCount = dao.countRecordsByTag(record.getUniqueTag());
        int totalCount = dao.countLineLocationsRaw(record.getPatrolLineId());

        // On the first record, a loop is created only if none has the tag. If the line has exactly
        // one point, the loop is complete at once: record code 1 gives loop code 2, and any other
        // code gives 3. Otherwise code 1 gives 1, and any other code gives 0. Example: a first
        // record with code 1 on a 4-point line gives loop code 1 with 1 of 4 points finished.
        if (recordCount == 1) {
            //第一条报告，生成巡检单
            if (getLoopByTag(record.getUniqueTag()) == null) {
                //不存在，生成
                PatrolLoop resultLoop = new PatrolLoop();
                resultLoop.setKeepWatchMissionId(record.getKeepWatchMissionId());
                resultLoop.setPatrolLineId(record.getPatrolLineId());
                if (recordCount == totalCount) {
                    //如果执行过了所有点位，直接显示完成看顾。
                    if (record.getResultCode() == 1)
                        resultLoop.setResultCode(2);
                    else
                        resultLoop.setResultCode(3);
                } else {
                    if (record.getResultCode() == 1)
                        resultLoop.setResultCode(1);
                    else
                        resultLoop.setResultCode(0);
                }
                resultLoop.setMissionPointCount(totalCount);
                resultLoop.setFinishPointCount(recordCount);
                resultLoop.setStartTime(record.getExecuteTime());
                resultLoop.setEndTime(record.getExecuteTime());
                resultLoop.setSource(0);
                resultLoop.setExecutorIds(String.valueOf(record.getExecutorId()));
                resultLoop.setUniqueTag(record.getUniqueTag());

                saveLoop(resultLoop);
            }
        } else {
            // When the count reaches or passes the line's point total, the loop is closed. A
            // result code of 1 on the closing record gives 2, anything else gives 3. This branch
            // is taken only when a loop with the record's tag exists; otherwise the loop is left
            // absent.
            if (recordCount >= totalCount && getLoopByTag(record.getUniqueTag()) != null) {
                //完成巡检，更新看顾次数，更新巡检单。
                PatrolLoop existLoop = getLoopByTag(record.getUniqueTag());
                // The finish count is set to the loop's stored point count rather than
                // recordCount, so records beyond the total do not push it higher.
                existLoop.setFinishPointCount(existLoop.getMissionPointCount());
                existLoop.setEndTime(record.getExecuteTime());
                if (record.getResultCode() == 1)
                    existLoop.setResultCode(2);
                else
                    existLoop.setResultCode(3);

                //更新巡检单。
                saveLoop(existLoop);
            } else {
                //更新为执行中的巡检单。
                PatrolLoop existLoop = getLoopByTag(record.getUniqueTag());
                // On this in-progress path, the finish count grows by one per call. A code-1
                // record sets loop code 1, and any other code leaves the loop's code unchanged.
                // Example: a loop at 2 of 4 becomes 3 of 4. If no loop has the tag, nothing is
                // written.
                if (existLoop != null) {
                    existLoop.setEndTime(record.getExecuteTime());
                    if (record.getResultCode() == 1)
                        existLoop.setResultCode(1);
                    existLoop.setFinishPointCount(existLoop.getFinishPointCount() + 1);
                    saveLoop(existLoop);
                }
            }
        }
        //更新看顾任务
        KeepWatchMission mission = dao.findActiveMission(record.getKeepWatchMissionId());
        if (mission != null && mission.getFinishCount() != null) {
            mission.setFinishCount(mission.getFinishCount() + 1);
            saveMission(mission);
        }
    }

    /**
     * 保存任务巡检单
     */
    public void saveLoops(List<PatrolLoop> reportList) {
        // A null or empty list returns at once.
        if (reportList == null || reportList.size() == 0)
            return;
        for (PatrolLoop loop : reportList) {
            saveLoop(loop);
        }
    }

    /**
     * 保存任务巡检单。
     */
    public void saveLoop(PatrolLoop loop) {
        // A null loop is ignored. The loop row is saved first, then its detail records through
        // saveRecords, its mission and line only if absent, and its executors as users.
        if (loop == null)
            return;
        dao.saveLoop(loop);
        if (loop.getDetails() != null && loop.getDetails().size() > 0) {
            //处理明细
            saveRecords(loop.getDetails());
        }
        if (loop.getKeepWatchMission() != null) {
            saveMissionIfAbsent(loop.getKeepWatchMission());
        }
        if (loop.getPatrolLine() != null) {
            saveLineIfAbsent(loop.getPatrolLine());
        }
        if (loop.getExecutors() != null && loop.getExecutors().size() > 0) {
            UserManager.getInstance().ensureUsers(loop.getExecutors());
        }
    }


    /**
     * 更新看顾记录上传的标志
     */
    public void updatePostStatus(List<KeepWatchRecord> uploadedRecords, int postStatus) {
        // Collects each record's detail tag, not its loop tag, and updates all of them in one
        // store call.
        List<String> uniqueTags = new ArrayList<>();
        for (KeepWatchRecord record : uploadedRecords) {
            uniqueTags.add(record.getDetailUniqueTag());
        }
        dao.updatePostStatus(uniqueTags, postStatus);
    }

    /**
     * 更新GPS坐标
     */
    public void saveCoordinates(String uniqueTag, double latitude, double longitude) {
        // An empty tag, or a latitude or longitude exactly equal to -1, skips the update.
        if (StringUtils.isEmpty(uniqueTag) || longitude == -1 || latitude == -1)
            return;
        dao.updateRecordGps(uniqueTag, latitude, longitude);
    }

    /**
     * 保存丢失的记录
     */
    public void saveMissingRecords(List<KeepWatchRecord> missingRecords) {
        for (KeepWatchRecord record : missingRecords) {
            // A record is saved only if no stored record has the same location id and loop tag.
            // Existing records are left as they are, not merged.
            KeepWatchRecord existRecord = getRecord(record.getLocationId(), record.getUniqueTag());
            if (existRecord == null) {
                saveRecord(record);
            }
        }
    }

    /**
     * 获取等待中的任务
     */
    public List<KeepWatchMission> getPendingMissions(long locationId) {
        // Finds the lines that contain the location, then the enabled missions on each line,
        // regardless of time. A mission is kept when it has no loop for the current slot, or when
        // its loop's code is neither 2 nor 3 and this location has no record under the loop's tag.
        // Nothing removes duplicates, so a mission reached through two matching line points
        // appears twice.
        List<KeepWatchMission> result = new ArrayList<>();
        List<PatrolLine> lines = new ArrayList<>();
        List<PatrolLineLocation> locationRels = dao.getLineLocationsByLocation(locationId);
        if (locationRels != null && locationRels.size() > 0) {
            //循环路线
            //将路线放进List里面
            for (PatrolLineLocation irl : locationRels) {
                // A line missing locally starts a server query through getPatrolLine and is
                // skipped on this call.
                PatrolLine line = getPatrolLine(irl.getPatrolLineId());
                if (line != null) {
                    lines.add(line);
                }
            }
            if (lines.size() > 0) {
                //从任务里面找到
                List<KeepWatchMission> missions;
                for (PatrolLine line : lines) {
                    //忽略时间，获得启用的任务。
                    missions = dao.getWorkingMissionsForLine(line.getPatrolLineId());
                    if (missions != null && missions.size() > 0) {
                        for (KeepWatchMission mission : missions) {
                            //如果看顾任务当前没有单据，放进列表。
                            PatrolLoop loop = getCurrentLoop(mission);
                            if (loop == null) {
                                result.add(mission);
                            } else {
                                if (loop.getResultCode() != 3 && loop.getResultCode() != 2) {
                                    KeepWatchRecord ir = getRecord(locationId, loop.getUniqueTag());
                                    if (ir == null) {
                                        result.add(mission);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Details are loaded only for the missions that passed the filter, after all lines have
        // been checked.
        loadMissionsDetails(result);
        return result;
    }

    /**
     * 取消任务。
     *
     * @param missionId 任务ID/
     */
    public void cancelMission(long missionId) {
        dao.cancelMission(missionId);
    }

    /**
     * 获取未上传的看顾记录
     */
    public List<KeepWatchRecord> getUnuploadedRecords() {
        return dao.getUnpostedRecords();
    }

    /**
     * 获取未上传的数据笔数
     */
    public int getUnuploadedCount() {
        return dao.countUnpostedRecords();
    }


    /**
     * 根据巡检单获得巡检楼栋。
     */
    public Building getBuilding(PatrolLoop keepWatchLoop) {
        // The building is taken from the location of the record found by the loop's tag. A null
        // loop, or no matching record, gives null.
        if (keepWatchLoop == null) {
            return null;
        }
        KeepWatchRecord firstRecord = getRecordByTag(keepWatchLoop.getUniqueTag());
        if (firstRecord == null) {
            return null;
        }
        return BuildingManager.getInstance().getBuildingOfLocation(firstRecord.getLocationId());
    }

    /**
     * 获得看顾任务所有的参与者。
     *
     * @param keepWatchMissionId 任务的标识ID。
     */
    public List<MissionParticipant> getParticipantsById(long keepWatchMissionId) {
        // An id with no active mission gives an empty list, because buildParticipants returns
        // early on null.
        return buildParticipants(getMissionById(keepWatchMissionId));
    }

    /**
     * 对外提供获取拼装后的参与者信息
     */
    public List<MissionParticipant> buildParticipants(KeepWatchMission keepWatchMission) {
        // The result lists executors other than the creator, then the creator with both flags
        // true, then observers converted by ObserverManager. A creator who is also an executor is
        // skipped in the executor pass by equals, so they appear once.
        List<MissionParticipant> list = new ArrayList<>();
        if (keepWatchMission == null)
            return list;

        User creator = UserManager.getInstance().findUser(keepWatchMission.getCreatorId());
        //执行者如果为空，在本地加载执行者。
        List<User> executors = keepWatchMission.getExecutors();
        // A loaded executor list is used only here and is not stored back on the mission, unlike
        // in isUserInvolved.
        if (executors == null) {
            executors = MissionExecutorManager.getInstance().loadExecutors(keepWatchMission.getMissionId(), 6);
        }
        if (executors != null) {
            for (User executor : executors) {
                if (creator != null && executor.equals(creator))
                    continue;
                list.add(new MissionParticipant(executor, true, false));
            }
        }
        if (creator != null) {
            list.add(new MissionParticipant(creator, true, true));
        }
        List<Observer> observers = ObserverManager.getInstance().listObservers(String.valueOf(keepWatchMission.getKeepWatchMissionId()), 10);
        list.addAll(ObserverManager.getInstance().toParticipants(observers));
        return list;
    }

    /**
     * 如果巡检路线不存在，将其存储进去。
     *
     * @param patrolLine 创建或者更新的巡检路线
     */
    public void saveLineIfAbsent(PatrolLine patrolLine) {
        // A null line is ignored; the line's points and creator are not saved here.
        if (patrolLine == null)
            return;
        dao.savePatrolLineIfAbsent(patrolLine);
    }

    /**
     * 获得看顾记录，附带执行者信息。
     */
    public List<KeepWatchRecord> getRecordPageWithExecutor(long locationId, int offset) {
        // A location id of 0 returns an empty list without querying.
        if (locationId == 0) {
            return new ArrayList<>();
        }
        // The page size is chosen by the store. Each record on the page gets its executor user
        // from the user manager.
        List<KeepWatchRecord> records = dao.getRecordPage(locationId, offset);
        for (KeepWatchRecord record : records) {
            record.setExecutor(UserManager.getInstance().findUser(record.getExecutorId()));
        }
        return records;
    }

    /**
     * 判断用户是否和当前巡检有关系。
     * 关系包括，执行者，负责人，观察者。
     */
    public boolean isUserInvolved(KeepWatchMission mission, long userUniqueId) {
        // Checks executors first, then the creator id, then an observer entry, and returns true on
        // the first match. A null executor list is loaded and stored on the mission, so this call
        // changes the passed mission.
        if (mission == null) {
            return false;
        }
        //执行者。
        if (mission.getExecutors() == null) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getKeepWatchMissionId(), 6));
        }
        if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
            for (User executor : mission.getExecutors()) {
                if (executor.getUniqueId() == userUniqueId)
                    return true;
            }
        }
        //负责人。
        if (mission.getCreatorId() != null && mission.getCreatorId() == userUniqueId) {
            return true;
        }
        //观察者。
        Observer observer = ObserverManager.getInstance().findObserver(String.valueOf(mission.getKeepWatchMissionId()), 10, userUniqueId);
        if (observer != null)
            return true;
        return false;
    }

    /**
     * 计算当前用户今天已执行的看顾条数。
     */
    public int countTodayRecords() {
        // Counts records by the logged-in user between the start and end of today, both given by
        // DateUtils and converted to epoch milliseconds.
        long minDate = DateUtils.startOfToday().getTime();
        long maxDate = DateUtils.endOfToday().getTime();
        return dao.countExecutorRecords(EwinApplication.getUserUniqueId(), minDate, maxDate);
    }
}
