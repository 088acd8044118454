/*
 * Stores and looks up observer records keyed by relation id, relation type and observer user id,
 * all through the generated ObserverDao. When the DaoSession is null, writes are skipped, list
 * queries return an empty list and the single lookup returns null.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Observer;
import com.welretor.dao.ObserverDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ObserverStore {

    public void saveObserver(Observer observer) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getObserverDao().insertOrReplace(observer);
        }
    }

    public void saveObservers(List<Observer> observers) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The whole list is written in one transaction, and rows with an existing key are
            // replaced.
            daoSession.getObserverDao().insertOrReplaceInTx(observers);
        }
    }

    public List<Observer> getObservers(String clueId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Observer> query = daoSession.getObserverDao().queryBuilder();
            // Both conditions must hold, and no match comes back as an empty list rather than
            // null.
            query.where(ObserverDao.Properties.RelationId.eq(clueId), ObserverDao.Properties.RelationType.eq(relationType));
            return query.list();
        }
        return new ArrayList<>();
    }

    public Observer getObserver(String clueId, int relationType, long userId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Observer> query = daoSession.getObserverDao().queryBuilder();
            query.where(ObserverDao.Properties.RelationId.eq(clueId), ObserverDao.Properties.RelationType.eq(relationType)
                    , ObserverDao.Properties.ObserverUserId.eq(userId));
            // unique() returns null when nothing matches and throws if more than one observer row
            // shares the same relation and user.
            return query.unique();
        }
        return null;
    }

    public void deleteObservers(String clueId, int clue) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Observer> query = daoSession.getObserverDao().queryBuilder();
            query.where(ObserverDao.Properties.RelationId.eq(clueId), ObserverDao.Properties.RelationType.eq(clue));
            // Removes every observer of the relation in a single SQL delete; entities already
            // cached in the session are not detached.
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteObserver(String clueId, int clue, long userId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Observer> query = daoSession.getObserverDao().queryBuilder();
            query.where(ObserverDao.Properties.RelationId.eq(clueId), ObserverDao.Properties.RelationType.eq(clue),
                    ObserverDao.Properties.ObserverUserId.eq(userId));
            // Uses the same filter as getObserver, so it removes exactly the rows that lookup
            // would match.
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}
