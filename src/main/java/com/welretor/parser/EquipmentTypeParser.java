/*
 * Binds a JSON array to EquipmentType objects with fastjson. On save it splits out each type's
 * system and sub-system type so the three levels are stored separately: system types first, then
 * sub-system types, then equipment types.
 */
package com.welretor.parser;

import com.alibaba.fastjson.JSON;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.manager.EquipmentTypeManager;

import java.util.ArrayList;
import java.util.List;

public class EquipmentTypeParser extends BaseParser<EquipmentType> {
    @Override
    public List<EquipmentType> parse(String json) {
        return JSON.parseArray(json,EquipmentType.class);
    }

    @Override
    public void save(List<EquipmentType> list) {
        List<EquipmentSubSystemType> subSystemTypeList = new ArrayList<>();
        List<EquipmentSystemType> systemTypeList = new ArrayList<>();
        for(EquipmentType equipmentType : list){
            EquipmentSystemType equipmentSystemType =  equipmentType.getEquipmentSystemType();
            EquipmentSubSystemType equipmentSubSystemType = equipmentType.getEquipmentSubSystemType();
            // A sub-system type is linked to its system type's id, and kept, only when both are
            // present.
            if(equipmentSubSystemType!=null && equipmentSystemType!=null){
                equipmentSubSystemType.setSystemTypeId(equipmentSystemType.getSystemTypeId());
                subSystemTypeList.add(equipmentSubSystemType);
            }
            // One entry is added per equipment type with no de-duplication, so types that share a
            // system type add it more than once.
            systemTypeList.add(equipmentSystemType);
        }
        EquipmentTypeManager.getInstance().saveEquipmentSystemTypes(systemTypeList);
        EquipmentTypeManager.getInstance().saveEquipmentSubSystemTypes(subSystemTypeList);
        EquipmentTypeManager.getInstance().saveEquipmentTypes(list);
    }
}
