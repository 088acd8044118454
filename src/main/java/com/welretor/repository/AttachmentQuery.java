/*
 * Reads and writes attachment rows through the greenDAO session, which each method fetches from
 * the application singleton on every call. When that session is null, reads return null or an
 * empty list and writes do nothing. Both save methods overwrite any stored row that has the same
 * key.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.Attachment;
import com.welretor.dao.AttachmentDao;
import com.welretor.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @description:业务查询
 */
public class AttachmentQuery {

    /**
     * Looks the attachment up by its primary key, so the result is null when no row has that id.
     */
    public Attachment loadAttachment(long uniqueId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getAttachmentDao().load(uniqueId);
        }
        return null;
    }

    public List<Attachment> findAttachments(long uniqueTag, int type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
            // Both conditions must hold. An attachment stored under the same relate id but a
            // different type is not returned.
            queryBuilder.where(AttachmentDao.Properties.RelateId.eq(uniqueTag), AttachmentDao.Properties.Type.eq(type));
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * 批量保存附件信息
     *
     * @param attachments
     */
    public void saveAttachments(List<Attachment> attachments) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // All rows are written in one transaction. A row whose key already exists is replaced,
            // not duplicated.
            daoSession.getAttachmentDao().insertOrReplaceInTx(attachments);
        }
    }

    /**
     * 保存附件信息
     *
     * @param attachment
     */
    public void saveAttachment(Attachment attachment) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getAttachmentDao().insertOrReplace(attachment);
        }
    }
}
