/*
 * Caches replies locally and reads them back. Lookups, counts and deletes use greenDAO query
 * builders. The list and latest-reply reads use raw SQL that joins each reply with up to two user
 * rows, the replier and the mentioned user, and readReply turns each row into a Reply by fixed
 * column positions. saveReply keeps the read status already stored for a reply, and the unread
 * queries treat ReadStatus 1 as unread. Every method fetches the session from the application
 * singleton and falls back to an empty list, null, zero or no action when it is absent.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Reply;
import com.welretor.dao.ReplyDao;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class ReplyQuery {

    /**
     * @param relateId
     * @param type
     * @return 查询回复
     */
    public List<Reply> listReplies(Long relateId, int type) {
        // The column order matters: reply columns come first, then the replier's user columns,
        // then the mentioned user's. readReply reads them by index in that order. The left joins
        // keep replies whose users are not cached; their user columns come back null.
        String sql = "select r.*,u.*,u1.* from reply r " +
                " left join user u on r.REPLIER_ID = u.UNIQUE_ID " +
                " LEFT JOIN user u1 on r.AT_USER_ID = u1.UNIQUE_ID " +
                " WHERE r.RELATION_ID = ? and r.RELATION_TYPE = ? ORDER BY reply_time desc";
        List<Reply> replies = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database db = daoSession.getDatabase();
            if (db != null) {
                // The binding values are passed as strings.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(relateId), String.valueOf(type)});
                // Each row becomes one Reply, and the list keeps the newest-first order of
                // reply_time.
                while (cursor.moveToNext()) {
                    replies.add(readReply(cursor));
                }
                cursor.close();
            }
        }
        return replies;
    }

    /**
     * 查询最新回复
     *
     * @param relationId
     * @param relationType
     * @return
     */
    public Reply getLatestReply(long relationId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database db = daoSession.getDatabase();

            // The same join as listReplies, but "limit 0,1" keeps only the newest row. The list
            // below therefore holds zero or one element.
            String sql = "select r.*,u.*,u1.* from reply r " +
                    " left join user u on r.REPLIER_ID = u.UNIQUE_ID " +
                    " LEFT JOIN user u1 on r.AT_USER_ID = u1.UNIQUE_ID " +
                    " WHERE r.RELATION_ID = ? " +
                    "and r.RELATION_TYPE = ? order by r.reply_time desc limit 0,1";

            if (db != null) {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(relationId), String.valueOf(relationType)});
                List<Reply> lastReplies = new ArrayList<>();
                while (cursor.moveToNext()) {
                    lastReplies.add(readReply(cursor));
                }
                cursor.close();
                // Null means no reply is cached for this relation.
                return lastReplies.size() > 0 ? lastReplies.get(0) : null;
            }
        }
        return null;
    }

    public int countReplies(long relationId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Reply> builder = daoSession.getReplyDao().queryBuilder();
            builder.where(ReplyDao.Properties.RelationId.eq(relationId),
                    ReplyDao.Properties.RelationType.eq(relationType));
            // greenDAO counts as a long. The value is narrowed to int for callers.
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * 查找回复
     *
     * @param replyId
     * @return
     */
    public Reply findReply(Long replyId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Reply> builder = daoSession.getReplyDao().queryBuilder();
            builder.where(ReplyDao.Properties.ReplyId.eq(replyId));
            // Returns null when nothing matches. greenDAO's unique() throws if more than one row
            // has this reply id.
            return builder.unique();
        }
        return null;
    }

    /**
     * 缓存回复信息
     *
     * @param reply
     */
    public void saveReply(Reply reply) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            ReplyDao replyDao = daoSession.getReplyDao();
            // The stored copy is loaded by the reply's key so that its read status can be carried
            // over. Overwriting with a fresh reply then does not reset the locally kept read
            // state.
            Reply obj = replyDao.load(reply.getReplyId());
            if (obj != null) {
                reply.setReadStatus(obj.getReadStatus());
            }
            // Replaces the whole row, including the read status copied above.
            replyDao.insertOrReplace(reply);

            //保存回复者信息
            if (reply.getReplier() != null) {
                // The replier is passed to UserManager separately from the reply row.
                UserManager.getInstance().ensureUser(reply.getReplier());
            }
        }
    }

    /**
     * 批量缓存回复信息
     *
     * @param replies
     */
    public void saveReplies(List<Reply> replies) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // Unlike saveReply, this bulk path keeps no existing read status and stores no
            // replier. Each reply is written exactly as passed, in one transaction.
            daoSession.getReplyDao().insertOrReplaceInTx(replies);
        }
    }

    /**
     * 删除关联对象下所有的回复
     *
     * @param relationId
     * @param relationType
     */
    public void deleteRepliesByRelation(long relationId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Reply> builder = daoSession.getReplyDao().queryBuilder();
            builder.where(ReplyDao.Properties.RelationId.eq(relationId)
                    , ReplyDao.Properties.RelationType.eq(relationType));
            // The delete runs directly in SQL. Reply objects already held in greenDAO's identity
            // scope are not detached, so they can still be returned by key-based loads.
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除回复
     *
     * @param replyId
     */
    public void deleteReply(long replyId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Reply> builder = daoSession.getReplyDao().queryBuilder();
            builder.where(ReplyDao.Properties.ReplyId.eq(replyId));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * @return 未读回复数
     */
    public int countUnreadReplies() {

        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<Reply> queryBuilder = EwinApplication.getInstance().getDaoSession().getReplyDao().queryBuilder();
            // ReadStatus 1 is what this class counts as unread.
            queryBuilder.where(ReplyDao.Properties.ReadStatus.eq(1));
            return (int) queryBuilder.count();
        }

        return 0;
    }

    /**
     * @return 未读回复
     */
    public List<Reply> listUnreadReplies() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Reply> queryBuilder = daoSession.getReplyDao().queryBuilder();
            queryBuilder.where(ReplyDao.Properties.ReadStatus.eq(1));
            // Newest replies come first, the same order the raw queries use.
            queryBuilder.orderDesc(ReplyDao.Properties.ReplyTime);
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Maps one joined row to a Reply. Indexes 0 to 9 are the reply's own columns, in the order the
     * Reply constructor takes them. The replier's user block starts at index 10 and the mentioned
     * user's at index 24, so each user block is 14 columns wide. Within a block, offset 0 is the
     * id, offset 1 the name and offset 8 the head icon. For example, the replier's icon is at 10 +
     * 8 = 18 and the mentioned user's at 24 + 8 = 32.
     */
    private Reply readReply(Cursor cursor) {
        Reply reply = new Reply(
                cursor.getLong(0),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getLong(4),
                cursor.getString(5),
                cursor.getLong(6),
                cursor.getLong(7),
                cursor.getInt(8),
                cursor.getInt(9)
        );

        if (cursor.getColumnCount() >= 10) {

            long replierId = cursor.getLong(10);

            // A left join with no matching user yields a null id, which the cursor reads as 0. In
            // that case no replier is attached.
            if (replierId != 0) {
                User replier = new User();
                replier.setUniqueId(cursor.getLong(10));
                replier.setUserName(cursor.getString(11));
                replier.setHeadIcon(cursor.getString(18));
                reply.setReplier(replier);
            }
        }

        if (cursor.getColumnCount() >= 24) {

            long atUserId = cursor.getLong(24);

            // As above: an id of 0 means the reply mentions no cached user, and atUser stays
            // unset.
            if (atUserId != 0) {
                User atUser = new User();
                atUser.setUniqueId(cursor.getLong(24));
                atUser.setUserName(cursor.getString(25));
                atUser.setHeadIcon(cursor.getString(32));
                reply.setAtUser(atUser);
            }
        }

        return reply;
    }
}
