/*
 * Saves and reads work tasks with their pictures, users, attachments and replies, through a lazily
 * created singleton over the work task store. Saving writes the task first and uses its id to tag
 * the child pictures and attachments, then makes sure the release user and the executors exist
 * locally. Reads attach replies stored under type 2. Participants are resolved from the creator id
 * and the comma-separated executor id string through UserManager.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;
import com.welretor.repository.WorkTaskStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.dao.Attachment;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作任务管理
 */
public class WorkTaskManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WorkTaskManager instance;

    private WorkTaskStore workTaskDao;

    private WorkTaskManager() {
        workTaskDao = RepositoryHolder.getWorkTaskStore();
    }

    public static WorkTaskManager getInstance() {
        if (instance == null) {
            instance = new WorkTaskManager();
        }
        return instance;
    }

    public void saveWorkTask(WorkTask workTask) {
        if (workTask == null)
            return;
        // The task is stored before its children because the picture and attachment relation ids
        // below are taken from workTask.getId().
        workTaskDao.saveWorkTask(workTask);
        // When pictures are present, each is tagged with the task id and type 2, then saved
        // together. A null or empty list instead deletes the task's stored type 2 pictures.
        if (workTask.getImagesList() != null && workTask.getImagesList().size() > 0) {
            List<Picture> pictures = new ArrayList<>();
            for (Picture picture : workTask.getImagesList()) {
                picture.setRelationId(String.valueOf(workTask.getId()));
                picture.setType(2);
                pictures.add(picture);
            }
            PictureManager.getInstance().savePictures(pictures);
        } else {
            PictureManager.getInstance().deletePictures(String.valueOf(workTask.getId()), 2);
        }

        // ensureUser and ensureUsersIfPresent save only users that are not yet stored locally.
        if (workTask.getReleaseUser() != null && workTask.getReleaseUser().getUniqueId() != 0)
            UserManager.getInstance().ensureUser(workTask.getReleaseUser());
        if (workTask.getExecutors() != null && workTask.getExecutors().size() > 0)
            UserManager.getInstance().ensureUsersIfPresent(workTask.getExecutors());
        if (workTask.getAttachmentList() != null && workTask.getAttachmentList().size() > 0) {
            for (Attachment attachment : workTask.getAttachmentList()) {
                Attachment localAttachment = AttachmentManager.getInstance().getAttachment(attachment.getAttachmentId());
                // An attachment is saved only when no local copy exists or the local copy has no
                // path, so a stored attachment that already has a path is left untouched.
                if (localAttachment == null || StringUtils.isEmpty(localAttachment.getPath())) {
                    attachment.setType(12);
                    attachment.setRelateId(workTask.getId());
                    AttachmentManager.getInstance().saveAttachment(attachment);
                }
            }
        }

        if (workTask.getReplies() != null && workTask.getReplies().size() > 0)
            ReplyManager.getInstance().saveReplies(workTask.getReplies());
    }

    public void saveWorkTasks(List<WorkTask> workTasks) {
        if (workTasks != null && workTasks.size() > 0) {
            for (WorkTask workTask : workTasks)
                saveWorkTask(workTask);
        }
    }

    public List<WorkTask> getRecentWorkTasks() {
        List<WorkTask> workTasks = workTaskDao.listRecentWorkTasks();
        fillRepliesForTasks(workTasks);
        return workTasks;
    }

    public void fillRepliesForTasks(List<WorkTask> workTasks) {
        //fetch replies
        for (WorkTask workTask : workTasks) {
            fillReplies(workTask);
        }
    }

    public void fillReplies(WorkTask workTask) {
        // Replies and their count are read with two separate calls, both for type 2 under the task
        // id.
        workTask.setReplies(ReplyManager.getInstance().listReplies(workTask.getId(), 2));
        workTask.setReplyCount(ReplyManager.getInstance().countReplies(workTask.getId(), 2));
    }

    public List<WorkTask> getWorkTasks(Long currentTime) {
        List<WorkTask> workTasks = workTaskDao.listWorkTasksBefore(currentTime);
        fillRepliesForTasks(workTasks);
        return workTasks;
    }

    public WorkTask getWorkTask(Long workTaskId) {
        // Returns the stored task without filling replies; findWorkTask below fills them.
        WorkTask workTask = workTaskDao.getWorkTask(workTaskId);
        return workTask;
    }

    public WorkTask findWorkTask(long workTaskId) {
        WorkTask task = workTaskDao.getWorkTask(workTaskId);
        if (task != null) {
            fillReplies(task);
        }
        return task;
    }

    public void deleteWorkTask(long workTaskId) {
        // Removes the task and its type 2 replies; pictures and attachments are not touched here.
        workTaskDao.deleteWorkTask(workTaskId);
        ReplyManager.getInstance().deleteReplies(workTaskId, 2);
    }

    /**
     * Wraps each participant with both flags false, keeping getParticipants' order: creator first,
     * then executors.
     */
    public List<MissionParticipant> getMissionParticipants(long workTaskId) {
        List<User> userList = new ArrayList<>();
        List<MissionParticipant> list = new ArrayList<>();

        WorkTask workTask = getWorkTask(workTaskId);
        if (workTask != null) {
            userList.addAll(getParticipants(workTask));
            if (userList.size() > 0) {
                for (User user : userList) {
                    list.add(new MissionParticipant(user, false, false));
                }
            }
        }
        return list;
    }

    public List<User> getParticipants(WorkTask workTask) {
        List<User> userList = new ArrayList<>();
        if (workTask != null) {
            if (workTask.getCreator() != null) {
                User creator = UserManager.getInstance().findUser(workTask.getCreator());
                if (creator != null) {
                    userList.add(creator);
                }
            }
            if (!StringUtils.isEmpty(workTask.getExecutorIds())) {

                // Each comma-separated part is parsed as a long, so "3,8" looks up users 3 and 8.
                // A part that is not a number throws NumberFormatException. Ids with no stored
                // user, id 0 and users already listed are skipped.
                String[] executors = workTask.getExecutorIds().split(",");
                for (String executor : executors) {
                    User user = UserManager.getInstance().findUser(Long.parseLong(executor));
                    if (user != null && !userList.contains(user)) {
                        userList.add(user);
                    }
                }
            }
        }
        return userList;
    }
}
