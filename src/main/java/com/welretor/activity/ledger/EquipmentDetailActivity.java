/*
 * Specializes the shared equipment detail screen: canModify reports false and a confirmed delete
 * does nothing.
 */
package com.welretor.activity.ledger;

import com.welretor.activity.common.BaseEquipmentDetailActivity;

public class EquipmentDetailActivity extends BaseEquipmentDetailActivity {
    @Override
    protected void onDeleteConfirmed() {

    }

    @Override
    protected boolean canModify() {
        return false;
    }
}
