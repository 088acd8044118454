/*
 * Keeps the executor users assigned to a mission, keyed by the mission's real id and type, through
 * the mission executor store. Assigning replaces the whole set for that mission, while removal
 * works on one user's unique id.
 */
package com.welretor.manager;

import com.welretor.dao.MissionExecutor;
import com.welretor.dao.User;
import com.welretor.repository.MissionExecutorStore;
import com.welretor.repository.RepositoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务执行人管理类
 */
public class MissionExecutorManager {
    private static MissionExecutorManager instance = null;

    private MissionExecutorStore dao;

    private MissionExecutorManager() {
        this.dao = RepositoryHolder.getMissionExecutorStore();
    }

    public static MissionExecutorManager getInstance() {
        if (instance == null) {
            instance = new MissionExecutorManager();
        }
        return instance;
    }

    /**
     * 给任务指定执行人
     *
     * @param missionRealId 业务真实Id
     * @param missionType   业务真实类型
     * @param users         执行人
     */
    public void assignExecutors(long missionRealId, int missionType, List<User> users) {
        if (missionRealId == 0 || users == null || users.size() == 0) {
            return;
        }

        // All existing executors for this mission and type are deleted before the new ones are
        // written, so the call replaces rather than adds. A null or empty user list returns
        // earlier and leaves the old executors in place.
        dao.deleteByMissionAndType(missionRealId, missionType);

        List<MissionExecutor> executors = new ArrayList<>();
        for (User user : users) {
            // Each executor stores the user's unique id, not the user object.
            executors.add(new MissionExecutor(missionRealId, missionType, user.getUniqueId()));
        }

        dao.saveMissionExecutors(executors);
    }

    /**
     * 删除任务的指定执行人
     *
     * @param missionRealId 业务真实Id
     * @param missionType   业务真实类型
     */
    public void removeExecutor(long missionRealId, int missionType, long userUniqueId) {
        // A zero mission id or user unique id returns without deleting.
        if (missionRealId == 0 || userUniqueId == 0) return;

        dao.deleteByMissionTypeAndUniqueId(missionRealId, missionType, userUniqueId);
    }

    public List<User> loadExecutors(long missionRealId, int missionType) {
        return dao.getUsersByMission(missionRealId, missionType);
    }

    /**
     * 判断该用户是否是当前任务的执行者
     *
     * @param missionRealId
     * @param missionType
     * @param userUniqueId
     * @return
     */
    public boolean hasExecutor(long missionRealId, int missionType, long userUniqueId) {
        // True when the store finds a record for this mission, type and user unique id.
        return dao.getMissionUser(missionRealId, missionType, userUniqueId) != null;
    }
}
