/*
 * Drives the detection and upkeep mission screens through AppDriver against the stub server, then
 * checks both the visible text and the server's rows. Most tests start the server, may post a
 * record or mission as another device, log in, and open a module from the home screen. The static
 * helpers mission, menu, clickMenu and openItem wrap the lookups and taps the tests share. They
 * lean on MalfunctionTest's list and row helpers to reach a tab's ListView and find rows by text.
 * The After hook ends the background work and the process, so the next test starts fresh.
 */
package com.welretor.activity.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welretor.activity.malfunction.MalfunctionTest.list;
import static com.welretor.activity.malfunction.MalfunctionTest.row;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.testing.AppDriver;
import com.welretor.view.CommonTitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Detection and upkeep missions as people use them: admin (Li Ming) created detection JC000001
 * (pump P-1, for himself and tech) and upkeep BY000001 (extinguisher F-1, for tech Zhao Qiang).
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

	/**
	 * Form-encoded body, posted by another device as one finished record for mission 1. The two
	 * rule entries let the record screen be checked for showing the known rule exactly once.
	 */
	private static final String DETECTION_RECORD = "missionId=1&records[0].equipment.equipmentId=1&records[0].statusTypeId=1"
			+ "&records[0].note=Pressure 0.9 MPa&records[0].uniqueTag=d1"
			// rule 9 is not in the app's store, and comes before the known rule 1
			+ "&records[0].maintenanceRuleRecords[0].ruleId=9&records[0].maintenanceRuleRecords[0].symbolId=2"
			+ "&records[0].maintenanceRuleRecords[1].ruleId=1&records[0].maintenanceRuleRecords[1].symbolId=1";
	/**
	 * Record for mission 2 with no rule entries. Posting it first moves that mission from the open
	 * tab to the done tab.
	 */
	private static final String UPKEEP_RECORD = "missionId=2&records[0].equipment.equipmentId=4&records[0].statusTypeId=1"
			+ "&records[0].note=Seal intact&records[0].uniqueTag=u1";
	/** An upkeep mission for a number of extinguishers (no list of them), as another client creates one. */
	private static final String QUANTITY_MISSION = "maintenanceTypeId=3&building.buildingId=1&equipmentType.equipmentTypeId=4"
			+ "&missionQuantity=1&executorIds=2&missionCycle=4&startTime=" + day(0) + "&cutoffTime=" + day(20)
			+ "&note=Monthly extinguisher check";

	/**
	 * Pending background work is finished before the simulated process ends, so no queued task
	 * runs into the next test.
	 */
	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void viewDetectionAndUpkeepMissions() throws Exception {
		AppDriver.startServer();
		// Posted before login, so the app's first load of the upkeep list already sees the mission
		// as done.
		AppDriver.otherDeviceSends("POST", "api/du/record", AppDriver.otherDevice("tech", "111111"), UPKEEP_RECORD);
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity detection = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		AppDriver.waitUntil("the open detection mission", () -> row(list(detection, 0), "Monthly pump detection") >= 0);
		assertTrue(AppDriver.viewText(list(detection, 0)).contains("Water pump"));
		// The open tab's title carries its count, one here for the single open detection mission.
		assertTrue(AppDriver.screenText(detection).contains("未完成(1)"));
		UpkeepMissionsActivity upkeep = AppDriver.openModule(index, "upkeep", UpkeepMissionsActivity.class);
		// Tab 1 holds finished missions. The next two checks need the mission there and absent
		// from tab 0.
		AppDriver.waitUntil("the upkeep done", () -> row(list(upkeep, 1), "Check pressure and seal") >= 0);
		assertTrue(AppDriver.viewText(list(upkeep, 1)).contains("已完成"));
		assertEquals(-1, row(list(upkeep, 0), "Check pressure and seal"));
	}

	@Test
	public void missionDetailAndRecord() throws Exception {
		AppDriver.startServer();
		// The record must exist on the server before login, so the detail screen has a record row
		// to open.
		AppDriver.otherDeviceSends("POST", "api/du/record", AppDriver.otherDevice("tech", "111111"), DETECTION_RECORD);
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity detection = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		MaintenanceMissionDetailActivity detail = openItem(detection, 1, "Monthly pump detection");
		// The executors are shown as a comma-joined list of names, in the order the screen
		// receives them.
		AppDriver.waitUntil("the executors", () -> AppDriver.screenText(detail).contains("Li Ming,Zhao Qiang"));
		String shown = AppDriver.screenText(detail);
		assertTrue(shown, shown.contains("JC000001") && shown.contains("Harbour Tower") && shown.contains("已完成")
				&& shown.contains("Li Ming,Zhao Qiang"));
		ListView records = ((PullToRefreshListView) detail.findViewById(R.id.maintenance_record)).getRefreshableView();
		// Requiring both texts on the same row ties the record to the executor who submitted it.
		// Both lookups are repeated each poll because the list can refill while loading.
		AppDriver.waitUntil("the record of pump P-1", () -> row(records, "Pump P-1") >= 0 && row(records, "Pump P-1") == row(records, "Zhao Qiang"));
		// row() skips header views, so the header count is added back to get the adapter position
		// performItemClick expects.
		records.performItemClick(null, row(records, "Pump P-1") + records.getHeaderViewsCount(), 0);
		MaintenanceRecordDetailActivity record = AppDriver.follow(detail, MaintenanceRecordDetailActivity.class);
		AppDriver.waitUntil("the record's note", () -> AppDriver.screenText(record).contains("Pressure 0.9 MPa"));
		String done = AppDriver.screenText(record);
		assertTrue(done, done.contains("Pressure 0.9 MPa") && done.contains("Zhao Qiang") && done.contains("楼宇名称：\nHarbour Tower"));
		String rules = AppDriver.viewText(record.findViewById(R.id.rule_list));
		// split with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces. For
		// example, one match yields two pieces and 2 - 1 = 1.
		assertEquals(rules, 1, rules.split("Check outlet pressure", -1).length - 1);
		// Going back and opening the same mission again checks that the detail still shows its
		// executors on a second visit.
		detail.onBackPressed();
		assertTrue(AppDriver.screenText(openItem(detection, 1, "Monthly pump detection")).contains("Li Ming,Zhao Qiang"));
	}

	@Test
	public void editMission() throws Exception {
		AppDriver.startServer();
		// The new mission is created on the server before login. The lookup by id 3 below reads
		// this row.
		AppDriver.otherDeviceSends("POST", "api/du/mission", AppDriver.otherDevice("admin", "123456"), QUANTITY_MISSION);
		IndexActivity index = AppDriver.login("admin", "123456");
		UpkeepMissionsActivity upkeep = AppDriver.openModule(index, "upkeep", UpkeepMissionsActivity.class);
		MaintenanceMissionDetailActivity detail = openItem(upkeep, 0, "Monthly extinguisher check");
		// The edit form is reached through the detail screen's title menu, not a button on the
		// screen.
		CreateMaintenanceMissionActivity edit = menu(detail, "修改", CreateMaintenanceMissionActivity.class);
		AppDriver.waitUntil("the upkeep plan", () -> edit.findViewById(R.id.load_success).getVisibility() == View.VISIBLE);
		AppDriver.type(edit, R.id.note, "Check pressure, seal and hose");
		AppDriver.click(edit, R.id.post);
		// Saving asks for confirmation in a dialog, and only its done button sends the change.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// Polls the stub server's row until the edited note arrives, before looking at any screen.
		AppDriver.waitUntil("the change on the server", () -> "Check pressure, seal and hose".equals(mission(3).getString("note")));
		AppDriver.waitUntil("the form closed", edit::isFinishing);
		// Robolectric does not deliver activity results by itself, so the form's result code and
		// intent are handed to the detail screen here. This lets it refresh.
		Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		AppDriver.waitUntil("the changed note", () -> AppDriver.screenText(detail).contains("Check pressure, seal and hose"));
	}

	@Test
	public void editNeedsAQuantity() throws Exception {
		AppDriver.startServer();
		AppDriver.otherDeviceSends("POST", "api/du/mission", AppDriver.otherDevice("admin", "123456"), QUANTITY_MISSION);
		IndexActivity index = AppDriver.login("admin", "123456");
		UpkeepMissionsActivity upkeep = AppDriver.openModule(index, "upkeep", UpkeepMissionsActivity.class);
		MaintenanceMissionDetailActivity detail = openItem(upkeep, 0, "Monthly extinguisher check");
		CreateMaintenanceMissionActivity edit = menu(detail, "修改", CreateMaintenanceMissionActivity.class);
		AppDriver.waitUntil("the upkeep plan", () -> edit.findViewById(R.id.load_success).getVisibility() == View.VISIBLE);
		// A quantity of zero should be refused on the device before anything is sent.
		AppDriver.type(edit, R.id.mission_quantity, "0");
		AppDriver.click(edit, R.id.post);
		// The check is synchronous: the toast appears, the form stays open, and the server row
		// keeps its quantity of 1.
		assertEquals(edit.getString(R.string.plz_input_equipment_quantity), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(1, mission(3).getIntValue("missionQuantity"));
	}

	@Test
	public void deleteMission() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity detection = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		MaintenanceMissionDetailActivity detail = openItem(detection, 0, "Monthly pump detection");
		((CommonTitleView) detail.findViewById(R.id.title)).getRightView().performClick();
		// clickMenu picks from the popup that the title's right view opened just before.
		clickMenu("删除");
		// Deleting goes through the same confirmation dialog as saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// The test waits for the server row's status to become -1, the value it takes after this
		// delete.
		AppDriver.waitUntil("the delete on the server", () -> mission(1).getIntValue("status") == -1);
		AppDriver.waitUntil("the detail closed", detail::isFinishing);
		// After the detail closes, the open tab of the list must no longer show the mission.
		AppDriver.waitUntil("the mission gone from the list", () -> row(list(detection, 0), "Monthly pump detection") < 0);
	}

	/**
	 * Formats today plus fromToday days as a yyyy-MM-dd date in the default time zone.
	 */
	private static String day(int fromToday) {
		// The long literal makes the multiplication use long arithmetic, so large day offsets
		// cannot overflow int. For example, 20 days is 1,728,000,000 ms.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/**
	 * Linear scan of the stub server's mission rows by id. A missing id fails the test with a
	 * named AssertionError instead of returning null.
	 */
	static JSONObject mission(long id) {
		for (JSONObject m : StubServer.rows("mission")) {
			if (m.getLongValue("missionId") == id) {
				return m;
			}
		}
		throw new AssertionError("no mission " + id);
	}

	/** Opens a detail screen's "more" menu and picks `item`, which opens `screen`. */
	static <T extends Activity> T menu(Activity detail, String item, Class<T> screen) {
		((CommonTitleView) detail.findViewById(R.id.title)).getRightView().performClick();
		// The right view's click shows a popup menu, and the chosen item starts the screen that
		// follow then waits for.
		clickMenu(item);
		return AppDriver.follow(detail, screen);
	}

	/**
	 * Taps the row of the latest popup window's menu list whose text holds item.
	 */
	static void clickMenu(String item) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.menu_list);
		// row() returns a header-free index, and the test passes it straight to performItemClick.
		int i = row(items, item);
		assertTrue("no menu item " + item, i >= 0);
		items.performItemClick(null, i, 0);
		// A short idle lets the click's handlers run before the caller looks for the started
		// screen.
		AppDriver.idleFor(100);
	}

	/** Opens the mission showing `text` in tab `tab` of a mission list. */
	static MaintenanceMissionDetailActivity openItem(Activity screen, int tab, String text) {
		// Waits for the row first, because the list fills after the server answers.
		ListView list = list(screen, tab);
		AppDriver.waitUntil("the mission " + text, () -> row(list, text) >= 0);
		list.performItemClick(null, row(list, text) + list.getHeaderViewsCount(), 0);
		MaintenanceMissionDetailActivity detail = AppDriver.follow(screen, MaintenanceMissionDetailActivity.class);
		// Gives the detail screen time to load its data before the caller reads or taps it.
		AppDriver.idleFor(1500);
		return detail;
	}
}
