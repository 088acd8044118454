/*
 * Drives the material module end to end under Robolectric against a stub server. Each test logs in
 * through AppDriver, moves through the screens by clicking as a user would, and then checks both
 * what the screens show and the rows the stub server holds. bills, list and open navigate the
 * three-tab bill list. bill finds a server row by its materialRelationId, and fill walks the
 * recipient picker and the stock search. Each test starts the server itself, either directly or
 * through bills, and end tears down background work and the process after it. Several checks
 * depend on the server's seed data, such as four apply rows before any test adds one.
 */
package com.welretor.activity.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.activity.malfunction.MalfunctionTest;
import com.welretor.activity.malfunction.ReportMissionsActivity;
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

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

	/**
	 * Runs after every test, whether it passed or failed; background work is finished first and
	 * the process is ended after it.
	 */
	@After
	public void end() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** Opens the material module as admin, on the given tab (0 applies, 1 stock-outs, 2 returns). */
	private static MaterialActivity bills(int tab) throws Exception {
		// Starting the server here means a test that begins with bills needs no startServer call
		// of its own.
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		MaterialActivity bills = AppDriver.openModule(index, "material", MaterialActivity.class);
		((ViewPager) bills.findViewById(R.id.pager)).setCurrentItem(tab);
		// "0001" occurs in the seeded sequences such as LY000101, CK000102 and GH000104, so the
		// wait ends once the chosen tab has loaded its first rows.
		AppDriver.waitUntil("the bills", () -> AppDriver.listRows(list(bills, tab)).contains("0001"));
		return bills;
	}

	/** The list of a tab of the material screen. */
	private static ListView list(MaterialActivity bills, int tab) {
		ViewPager pager = (ViewPager) bills.findViewById(R.id.pager);
		// getItem returns the tab's fragment, whose view stays null until the pager has created
		// it.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		// A page with no view yet yields null instead of throwing, which lets callers poll it
		// inside waitUntil.
		return page == null ? null : (ListView) page.findViewById(android.R.id.list);
	}

	/** Chooses an item of the "+" menu of a screen's title bar. */
	static void chooseFromMenu(Activity screen, String item) {
		((CommonTitleView) screen.findViewById(R.id.title)).getRightView().performClick();
		// The "+" button opens a popup window; Robolectric's shadow application hands back the
		// latest one, and the item is clicked by matching its row text in menu_list.
		AppDriver.clickRow((ListView) Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_list), item);
	}

	/** Opens the bill with the given sequence from the list of a tab. */
	private static MaterialDetailActivity open(MaterialActivity bills, int tab, String sequence) {
		// Waits for the row before clicking, because the tab may still be loading when open is
		// called.
		AppDriver.waitUntil("the bill " + sequence, () -> AppDriver.listRows(list(bills, tab)).contains(sequence));
		AppDriver.clickRow(list(bills, tab), sequence);
		MaterialDetailActivity detail = AppDriver.follow(bills, MaterialDetailActivity.class);
		// Idles for 1000 before returning, so callers read the detail screen only after this
		// pause.
		AppDriver.idleFor(1000);
		return detail;
	}

	@Test
	public void viewBills() throws Exception {
		MaterialActivity bills = bills(0);
		String applies = AppDriver.listRows(list(bills, 0));
		// The row text is passed as the assertion message, so a failure prints the whole list that
		// was shown.
		assertTrue(applies, applies.contains("LY000101") && applies.contains("LY000104") && applies.contains("Bearing 6204*2"));
		ViewPager pager = (ViewPager) bills.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		AppDriver.waitUntil("the stock-outs", () -> AppDriver.listRows(list(bills, 1)).contains("CK000104"));
		// a stock-out not yet issued is no bill of its own
		String out = AppDriver.listRows(list(bills, 1));
		// CK000102 shows its pending-confirmation status, while CK000101 must not appear at all.
		assertTrue(out, out.contains("CK000102") && out.contains("消耗待确认") && !out.contains("CK000101"));
		pager.setCurrentItem(2);
		AppDriver.waitUntil("the returns", () -> AppDriver.listRows(list(bills, 2)).contains("GH000104"));
		// nor is a return not yet made
		String returns = AppDriver.listRows(list(bills, 2));
		// Returns are checked the same way: GH000101 is absent and a pending-confirmation status
		// text is present.
		assertTrue(returns, !returns.contains("GH000101") && returns.contains("退还待确认"));
	}

	@Test
	public void applyForMaterial() throws Exception {
		MaterialActivity bills = bills(0);
		chooseFromMenu(bills, "创建物料申请");
		// The menu item starts CreateMaterialApplyActivity, which follow picks up from bills.
		CreateMaterialApplyActivity create = AppDriver.follow(bills, CreateMaterialApplyActivity.class);

		// The search "6204" must list Bearing 6204 without the T8 LED tube before quantity 3 is
		// chosen.
		fill(create, "6204", "Bearing 6204", "T8 LED tube");

		AppDriver.type(create, R.id.note, "for pump P-2");
		AppDriver.click(create, R.id.commit);
		// Commit opens a confirmation dialog, and nothing is posted until its done button is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The seed data holds four applies, so a fifth row, at index 4, is the one this test
		// created.
		AppDriver.waitUntil("the apply on the server", () -> StubServer.rows("apply").size() == 5);
		JSONObject apply = StubServer.rows("apply").get(4);
		assertEquals("for pump P-2", apply.getString("note"));
		// Zhao Qiang, picked by fill, is recorded as recipient uniqueId 2.
		assertEquals(2, apply.getJSONArray("recipients").getJSONObject(0).getIntValue("uniqueId"));
		// The quantity of 3 comes from the count dialog in fill.
		assertEquals(3, apply.getJSONArray("details").getJSONObject(0).getIntValue("quantity"));
		AppDriver.waitUntil("the apply screen closed", create::isFinishing);
		// The sequence is assigned by the server and read back from the new row, then looked for
		// on the list screen.
		AppDriver.waitUntil("the apply in the list", () -> AppDriver.screenText(bills).contains(apply.getString("applySequence")));
	}

	@Test
	public void applyForMaterialForMission() throws Exception {
		AppDriver.startServer();
		// Logs in as the technician, not admin, and opens the upkeep module rather than the
		// material module.
		IndexActivity index = AppDriver.login("tech", "111111");
		Activity missions = AppDriver.openModule(index, "upkeep", com.welretor.activity.maintenance.UpkeepMissionsActivity.class);
		AppDriver.clickRow(AppDriver.listShowing(missions, "Check pressure and seal"), "Check pressure and seal");
		com.welretor.activity.maintenance.MaintenanceMissionDetailActivity detail = AppDriver.follow(missions,
				com.welretor.activity.maintenance.MaintenanceMissionDetailActivity.class);
		// The mission menu is used only once its right view has a click listener, so the wait
		// prevents a click that would do nothing.
		AppDriver.waitUntil("the mission menu", () -> ((CommonTitleView) detail.findViewById(R.id.title)).getRightView().hasOnClickListeners());
		chooseFromMenu(detail, "物料申请");
		CreateMaterialApplyActivity create = AppDriver.follow(detail, CreateMaterialApplyActivity.class);
		// A screen opened from the mission already shows the mission's number BY000001.
		assertTrue(AppDriver.screenText(create).contains("BY000001"));
		fill(create, "T8", "T8 LED tube", "Bearing 6204");
		AppDriver.click(create, R.id.commit);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the apply on the server", () -> StubServer.rows("apply").size() == 5);
		JSONObject apply = StubServer.rows("apply").get(4);
		// The apply is linked to mission id 2 with work relation type 3.
		assertEquals(2, apply.getIntValue("workRelationId"));
		assertEquals(3, apply.getIntValue("workRelationType"));
		AppDriver.waitUntil("the apply screen closed", create::isFinishing);
		// Delivers the create screen's result to the mission detail, after which the detail lists
		// the new apply.
		AppDriver.returnResult(detail, create);
		AppDriver.waitUntil("the apply on the mission", () -> AppDriver.screenText(detail).contains(apply.getString("applySequence")));
	}

	/** An apply linked to the light's repair (work type 4, as the repair screen posts it) names the repair after the report list loads. */
	@Test
	public void applyOfARepairNamesTheRepair() throws Exception {
		AppDriver.startServer();
		// Seeded apply 101 is changed before login to point at repair 2 with type 4; fluentPut
		// returns the object, so put can be chained onto it.
		bill("apply", 101).fluentPut("workRelationType", 4).put("workRelationId", 2);
		IndexActivity index = AppDriver.login("admin", "123456");
		ReportMissionsActivity reports = AppDriver.openModule(index, "report_malfunction", ReportMissionsActivity.class);
		// The report list is opened and loaded first, because the apply names its repair only
		// after this list has loaded.
		AppDriver.waitUntil("the light's report", () -> MalfunctionTest.row(MalfunctionTest.list(reports, 2), "Ceiling light") >= 0);
		MaterialDetailActivity detail = open(AppDriver.openModule(index, "material", MaterialActivity.class), 0, "LY000101");
		// BX000002 is the repair's number, shown on the apply's detail.
		assertTrue(AppDriver.screenText(detail), AppDriver.screenText(detail).contains("BX000002"));
	}

	@Test
	public void applyNeedsRecipient() throws Exception {
		MaterialActivity bills = bills(0);
		chooseFromMenu(bills, "创建物料申请");
		CreateMaterialApplyActivity create = AppDriver.follow(bills, CreateMaterialApplyActivity.class);
		AppDriver.click(create, R.id.commit);
		// With no recipient chosen, commit shows a toast instead of posting.
		assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast());
		// The count stays at the seeded four, which proves nothing reached the server.
		assertEquals(4, StubServer.rows("apply").size());
	}

	@Test
	public void viewBillAndCancelApply() throws Exception {
		MaterialDetailActivity detail = open(bills(0), 0, "LY000101");
		String shown = AppDriver.screenText(detail);
		// The detail shows the material line, its creation log line and a participant count of 2.
		assertTrue(shown, shown.contains("Bearing 6204*2") && shown.contains("Li Ming创建了物料申请") && shown.contains("参与人(2)"));
		// Clicking the material list opens a transparent overlay with the item lines.
		detail.findViewById(R.id.material_detail_list).performClick();
		MaterialApplyDetailForTransparentActivity lines = AppDriver.follow(detail, MaterialApplyDetailForTransparentActivity.class);
		String items = AppDriver.screenText(lines);
		assertTrue(items, items.contains("Bearing 6204") && items.contains("2pcs"));
		// Cancel is clicked on the detail itself, which is still open beneath the overlay.
		AppDriver.click(detail, R.id.cancel_apply);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The server records a cancelled apply as applyStatus -1.
		AppDriver.waitUntil("the apply cancelled", () -> bill("apply", 101).getIntValue("applyStatus") == -1);
		AppDriver.waitUntil("the cancelled bill", () -> AppDriver.screenText(detail).contains("Li Ming取消申请"));
		// Once the apply is cancelled, its cancel button is no longer visible.
		assertTrue(detail.findViewById(R.id.cancel_apply).getVisibility() != View.VISIBLE);
	}

	@Test
	public void issueMaterialAndTakeItBack() throws Exception {
		MaterialActivity bills = bills(0);
		MaterialDetailActivity detail = open(bills, 0, "LY000101");
		// On an apply, the stock_out button opens the stock-out screen for the applied items.
		AppDriver.click(detail, R.id.stock_out);
		MaterialStockOutOrStockInActivity out = AppDriver.follow(detail, MaterialStockOutOrStockInActivity.class);
		assertTrue(AppDriver.screenText(out).contains("Bearing 6204"));
		AppDriver.click(out, R.id.confirm);
		// A confirmed issue moves stock-out 101 to status 4 and records a receiver with uniqueId
		// 1.
		AppDriver.waitUntil("the stock-out on the server", () -> bill("stockOut", 101).getIntValue("stockOutStatus") == 4);
		assertEquals(1, bill("stockOut", 101).getJSONObject("receiver").getIntValue("uniqueId"));

		// On LY000103, whose material has already been issued, the same button opens the screen
		// for taking the material back.
		MaterialDetailActivity issued = open(bills, 0, "LY000103");
		AppDriver.click(issued, R.id.stock_out);
		MaterialStockOutOrStockInActivity back = AppDriver.follow(issued, MaterialStockOutOrStockInActivity.class);
		AppDriver.click(back, R.id.confirm);
		// Taking it back leaves return 103 at status 5.
		AppDriver.waitUntil("the return on the server", () -> bill("return", 103).getIntValue("returnStatus") == 5);
	}

	@Test
	public void confirmReceiptAndReturn() throws Exception {
		MaterialActivity bills = bills(1);
		MaterialDetailActivity detail = open(bills, 1, "CK000102");
		// the stock-out card's material list
		((ViewGroup) detail.findViewById(R.id.bill_list)).getChildAt(1).findViewById(R.id.material_detail_list).performClick();
		MaterialReceipientDetailForTransparentActivity issued = AppDriver.follow(detail, MaterialReceipientDetailForTransparentActivity.class);
		assertTrue(AppDriver.screenText(issued).contains("T8 LED tube"));
		AppDriver.click(detail, R.id.stock_out);
		MaterialReceipientDetailActivity receipt = AppDriver.follow(detail, MaterialReceipientDetailActivity.class);
		AppDriver.click(receipt, R.id.confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// A confirmed receipt sets stockOutStatus to 1.
		AppDriver.waitUntil("the receipt confirmed", () -> bill("stockOut", 102).getIntValue("stockOutStatus") == 1);
		AppDriver.waitUntil("the receipt on the bill", () -> AppDriver.screenText(detail).contains("Li Ming确认消耗"));
		// Confirming consumption leaves 46 in stock row 1.
		assertEquals(46, StubServer.rows("stock").get(1).getIntValue("quantity"));

		((ViewPager) bills.findViewById(R.id.pager)).setCurrentItem(2);
		// The pager is moved to tab 2 before open, because open reads that tab's list.
		MaterialDetailActivity returned = open(bills, 2, "GH000104");
		AppDriver.click(returned, R.id.stock_out);
		MaterialReturnDetailActivity back = AppDriver.follow(returned, MaterialReturnDetailActivity.class);
		assertTrue(AppDriver.screenText(back).contains("GH000104"));
		AppDriver.click(back, R.id.confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// A confirmed return sets returnStatus 2 and also moves apply 104 to status 2.
		AppDriver.waitUntil("the return confirmed", () -> bill("return", 104).getIntValue("returnStatus") == 2);
		assertEquals(2, bill("apply", 104).getIntValue("applyStatus"));
		// The returned items lift stock row 1 from 46 to 48.
		AppDriver.waitUntil("the stock at 48", () -> StubServer.rows("stock").get(1).getIntValue("quantity") == 48);
		AppDriver.waitUntil("the return on the bill", () -> AppDriver.screenText(returned).contains("确认退还"));
	}

	/** A receipt whose confirm the server turned down is confirmed when the user tries again. */
	@Test
	public void confirmReceiptAgainAfterAFailure() throws Exception {
		MaterialDetailActivity detail = open(bills(1), 1, "CK000102");
		AppDriver.click(detail, R.id.stock_out);
		MaterialReceipientDetailActivity receipt = AppDriver.follow(detail, MaterialReceipientDetailActivity.class);
		// the server does not find the stock-out for a while
		JSONObject stockOut = bill("stockOut", 102);
		// Removing stockOutId makes the server fail to find the bill; the value is kept so it can
		// be put back.
		Object id = stockOut.remove("stockOutId");
		AppDriver.click(receipt, R.id.confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The failure shows up as the server_error toast while the receipt screen stays open.
		AppDriver.waitUntil("the failure shown", () -> receipt.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		// With the id restored, confirming again on the same screen succeeds, which shows the
		// screen stays usable after a failure.
		stockOut.put("stockOutId", id);
		AppDriver.click(receipt, R.id.confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the receipt confirmed", () -> bill("stockOut", 102).getIntValue("stockOutStatus") == 1);
	}

	@Test
	public void receiptNamesItsCreatorAndRecipient() throws Exception {
		MaterialDetailActivity detail = open(bills(1), 1, "CK000102");
		AppDriver.click(detail, R.id.stock_out);
		MaterialReceipientDetailActivity receipt = AppDriver.follow(detail, MaterialReceipientDetailActivity.class);
		// The receipt screen fills in its creator and recipient by name.
		assertEquals("Zhao Qiang", ((TextView) receipt.findViewById(R.id.creator)).getText().toString());
		assertEquals("Li Ming", ((TextView) receipt.findViewById(R.id.recipient)).getText().toString());
	}

	@Test
	public void rejectReturn() throws Exception {
		MaterialDetailActivity returned = open(bills(2), 2, "GH000104");
		// On a return, the cancel_apply button opens a reject dialog that has a text field for the
		// reason.
		AppDriver.click(returned, R.id.cancel_apply);
		Dialog reject = ShadowDialog.getLatestDialog();
		((TextView) reject.findViewById(R.id.edit_text)).setText("two tubes broken");
		reject.findViewById(R.id.tv_done).performClick();
		// Rejecting sets returnStatus 1, puts apply 104 back at status 1, and stores the typed
		// reason as the return's note.
		AppDriver.waitUntil("the return rejected", () -> bill("return", 104).getIntValue("returnStatus") == 1);
		assertEquals(1, bill("apply", 104).getIntValue("applyStatus"));
		assertEquals("two tubes broken", bill("return", 104).getString("note"));
		AppDriver.waitUntil("the rejection on the bill", () -> AppDriver.screenText(returned).contains("two tubes broken"));
	}

	@Test
	public void confirmReceiptFromScan() throws Exception {
		MaterialActivity bills = bills(0);
		AppDriver.click(bills, R.id.scan);
		// The scanned code leads to the receipt of CK000101, stock-out 101, as the next checks
		// confirm.
		AppDriver.scan(bills, "1,2,1,0,material_stock_out,101", Intent.class);
		// The next screen is started only after the scan has been handled, so the test polls for
		// the started activity.
		AppDriver.waitUntil("the receipt to confirm", () -> Shadows.shadowOf(bills).peekNextStartedActivity() != null);
		MaterialReceipientDetailActivity receipt = AppDriver.follow(bills, MaterialReceipientDetailActivity.class);
		assertTrue(AppDriver.screenText(receipt).contains("CK000101"));
		AppDriver.click(receipt, R.id.confirm);
		AppDriver.waitUntil("the receipt confirmed", () -> bill("stockOut", 101).getIntValue("stockOutStatus") == 1);
		// Confirming the receipt leaves 18 in stock row 0.
		AppDriver.waitUntil("the stock at 18", () -> StubServer.rows("stock").get(0).getIntValue("quantity") == 18);
		AppDriver.waitUntil("the receipt screen closed", receipt::isFinishing);
		// The receipt's result is passed back to bills, which then starts the bill's detail.
		AppDriver.returnResult(bills, receipt);
		MaterialDetailActivity detail = AppDriver.follow(bills, MaterialDetailActivity.class);
		AppDriver.waitUntil("the receipt on the bill", () -> AppDriver.screenText(detail).contains("确认消耗"));
	}

	/** The server's bill of a collection (apply, stockOut, return) with the given relation id. */
	private static JSONObject bill(String collection, long relationId) {
		// Scans the collection in order and returns the first match. The returned object is the
		// server's own row, so tests change what the server holds by editing it.
		for (JSONObject o : StubServer.rows(collection)) {
			// fastjson's getLongValue gives 0 for a missing key, so a row without
			// materialRelationId matches only relation id 0.
			if (o.getLongValue("materialRelationId") == relationId) return o;
		}
		// A missing row fails the test with the collection and id named, instead of causing a null
		// dereference later.
		throw new AssertionError("no " + collection + " " + relationId);
	}

	/** Picks Zhao Qiang as recipient and 3 of the stock found by searching for part of its name. */
	private static void fill(CreateMaterialApplyActivity create, String search, String name, String other) {
		((AdapterView<?>) create.findViewById(R.id.recipient_grid)).performItemClick(null, 0, 0);
		MultiSelectUserActivity picker = AppDriver.follow(create, MultiSelectUserActivity.class);
		// The Engineering group is expanded first, so that Zhao Qiang's row can then be clicked.
		AppDriver.clickRow((ListView) picker.findViewById(R.id.pinned_section_list_view), "Engineering");
		AppDriver.clickRow((ListView) picker.findViewById(R.id.pinned_section_list_view), "Zhao Qiang");
		// The title's right button confirms the picked users.
		picker.findViewById(R.id.title).findViewById(R.id.title_right).performClick();

		((AdapterView<?>) create.findViewById(R.id.material_grid)).performItemClick(null, 0, 0);
		SearchMaterialActivity searching = AppDriver.follow(create, SearchMaterialActivity.class);
		AppDriver.type(searching, R.id.filter_search_edit, search);
		AppDriver.click(searching, R.id.search);
		ListView found = (ListView) searching.findViewById(R.id.search_result_list).findViewById(android.R.id.list);
		// The wait also requires that other is absent, which proves the search filtered the list
		// rather than showing all stock.
		AppDriver.waitUntil("the stock found", () -> AppDriver.listRows(found).contains(name) && !AppDriver.listRows(found).contains(other));
		AppDriver.clickRow(found, name);
		// Clicking a stock row opens a count dialog, and the quantity is typed into it.
		Dialog count = ShadowDialog.getLatestDialog();
		((TextView) count.findViewById(R.id.apply_count)).setText("3");
		count.findViewById(R.id.tv_done).performClick();
		((CommonTitleView) searching.findViewById(R.id.title)).getRightView().performClick();
		AppDriver.returnResult(create, searching);
		AppDriver.idleFor(100);
		// The create screen lists the choice as name*3, for example "Bearing 6204*3".
		assertTrue(AppDriver.screenText(create).contains(name + "*3"));
	}
}
