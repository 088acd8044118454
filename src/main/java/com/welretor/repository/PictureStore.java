/*
 * Keeps picture records tied to a relation id and type in the local database. Queries filter on
 * relation id and optionally on type and status. They return an empty list for an empty relation
 * id or a missing DaoSession. Writes use either the generated PictureDao or raw SQL on the PICTURE
 * table. replacePictures and savePicture first delete rows that would otherwise be duplicated,
 * then insert.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Picture;
import com.welretor.dao.PictureDao;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class PictureStore {

    public List<Picture> getPicturesByRelation(String relationId) {
        // Returns before touching the database, so an empty id never produces a query.
        if (StringUtils.isEmpty(relationId)) {
            return new ArrayList<>();
        }

        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Picture> query = daoSession.getPictureDao().queryBuilder();
            query.where(PictureDao.Properties.RelationId.eq(relationId));
            return query.list();
        }
        return new ArrayList<>();
    }

    public List<Picture> getPicturesByRelationAndType(String relationId, int type) {
        if (StringUtils.isEmpty(relationId)) {
            return new ArrayList<>();
        }

        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<Picture> query = EwinApplication.getInstance().getDaoSession().getPictureDao().queryBuilder();
            query.where(PictureDao.Properties.RelationId.eq(relationId), PictureDao.Properties.Type.eq(type));
            return query.list();
        }
        return new ArrayList<>();
    }

    public List<Picture> getPicturesByRelationTypeAndStatus(String relationId, int type, int status) {
        if (StringUtils.isEmpty(relationId)) {
            return new ArrayList<>();
        }

        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Picture> query = daoSession.getPictureDao().queryBuilder();
            query.where(PictureDao.Properties.RelationId.eq(relationId), PictureDao.Properties.Type.eq(type), PictureDao.Properties.Status.eq(status));
            return query.list();
        }
        return new ArrayList<>();
    }

    public void updateRelationId(long oldRelationId, long newRelationId, int type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            try {
                Database db = daoSession.getDatabase();
                // Re-points every picture of the given type from oldRelationId to newRelationId.
                // For example, old 5, new 42 and type 1 turns all (5, 1) rows into (42, 1), while
                // other types keep relation 5.
                String sql = "update PICTURE set relation_id=? where relation_id = ? and type=?";
                db.execSQL(sql, new String[]{String.valueOf(newRelationId), String.valueOf(oldRelationId), String.valueOf(type)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deletePicture(long pictureId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Picture> query = daoSession.getPictureDao().queryBuilder();
            query.where(PictureDao.Properties.PictureId.eq(pictureId));
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void replacePictures(List<Picture> pictures) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The delete uses only the first picture's relation id and type, so the list must be
            // non-empty and all entries should share them. Entries with another relation or type
            // are inserted without their old rows being cleared.
            String sql = "delete from PICTURE where relation_Id=? and type=?";
            daoSession.getDatabase().execSQL(sql, new String[]{pictures.get(0).getRelationId(), String.valueOf(pictures.get(0).getType())});
            // Inserting after the delete leaves the stored set for that relation and type equal to
            // the given list.
            EwinApplication.getInstance().getDaoSession().getPictureDao().insertOrReplaceInTx(pictures);
        }
    }

    public void deletePicturesByTypeAndRelation(String relationId, int type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Picture> query = daoSession.getPictureDao().queryBuilder();
            query.where(PictureDao.Properties.Type.eq(type), PictureDao.Properties.RelationId.eq(relationId));
            List<Picture> pictures = query.list();
            if (pictures != null) {
                // Deletes every picture of that type under the relation; the loaded list is not
                // otherwise used.
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public void savePicture(Picture picture) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            PictureDao pictureDao = daoSession.getPictureDao();
            QueryBuilder<Picture> query = pictureDao.queryBuilder();
            // A non-empty local path takes precedence, and the URL decides which old rows are
            // removed only when the path is empty. A picture with both therefore drops rows
            // sharing its path but not rows that share only its URL.
            if (!StringUtils.isEmpty(picture.getPath())) {
                query.where(PictureDao.Properties.Path.eq(picture.getPath()));
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            } else if (!StringUtils.isEmpty(picture.getUrl())) {
                query.where(PictureDao.Properties.Url.eq(picture.getUrl()));
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // With neither path nor URL set, nothing is deleted first and insertOrReplace relies
            // on the key alone.
            pictureDao.insertOrReplace(picture);
        }
    }

}
