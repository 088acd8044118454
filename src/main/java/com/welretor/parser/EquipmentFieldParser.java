/*
 * Turns a JSON array of equipment field definitions into EquipmentField objects and stores them
 * together with their field types and select options. Each element is bound with fastjson, and its
 * equipment type id is then set from the nested equipmentType.equipmentTypeId. Saving happens
 * inside parse, so the caller gets the list back only after it has been stored.
 */
package com.welretor.parser;

import com.alibaba.fastjson.JSON;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.manager.EquipmentTypeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentFieldParser {

    public List<EquipmentField> parse(String json){
        List<EquipmentField> fieldList = new ArrayList<>();
        try {
            JSONArray equipmentFieldArray = new JSONArray(json);
            JSONObject jsonObject;
            for(int i=0;i<equipmentFieldArray.length();i++){
                // A missing equipmentType or equipmentTypeId throws JSONException here, which ends
                // the loop and skips saveFields, so the elements before it are returned but
                // nothing is saved.
                jsonObject = equipmentFieldArray.getJSONObject(i);
                EquipmentField equipmentField = JSON.parseObject(jsonObject.toString(),EquipmentField.class);
                equipmentField.setEquipmentTypeId(jsonObject.getJSONObject("equipmentType").getLong("equipmentTypeId"));
                fieldList.add(equipmentField);
            }

            saveFields(fieldList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fieldList;
    }

    private void saveFields(List<EquipmentField> equipmentFieldList){
        List<EquipmentFieldType>  equipmentFieldTypeList = new ArrayList<>();
        List<EquipmentFieldOptions>  equipmentFieldOptionsList = new ArrayList<>();
        if(equipmentFieldList!=null && equipmentFieldList.size()>0){
            for(EquipmentField equipmentField : equipmentFieldList){
                EquipmentFieldType equipmentFieldType = equipmentField.getFieldType() ;
                if(equipmentFieldType!=null){
                    // Duplicates are found with List.contains, so two fields share one saved type
                    // entry only when EquipmentFieldType.equals treats them as equal.
                    if(!equipmentFieldTypeList.contains(equipmentFieldType)){
                        equipmentFieldTypeList.add(equipmentFieldType);
                    }
                    // Only fields whose type code is "select" carry options; for them the
                    // manager's deleteEquipmentFieldType is called with the field id before the
                    // new options are gathered.
                    if(equipmentFieldType.getFieldTypeCode().equals("select")){
                        EquipmentTypeManager.getInstance().deleteEquipmentFieldType(equipmentField.getFieldId());
                        List<EquipmentFieldOptions>  options = equipmentField.getOptions();
                        if(options!=null && options.size()>0){
                            for(EquipmentFieldOptions option : options){
                                // Each option is stamped with its field's id before the duplicate
                                // check, so the same option under two different fields can count
                                // as two entries.
                                option.setFieldId(equipmentField.getFieldId());
                                if(!equipmentFieldOptionsList.contains(option)){
                                    equipmentFieldOptionsList.add(option);
                                }
                            }
                        }
                    }
                }
            }

            // Stores fields, then field types, then options; nothing is written when the list is
            // null or empty.
            EquipmentTypeManager.getInstance().saveEquipmentFields(equipmentFieldList);
            EquipmentTypeManager.getInstance().saveEquipmentFieldTypes(equipmentFieldTypeList);
            EquipmentTypeManager.getInstance().saveEquipmentFieldOptions(equipmentFieldOptionsList);
        }
    }

}
