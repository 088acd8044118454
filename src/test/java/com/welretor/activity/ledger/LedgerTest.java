/*
 * Robolectric tests that drive the equipment ledger module through AppDriver, with a fresh server
 * for each test and the app's process ended after it. Each test logs in as admin through
 * loginWithData, then moves between screens by clicking views and opening the started intent with
 * AppDriver.follow, and checks the texts a user would see. The public static helpers
 * loginWithData, row and pickInPopup are also called from RecordTest. A screen must already have
 * started the next one before follow can open it, and the @After steps must run in their shown
 * order.
 */
package com.welretor.activity.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.maintenance.EquipmentMaintenanceRecordActivity;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The equipment ledger: by place and type, one equipment's history, a place's ledger and history. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

	/**
	 * A fresh server starts from its seed before each test, so the counts checked below do not
	 * depend on what earlier tests changed.
	 */
	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void end() {
		// This has to run before endProcess, as AppDriver requires, so that no task or request
		// from this test reaches the next one.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** Logs in and waits until the base data (buildings, equipment) has been downloaded. */
	public static IndexActivity loginWithData(String account, String password) {
		IndexActivity index = AppDriver.login(account, password);
		// Polls the app's managers until AppDriver's 30 s limit; equipment with id "4" is the sign
		// that equipment, and not only buildings, has been stored.
		AppDriver.waitUntil("the buildings and equipment", () ->
				com.welretor.manager.BuildingManager.getInstance().getAllBuildings().size() > 0
						&& com.welretor.manager.EquipmentManager.getInstance().getEquipment("4") != null);
		// Drains the download's remaining tasks and looper messages, so later screens start
		// without pending requests.
		AppDriver.finishBackgroundWork();
		return index;
	}

	/** The row view of a list item, so a person can tap a button in it. */
	public static View row(AbsListView list, int position) {
		// Passing null as convertView makes the adapter build a fresh row, so a child such as
		// R.id.detail can be clicked even if the list never laid that row out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row of the open popup's list whose text is given. */
	public static void pickInPopup(int listId, String text) {
		// This is the popup that Robolectric recorded most recently, so the click just before it
		// must have opened the wanted popup; if no popup was ever shown, this is null and the next
		// line throws.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// clickRow uses the row's own click target if it has one, otherwise the list's item click,
		// and fails if no row shows the text.
		AppDriver.clickRow((ListView) popup.getContentView().findViewById(listId), text);
	}

	@Test
	public void ledgerByPlaceAndType() throws Exception {
		IndexActivity index = loginWithData("admin", "123456");
		Activity ledger = AppDriver.openModule(index, "equipment_ledger", EquipmentLedgerActivity.class);
		String screen = AppDriver.screenText(ledger);
		// The newlines come from screenText putting each TextView on its own line, so each label
		// and its count are neighbouring TextViews: 4 equipments and 2 codes across all places.
		assertTrue(screen, screen.contains("设备数量：\n4\n二维码数量：\n2"));
		// getRefreshableView unwraps the pull-to-refresh widget to the ListView whose adapter
		// holds the rows.
		final ListView types = ((PullToRefreshListView) ledger.findViewById(R.id.equipment_list)).getRefreshableView();
		assertTrue(AppDriver.listRows(types), AppDriver.listRows(types).contains("Water pump"));

		AppDriver.click(ledger, R.id.apartment_button);
		pickInPopup(R.id.apartment_list, "South block");
		// The filtered list reloads asynchronously, so the test waits until the Water pump row is
		// gone instead of checking straight away.
		AppDriver.waitUntil("the types of the south block", () -> !AppDriver.listRows(types).contains("Water pump"));
		screen = AppDriver.screenText(ledger);
		// The south block holds 2 of the 4 equipments.
		assertTrue(screen, screen.contains("South block") && screen.contains("设备数量：\n2\n"));
		String list = AppDriver.listRows(types);
		assertTrue(list, list.contains("Water meter") && list.contains("Electric meter"));

		// Data rows come after the header views, so the search starts at getHeaderViewsCount().
		// The prefix "Water meter\n" picks the row whose first text is exactly that type; the
		// assert above makes sure such a row exists.
		int meter = types.getHeaderViewsCount();
		while (!AppDriver.viewText(row(types, meter)).startsWith("Water meter\n")) {
			meter++;
		}
		// The position passed includes the header rows; the same number is passed as the id.
		types.performItemClick(null, meter, meter);
		Activity byLocation = AppDriver.follow(ledger, EquipmentTypeLedgerGroupByLocationActivity.class);
		ListView places = ((PullToRefreshListView) byLocation.findViewById(R.id.equipment_list)).getRefreshableView();
		list = AppDriver.listRows(places);
		// No newline separates building, block, floor and room, so they are in one TextView; "(1)"
		// is the count this screen shows next to the type.
		assertTrue(list, list.contains("Water meter\n(1)") && list.contains("Harbour TowerSouth blockB1Meter room"));
		// Clicks the detail button inside the first data row, not the row itself.
		row(places, places.getHeaderViewsCount()).findViewById(R.id.detail).performClick();
		Activity equipments = AppDriver.follow(byLocation, EquipmentLedgerByEquipmentTypeActivity.class);
		final ListView items = ((PullToRefreshListView) equipments.findViewById(R.id.equipment_list)).getRefreshableView();
		// The equipment list loads after the screen opens, so the test waits for it.
		AppDriver.waitUntil("the equipment of the type", () -> AppDriver.listRows(items).contains("Water meter W-1"));
		assertTrue(AppDriver.listRows(items), AppDriver.listRows(items).contains("Harbour TowerSouth blockB1Meter room"));
		items.performItemClick(null, items.getHeaderViewsCount(), 0);
		Activity history = AppDriver.follow(equipments, EquipmentMaintenanceRecordActivity.class);
		assertTrue(AppDriver.screenText(history).contains("Water meter W-1"));
	}

	/** The scan screen opened without a purpose opens the ledger of the scanned code's place. */
	@Test
	public void ledgerOfAScannedCode() throws Exception {
		IndexActivity index = loginWithData("admin", "123456");
		// ScanActivity is started with a plain intent, not for a result, so after the scan it
		// opens the ledger rather than returning a result.
		index.startActivity(new android.content.Intent(index, com.welretor.activity.common.ScanActivity.class));
		// scan draws the code as a QR image into a camera preview frame, lets the app decode it
		// and follows the screen it opens.
		Activity ledger = AppDriver.scan(index, "0000005000010000107", EquipmentLedgerActivity.class);
		ListView types = ((PullToRefreshListView) ledger.findViewById(R.id.equipment_list)).getRefreshableView();
		AppDriver.waitUntil("the types of the pump room", () -> AppDriver.listRows(types).contains("Water pump"));
		String screen = AppDriver.screenText(ledger);
		// Only the pump room's types are listed, so the meter types of the south block must be
		// absent.
		assertTrue(screen, screen.contains("Pump room") && !AppDriver.listRows(types).contains("Water meter"));
	}

	@Test
	public void equipmentDetailAndHistory() throws Exception {
		// Login is needed only for the session and base data; the home screen it returns is not
		// used.
		loginWithData("admin", "123456");
		// The ledger's equipment list opens this screen with the equipment's id (see ledgerByPlaceAndType).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquipmentMaintenanceRecordActivity.class);
		// Equipment "1" is pump P-1, whose notes the checks below expect.
		intent.putExtra("equipment_id", "1");
		// setup() takes the screen through create, start and resume, which starts its loading.
		final Activity history = Robolectric.buildActivity(EquipmentMaintenanceRecordActivity.class, intent).setup().get();
		AppDriver.waitUntil("the reports of the pump", () -> AppDriver.screenText(history).contains("Pump P-1 leaks at the seal"));
		// tabs, notes and more are parallel arrays: index i pairs a tab, the note that tab shows
		// for the pump, and the screen opened by that tab's more button. They must keep the same
		// length and order.
		int[] tabs = {R.id.report_malfunction_rl, R.id.repair_malfunction_rl, R.id.inspection_rl, R.id.detection_rl, R.id.upkeep_rl};
		String[] notes = {"Pump P-1 leaks at the seal", "Seal replaced", "Bearing warm", "Pressure 0.8 MPa", "Bearings greased"};
		Class<?>[] more = {com.welretor.activity.malfunction.EquipmentReportMalfunctionRecordActivity.class,
				com.welretor.activity.malfunction.EquipmentRepairMalfunctionRecordActivity.class,
				com.welretor.activity.inspection.EquipmentInspectionRecordActivity.class,
				com.welretor.activity.malfunction.EquipmentDetectionRecordActivity.class,
				com.welretor.activity.maintenance.EquipmentUpkeepRecordActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			AppDriver.click(history, tabs[i]);
			final String note = notes[i];
			AppDriver.waitUntil(note, () -> AppDriver.screenText(history).contains(note));
			for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) history).getSupportFragmentManager().getFragments()) {
				// Only the visible fragment's more_record is clicked, so the button belongs to the
				// tab just selected.
				if (f.isVisible()) {
					f.getView().findViewById(R.id.more_record).performClick();
				}
			}
			// asSubclass narrows Class<?> to the Activity type that follow needs.
			final Activity records = AppDriver.follow(history, more[i].asSubclass(Activity.class));
			final ListView list = ((PullToRefreshListView) records.findViewById(R.id.list)).getRefreshableView();
			// The full record list loads on its own, so the test waits for the same note to appear
			// there.
			AppDriver.waitUntil(note + " in " + more[i].getSimpleName(), () -> AppDriver.listRows(list).contains(note));
		}
		// The history screen is never destroyed in Robolectric, so its range and equipment views
		// can still be clicked after the loop.
		AppDriver.click(history, R.id.range);
		Activity usage = AppDriver.follow(history, EquipmentUsageActivity.class);
		assertTrue(AppDriver.screenText(usage), AppDriver.screenText(usage).contains("Pumps water from the tank to the upper floors"));
		AppDriver.click(history, R.id.equipment_rl);
		Activity detail = AppDriver.follow(history, EquipmentDetailActivity.class);
		String screen = AppDriver.screenText(detail);
		// Detail shows the model, the place without its building, and the scanned code used in
		// ledgerOfAScannedCode.
		assertTrue(screen, screen.contains("CR 32-4") && screen.contains("North block1FPump room") && screen.contains("0000005000010000107"));
	}

	@Test
	public void placeLedgerAndHistory() throws Exception {
		IndexActivity index = loginWithData("admin", "123456");
		Activity ledger = AppDriver.openModule(index, "equipment_ledger", EquipmentLedgerActivity.class);
		AppDriver.click(ledger, R.id.location_info);
		Activity places = AppDriver.follow(ledger, LocationLedgerActivity.class);
		ListView list = ((PullToRefreshListView) places.findViewById(R.id.equipment_list)).getRefreshableView();
		String rows = AppDriver.listRows(list);
		// Each place row shows the place text followed by two counts on separate lines, for
		// example 1 and 1 for the pump room and 2 and 1 for the meter room.
		assertTrue(rows, rows.contains("Harbour TowerNorth block1FPump room\n1\n1\n") && rows.contains("Harbour TowerSouth blockB1Meter room\n2\n1\n"));
		// The first data row is the pump room, as the wait below confirms.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.detail).performClick();
		final Activity equipments = AppDriver.follow(places, EquipmentLedgerByEquipmentTypeActivity.class);
		AppDriver.waitUntil("the equipment of the pump room", () -> AppDriver.screenText(equipments).contains("Pump P-1"));
		AppDriver.click(equipments, R.id.location_info_rl);
		final Activity record = AppDriver.follow(equipments, LocationRecordActivity.class);
		// The first tab shows its empty-list text, which marks that the record screen has loaded.
		AppDriver.waitUntil("the patrol tab", () -> AppDriver.screenText(record).contains("暂无巡更记录"));
		assertTrue(AppDriver.screenText(record).contains("North block1FPump room"));
		int[] tabs = {R.id.inspection_rl, R.id.report_malfunction_rl, R.id.check_record_rl};
		String[] notes = {"Pump room floor dry", "Pump P-1 leaks at the seal", "Two extinguishers checked"};
		// A null entry means the inspection tab is only checked on this screen; the loop skips its
		// more button.
		Class<?>[] more = {null, LocationReportMalfunctionRecordActivity.class, LocationCheckRecordActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			AppDriver.click(record, tabs[i]);
			final String note = notes[i];
			AppDriver.waitUntil(note, () -> AppDriver.screenText(record).contains(note));
			if (more[i] == null) {
				continue;
			}
			for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) record).getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) {
					f.getView().findViewById(R.id.more_record).performClick();
				}
			}
			Activity records = AppDriver.follow(record, more[i].asSubclass(Activity.class));
			final ListView items = ((PullToRefreshListView) records.findViewById(R.id.list)).getRefreshableView();
			AppDriver.waitUntil(note + " in " + more[i].getSimpleName(), () -> AppDriver.listRows(items).contains(note));
		}
	}

	@Test
	public void floorBeforeBlockAsksForTheBlock() throws Exception {
		IndexActivity index = loginWithData("admin", "123456");
		Activity ledger = AppDriver.openModule(index, "equipment_ledger", EquipmentLedgerActivity.class);
		AppDriver.click(ledger, R.id.floor_button);
		assertEquals("请选择Block", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A null latest popup shows that no popup opened during this test.
		assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
