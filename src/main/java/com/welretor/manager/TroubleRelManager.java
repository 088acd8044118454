/*
 * Lazily created singleton over the TroubleRelStore from RepositoryHolder. It saves trouble
 * relations, renames a trouble id, lists relations by tag and hands relations to the store for
 * conversion into MalfunctionReport objects.
 */
package com.welretor.manager;

import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.TroubleRel;
import com.welretor.repository.RepositoryHolder;
import com.welretor.repository.TroubleRelStore;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障关联缓存
 */
public class TroubleRelManager {
    private static TroubleRelManager instance = null;
    /**
     * The store is held in a static field but assigned in the constructor, which only getInstance
     * calls.
     */
    private static TroubleRelStore troubleRelDao;

    public static TroubleRelManager getInstance() {
        if (instance == null) {
            instance = new TroubleRelManager();
        }
        return instance;
    }

    private TroubleRelManager(){
        troubleRelDao= RepositoryHolder.getTroubleRelStore();
    }

    public void saveTroubleRels(List<TroubleRel> troubleRels) {
        // The list goes to replaceTroubleRels unchecked; unlike other managers there is no null or
        // empty guard here.
        troubleRelDao.replaceTroubleRels(troubleRels);
    }

    public void saveTroubleRel(TroubleRel troubleRel) {
        troubleRelDao.saveTroubleRel(troubleRel);
    }


    /**
     * Package-private, so only code in this package can look up a relation by trouble id.
     */
    TroubleRel getTroubleRel(long id) {
        return troubleRelDao.getTroubleRelByTroubleId(id);
    }

    public void updateTroubleId(Long oldTroubleId, Long newTroubleId) {
        // Both ids are passed unchanged; the store decides which rows carry the old id.
        troubleRelDao.updateTroubleId(oldTroubleId,newTroubleId);
    }

    public List<TroubleRel> getTroubleRels(String detailUniqueTag) {
        // When StringUtils.isEmpty reports the tag empty, a new empty list is returned and the
        // store is never queried.
        if(StringUtils.isEmpty(detailUniqueTag)){
            return new ArrayList<>();
        }
        return troubleRelDao.listTroubleRelsByTag(detailUniqueTag);
    }

    public List<MalfunctionReport> getMalfunctionReports(List<TroubleRel> troubleRels) {
        // The conversion to MalfunctionReport objects is done entirely by the store.
        return troubleRelDao.toMalfunctionReports(troubleRels);
    }


}
