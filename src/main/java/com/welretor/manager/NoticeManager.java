/*
 * Saves notices along with their pictures, publishing user, attachments and replies, and reads
 * them back with their reply list and reply count filled in. saveNotice writes the notice first
 * and then passes the notice's id to the picture, user, attachment and reply managers, each
 * reached through its shared instance. loadNotices, listNotices and loadNoticeWithDetails all go
 * through attachDetails, so the notices they return carry replies of relation type 1.
 * listParticipants builds participant entries from the users a notice's organization, department
 * and creator fields point to.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Attachment;
import com.welretor.dao.Notice;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.repository.NoticeStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告消息管理者
 */

public class NoticeManager {

    /**
     * Taken once from RepositoryHolder when the single instance is built; every notice read and
     * write here goes through it.
     */
    private NoticeStore repository;
    private static NoticeManager instance;

    private NoticeManager() {
        repository = RepositoryHolder.getNoticeStore();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public void saveNotice(Notice notice) {
        if (notice == null) {
            return;
        }
        // The notice row is written first because its id is what the pictures, attachments and
        // replies below are linked to.
        repository.saveNotice(notice);

        //保存图片信息
        if (notice.getImagesList() != null && notice.getImagesList().size() > 0) {
            // Reached only with a non-empty image list, where each picture is given the notice id
            // and type 1 before the batch save; a null or empty list instead deletes this notice's
            // type 1 pictures.
            List<Picture> pictures = new ArrayList<>();
            for (Picture picture : notice.getImagesList()) {
                // Picture relation ids are strings, so a notice id of 42 is stored as "42".
                picture.setRelationId(String.valueOf(notice.getId()));
                picture.setType(1);
                pictures.add(picture);
            }
            PictureManager.getInstance().savePictures(pictures);
        } else {
            PictureManager.getInstance().deletePictures(String.valueOf(notice.getId()), 1);
        }

        //保存发布公告用户
        if (notice.getReleaseUser() != null && notice.getReleaseUser().getUniqueId() != 0) {
            // A unique id of 0 is treated as no user, so only a publisher with a nonzero id is
            // passed on.
            UserManager.getInstance().ensureUser(notice.getReleaseUser());
        }

        // 保存附件
        if (notice.getAttachmentList() != null && notice.getAttachmentList().size() > 0) {
            for (Attachment attachment : notice.getAttachmentList()) {
                Attachment localAttachment = AttachmentManager.getInstance().getAttachment(attachment.getAttachmentId());
                // An attachment is written only when there is no local copy or the local copy has
                // an empty path; one with a stored path is left as it is.
                if (localAttachment == null || StringUtils.isEmpty(localAttachment.getPath())) {
                    attachment.setType(11);
                    attachment.setRelateId(notice.getId());
                    AttachmentManager.getInstance().saveAttachment(attachment);
                }
            }
        }

        //保存回复信息
        if (notice.getReplies() != null && notice.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(notice.getReplies());
        }
    }

    public void saveNotices(List<Notice> notices) {
        if (notices == null || notices.size() <= 0) {
            return;
        }
        for (Notice notice : notices) {
            saveNotice(notice);
        }
    }

    public List<Notice> loadNotices() {
        List<Notice> notices = repository.getRecentNotices();
        attachDetailsToAll(notices);
        return notices;
    }

    public void attachDetailsToAll(List<Notice> notices) {
        for (Notice notice : notices) {
            attachDetails(notice);
        }
    }

    /**
     * Reply list and count both use relation type 1, the same type deleteNotice removes.
     */
    public void attachDetails(Notice notice) {
        notice.setReplies(ReplyManager.getInstance().listReplies(notice.getId(), 1));
        notice.setReplyCount(ReplyManager.getInstance().countReplies(notice.getId(), 1));
    }

    /**
     * Returns what the store gives for notices before lastId, each with replies attached.
     */
    public List<Notice> listNotices(long lastId) {
        List<Notice> notices = repository.getNoticesBefore(lastId);
        attachDetailsToAll(notices);
        return notices;
    }

    /**
     * Returns the notice without replies, or null when it is not stored.
     */
    public Notice findNotice(long noticeId) {
        return repository.getNotice(noticeId);
    }

    public Notice loadNoticeWithDetails(long noticeId) {
        Notice notice = repository.getNotice(noticeId);
        if (notice != null) {
            attachDetails(notice);
        }
        return notice;
    }

    /**
     * Removes the notice and its type 1 replies; pictures and attachments are not touched here.
     */
    public void deleteNotice(long noticeId) {
        repository.deleteNotice(noticeId);
        ReplyManager.getInstance().deleteReplies(noticeId, 1);
    }

    /**
     * An id with no stored notice yields an empty list.
     */
    public List<MissionParticipant> listParticipants(long noticeId) {
        List<User> users = new ArrayList<>();
        Notice notice = findNotice(noticeId);
        if (notice != null) {
            // Any non-empty organizations value adds every active user, whatever the value holds.
            if (!StringUtils.isEmpty(notice.getOrganizations())) {
                users.addAll(UserManager.getInstance().getActiveUsers());
            }

            if (!StringUtils.isEmpty(notice.getDepartments())) {
                // Departments hold numeric ids split on ";", so "3;7" loads the users of
                // department 3 and then those of department 7; a part that is not a number makes
                // Long.parseLong throw. A user found through more than one source is added more
                // than once.
                String[] departments = notice.getDepartments().split(";");
                for (String deptId : departments) {
                    List<User> deptUsers = UserManager.getInstance().getUsersByDepartment(Long.parseLong(deptId));
                    users.addAll(deptUsers);
                }
            }

            // The creator is added only if the list does not already contain that user, as judged
            // by User.equals.
            if (notice.getCreator() != null){
                User createUser = UserManager.getInstance().findUser(notice.getCreator());
                if (createUser != null && !users.contains(createUser)){
                    users.add(createUser);
                }
            }
        }
        List<MissionParticipant> participants = new ArrayList<>();
        if (users.size() > 0) {
            for (User user : users) {
                // Every participant is created with both flags false.
                participants.add(new MissionParticipant(user, false, false));
            }
        }
        return participants;
    }
}
