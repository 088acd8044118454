/*
 * Callbacks that save a typed list of pictures for an equipment, either plainly or with an extra
 * Long-to-Long map, each reporting a boolean result, plus a hook for a changed equipment.
 */
package com.welretor.callback;

import com.welretor.dao.Equipment;
import com.welretor.dao.Picture;

import java.util.List;
import java.util.Map;

public interface EquipmentPictureListener {
    boolean savePictures(Equipment equipment, String type, List<Picture> pictures);
    boolean savePicturesWithMapping(Equipment equipment, String type, List<Picture> pictures, Map<Long, Long> mapping);
    void onEquipmentChanged(Equipment equipment);
}
