package com.welretor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

/**
 * Base open helper of the app's databases: a new file gets every table of DaoMaster's schema, and
 * an upgrade creates the tables that the older file lacks and keeps the rows of the others.
 * Subclasses rebuild the tables whose columns changed.
 */
public class OpenHelper extends DaoMaster.OpenHelper {

    public OpenHelper(Context context, String name) {
        super(context, name);
    }

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating missing tables");
        // IF NOT EXISTS leaves every existing table and its rows as they are, so only absent
        // tables are created here; a table whose columns changed keeps its old ones.
        DaoMaster.createAllTables(db, true);
    }
}
