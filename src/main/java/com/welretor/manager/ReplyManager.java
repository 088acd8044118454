/*
 * Reads, saves and deletes replies linked to a relation id and type, and makes sure the users the
 * replies name are stored through UserManager. saveReplies keeps the read status already stored
 * for each reply and gives new replies status 1 before the batch write. persistReplies writes a
 * list unchanged.
 */
package com.welretor.manager;

import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.repository.ReplyQuery;
import com.welretor.repository.RepositoryHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyManager {

    private ReplyQuery replyRepository;

    private static ReplyManager instance;

    private ReplyManager() {
        replyRepository = RepositoryHolder.getReplyQuery();
    }

    public static ReplyManager getInstance() {
        if (instance == null) {
            instance = new ReplyManager();
        }
        return instance;
    }

    // 查询指定类型的回复信息
    public List<Reply> listReplies(long relationId, int relationType) {
        return replyRepository.listReplies(relationId, relationType);
    }

    // 查询指定类型回复个数
    public int countReplies(long relationId, int relationType) {
        return replyRepository.countReplies(relationId, relationType);
    }

    public Reply findLatestReply(long relationId, int relationType) {
        return replyRepository.getLatestReply(relationId, relationType);
    }

    public Reply findReplyById(Long replyId) {
        return replyRepository.findReply(replyId);
    }

    /**
     * Null or empty input returns without any write.
     */
    public void saveReplies(List<Reply> replies) {
        if (replies == null || replies.size() == 0) {
            return;
        }
        List<User> users = new ArrayList<>();
        for (Reply reply : replies) {
            if (reply.getAtUser() != null) {
                users.add(reply.getAtUser());
            }
            if (reply.getReplier() != null) {
                users.add(reply.getReplier());
            }
            // A reply already stored keeps its read status, so saving it again does not reset it;
            // a reply not found gets status 1.
            Reply localReply = findReplyById(reply.getReplyId());
            if (localReply != null) {
                reply.setReadStatus(localReply.getReadStatus());
            } else {
                reply.setReadStatus(1);
            }
        }
        replyRepository.saveReplies(replies);
        // The at-user and replier of every reply were collected before the write and are ensured
        // only after it; a user named on several replies is collected each time.
        UserManager.getInstance().ensureUsersIfPresent(users);
    }

    /**
     * Saves one reply, then ensures its replier and at-user one at a time.
     */
    public void saveReply(Reply reply) {
        replyRepository.saveReply(reply);
        if (reply.getReplier() != null) {
            UserManager.getInstance().ensureUser(reply.getReplier());
        }
        if (reply.getAtUser() != null) {
            UserManager.getInstance().ensureUser(reply.getAtUser());
        }
    }

    /**
     * Writes the list with no read-status carry-over and no user handling.
     */
    public void persistReplies(List<Reply> replies) {
        replyRepository.saveReplies(replies);
    }

    public void deleteReplies(long relationId, int relationType) {
        replyRepository.deleteRepliesByRelation(relationId, relationType);
    }

    public void deleteReply(long replyId) {
        replyRepository.deleteReply(replyId);
    }

    public int countUnreadReplies() {
        return replyRepository.countUnreadReplies();
    }

    public List<Reply> listUnreadReplies() {
        return replyRepository.listUnreadReplies();
    }
}
