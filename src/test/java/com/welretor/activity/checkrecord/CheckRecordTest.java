/*
 * Robolectric tests that drive the check record module end to end through AppDriver against a stub
 * server: logging in, reaching a place by scan or by the apartment, floor and location pickers,
 * posting a record and reading it back from StubServer's rows. The server is started before each
 * test; afterwards background work is drained, the process state ended and the list's static
 * refresh time reset, so the next test's first refresh is not held back. The stub holds one check
 * record before any test posts, so a new record shows as row count 2 and is read at index 1.
 */
package com.welretor.activity.checkrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectApartmentActivity;
import com.welretor.activity.common.SelectFloorActivity;
import com.welretor.activity.common.SelectLocationActivity;
import com.welretor.activity.common.SelectMissionLocationActivity;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckRecordTest {

	@Before
	public void start() throws Exception {
		// Every test logs in, so the server must be up first.
		AppDriver.startServer();
	}

	@After
	public void end() {
		// Background work is finished before the process ends, so no task of one test runs on into
		// the next.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
		// the list's refresh throttle is process-wide too
		ReflectionHelpers.setStaticField(CheckRecordActivity.class, "lastRefreshTime", 0L);
	}

	private static CheckRecordActivity records(String account, String password) {
		// Logs in with the given account and opens the check record module from the index screen.
		IndexActivity index = AppDriver.login(account, password);
		return AppDriver.openModule(index, "check_record", CheckRecordActivity.class);
	}

	/** Picks a row of a picker screen that the given button opens, and hands its choice back. */
	private static void pick(Activity from, int button, Class<? extends Activity> picker, String text) {
		// All three pickers show their rows in a list with the id apartment_list, so one helper
		// serves them.
		AppDriver.click(from, button);
		Activity screen = AppDriver.follow(from, picker);
		AppDriver.clickRow((ListView) screen.findViewById(R.id.apartment_list), text);
		// The choice reaches the calling screen only through returnResult, as an activity result.
		AppDriver.returnResult(from, screen);
	}

	@Test
	public void submitCheckRecordByPlace() throws Exception {
		CheckRecordActivity records = records("guard", "222222");
		// no_scan leads to choosing the place by hand instead of by a code.
		AppDriver.click(records, R.id.no_scan);
		SelectMissionLocationActivity place = AppDriver.follow(records, SelectMissionLocationActivity.class);
		pick(place, R.id.select_apartment, SelectApartmentActivity.class, "North block");
		pick(place, R.id.select_floor, SelectFloorActivity.class, "1F");
		pick(place, R.id.select_location, SelectLocationActivity.class, "Pump room");
		AppDriver.click(place, R.id.confirm);
		CheckRecordDetailPostActivity post = AppDriver.follow(place, CheckRecordDetailPostActivity.class);
		String form = AppDriver.screenText(post);
		// The post form lists the equipment types of the chosen place, here the water pump.
		assertTrue(form, form.contains("Pump room") && form.contains("Water pump"));
		AppDriver.type(post, R.id.note, "one pump missing");
		// The count starts at 1, as submitCheckRecordByScan shows, so one tap on minus leaves 0,
		// the value asserted below.
		post.findViewById(R.id.minus).performClick();
		AppDriver.click(post, R.id.post);
		// With the count lowered, posting first asks through a dialog holding the unusual tip;
		// tv_done in it confirms.
		assertTrue(AppDriver.dialogText(ShadowDialog.getLatestDialog()).contains(post.getString(R.string.check_record_unusual_tip)));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// Row 0 is the record the stub started with, so the new one is row 1.
		AppDriver.waitUntil("the check record on the server", () -> StubServer.rows("checkRecord").size() == 2);
		JSONObject record = StubServer.rows("checkRecord").get(1);
		// The pump room picked above is location 1001 in the stub data.
		assertEquals(1001, record.getIntValue("locationId"));
		assertEquals("one pump missing", record.getString("note"));
		JSONObject detail = record.getJSONArray("recordDetails").getJSONObject(0);
		assertEquals(1, detail.getJSONObject("equipmentType").getIntValue("equipmentTypeId"));
		// Fields that are not sent read as 0 through getIntValue, so this holds only together with
		// the unusual label checked next.
		assertEquals(0, detail.getIntValue("checkQuantity"));
		AppDriver.waitUntil("the record listed", () -> AppDriver.listRows(AppDriver.listShowing(records, "one pump missing"))
				.contains(post.getString(R.string.unusual)));
	}

	/** A floor without a name is left out of a search by the floors' names. */
	@Test
	public void searchFloorsBesideAFloorWithoutAName() throws Exception {
		// A floor row with an apartment and status but no name, added before login so it is among
		// the floors the app loads.
		JSONObject unnamed = new JSONObject();
		unnamed.put("apartmentId", 11);
		unnamed.put("status", 0);
		StubServer.add("floor", unnamed);
		CheckRecordActivity records = records("guard", "222222");
		AppDriver.click(records, R.id.no_scan);
		SelectMissionLocationActivity place = AppDriver.follow(records, SelectMissionLocationActivity.class);
		pick(place, R.id.select_apartment, SelectApartmentActivity.class, "North block");
		AppDriver.click(place, R.id.select_floor);
		SelectFloorActivity floors = AppDriver.follow(place, SelectFloorActivity.class);
		// Typing "1" must keep 1F, drop 2F, and not fail on the floor whose name is missing.
		AppDriver.type(floors, R.id.filter_search_edit, "1");
		String rows = AppDriver.listRows((ListView) floors.findViewById(R.id.apartment_list));
		assertTrue(rows, rows.contains("1F") && !rows.contains("2F"));
	}

	@Test
	public void submitCheckRecordByScan() throws Exception {
		CheckRecordActivity records = records("guard", "222222");
		AppDriver.click(records, R.id.scan);
		// The code is the pump room's, so the scan leads straight to the post form.
		CheckRecordDetailPostActivity post = AppDriver.scan(records, "0000005000010000107", CheckRecordDetailPostActivity.class);
		AppDriver.click(post, R.id.post);
		// With no count changed, the confirm dialog shows the normal tip instead.
		assertTrue(AppDriver.dialogText(ShadowDialog.getLatestDialog()).contains(post.getString(R.string.check_record_normal_tip)));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the check record on the server", () -> StubServer.rows("checkRecord").size() == 2);
		// Without the minus tap the count stays at 1.
		assertEquals(1, StubServer.rows("checkRecord").get(1).getJSONArray("recordDetails").getJSONObject(0).getIntValue("checkQuantity"));
	}

	@Test
	public void scanOfUnboundCodeIsRefused() throws Exception {
		CheckRecordActivity records = records("guard", "222222");
		AppDriver.click(records, R.id.scan);
		// The scan stays on ScanActivity instead of opening a form.
		ScanActivity scan = AppDriver.scan(records, "0000005000030000109", ScanActivity.class);
		// a code with nothing bound to it
		assertTrue(AppDriver.dialogText(ShadowDialog.getLatestDialog()).contains(scan.getString(R.string.empty_qrcode)));
		// The scanner keeps running so another code can be tried, and nothing was posted: only the
		// stub's first record exists.
		assertTrue(!scan.isFinishing());
		assertEquals(1, StubServer.rows("checkRecord").size());
	}

	/** A refresh that gets no answer tells so and ends, so the list can be pulled again. */
	@Test
	public void refreshWithoutTheServerEnds() throws Exception {
		CheckRecordActivity records = records("guard", "222222");
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.list);
		// Waits for the first load to end, so that the later setRefreshing starts a new refresh
		// rather than joining the running one.
		AppDriver.waitUntil("the first load", () -> {
			AppDriver.idleFor(100);
			return !list.isRefreshing();
		});
		// With the server stopped and the refresh time cleared, a pull refresh goes to the network
		// and fails.
		StubServer.stop();
		ReflectionHelpers.setStaticField(CheckRecordActivity.class, "lastRefreshTime", 0L);
		list.setRefreshing();
		AppDriver.waitUntil("the failure told", () -> {
			AppDriver.idleFor(100);
			return records.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast());
		});
		// Gives the app 1.5 s of idle time to end the refresh after the failure toast.
		AppDriver.idleFor(1500);
		assertTrue(!list.isRefreshing());
	}

	@Test
	public void viewCheckRecordAndReply() throws Exception {
		// A second device posts a record for location 1002 with one item of equipment type 4, so
		// it exists on the server before this device logs in.
		String token = AppDriver.otherDevice("tech", "111111");
		AppDriver.otherDeviceSends("POST", "api/mix/check", token, "location.locationId=1002&note=Lobby round"
				+ "&recordDetails[0].equipmentType.equipmentTypeId=4&recordDetails[0].checkQuantity=1");
		CheckRecordActivity records = records("admin", "123456");
		// the list refreshes once its pull animation has run
		AppDriver.waitUntil("the record listed", () -> {
			AppDriver.idleFor(100);
			return AppDriver.screenText(records).contains("Lobby round");
		});
		// Opens the record by tapping its row in the list that shows it.
		AppDriver.clickRow(AppDriver.listShowing(records, "Lobby round"), "Lobby round");
		CheckRecordDetailActivity detail = AppDriver.follow(records, CheckRecordDetailActivity.class);
		// Waits for the details, which come after the screen opens.
		AppDriver.waitUntil("the record's details", () -> AppDriver.screenText(detail).contains("Fire extinguisher"));
		String shown = AppDriver.screenText(detail);
		// the lobby's one extinguisher counted as in the ledger
		assertTrue(shown, shown.contains("Zhao Qiang") && shown.contains("Fire extinguisher\n正常\n1\n1") && shown.contains("Lobby")
				&& !shown.contains("物料申请"));
		AppDriver.type(detail, R.id.reply_content, "Please recount in the lobby");
		AppDriver.click(detail, R.id.reply_post);
		AppDriver.waitUntil("the reply on the server", () -> !StubServer.rows("reply").isEmpty());
		JSONObject reply = StubServer.rows("reply").get(StubServer.rows("reply").size() - 1);
		// The reply carries type 6, the check record's relation type, and the id of the record the
		// other device posted, the stub's second record.
		assertEquals(6, reply.getIntValue("type"));
		assertEquals("2", reply.getString("relationId"));
		// The reply shows once the detail screen has reloaded its replies.
		AppDriver.waitUntil("the reply shown", () -> AppDriver.screenText(detail).contains("Li Ming: Please recount in the lobby"));
	}
}
