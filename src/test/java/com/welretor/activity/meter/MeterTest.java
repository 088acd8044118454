/*
 * Drives the meter module under Robolectric against a stub server: start runs the server before
 * each test, and end tears everything down after it. Tests read meters by picking them from lists
 * or by scanning, then check the readings posted to the server's meterRecord rows and the summary
 * counts on the main screen. readElsewhere posts a reading through a separate HTTP session, so the
 * app meets a reading it did not make. One test changes the seed data before login to add a
 * building.
 */
package com.welretor.activity.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.testing.AppDriver;
import com.welretor.view.CommonTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeterTest {

	/**
	 * Runs before every test, so a test can still change seed data before it logs in, as the
	 * building test does.
	 */
	@Before
	public void start() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void end() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/**
	 * Logs in as admin and opens the meter module.
	 */
	private static MeterActivity meters() throws Exception {
		IndexActivity index = AppDriver.login("admin", "123456");
		return AppDriver.openModule(index, "meter", MeterActivity.class);
	}

	/** Another device of the account reads a meter (a plain HTTP client, not this app). */
	private static void readElsewhere(String account, String password, int equipmentId, String reading) throws Exception {
		// The token belongs to a separate session for the given account.
		String token = AppDriver.otherDevice(account, password);
		// uniqueTag is built from the equipment id, so readings posted for different meters carry
		// different tags.
		AppDriver.otherDeviceSends("POST", "api/mix/meter/record", token,
				"equipment.equipmentId=" + equipmentId + "&reading=" + reading + "&uniqueTag=elsewhere" + equipmentId);
	}

	@Test
	public void readMeterPickedFromList() throws Exception {
		MeterActivity meters = meters();
		AppDriver.click(meters, R.id.no_scan);
		SelectMeterEquipmentActivity select = AppDriver.follow(meters, SelectMeterEquipmentActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(select, "Water meter W-1"), "Water meter W-1");
		MeterReadingActivity reading = AppDriver.follow(select, MeterReadingActivity.class);
		assertTrue(AppDriver.screenText(reading).contains("WM-001"));
		// The photo goes into slot 0 of the picture grid, and the counter then shows 1/6.
		AppDriver.takePhoto(reading, (GridView) reading.findViewById(R.id.locale_picture_grid), 0);
		assertTrue(AppDriver.screenText(reading).contains("1/6"));
		AppDriver.type(reading, R.id.reading, "123.5");
		AppDriver.type(reading, R.id.note, "dial clean");
		((CommonTitleView) reading.findViewById(R.id.title)).getRightView().performClick();
		AppDriver.waitUntil("the reading on the server", () -> !StubServer.rows("meterRecord").isEmpty());
		JSONObject record = StubServer.rows("meterRecord").get(0);
		assertEquals("123.5", record.getString("reading"));
		assertEquals("dial clean", record.getString("note"));
		assertEquals(2, record.getIntValue("equipmentId"));
		// The uploaded picture is stored under an "img/mission/" url.
		assertTrue(record.toString(), record.getJSONArray("pictures").getJSONObject(0).getString("url").startsWith("img/mission/"));
		// water meters: 1 reading taken here, 1 read this month, 0 left
		AppDriver.waitUntil("the counts", () -> AppDriver.screenText(meters).contains("水表\n1\n1\n0"));
	}

	@Test
	public void readMeterByScan() throws Exception {
		MeterActivity meters = meters();
		AppDriver.click(meters, R.id.scan);
		// The scanned code opens the reading screen for Water meter W-1 directly, without going
		// through the list.
		MeterReadingActivity reading = AppDriver.scan(meters, "0000005000020000108", MeterReadingActivity.class);
		assertTrue(AppDriver.screenText(reading).contains("Water meter W-1"));
		AppDriver.type(reading, R.id.reading, "88");
		((CommonTitleView) reading.findViewById(R.id.title)).getRightView().performClick();
		AppDriver.waitUntil("the reading on the server", () -> !StubServer.rows("meterRecord").isEmpty());
		// The typed "88" reaches the server as "88.0", while "123.5" in the first test arrives
		// unchanged.
		assertEquals("88.0", StubServer.rows("meterRecord").get(0).getString("reading"));
	}

	@Test
	public void readingBelowTheLastIsRefused() throws Exception {
		// A reading of 100 for equipment 2 already exists before the app opens.
		readElsewhere("tech", "111111", 2, "100");
		MeterActivity meters = meters();
		AppDriver.click(meters, R.id.no_scan);
		SelectMeterEquipmentActivity select = AppDriver.follow(meters, SelectMeterEquipmentActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(select, "Water meter W-1"), "Water meter W-1");
		MeterReadingActivity reading = AppDriver.follow(select, MeterReadingActivity.class);
		// The last reading of 100 is waited for first, because the check against it needs that
		// value on screen.
		AppDriver.waitUntil("the last reading", () -> AppDriver.screenText(reading).contains("100"));
		AppDriver.type(reading, R.id.reading, "90");
		((CommonTitleView) reading.findViewById(R.id.title)).getRightView().performClick();
		// A reading of 90, below the last one of 100, gives a toast, the screen stays open, and
		// the server keeps only the one earlier reading.
		assertEquals(reading.getString(R.string.can_not_less_than_last_meter_record_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(!reading.isFinishing());
		assertEquals(1, StubServer.rows("meterRecord").size());
	}

	@Test
	public void viewMetersReadAndUnread() throws Exception {
		readElsewhere("tech", "111111", 2, "100");
		MeterActivity meters = meters();
		// The water meter counts read 0 taken here, 1 read this month and 0 left, the month's
		// reading having come from elsewhere.
		AppDriver.waitUntil("the counts", () -> AppDriver.screenText(meters).contains("水表\n0\n1\n0"));
		// textView4 opens the list of meters already read, and textView8 opens the unread ones.
		meters.findViewById(R.id.textView4).performClick();
		ReadMeterEquipmentActivity read = AppDriver.follow(meters, ReadMeterEquipmentActivity.class);
		AppDriver.listShowing(read, "Water meter W-1");
		meters.findViewById(R.id.textView8).performClick();
		UnReadingMeterEquipmentActivity unread = AppDriver.follow(meters, UnReadingMeterEquipmentActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(unread, "Electric meter E-1"), "Electric meter E-1");
		// The unread list shows where each meter stands, here "Meter room".
		assertTrue(AppDriver.screenText(unread).contains("Meter room"));
		MeterReadingActivity reading = AppDriver.follow(unread, MeterReadingActivity.class);
		assertTrue(AppDriver.screenText(reading).contains("EM-001"));
	}

	@Test
	public void viewAndCorrectMonthlyReading() throws Exception {
		readElsewhere("admin", "123456", 2, "100");
		MeterActivity meters = meters();
		((CommonTitleView) meters.findViewById(R.id.title)).getRightView().performClick();
		MeterReadingRecordActivity records = AppDriver.follow(meters, MeterReadingRecordActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(records, "Meter room"), "Meter room");
		MeterMonthReadingRecordDetailActivity record = AppDriver.follow(records, MeterMonthReadingRecordDetailActivity.class);
		String shown = AppDriver.screenText(record);
		// The month record shows the meter, the reading of 100.0 and "City Water".
		assertTrue(shown, shown.contains("Water meter W-1") && shown.contains("100.0") && shown.contains("City Water"));

		AppDriver.waitUntil("the counts", () -> AppDriver.screenText(meters).contains("水表\n0\n1\n0"));
		meters.findViewById(R.id.textView4).performClick();
		ReadMeterEquipmentActivity read = AppDriver.follow(meters, ReadMeterEquipmentActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(read, "Water meter W-1"), "Water meter W-1");
		MeterMonthReadingRecordDetailActivity detail = AppDriver.follow(read, MeterMonthReadingRecordDetailActivity.class);
		AppDriver.waitUntil("the last reading", () -> AppDriver.screenText(detail).contains("100.0"));
		CommonTitleView title = (CommonTitleView) detail.findViewById(R.id.title);
		// The right button is clicked once before typing and once after; the confirm dialog then
		// sends the correction.
		title.getRightView().performClick();
		AppDriver.type(detail, R.id.current_meter_reading_num_edit, "110");
		AppDriver.type(detail, R.id.note_edit, "misread the dial");
		title.getRightView().performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The correction changes the existing record at index 0 instead of adding another one.
		AppDriver.waitUntil("the correction on the server", () -> "110.0".equals(StubServer.rows("meterRecord").get(0).getString("reading")));
		assertEquals("misread the dial", StubServer.rows("meterRecord").get(0).getString("note"));
		AppDriver.waitUntil("the corrected reading", () -> AppDriver.screenText(detail).contains("110.0"));
	}

	/** A screen that opens the meter list for a building without meters lists none of another building's meters. */
	@Test
	public void meterListOfAGivenBuildingShowsOnlyItsMeters() throws Exception {
		// the server's operators add a second building, holding no meter, and give it to admin
		JSONObject plaza = new JSONObject();
		// Building 2 is added with no meter, and the first user row, which the test treats as
		// admin, gets access to it before login.
		plaza.put("buildingId", 2);
		plaza.put("buildingName", "Riverside Plaza");
		plaza.put("status", 0);
		StubServer.add("building", plaza);
		StubServer.rows("user").get(0).getJSONArray("buildingIds").add(2);
		AppDriver.login("admin", "123456");
		// The selector is opened directly with building_id "2", given as a string.
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectMeterEquipmentActivity.class);
		SelectMeterEquipmentActivity select = Robolectric.buildActivity(SelectMeterEquipmentActivity.class,
				open.putExtra("building_id", "2")).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) select.findViewById(R.id.list_view)).getRefreshableView();
		// The wait ends once the adapter is set; none of the seeded meters may then be among the
		// rows.
		AppDriver.waitUntil("the meters listed", () -> list.getAdapter() != null);
		String rows = AppDriver.listRows(list);
		assertFalse(rows, rows.contains("Water meter W-1") || rows.contains("Electric meter E-1"));
	}
}
