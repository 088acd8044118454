/*
 * Robolectric tests of the inspection screens, driven through AppDriver and the static helpers of
 * KeepWatchTest, against a StubServer that is started fresh for each test. Screens opened for a
 * result are followed with followForResult and answered with giveResult, so the caller receives
 * the picked line, equipment, rooms or weekdays. Server row counts are checked against the seed:
 * one mission and one line before each test. Both line tests build their line through newLine,
 * which leaves the form with its point picker started.
 */
package com.welretor.activity.inspection;

import static com.welretor.activity.keepwatch.KeepWatchTest.await;
import static com.welretor.activity.keepwatch.KeepWatchTest.clickRow;
import static com.welretor.activity.keepwatch.KeepWatchTest.confirm;
import static com.welretor.activity.keepwatch.KeepWatchTest.followForResult;
import static com.welretor.activity.keepwatch.KeepWatchTest.fragment;
import static com.welretor.activity.keepwatch.KeepWatchTest.giveResult;
import static com.welretor.activity.keepwatch.KeepWatchTest.module;
import static com.welretor.activity.keepwatch.KeepWatchTest.pickTime;
import static com.welretor.activity.keepwatch.KeepWatchTest.pickUser;
import static com.welretor.activity.keepwatch.KeepWatchTest.titleMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.ExecuteMissionActivity;
import com.welretor.activity.common.SelectWeekRelsActivity;
import com.welretor.fragment.InspectionHistoryMissionFragment;
import com.welretor.fragment.InspectionMissionsFragment;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The inspection jobs: the mission lists, a mission's detail with its rounds and records,
 * creating, editing and deleting a mission, and managing equipment and location lines.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

	@Before
	public void server() throws Exception {
		// Because the server is fresh for each test, checks such as size() == 2 count from the
		// seed's single mission and single line.
		AppDriver.startServer();
	}

	/**
	 * The screens left behind stop receiving the app's events (a later login would reach their
	 * LoginActivity too); the app's database and caches carry on into the next test.
	 */
	@After
	public void end() {
		// Background work is drained before the screens are closed, so no late response reaches a
		// screen being closed.
		AppDriver.finishBackgroundWork();
		AppDriver.closeScreens();
	}

	/** The lists; once the finished rounds have loaded, the module opened again from home still lists the mission, and its scan reaches the mission's equipment. */
	@Test
	public void viewMissionsAndHistory() throws Exception {
		// This logs in directly rather than using module, because the test needs the home screen
		// to open the module a second time.
		IndexActivity index = AppDriver.login("admin", "123456");
		InspectionMissionsActivity screen = AppDriver.openModule(index, "inspection", InspectionMissionsActivity.class);
		// Both fragments belong to the one activity, so the pending list and the history list are
		// read from their views side by side.
		View pending = fragment(screen, InspectionMissionsFragment.class).getView();
		View history = fragment(screen, InspectionHistoryMissionFragment.class).getView();
		await("the pending mission", () -> AppDriver.viewText(pending).contains("Pump round"));
		await("the finished round", () -> AppDriver.viewText(history).contains("Pump round"));
		// The pending row joins its executors with a comma and shows the mission's status label.
		assertTrue(AppDriver.viewText(pending), AppDriver.viewText(pending).contains("Li Ming,Zhao Qiang\n") && AppDriver.viewText(pending).contains("巡检中"));
		await("the undone count", () -> AppDriver.screenText(screen).contains(screen.getString(R.string.undone_count, 1)));
		// The work is drained before reopening, so the second screen starts from what the first
		// one loaded.
		AppDriver.finishBackgroundWork();
		InspectionMissionsActivity again = AppDriver.openModule(index, "inspection", InspectionMissionsActivity.class);
		assertTrue(AppDriver.viewText(fragment(again, InspectionMissionsFragment.class).getView()).contains("Pump round"));
		AppDriver.click(again, R.id.scan);
		// Scanning a code that belongs to the mission's equipment opens the execute screen with
		// that equipment's inspection record.
		ExecuteMissionActivity execute = AppDriver.scan(again, "0000005000010000107", ExecuteMissionActivity.class);
		await("the mission's record", () -> AppDriver.screenText(execute).contains(again.getString(R.string.equipment_inspection)));
	}

	@Test
	public void missionLoopAndRecordDetail() {
		InspectionMissionsActivity screen = module("inspection", InspectionMissionsActivity.class);
		clickRow(screen, fragment(screen, InspectionMissionsFragment.class).getView().findViewById(R.id.list), "Li Ming,Zhao Qiang");
		InspectionMissionDetailActivity detail = AppDriver.follow(screen, InspectionMissionDetailActivity.class);
		// The weekdays appear only after the mission's line has loaded; all seven are listed.
		await("the mission with its line", () -> AppDriver.screenText(detail).contains("星期日;星期一;星期二;星期三;星期四;星期五;星期六"));
		// Each tap goes one level deeper, from mission to round to one equipment's record.
		clickRow(detail, detail.findViewById(R.id.patrolling_record), "Li Ming");
		InspectionLoopDetailActivity round = AppDriver.follow(detail, InspectionLoopDetailActivity.class);
		assertTrue(AppDriver.screenText(round).contains("Pump round"));
		clickRow(round, round.findViewById(R.id.records_list), "Pump P-1");
		InspectionEquipmentRecordDetailActivity record = AppDriver.follow(round, InspectionEquipmentRecordDetailActivity.class);
		assertTrue(AppDriver.screenText(record).contains("Bearing warm"));
	}

	@Test
	public void createEditAndDeleteMission() {
		InspectionMissionsActivity screen = module("inspection", InspectionMissionsActivity.class);
		View pending = fragment(screen, InspectionMissionsFragment.class).getView();
		await("the pending mission", () -> AppDriver.viewText(pending).contains("Pump round"));
		// titleMenu picks the menu entry in the title bar whose text is given.
		titleMenu(screen, screen.getString(R.string.create_inspection_mission));
		CreateInspectionMissionActivity form = AppDriver.follow(screen, CreateInspectionMissionActivity.class);
		form.findViewById(R.id.select_inspection_line).performClick();
		SelectInspectionLineActivity lines = followForResult(form, SelectInspectionLineActivity.class);
		clickRow(lines, lines.findViewById(R.id.building_list), "Pump round");
		giveResult(form, lines);
		pickUser(form, R.id.receivers, "Chen Jing");
		// The picked hours are sent as zero-padded "HH:mm" text, here 09:00 and 17:00.
		pickTime(form, R.id.start_time_ll, 9, 0);
		pickTime(form, R.id.end_time_ll, 17, 0);
		AppDriver.click(form, R.id.post);
		confirm();
		// Size 2 means exactly one mission was added to the seed's one, so the new mission is at
		// index 1.
		await("the mission created", () -> form.isFinishing() && StubServer.rows("inspectionMission").size() == 2);
		JSONObject sent = StubServer.rows("inspectionMission").get(1);
		assertEquals("09:00", sent.getString("startTime"));
		assertEquals("17:00", sent.getString("endTime"));
		// Chen Jing is sent as the executor with uniqueId 3.
		assertEquals(3L, sent.getJSONArray("executors").getJSONObject(0).getLongValue("uniqueId"));
		// The new mission's row is found by its executor, since it reuses the seed's line name.
		clickRow(screen, pending.findViewById(R.id.list), "Chen Jing");
		InspectionMissionDetailActivity detail = AppDriver.follow(screen, InspectionMissionDetailActivity.class);
		await("the mission's detail", () -> AppDriver.screenText(detail).contains("09:00-17:00"));
		titleMenu(detail, detail.getString(R.string.modify));
		CreateInspectionMissionActivity edit = followForResult(detail, CreateInspectionMissionActivity.class);
		pickTime(edit, R.id.end_time_ll, 18, 0);
		AppDriver.click(edit, R.id.post);
		confirm();
		// After the edit's result reaches the detail, the server holds the new end time, 18:00.
		giveResult(detail, edit);
		assertEquals("18:00", StubServer.rows("inspectionMission").get(1).getString("endTime"));
		titleMenu(detail, detail.getString(R.string.delete));
		confirm();
		// Deleting a mission marks it with status -1 on the server rather than removing it; the
		// newline-bounded name checks the row's executor line.
		await("the mission deleted", () -> detail.isFinishing() && !AppDriver.viewText(pending).contains("\nChen Jing\n"));
		assertEquals(-1, StubServer.rows("inspectionMission").get(1).getIntValue("status"));
	}

	@Test
	public void createEquipmentAndLocationLinesViewAndDeleteOne() {
		InspectionMissionsActivity screen = module("inspection", InspectionMissionsActivity.class);
		titleMenu(screen, screen.getString(R.string.line));
		SelectInspectionLineActivity lines = AppDriver.follow(screen, SelectInspectionLineActivity.class);
		View lineList = lines.findViewById(R.id.building_list);
		await("the lines", () -> AppDriver.viewText(lineList).contains("Pump round"));

		Activity form = newLine(lines, R.string.equipment_inspection, CreateInspectionEquipmentLineActivity.class, "Pump check");
		SelectInspectionEquipmentActivity equipment = followForResult(form, SelectInspectionEquipmentActivity.class);
		clickRow(equipment, equipment.findViewById(R.id.list_view), "Pump P-1");
		// The picker's choice is confirmed with the title's right button, and giveResult then
		// hands it to the form.
		equipment.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		giveResult(form, equipment);
		AppDriver.click(form, R.id.post);
		confirm();
		giveResult(lines, form);

		form = newLine(lines, R.string.location_inspection, CreateInspectionLocationLineActivity.class, "Room check");
		SelectInspectionLocationActivity rooms = followForResult(form, SelectInspectionLocationActivity.class);
		clickRow(rooms, rooms.findViewById(R.id.list_view), "North block2FOffice 201");
		rooms.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		giveResult(form, rooms);
		AppDriver.click(form, R.id.post);
		confirm();
		giveResult(lines, form);

		// The seed line stays at index 0, so the equipment line and the location line are at 1 and
		// 2.
		JSONObject pumps = StubServer.rows("inspectionLine").get(1), offices = StubServer.rows("inspectionLine").get(2);
		assertEquals("Pump check", pumps.getString("inspectionLineName"));
		// lineType is 0 for equipment and 1 for locations, and 2 hours is stored as 120 minutes.
		assertEquals(0, pumps.getIntValue("lineType"));
		assertEquals(120, pumps.getIntValue("intervalMinute"));
		assertEquals("1", pumps.getJSONArray("equipments").getJSONObject(0).getString("equipmentId"));
		assertEquals(1, offices.getIntValue("lineType"));
		assertEquals(1003, offices.getJSONArray("locationRels").getJSONObject(0).getJSONObject("location").getIntValue("locationId"));

		clickRow(lines, lineList, "Pump check");
		InspectionLineDetailActivity detail = AppDriver.follow(lines, InspectionLineDetailActivity.class);
		await("the line's equipment", () -> AppDriver.screenText(detail).contains("Pump P-1"));
		// The delete button appears only once the detail has loaded, so the test waits for it to
		// exist and be shown.
		await("the delete button", () -> detail.findViewById(R.id.delete) != null && detail.findViewById(R.id.delete).isShown());
		detail.findViewById(R.id.delete).performClick();
		confirm();
		await("the line deleted", () -> detail.isFinishing() && !AppDriver.viewText(lineList).contains("Pump check"));
		// Unlike a mission, a deleted line's row is removed, which leaves the seed line plus Room
		// check.
		assertEquals(2, StubServer.rows("inspectionLine").size());
	}

	@Test
	public void lineWithoutEquipmentIsRefused() {
		InspectionMissionsActivity screen = module("inspection", InspectionMissionsActivity.class);
		titleMenu(screen, screen.getString(R.string.line));
		SelectInspectionLineActivity lines = AppDriver.follow(screen, SelectInspectionLineActivity.class);
		await("the lines", () -> AppDriver.viewText(lines.findViewById(R.id.building_list)).contains("Pump round"));
		Activity form = newLine(lines, R.string.equipment_inspection, CreateInspectionEquipmentLineActivity.class, "Pump check");
		// The point picker that newLine started is taken off the queue unanswered, so the form is
		// posted with no equipment.
		Shadows.shadowOf(form).getNextStartedActivity();
		AppDriver.click(form, R.id.post);
		assertEquals(form.getString(R.string.please_select_inspection_equipment), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// Nothing is sent, so the server still holds only the seed line.
		assertEquals(1, StubServer.rows("inspectionLine").size());
	}

	/** Starts a line of the given type from the line list and fills its name, interval (2 hours) and weekdays; opens its point picker. */
	private static Activity newLine(SelectInspectionLineActivity lines, int type, Class<? extends Activity> screen, String name) {
		// create_line opens a dialog of line types, and the row matching the type's label starts
		// the form for a result.
		lines.findViewById(R.id.create_line).performClick();
		clickRow(lines, ShadowDialog.getLatestDialog().findViewById(R.id.list), lines.getString(type));
		Activity form = followForResult(lines, screen);
		AppDriver.type(form, R.id.line_name, name);
		// An interval of 2 in hours is what the line test later reads back as 120 minutes.
		AppDriver.type(form, R.id.interval_time, "2");
		AppDriver.click(form, R.id.time_unit);
		clickRow(form, ShadowDialog.getLatestDialog().findViewById(R.id.list), form.getString(R.string.hour));
		AppDriver.click(form, R.id.week_rels_rl);
		Activity weeks = followForResult(form, SelectWeekRelsActivity.class);
		// Every weekday is selected, then confirmed from the title bar.
		AppDriver.click(weeks, R.id.select_all);
		weeks.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		giveResult(form, weeks);
		// The point picker is started last, so callers must follow or consume it next.
		AppDriver.click(form, R.id.select_location);
		return form;
	}
}
