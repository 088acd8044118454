/*
 * Equipment-list callbacks with empty default bodies, so a subclass overrides only the loaded or
 * error hook it needs.
 */
package com.welretor.callback;

import com.welretor.dao.Equipment;

import java.util.List;

/**
 * @description: 获取设备回调监听
 **/
public abstract class EquipmentListCallback {
    public void onEquipmentsLoaded(List<Equipment> equipments){};
    public void onError(int code, String msg){};
}
