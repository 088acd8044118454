/*
 * Turns a JSON array into DictMaintenanceType objects with fastjson, then writes them through the
 * greenDAO session in one transaction, where a row whose key already exists is replaced rather
 * than duplicated.
 */
package com.welretor.parser;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.DictMaintenanceType;

import java.util.List;

public class DictMaintenanceTypeCache extends BaseParser<DictMaintenanceType> {

    @Override
    public List<DictMaintenanceType> parse(String jsonString) {
        return JSON.parseArray(jsonString, DictMaintenanceType.class);
    }

    @Override
    public void save(List<DictMaintenanceType> dictMaintenanceTypes) {
        EwinApplication.getInstance().getDaoSession().getDictMaintenanceTypeDao().insertOrReplaceInTx(dictMaintenanceTypes);
    }
}
