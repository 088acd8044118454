/*
 * Lazily created singleton over the SystemWarnQuery from RepositoryHolder. It stores warnings and
 * reads them back one page at a time.
 */
package com.welretor.manager;

import com.welretor.dao.SystemWarn;
import com.welretor.repository.RepositoryHolder;
import com.welretor.repository.SystemWarnQuery;

import java.util.List;

/**
 * 系统告警缓存
 */
public class SystemWarnManager {
    private static SystemWarnManager instance = null;
    private SystemWarnQuery systemWarnDao;
    /**
     * The first call builds the instance; later calls return the same one.
     */
    public static SystemWarnManager getInstance() {
        if (instance == null) {
            instance = new SystemWarnManager();
        }
        return instance;
    }

    private SystemWarnManager(){
        systemWarnDao= RepositoryHolder.getSystemWarnQuery();
    }

    public void saveSystemWarns(List<SystemWarn> systemWarns) {
        // A null or empty list is dropped, so the repository only sees at least one warning.
        if(systemWarns!=null&&systemWarns.size()>0){
            systemWarnDao.saveSystemWarns(systemWarns);
        }
    }

    public List<SystemWarn> getSystemWarns(int offset, int size) {
        // offset and size are passed through unchanged; any paging rules belong to
        // listSystemWarns.
        return systemWarnDao.listSystemWarns(offset,size);
    }
}
