/*
 * An item click opens ContactsActivity: it builds an Intent from getActivity() with no extras and
 * starts it through PageNavigator.startActivitySlide.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.contact.ContactsActivity;
import com.welretor.util.PageNavigator;

public class ContactsOnItemClickListener extends BaseOnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        PageNavigator.startActivitySlide(getActivity(), intent);
    }
}
