/*
 * Drives malfunction reporting, assignment, grabbing, repair and confirmation through AppDriver
 * against the stub server. Each test checks the server's trouble, record or subscription rows and
 * the screens' text. Most tests log in as one account, and some first post the state another
 * account's device would leave, through as(). The helpers list and row are public and also used by
 * the maintenance tests to reach a pager tab's ListView and find rows by text. openItem, pick and
 * chooseUser chain taps and follow() across screens. pick hands results back by hand, since
 * Robolectric does not deliver them.
 */
package com.welretor.activity.malfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.SelectApartmentActivity;
import com.welretor.activity.common.SelectFloorActivity;
import com.welretor.activity.common.SelectLocationActivity;
import com.welretor.activity.common.SelectReportLocationActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.sync.BackgroundTest;
import com.welretor.testing.AppDriver;
import com.welretor.view.CommonTitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Malfunction reports and repairs, as people use them: guard (Chen Jing) reported BX000001 (pump,
 * open) and BX000002 (light, assigned by admin Li Ming to tech Zhao Qiang); the organisation lets
 * repairers grab reports and has repairs confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionTest {

	/**
	 * Texts of the two seeded reports, used to find their rows in every list.
	 */
	private static final String PUMP = "Pump P-1 leaks at the seal";
	private static final String LIGHT = "Ceiling light flickers in office 201";
	/**
	 * Form body for a repair record on trouble 2. Posting it as another device sets up the
	 * confirmation tests.
	 */
	private static final String RECORD = "trouble.troubleId=2&recordType=0&fixType=0&fixLevel=0&serviceSubject=0"
			+ "&note=Replaced the tube&uniqueTag=t1";

	/**
	 * Pending background work is finished before the process ends, so no queued task reaches the
	 * next test.
	 */
	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void reportMalfunctionByPlace() throws Exception {
		AppDriver.startServer();
		// The admin account reports here, so the server row's reporter id below is that account's
		// id.
		ReportMissionsActivity reports = reports("admin", "123456");
		AppDriver.click(reports, R.id.create_report);
		SelectReportLocationActivity place = AppDriver.follow(reports, SelectReportLocationActivity.class);
		// Each pick fills one part of the place, so the building, floor and office are chosen in
		// that order.
		pick(place, R.id.select_apartment, SelectApartmentActivity.class, R.id.apartment_list, "North block");
		pick(place, R.id.select_floor, SelectFloorActivity.class, R.id.apartment_list, "2F");
		pick(place, R.id.select_location, SelectLocationActivity.class, R.id.apartment_list, "Office 201");
		AppDriver.click(place, R.id.report);
		ReportMalfunctionActivity form = AppDriver.follow(place, ReportMalfunctionActivity.class);
		// The report type is picked from its own picker after the form opens. The next check sees
		// its name on the form.
		pick(form, R.id.select_report_type_rl, SelectReportTypeActivity.class, R.id.building_list, "Electrical");
		AppDriver.type(form, R.id.note, "Socket by the window sparks");
		assertTrue(AppDriver.screenText(form).contains("Electrical"));
		AppDriver.click(form, R.id.post);
		// The report is only sent once the confirmation dialog's done button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// The stub server holds two seeded troubles, so a third row means the report arrived. It
		// is read as the last row.
		AppDriver.waitUntil("the report on the server", () -> StubServer.rows("trouble").size() == 3);
		JSONObject sent = StubServer.rows("trouble").get(2);
		assertEquals("Socket by the window sparks", sent.getString("note"));
		// The ids sent are those the stub data gives the picked office, the picked type and the
		// logged-in account.
		assertEquals(1003, sent.getJSONObject("location").getIntValue("locationId"));
		assertEquals(2, sent.getJSONObject("systemType").getIntValue("systemTypeId"));
		assertEquals(1, sent.getJSONObject("reporter").getIntValue("uniqueId"));
		// Tab 0 lists the reports of the logged-in user.
		AppDriver.waitUntil("the report among mine", () -> row(list(reports, 0), "Socket by the window sparks") >= 0);
	}

	@Test
	public void reportNeedsDescription() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("guard", "222222");
		AppDriver.click(reports, R.id.scan);
		// Scanning the code opens the report form directly, skipping the place pickers.
		ReportMalfunctionActivity form = AppDriver.scan(reports, "0000005000010000107", ReportMalfunctionActivity.class);
		AppDriver.click(form, R.id.post);
		// With no description the form refuses at once with a toast and stays open.
		assertEquals(form.getString(R.string.plz_input_malfunction_description), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// The idle gives any request time to be sent, so the unchanged count of two shows nothing
		// was sent.
		AppDriver.idleFor(500);
		assertEquals(2, StubServer.rows("trouble").size());
	}

	@Test
	public void readFaqWhileReporting() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("guard", "222222");
		AppDriver.click(reports, R.id.scan);
		ReportMalfunctionActivity form = AppDriver.scan(reports, "0000005000010000107", ReportMalfunctionActivity.class);
		String shown = AppDriver.screenText(form);
		// The scanned form shows the equipment, its system and a listed phenomenon, each with a
		// help button.
		assertTrue(shown, shown.contains("Pump P-1") && shown.contains("Water supply") && shown.contains("Pump is noisy"));
		ViewGroup phenomena = form.findViewById(R.id.malfunction_phenomenon_ll);
		// The first phenomenon's help button opens its FAQ page.
		phenomena.getChildAt(0).findViewById(R.id.help).performClick();
		EquipmentFaqInfoActivity faq = AppDriver.follow(form, EquipmentFaqInfoActivity.class);
		String answer = AppDriver.screenText(faq);
		assertTrue(answer, answer.contains("Worn bearing") && answer.contains("Replace the bearing"));
	}

	@Test
	public void trackReports() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("guard", "222222");
		// Tab 0 shows both reports, tab 1 only the unassigned pump, and tab 2 only the assigned
		// light. Each tab is polled because its list fills on its own.
		AppDriver.waitUntil("my reports", () -> row(list(reports, 0), PUMP) >= 0 && row(list(reports, 0), LIGHT) >= 0);
		AppDriver.waitUntil("the reports to assign", () -> row(list(reports, 1), PUMP) >= 0 && row(list(reports, 1), LIGHT) < 0);
		AppDriver.waitUntil("the assigned reports", () -> row(list(reports, 2), LIGHT) >= 0 && row(list(reports, 2), PUMP) < 0);
		// The assign tab's title carries its count, one here.
		assertTrue(AppDriver.screenText(reports).contains("待指派(1)"));
	}

	@Test
	public void subscribeToReports() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("admin", "123456");
		((CommonTitleView) reports.findViewById(R.id.title)).getRightView().performClick();
		ReportSubscribeActivity subscribe = AppDriver.follow(reports, ReportSubscribeActivity.class);
		// The layout holds one text view per subscribed type, and tapping one removes it.
		ViewGroup types = subscribe.findViewById(R.id.report_type_fl);
		AppDriver.waitUntil("the subscribed types", () -> AppDriver.viewText(types).contains("Electrical"));
		// Finds the tag by its exact text and taps only that one.
		for (int i = 0; i < types.getChildCount(); i++) {
			if ("Electrical".equals(((TextView) types.getChildAt(i)).getText().toString())) {
				types.getChildAt(i).performClick();
				break;
			}
		}
		// Checked at once after the tap, before anything is saved.
		assertFalse(AppDriver.viewText(types).contains("Electrical"));
		((CommonTitleView) subscribe.findViewById(R.id.title)).getRightView().performClick();
		// The title's right view saves. The server keeps one subscription row, whose list shrinks
		// from three types to two.
		AppDriver.waitUntil("the subscription on the server", () -> StubServer.rows("subscription").size() == 1
				&& StubServer.rows("subscription").get(0).getJSONArray("systemTypes").size() == 2);
		JSONObject kept = StubServer.rows("subscription").get(0);
		// Removing the type with id 2 leaves ids 1 and 3. The building list is sent along
		// unchanged.
		assertEquals("[{\"systemTypeId\":1},{\"systemTypeId\":3}]", kept.getJSONArray("systemTypes").toJSONString());
		assertEquals("[{\"buildingId\":1}]", kept.getJSONArray("buildings").toJSONString());
	}

	@Test
	public void assignMalfunction() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("admin", "123456");
		// Tab 1 holds reports waiting to be assigned.
		MalfunctionProcessActivity process = openItem(reports, 1, PUMP);
		AppDriver.click(process, R.id.main_process_btn);
		AssignMalfunctionActivity assign = AppDriver.follow(process, AssignMalfunctionActivity.class);
		GridView receivers = assign.findViewById(R.id.receivers);
		// The grid's last cell opens the user picker. A fresh view from the adapter is clicked
		// because the listener is attached when getView builds it.
		receivers.getAdapter().getView(receivers.getAdapter().getCount() - 1, null, receivers).findViewById(R.id.department_name).performClick();
		chooseUser(AppDriver.follow(assign, MultiSelectUserActivity.class), "Zhao Qiang");
		AppDriver.type(assign, R.id.note, "Change the seal today");
		AppDriver.click(assign, R.id.btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// The server row's status turns to 1 and gains a mission with the chosen executor and the
		// typed demand.
		AppDriver.waitUntil("the assignment on the server", () -> trouble(1).getIntValue("troubleStatus") == 1);
		JSONObject mission = trouble(1).getJSONObject("mission");
		assertEquals("[{\"uniqueId\":2}]", mission.getJSONArray("executors").toJSONString());
		assertEquals("Change the seal today", mission.getString("demand"));
		// The report then moves to tab 2 of the report list.
		AppDriver.waitUntil("the report among the assigned", () -> row(list(reports, 2), PUMP) >= 0);
	}

	@Test
	public void cancelReport() throws Exception {
		AppDriver.startServer();
		// The reporter's own cancel button asks for a reason in a dialog.
		MalfunctionProcessActivity process = openItem(reports("guard", "222222"), 0, PUMP);
		AppDriver.click(process, R.id.cancel_btn);
		Dialog reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.edit_text)).setText("Fixed it myself");
		reason.findViewById(R.id.tv_done).performClick();
		// The status becomes 3 and the reason is stored as cancelNote.
		AppDriver.waitUntil("the cancel on the server", () -> trouble(1).getIntValue("troubleStatus") == 3);
		assertEquals("Fixed it myself", trouble(1).getString("cancelNote"));
		// The process screen appends a history line with the reason.
		AppDriver.waitUntil("the cancel on the screen", () -> AppDriver.screenText(process).contains("取消了报障 备注：Fixed it myself"));
	}

	/** The guard cancels the pump report from their own phone; the push takes it off the admin's list to assign. */
	@Test
	public void cancelledReportLeavesTheListToAssign() throws Exception {
		AppDriver.startServer();
		ReportMissionsActivity reports = reports("admin", "123456");
		// Waits for the list to be loaded first, so the later removal is a real change.
		AppDriver.waitUntil("the report to assign", () -> row(list(reports, 1), PUMP) >= 0);
		// The cancel is made on the server as the guard account, outside the app under test.
		as("guard", "222222", "PUT", "api/trouble/report/cancel/1", "cancelNote=Fixed it myself");
		// The app only learns of the cancel from this simulated push, which names the trouble by
		// id.
		BackgroundTest.message(reports, "com.ewin.push.TROUBLE.CANCEL", "{\"troubleId\":1}");
		AppDriver.waitUntil("the report off the list to assign", () -> row(list(reports, 1), PUMP) < 0);
	}

	@Test
	public void rejectAssignment() throws Exception {
		AppDriver.startServer();
		// The tech account holds the light's repair mission.
		IndexActivity index = AppDriver.login("tech", "111111");
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		// The repair list's tab 0 holds the tech's open repair missions.
		MalfunctionProcessActivity process = openItem(repairs, 0, LIGHT);
		// For the executor, the cancel button rejects the assignment and asks for a reason.
		AppDriver.click(process, R.id.cancel_btn);
		Dialog reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.edit_text)).setText("Needs an electrician");
		reason.findViewById(R.id.tv_done).performClick();
		// Rejecting puts the trouble back to status 0 and marks its mission -1 with the reason
		// stored.
		AppDriver.waitUntil("the rejection on the server", () -> trouble(2).getIntValue("troubleStatus") == 0);
		assertEquals(-1, trouble(2).getJSONObject("mission").getIntValue("status"));
		assertEquals("Needs an electrician", trouble(2).getJSONObject("mission").getString("rejectReason"));
		AppDriver.waitUntil("the rejection on the screen", () -> AppDriver.screenText(process).contains("退回了报障 备注：Needs an electrician"));
	}

	@Test
	public void withdrawAssignment() throws Exception {
		AppDriver.startServer();
		// Tab 2 of the admin's report list holds assigned reports. There the cancel button
		// withdraws the assignment, and it needs no reason.
		MalfunctionProcessActivity process = openItem(reports("admin", "123456"), 2, LIGHT);
		AppDriver.click(process, R.id.cancel_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the withdrawal on the server", () -> trouble(2).getIntValue("troubleStatus") == 0);
		assertEquals(-1, trouble(2).getJSONObject("mission").getIntValue("status"));
		// After withdrawal, the process screen shows the report as waiting for assignment again.
		AppDriver.waitUntil("the report open again", () -> AppDriver.screenText(process).contains("待指派"));
	}

	@Test
	public void grabMalfunction() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("tech", "111111");
		// Grabbing starts from a home screen button, not from a module in the grid.
		AppDriver.click(index, R.id.take_malfunction);
		TakeMalfunctionsActivity open = AppDriver.follow(index, TakeMalfunctionsActivity.class);
		ListView list = ((PullToRefreshListView) open.findViewById(R.id.notice_list)).getRefreshableView();
		AppDriver.waitUntil("the open report", () -> row(list, PUMP) >= 0);
		// row() skips headers, so the header count is added back for the adapter position.
		list.performItemClick(null, row(list, PUMP) + list.getHeaderViewsCount(), 0);
		MalfunctionProcessActivity process = AppDriver.follow(open, MalfunctionProcessActivity.class);
		// Gives the process screen time to load before its main button is tapped.
		AppDriver.idleFor(1500);
		AppDriver.click(process, R.id.main_process_btn);
		TakeMalfunctionActivity take = AppDriver.follow(process, TakeMalfunctionActivity.class);
		// Accepting goes through the confirmation dialog.
		AppDriver.click(take, R.id.accept_malfunction_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The grab gives the trouble status 1 and a mission with the tech as its only executor.
		// The mission type is 2 here.
		AppDriver.waitUntil("the grab on the server", () -> trouble(1).getIntValue("troubleStatus") == 1);
		assertEquals("[{\"uniqueId\":2}]", trouble(1).getJSONObject("mission").getJSONArray("executors").toJSONString());
		assertEquals(2, trouble(1).getJSONObject("mission").getIntValue("missionType"));
	}

	@Test
	public void viewRepairMissions() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("tech", "111111");
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		// Tab 0 shows the light's mission with its demand and place, and no row for the pump.
		AppDriver.waitUntil("the repair mission", () -> row(list(repairs, 0), LIGHT) >= 0);
		String shown = AppDriver.viewText(list(repairs, 0));
		assertTrue(shown, shown.contains("Replace the tube") && shown.contains("Office 201") && !shown.contains(PUMP));
	}

	/**
	 * The organisation stops having repairs confirmed after Zhao Qiang finished the light; his
	 * phone still holds it from the report list, but his repair list shows only the pump assigned
	 * to him.
	 */
	@Test
	public void repairListWithoutDoneConfirmShowsOnlyOpenRepairs() throws Exception {
		AppDriver.startServer();
		// Before login, the tech's record finishes the light and the admin assigns the pump to the
		// tech.
		as("tech", "111111", "POST", "api/trouble/record", RECORD);
		as("admin", "123456", "POST", "api/trouble/mission", "troubleId=1&executorIds=2&demand=Change the seal today");
		// Changed straight in the stub's organisation row before login, so the app picks it up
		// when it logs in.
		StubServer.rows("organization").get(0).put("troubleConfirmConfig", 0);
		IndexActivity index = AppDriver.login("tech", "111111");
		ReportMissionsActivity reports = AppDriver.openModule(index, "report_malfunction", ReportMissionsActivity.class);
		// The light is waited for in the report list first, so the app has loaded it before the
		// repair list is checked.
		AppDriver.waitUntil("the finished light among the assigned reports", () -> row(list(reports, 2), LIGHT) >= 0);
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		AppDriver.waitUntil("the pump among the repairs", () -> row(list(repairs, 0), PUMP) >= 0);
		// On failure, the message lists the rows the repair list showed.
		assertTrue(AppDriver.listRows(list(repairs, 0)), row(list(repairs, 0), LIGHT) < 0);
	}

	@Test
	public void recordRepair() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("tech", "111111");
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		// repairOfTheTube opens the light's mission and types its note, so only the result needs
		// setting.
		ExecuteRepairMissionActivity execute = repairOfTheTube(repairs);
		((ToggleButton) execute.findViewById(R.id.repair_result)).setChecked(true);
		// Finishing asks for confirmation in a dialog.
		AppDriver.click(execute, R.id.repair_done);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// One record is seeded, so a second row means this one arrived. It is read at index 1.
		AppDriver.waitUntil("the record on the server", () -> StubServer.rows("record").size() == 2);
		JSONObject record = StubServer.rows("record").get(1);
		assertEquals("Replaced the tube", record.getString("note"));
		assertEquals(2, record.getJSONObject("trouble").getIntValue("troubleId"));
		assertEquals(0, record.getIntValue("recordType"));
		// The trouble moves to status 4 once the record is saved.
		assertEquals(4, trouble(2).getIntValue("troubleStatus"));
		// With no confirmers chosen yet, the repair list shows the mission as awaiting them.
		AppDriver.waitUntil("the mission awaiting its confirmers", () -> AppDriver.viewText(list(repairs, 0)).contains("未选择确认人"));
	}

	@Test
	public void repairCostOfALonePointAsksForANumber() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("tech", "111111");
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		ExecuteRepairMissionActivity execute = repairOfTheTube(repairs);
		// A lone point is not a number, so the labour cost must be refused.
		AppDriver.type(execute, R.id.labour_price, ".");
		AppDriver.click(execute, R.id.repair_done);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// The refusal comes after the confirmation dialog, and the form stays open.
		assertEquals(execute.getString(R.string.plz_input_number), ShadowToast.getTextOfLatestToast());
		assertFalse(execute.isFinishing());
		// After the idle, the record count is still one, so nothing was sent.
		AppDriver.idleFor(500);
		assertEquals(1, StubServer.rows("record").size());
	}

	@Test
	public void askForConfirmation() throws Exception {
		AppDriver.startServer();
		// The tech's record must exist on the server before the confirmer can be chosen.
		as("tech", "111111", "POST", "api/trouble/record", RECORD);
		IndexActivity index = AppDriver.login("tech", "111111");
		RepairMissionsActivity repairs = AppDriver.openModule(index, "repair", RepairMissionsActivity.class);
		MalfunctionProcessActivity process = openItem(repairs, 0, LIGHT);
		AppDriver.click(process, R.id.main_process_btn);
		SelectMalfunctionRecordConfirmUserActivity select = AppDriver.follow(process, SelectMalfunctionRecordConfirmUserActivity.class);
		AppDriver.waitUntil("the record to confirm", () -> AppDriver.screenText(select).contains("Replaced the tube"));
		GridView grid = select.findViewById(R.id.recipient_grid);
		// The grid's last item opens the user picker to add a confirmer.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		chooseUser(AppDriver.follow(select, MultiSelectUserActivity.class), "Li Ming");
		AppDriver.click(select, R.id.done);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

		// The request sets status 5 and adds a confirmation entry for the chosen user, with
		// confirmStatus 0.
		AppDriver.waitUntil("the request on the server", () -> trouble(2).getIntValue("troubleStatus") == 5);
		JSONObject asked = trouble(2).getJSONArray("confirmRelations").getJSONObject(0);
		assertEquals(1, asked.getJSONObject("confirmor").getIntValue("uniqueId"));
		assertEquals(0, asked.getIntValue("confirmStatus"));
		// The picker page closes once the request is done.
		AppDriver.waitUntil("the page closed", select::isFinishing);
	}

	@Test
	public void confirmRepair() throws Exception {
		AppDriver.startServer();
		as("tech", "111111", "POST", "api/trouble/record", RECORD);
		// The record and a confirmation request naming user 1 are posted before the admin logs in.
		as("tech", "111111", "POST", "api/trouble/confirm", "troubleId=2&uniqueIds=1");
		MalfunctionProcessActivity process = openItem(reports("admin", "123456"), 2, LIGHT);
		// The process screen names the pending confirmer.
		assertTrue(AppDriver.screenText(process).contains("待Li Ming确认"));
		// Confirming asks for a note in a dialog.
		AppDriver.click(process, R.id.confirm_success);
		Dialog note = ShadowDialog.getLatestDialog();
		((TextView) note.findViewById(R.id.edit_text)).setText("Light works");
		note.findViewById(R.id.tv_done).performClick();

		// Confirming sets status 2 and the entry's confirmStatus to 1.
		AppDriver.waitUntil("the confirmation on the server", () -> trouble(2).getIntValue("troubleStatus") == 2);
		assertEquals(1, trouble(2).getJSONArray("confirmRelations").getJSONObject(0).getIntValue("confirmStatus"));
		AppDriver.waitUntil("the repair done on the screen", () -> AppDriver.screenText(process).contains("已完成"));
	}

	/** Logs in and opens the report screen from the home grid. */
	static ReportMissionsActivity reports(String account, String password) {
		IndexActivity index = AppDriver.login(account, password);
		return AppDriver.openModule(index, "report_malfunction", ReportMissionsActivity.class);
	}

	/**
	 * Linear scan of the stub's trouble rows by id. A missing id fails the test with a named
	 * AssertionError instead of returning null.
	 */
	static JSONObject trouble(long id) {
		for (JSONObject t : StubServer.rows("trouble")) {
			if (t.getLongValue("troubleId") == id) {
				return t;
			}
		}
		throw new AssertionError("no trouble " + id);
	}

	/** Sends what a colleague's own app sends (the state their work leaves), as that account. */
	static void as(String account, String password, String method, String path, String form) throws Exception {
		// The request goes through a separate device session for that account, so the app under
		// test sees only its effect on the server.
		AppDriver.otherDeviceSends(method, path, AppDriver.otherDevice(account, password), form);
	}

	/** The list of tab `tab` of a list screen's pager. */
	public static ListView list(Activity screen, int tab) {
		// Switches the pager to the tab first, then takes the fragment the adapter returns for
		// that position and the list inside its view.
		ViewPager pager = screen.findViewById(R.id.pager);
		pager.setCurrentItem(tab);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
	}

	/** Opens the item showing `text` in tab `tab` of a list screen's pager. */
	/** The light's repair mission opened from the list and recorded without a scan, its note typed. */
	private static ExecuteRepairMissionActivity repairOfTheTube(RepairMissionsActivity repairs) {
		// Opens the light from tab 0 of the repair list. The no_scan button starts the record form
		// without a scan.
		MalfunctionProcessActivity process = openItem(repairs, 0, LIGHT);
		AppDriver.click(process, R.id.no_scan);
		ExecuteRepairMissionActivity execute = AppDriver.follow(process, ExecuteRepairMissionActivity.class);
		AppDriver.type(execute, R.id.note, "Replaced the tube");
		return execute;
	}

	/**
	 * Waits for the row to appear, clicks it at its adapter position, follows the started process
	 * screen and idles so it can load.
	 */
	static MalfunctionProcessActivity openItem(Activity screen, int tab, String text) {
		ListView list = list(screen, tab);
		AppDriver.waitUntil("the item " + text, () -> row(list, text) >= 0);
		list.performItemClick(null, row(list, text) + list.getHeaderViewsCount(), 0);
		MalfunctionProcessActivity process = AppDriver.follow(screen, MalfunctionProcessActivity.class);
		AppDriver.idleFor(1500);
		return process;
	}

	/** The index of the row (headers left out) of a list whose texts hold `text`, or -1. */
	public static int row(ListView list, String text) {
		// Builds each row's view from the adapter and searches its text. The returned index leaves
		// headers out, so callers add getHeaderViewsCount back.
		android.widget.ListAdapter adapter = list.getAdapter();
		int headers = list.getHeaderViewsCount();
		// Footers at the end of the adapter are skipped. For example, with 1 header and a match at
		// adapter position 3, the result is 2.
		for (int i = headers; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			if (AppDriver.viewText(adapter.getView(i, null, list)).contains(text)) {
				return i - headers;
			}
		}
		return -1;
	}

	/** Ticks a user in the user picker (opening its departments) and confirms. */
	static void chooseUser(MultiSelectUserActivity picker, String name) {
		// The short idle lets the picker fill its list before groups are expanded.
		ListView users = picker.findViewById(R.id.pinned_section_list_view);
		AppDriver.idleFor(300);
		// Taps every visible group row to open its department. Walking from the bottom up keeps
		// the indexes of rows not yet visited stable if expanding adds rows below a group.
		for (int i = users.getAdapter().getCount() - 1; i >= 0; i--) {
			View group = users.getAdapter().getView(i, null, users).findViewById(R.id.group_name);
			if (group != null && group.getVisibility() == View.VISIBLE) {
				users.performItemClick(null, i, 0);
				AppDriver.idleFor(100);
			}
		}
		// The user's row may appear only after the expansions, so it is waited for.
		AppDriver.waitUntil("the user " + name, () -> row(users, name) >= 0);
		// The tick is on the row's rl child in a fresh adapter view. The title's right button then
		// confirms the choice.
		users.getAdapter().getView(row(users, name), null, users).findViewById(R.id.rl).performClick();
		picker.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		AppDriver.idleFor(100);
	}

	/** Opens a picker with the view `id` of `from`, picks the row showing `text`, hands the result back. */
	static void pick(Activity from, int id, Class<? extends Activity> picker, int listId, String text) {
		AppDriver.click(from, id);
		// The request intent is captured before follow, so it can be handed back with the picker's
		// result.
		Intent started = Shadows.shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity screen = AppDriver.follow(from, picker);
		ListView list = screen.findViewById(listId);
		int i = row(list, text);
		assertTrue("no " + text + " in " + picker.getSimpleName(), i >= 0);
		// The row index is shifted by the header count for the position, and the id argument
		// carries the header-free index.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		// Picking a row should close the picker at once.
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver results, so the picker's result code and intent are passed
		// to the calling screen by hand.
		Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
	}
}
