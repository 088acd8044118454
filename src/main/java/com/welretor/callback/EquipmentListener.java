/*
 * A single callback that receives the Equipment chosen by a selection.
 */
package com.welretor.callback;

import com.welretor.dao.Equipment;

public interface EquipmentListener {
    void onEquipmentSelected(Equipment equipment);
}
