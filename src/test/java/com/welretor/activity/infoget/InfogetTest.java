/*
 * Robolectric tests that drive the data-collection screens through AppDriver against a StubServer,
 * then check both what the screens show and the rows the stub server holds. Each test starts the
 * server in the @Before hook, and the @After hook drains background work and ends the process. The
 * helpers chain together: openDataCollection logs in and waits for the building,
 * openEquipmentOfBuilding taps its row, openDetail finds an equipment row by name, and
 * scanUnboundCode starts an add by scanning. returnTo plays a finished screen's result back into
 * its caller, and serverEquipment looks up server rows by name for the assertions.
 */
package com.welretor.activity.infoget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.ledger.LedgerTest;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The data-collection jobs: overview, add equipment (template, new type), edit, delete, replace a QR code. */
@RunWith(RobolectricTestRunner.class)
public class InfogetTest {

	@Before
	public void server() throws Exception {
		// The server has to be up before any test runs, because every helper logs in and loads its
		// lists from it.
		AppDriver.startServer();
	}

	@After
	public void end() {
		// Background work is drained first, so no request is still running when the process is
		// ended on the next line.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** The data-collection screen from the home grid, once it lists the building. */
	private static Activity openDataCollection() throws Exception {
		IndexActivity index = LedgerTest.loginWithData("admin", "123456");
		final Activity info = AppDriver.openModule(index, "data_acquisition", InfogetMissionActivity.class);
		final ListView list = ((PullToRefreshListView) info.findViewById(R.id.list)).getRefreshableView();
		// The list fills asynchronously, so waiting for the building's name is what lets the
		// index-based tap in openEquipmentOfBuilding land on a real row.
		AppDriver.waitUntil("the building", () -> AppDriver.listRows(list).contains("Harbour Tower"));
		return info;
	}

	/** A building's equipment, opened from the data-collection list. */
	private static Activity openEquipmentOfBuilding(Activity info) {
		ListView list = ((PullToRefreshListView) info.findViewById(R.id.list)).getRefreshableView();
		// Position getHeaderViewsCount() is the first data row, just below the pull-to-refresh
		// header; the listener gets a null view, so this relies on it using only the position.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return AppDriver.follow(info, EquipmentsManageActivity.class);
	}

	/** The detail of the equipment whose name is given, opened from the building's equipment. */
	private static Activity openDetail(Activity manage, String name) {
		ListView items = ((PullToRefreshListView) manage.findViewById(R.id.equipment_list)).getRefreshableView();
		// The loop scans from the first data row to the adapter's count and matches by substring,
		// so the first row containing the name wins, and "Pump P-1" would also match a row named
		// "Pump P-1A".
		for (int i = items.getHeaderViewsCount(); i < items.getAdapter().getCount(); i++) {
			if (AppDriver.viewText(LedgerTest.row(items, i)).contains(name)) {
				items.performItemClick(null, i, 0);
				return AppDriver.follow(manage, InfogetEquipmentDetailActivity.class);
			}
		}
		// Failing with the name makes a missing seed row obvious, instead of following a screen
		// that never opened.
		throw new AssertionError("no " + name);
	}

	/** Hands a finished screen's result back to the one that started it, which then resumes. */
	private static void returnTo(Activity from, Activity finished) {
		// The caller is paused, then gets the result, then resumes, as on a device; onResume is
		// where the caller can show what the result changed.
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(from);
		AppDriver.returnResult(from, finished);
		instrumentation.callActivityOnResume(from);
	}

	/**
	 * This is an exact-name linear search that returns the first match, and null when no row
	 * matches; deleteEquipment waits for that null.
	 */
	private static JSONObject serverEquipment(String name) {
		for (JSONObject e : StubServer.rows("equipment")) {
			if (name.equals(e.getString("equipmentName"))) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void dataCollectionOverview() throws Exception {
		final Activity info = openDataCollection();
		final ListView list = ((PullToRefreshListView) info.findViewById(R.id.list)).getRefreshableView();
		// QR codes 2, equipment 4, blocks 2, floors 3, rooms 4, once counted
		AppDriver.waitUntil("the building's counts", () -> !AppDriver.listRows(list).contains(info.getString(R.string.count_loading)));
		// The counts are only read after the loading placeholder is gone, so the row holds the
		// final numbers, joined line by line in screen order.
		String row = AppDriver.listRows(list);
		assertTrue(row, row.contains("Harbour Tower\n1 Harbour Road\n") && row.contains("2\n4\nBlock:\n2\nFloor:\n3\n4"));
		Activity manage = openEquipmentOfBuilding(info);
		ListView items = ((PullToRefreshListView) manage.findViewById(R.id.equipment_list)).getRefreshableView();
		String rows = AppDriver.listRows(items);
		// The list has to show both an equipment row carrying the unbound label and one carrying
		// its QR code.
		assertTrue(rows, rows.contains("Extinguisher F-1") && rows.contains("未绑定二维码") && rows.contains("0000005000020000108"));
	}

	@Test
	public void editEquipmentDetails() throws Exception {
		Activity manage = openEquipmentOfBuilding(openDataCollection());
		final Activity detail = openDetail(manage, "Pump P-1");
		// On the detail screen, the title's right button opens the edit form.
		detail.findViewById(R.id.title_right).performClick();
		final Activity input = AppDriver.follow(detail, InputEquipmentInfoActivity.class);
		AppDriver.type(input, R.id.model, "CR 32-5");
		AppDriver.type(input, R.id.equipment_name, "Pump P-1A");
		input.findViewById(R.id.title_right).performClick();
		// The form finishes only after the edit is sent, so its finishing is the signal that the
		// server rows can be read.
		AppDriver.waitUntil("the edit to be sent", () -> input.isFinishing());
		JSONObject pump = serverEquipment("Pump P-1A");
		assertEquals("CR 32-5", pump.getString("model"));
		// Fields that were not typed keep their old values, as the unchanged ownCode shows.
		assertEquals("P-001", pump.getString("ownCode"));
		// The detail shows the new name and model only after the form's result has been delivered
		// to it.
		returnTo(detail, input);
		String screen = AppDriver.screenText(detail);
		assertTrue(screen, screen.contains("Pump P-1A") && screen.contains("CR 32-5"));
	}

	@Test
	public void editWithoutANameAsksForIt() throws Exception {
		Activity manage = openEquipmentOfBuilding(openDataCollection());
		Activity detail = openDetail(manage, "Pump P-1");
		detail.findViewById(R.id.title_right).performClick();
		Activity input = AppDriver.follow(detail, InputEquipmentInfoActivity.class);
		AppDriver.type(input, R.id.equipment_name, "");
		input.findViewById(R.id.title_right).performClick();
		// An empty name stops the save with a toast, leaves the form open, and sends nothing; the
		// server still has model CR 32-4.
		assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
		assertTrue(!input.isFinishing());
		assertEquals("CR 32-4", serverEquipment("Pump P-1").getString("model"));
	}

	@Test
	public void deleteEquipment() throws Exception {
		final Activity manage = openEquipmentOfBuilding(openDataCollection());
		final Activity detail = openDetail(manage, "Extinguisher F-1");
		AppDriver.click(detail, R.id.delete);
		// Delete asks for confirmation first; tv_done is the dialog's confirm button.
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_done).performClick();
		// Three separate waits are needed here: the server row going away, the list refreshing
		// without it, and the detail closing, because each happens asynchronously.
		AppDriver.waitUntil("the equipment to be deleted", () -> serverEquipment("Extinguisher F-1") == null);
		final ListView items = ((PullToRefreshListView) manage.findViewById(R.id.equipment_list)).getRefreshableView();
		AppDriver.waitUntil("the list without it", () -> !AppDriver.listRows(items).contains("Extinguisher F-1"));
		AppDriver.waitUntil("the detail to close", () -> detail.isFinishing());
		// The local EquipmentManager no longer holds equipment id 4 either.
		assertTrue(com.welretor.manager.EquipmentManager.getInstance().getEquipment("4") == null);
	}

	/** Taps the row of the open dialog's list whose text is given. */
	private static void pickInDialog(String text) {
		// This relies on the latest dialog holding a ListView with id list.
		AppDriver.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), text);
	}

	/** Add equipment, bound to the seed's unbound QR code, opened by a scan from the data-collection screen. */
	private static Activity scanUnboundCode() throws Exception {
		Activity info = openDataCollection();
		AppDriver.click(info, R.id.scan);
		// Because this code is not yet bound, the scan opens AddEquipmentActivity; a bound code
		// opens PreviewQrcodeEquipmentActivity instead, as in replaceQrcodeOfAPlace.
		Activity add = AppDriver.scan(info, "0000005000030000109", AddEquipmentActivity.class);
		// The floor is picked before the location, because the location dialog is opened second
		// and offers Office 201 after 2F is chosen.
		AppDriver.click(add, R.id.floor);
		pickInDialog("2F");
		AppDriver.click(add, R.id.location);
		pickInDialog("Office 201");
		return add;
	}

	@Test
	public void addEquipmentFromTemplate() throws Exception {
		Activity add = scanUnboundCode();
		AppDriver.click(add, R.id.select_equipment_template);
		final Activity templates = AppDriver.follow(add, SelectEquipmentTemplateActivity.class);
		final ListView list = ((PullToRefreshListView) templates.findViewById(R.id.building_list)).getRefreshableView();
		AppDriver.waitUntil("the templates", () -> AppDriver.listRows(list).contains("Pump room kit"));
		// A fresh row view is built so that its name view can be clicked; this opens the
		// template's detail, while tapping the row itself selects the template.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.name).performClick();
		Activity detail = AppDriver.follow(templates, EquipmentTemplateDetailActivity.class);
		String kit = AppDriver.screenText(detail);
		assertTrue(kit, kit.contains("Pump room kit") && kit.contains("Water pump") && kit.contains("Fire extinguisher"));
		// After the detail check, tapping the same row selects the template, and returnTo hands
		// that choice to the add screen.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		returnTo(add, templates);
		String screen = AppDriver.screenText(add);
		// The kit adds per-type counts: 2 water pumps and 1 extinguisher.
		assertTrue(screen, screen.contains("Water pump\n2台") && screen.contains("Fire extinguisher\n1台"));

		add.findViewById(R.id.title_right).performClick();
		Activity preview = AppDriver.follow(add, PreviewAddEquipmentActivity.class);
		ListView items = ((PullToRefreshListView) preview.findViewById(R.id.equipment_list)).getRefreshableView();
		String rows = AppDriver.listRows(items);
		assertTrue(AppDriver.screenText(preview).contains("Harbour TowerNorth block2FOffice 201"));
		assertTrue(rows, rows.contains("Pump-NORTH BLOCK-N2-002") && rows.contains("FE-NORTH BLOCK-N2-002"));
		// The done button is in the list's last row, at getCount() minus one.
		LedgerTest.row(items, items.getAdapter().getCount() - 1).findViewById(R.id.done).performClick();
		// The server goes from 4 equipment to 7, one for each of the three counted items.
		AppDriver.waitUntil("the three new equipment on the server", () -> StubServer.rows("equipment").size() == 7);
		// The app keeps the server's copies (ids 5 to 7) in place of its drafts.
		AppDriver.waitUntil("the server's copies kept", () -> com.welretor.manager.EquipmentManager.getInstance().getEquipment("7") != null);
		// subList(4, 7) is the three appended rows; each must carry the scanned code and location
		// 1003, the Office 201 picked above.
		for (JSONObject e : StubServer.rows("equipment").subList(4, 7)) {
			assertEquals("0000005000030000109", e.getString("qrcodeId"));
			assertEquals("1003", e.getJSONObject("equipmentLocationRel").getJSONObject("location").getString("locationId"));
		}
		// Saving closes both the preview and the add screen.
		assertTrue(preview.isFinishing() && add.isFinishing());
	}

	@Test
	public void addEquipmentType() throws Exception {
		final Activity add = scanUnboundCode();
		AppDriver.click(add, R.id.select_equipment_type);
		Activity picker = AppDriver.follow(add, com.welretor.activity.common.SelectEquipmentTypeActivity.class);
		ListView subSystems = AppDriver.listShowing(picker, "Pumps");
		// MalfunctionTest.row finds the Pumps row's index, and the grid inside that row lists its
		// types.
		android.widget.GridView types = (android.widget.GridView) LedgerTest.row(subSystems,
				com.welretor.activity.malfunction.MalfunctionTest.row(subSystems, "Pumps")).findViewById(R.id.equipment_types);
		// Tapping grid position 0 picks the first type, which closes the picker and adds one Water
		// pump.
		types.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing() && AppDriver.screenText(add).contains("Water pump\n1台"));
		AppDriver.click(add, R.id.select_equipment_type);
		final Activity select = AppDriver.follow(add, com.welretor.activity.common.SelectEquipmentTypeActivity.class);
		AppDriver.click(select, R.id.search_rl);
		Activity search = AppDriver.follow(select, com.welretor.activity.common.SearchEquipmentTypeActivity.class);
		AppDriver.type(search, R.id.search, "Booster");
		// A search with no match shows the no_type view, which offers adding a new type.
		assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.no_type).getVisibility());
		AppDriver.click(search, R.id.add_equipment_type);
		final Activity addType = AppDriver.follow(search, AddEquipmentTypeActivity.class);
		AppDriver.click(addType, R.id.select_system_type);
		Activity system = AppDriver.follow(addType, com.welretor.activity.malfunction.SelectSystemTypeActivity.class);
		// Confirming the system picker without tapping anything returns Water supply-Pumps, whose
		// subsystem id on the server is 1.
		AppDriver.click(system, R.id.title_right);
		returnTo(addType, system);
		assertTrue(AppDriver.screenText(addType).contains("Water supply-Pumps"));
		AppDriver.type(addType, R.id.equipment_type_name, "Booster pump");
		AppDriver.click(addType, R.id.post);
		AppDriver.waitUntil("the new type", () -> addType.isFinishing());
		// A new type is appended, so it is read from the last row.
		JSONObject type = StubServer.rows("equipmentType").get(StubServer.rows("equipmentType").size() - 1);
		assertEquals("Booster pump", type.getString("equipmentTypeName"));
		assertEquals("1", type.getJSONObject("equipmentSubSystemType").getString("subSystemTypeId"));
		// Delivering the new type to the search screen closes both it and the type picker, and the
		// add screen then counts one Booster pump.
		returnTo(search, addType);
		assertTrue(search.isFinishing() && select.isFinishing());
		String screen = AppDriver.screenText(add);
		assertTrue(screen, screen.contains("Booster pump\n1台"));
	}

	@Test
	public void replaceQrcodeOfAPlace() throws Exception {
		Activity info = openDataCollection();
		AppDriver.click(info, R.id.scan);
		// This code is already bound, so the scan opens the preview of its place and equipment.
		Activity preview = AppDriver.scan(info, "0000005000010000107", PreviewQrcodeEquipmentActivity.class);
		String screen = AppDriver.screenText(preview);
		assertTrue(screen, screen.contains("Harbour TowerNorth block1FPump room") && screen.contains("Pump P-1"));
		AppDriver.click(preview, R.id.change_qrcode);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.scan(preview, "0000005000030000109", Intent.class);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the old code and the new code it replaces.
		assertTrue(AppDriver.dialogText(confirm).contains("0000005000010000107更换为0000005000030000109"));
		confirm.findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the replaced code", () -> "0000005000030000109".equals(serverEquipment("Pump P-1").getString("qrcodeId")));
		JSONObject code = null;
		// The loop keeps the last matching row; the new code must now belong to location 1001, the
		// place previewed above.
		for (JSONObject q : StubServer.rows("qrcode")) {
			if ("0000005000030000109".equals(q.getString("qrcodeId"))) {
				code = q;
			}
		}
		assertEquals("1001", code.getString("locationId"));
		// The local manager's binding for equipment id 1 is updated after the server's, so it is
		// waited on separately.
		AppDriver.waitUntil("the local binding", () -> "0000005000030000109".equals(
				com.welretor.manager.EquipmentManager.getInstance().getQrcodeId("1")));
	}

	@Test
	public void saveGpsOfAPlaceWithoutAFix() throws Exception {
		Activity info = openDataCollection();
		AppDriver.click(info, R.id.scan);
		Activity preview = AppDriver.scan(info, "0000005000010000107", PreviewQrcodeEquipmentActivity.class);
		AppDriver.click(preview, R.id.reset_gps);
		// With no location fix, a failure toast is shown and the first location row's coordinate
		// stays null on the server.
		AppDriver.noLocationFix();
		assertEquals(preview.getString(R.string.getting_gps_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, StubServer.rows("location").get(0).get("coordinate"));
	}
}
