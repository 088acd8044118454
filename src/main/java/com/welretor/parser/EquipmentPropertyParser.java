/*
 * Parses a JSON array of equipment properties, binding each element with fastjson and setting its
 * equipment type id from the nested equipmentType.equipmentTypeId. It then stores the properties
 * and their distinct field types before returning the list.
 */
package com.welretor.parser;

import com.alibaba.fastjson.JSON;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentProperty;
import com.welretor.manager.EquipmentTypeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentPropertyParser {

    public List<EquipmentProperty> parse(String json){
        List<EquipmentProperty> propertyList = new ArrayList<>();

        try {
            JSONArray equipmentProArray = new JSONArray(json);
            JSONObject jsonObject;
            for(int i=0;i<equipmentProArray.length();i++){
                jsonObject = equipmentProArray.getJSONObject(i);
                EquipmentProperty property = JSON.parseObject(jsonObject.toString(),EquipmentProperty.class);
                // A missing equipmentType or equipmentTypeId throws JSONException, which stops
                // parsing, skips saving and returns only the earlier elements.
                property.setEquipmentTypeId(jsonObject.getJSONObject("equipmentType").getLong("equipmentTypeId"));
                propertyList.add(property);
            }

            saveProperties(propertyList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return propertyList;
    }

    private void saveProperties(List<EquipmentProperty> propertyList){
        List<EquipmentFieldType>  equipmentFieldTypeList = new ArrayList<>();
        if(propertyList!=null && propertyList.size()>0){
            for(EquipmentProperty property : propertyList){
                // Field types are de-duplicated with List.contains, that is by
                // EquipmentFieldType.equals; properties without a field type are left out of this
                // list but are still saved.
                if(property.getFieldType()!=null && !equipmentFieldTypeList.contains(property.getFieldType())){
                    equipmentFieldTypeList.add(property.getFieldType());
                }
            }
            // Properties are stored before field types; with a null or empty list nothing is
            // written.
            EquipmentTypeManager.getInstance().saveEquipmentProperties(propertyList);
            EquipmentTypeManager.getInstance().saveEquipmentFieldTypes(equipmentFieldTypeList);
        }
    }

}
