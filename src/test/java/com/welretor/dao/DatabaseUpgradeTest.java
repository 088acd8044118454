/*
 * Checks that ReleaseOpenHelper, opening a database left at an older stored version, brings it to
 * DaoMaster.SCHEMA_VERSION and keeps only the patrol records with postStatus 1, fields intact.
 * Each test builds the old file itself: fresh greenDAO tables, records made by the record helper,
 * a stored version of 403, then close, so that only the helper opens it again.
 */
package com.welretor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * An app update opens the user's database through ReleaseOpenHelper: the tables are rebuilt, and
 * the patrol records not yet sent stay to be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	@Test
	public void upgradeKeepsTheRecordsNotYetSent() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("admin1001", Context.MODE_PRIVATE, null);
		// Passing false asks greenDAO for plain CREATE TABLE statements, without IF NOT EXISTS.
		DaoMaster.createAllTables(new StandardDatabase(old), false);
		KeepWatchRecordDao records = new DaoMaster(old).newSession().getKeepWatchRecordDao();
		records.insert(record("waiting", 1));
		// The record with postStatus 0 is expected to be dropped and the one with postStatus 1
		// kept.
		records.insert(record("sent", 0));
		old.setVersion(403);
		old.close();

		SQLiteDatabase upgraded = new ReleaseOpenHelper(context, "admin1001", null).getWritableDatabase();

		assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
		List<KeepWatchRecord> kept = new DaoMaster(upgraded).newSession().getKeepWatchRecordDao().loadAll();
		assertEquals(1, kept.size());
		assertEquals("waiting", kept.get(0).getNote());
		assertEquals(Integer.valueOf(1), kept.get(0).getPostStatus());
		// The location id shows that the kept record's other columns came through, not only its
		// note and status.
		assertEquals(7L, (long) kept.get(0).getLocationId());
	}

	@Test
	public void upgradeKeepsARecordWithoutNoteWithoutNote() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("admin1001", Context.MODE_PRIVATE, null);
		DaoMaster.createAllTables(new StandardDatabase(old), false);
		new DaoMaster(old).newSession().getKeepWatchRecordDao().insert(record(null, 1));
		old.setVersion(403);
		old.close();

		SQLiteDatabase upgraded = new ReleaseOpenHelper(context, "admin1001", null).getWritableDatabase();

		List<KeepWatchRecord> kept = new DaoMaster(upgraded).newSession().getKeepWatchRecordDao().loadAll();
		assertEquals(1, kept.size());
		// A record with no note must still have none after the rebuild.
		assertNull(kept.get(0).getNote());
	}

	private static KeepWatchRecord record(String note, int postStatus) {
		KeepWatchRecord record = new KeepWatchRecord();
		record.setKeepWatchMissionId(5L);
		record.setPatrolLineId(6L);
		record.setLocationId(7L);
		// With a null note the tag becomes "tag-null", so every record still gets a tag.
		record.setUniqueTag("tag-" + note);
		record.setNote(note);
		record.setExecutorId(1L);
		record.setResultCode(0);
		// A fixed time in milliseconds makes the records the same on every run.
		record.setExecuteTime(new Date(1700000000000L));
		record.setPostStatus(postStatus);
		return record;
	}
}
