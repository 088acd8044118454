/*
 * Robolectric tests of the records module, reached from the home grid after
 * LedgerTest.loginWithData. openRecords returns only after the list shows today's report, so each
 * test starts with the first type loaded. The tests then change type, date or page and wait on the
 * list's text.
 */
package com.welretor.activity.record;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.inspection.InspectionLoopDetailActivity;
import com.welretor.activity.ledger.LedgerTest;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The records of every module, browsed by type and date. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void end() {
		// finishBackgroundWork must come before endProcess, as in LedgerTest.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** The records screen from the home grid, once it shows today's reports (its first type). */
	private static RecordActivity openRecords() {
		RecordActivity records = AppDriver.openModule(LedgerTest.loginWithData("admin", "123456"), "mission_record", RecordActivity.class);
		final ListView list = list(records);
		AppDriver.waitUntil("today's reports", () -> AppDriver.listRows(list).contains("Pump P-1 leaks at the seal"));
		return records;
	}

	private static ListView list(Activity records) {
		return ((PullToRefreshListView) records.findViewById(R.id.record_list)).getRefreshableView();
	}

	@Test
	public void browseRecordsByTypeAndDate() {
		RecordActivity records = openRecords();
		final ListView list = list(records);
		// The type grid is found under the record list, so it is part of that list's views.
		GridView types = (GridView) list.findViewById(R.id.record_types);
		// Grid position 2 is the inspection type; the wait looks for its column label and empty
		// text.
		types.performItemClick(null, 2, 2);
		AppDriver.waitUntil("no inspection today", () -> AppDriver.listRows(list).contains("巡检人") && AppDriver.listRows(list).contains("暂无记录"));

		records.findViewById(R.id.time).performClick();
		// Yesterday is 86,400,000 ms (24 h) before now, formatted yyyy-MM-dd; the popup's rows
		// must show dates in the same format.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		LedgerTest.pickInPopup(R.id.apartment_list, yesterday);
		AppDriver.waitUntil("yesterday's inspection", () -> AppDriver.listRows(list).contains("Pump round"));
		assertTrue(AppDriver.screenText(records), AppDriver.screenText(records).contains(yesterday));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final Activity detail = AppDriver.follow(records, InspectionLoopDetailActivity.class);
		AppDriver.waitUntil("the inspection round", () -> AppDriver.screenText(detail).contains("Pump round"));
	}

	@Test
	public void loadingPastTheLastPageSaysAllIsLoaded() {
		final RecordActivity records = openRecords();
		PullToRefreshListView refresh = (PullToRefreshListView) records.findViewById(R.id.record_list);
		// Pulling from the end asks for the next page. With none left, the app shows the load_done
		// toast and keeps the rows it already has.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refresh.setRefreshing();
		AppDriver.waitUntil("the end of the list", () -> records.getString(R.string.load_done).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppDriver.listRows(list(records)).contains("Pump P-1 leaks at the seal"));
	}
}
