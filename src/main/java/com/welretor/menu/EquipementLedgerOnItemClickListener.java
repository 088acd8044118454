/*
 * An item click opens EquipmentLedgerActivity: it builds an Intent from getActivity() with no
 * extras and starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.ledger.EquipmentLedgerActivity;
import com.welretor.util.PageNavigator;

public class EquipementLedgerOnItemClickListener extends BaseOnClickListener{
    @Override
    public void onClick(View v) {

        Intent intent=new Intent(getActivity(),EquipmentLedgerActivity.class);
        PageNavigator.startActivitySlide(getActivity(),intent);
    }
}
