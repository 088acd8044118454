/*
 * Every test starts the stub server in @Before and, in @After, settles background work and then
 * closes the screens it left. Tests log in through module, wait with await (an idle, then the
 * check, until the check holds), and reach rows with clickRow and row, which force the list to lay
 * out even rows that are off screen. Pickers are opened with followForResult and answered with
 * giveResult, which waits for the picker to finish; the tests end by checking the rows StubServer
 * stored, or the alarms ShadowAlarmManager holds.
 */
package com.welretor.activity.keepwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.alarm.AlarmHelper;
import com.welretor.alarm.KeepWatchAlarmScheduler;
import com.welretor.datepicker.wheelview.WheelView;
import com.welretor.fragment.KeepWatchHistoryMissionFragment;
import com.welretor.fragment.KeepWatchMissionsFragment;
import com.welretor.manager.KeepWatchService;
import com.welretor.testing.AppDriver;
import com.welretor.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The patrol (keep watch) jobs: the mission lists, a mission's detail with its rounds and records,
 * creating, editing and deleting a mission, and managing patrol lines. Its public helpers serve
 * the inspection jobs too.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepWatchTest {

	@Before
	public void server() throws Exception {
		// The server is started before each test, so a test that stops it affects no other.
		AppDriver.startServer();
	}

	/**
	 * The screens left behind stop receiving the app's events (a later login would reach their
	 * LoginActivity too); the app's database and caches carry on into the next test.
	 */
	@After
	public void end() {
		// Background work is settled before the screens close, so no task finishes against a
		// closed screen.
		AppDriver.finishBackgroundWork();
		AppDriver.closeScreens();
	}

	@Test
	public void viewMissionsAndHistory() {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		View pending = fragment(screen, KeepWatchMissionsFragment.class).getView();
		View history = fragment(screen, KeepWatchHistoryMissionFragment.class).getView();
		// The pending and history pages load apart, so each has its own wait.
		await("the pending mission", () -> AppDriver.viewText(pending).contains("Night patrol"));
		await("the finished round", () -> AppDriver.viewText(history).contains("Night patrol"));
		// The building must show as a whole line, with the executors joined by a comma.
		assertTrue(AppDriver.viewText(pending), AppDriver.viewText(pending).contains("Harbour Tower\n") && AppDriver.viewText(pending).contains("Li Ming,Chen Jing"));
		// The undone count string is formatted with 1, for the single pending mission.
		assertTrue(AppDriver.screenText(screen).contains(screen.getString(R.string.undone_count, 1)));
	}

	@Test
	public void missionLoopAndRecordDetail() {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		clickRow(screen, fragment(screen, KeepWatchMissionsFragment.class).getView().findViewById(R.id.list), "Li Ming,Chen Jing");
		KeepWatchMissionDetailActivity detail = AppDriver.follow(screen, KeepWatchMissionDetailActivity.class);
		View rounds = detail.findViewById(R.id.patrolling_record);
		// The wait ends once the line's week days are shown, separated by semicolons, so the line
		// has loaded before its rounds are tapped.
		await("the mission with its line", () -> AppDriver.screenText(detail).contains("星期日;星期一;星期二;星期三;星期四;星期五;星期六"));
		clickRow(detail, rounds, "Li Ming");
		KeepWatchLoopDetailActivity round = AppDriver.follow(detail, KeepWatchLoopDetailActivity.class);
		assertTrue(AppDriver.screenText(round).contains("Night patrol"));
		// A record row shows building, block, floor and location joined with no separator.
		clickRow(round, round.findViewById(R.id.records_list), "Harbour TowerNorth block1FLobby");
		KeepWatchRecordDetailActivity record = AppDriver.follow(round, KeepWatchRecordDetailActivity.class);
		assertTrue(AppDriver.screenText(record).contains("Side door open"));
	}

	@Test
	public void createEditAndDeleteMission() throws Exception {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		View pending = fragment(screen, KeepWatchMissionsFragment.class).getView();
		await("the pending mission", () -> AppDriver.viewText(pending).contains("Night patrol"));
		titleMenu(screen, screen.getString(R.string.create_keep_watch_mission));
		CreateKeepWatchMissionActivity form = AppDriver.follow(screen, CreateKeepWatchMissionActivity.class);
		form.findViewById(R.id.select_inspection_line).performClick();
		// followForResult also checks that the line picker was started for a result.
		SelectKeepWatchLineActivity lines = followForResult(form, SelectKeepWatchLineActivity.class);
		clickRow(lines, (ListView) lines.findViewById(R.id.building_list), "Night patrol");
		// giveResult waits for the picker to finish before handing its result to the form.
		giveResult(form, lines);
		pickUser(form, R.id.receivers, "Chen Jing");
		// Wheels set to 8 and 0, then 18 and 30, must reach the server as "08:00" and "18:30".
		pickTime(form, R.id.start_time_ll, 8, 0);
		pickTime(form, R.id.end_time_ll, 18, 30);
		AppDriver.click(form, R.id.post);
		confirm();
		// The second stored mission is the new one, added after the fixture's single mission.
		await("the new mission in the list", () -> form.isFinishing() && StubServer.rows("keepWatchMission").size() == 2);
		JSONObject sent = StubServer.rows("keepWatchMission").get(1);
		assertEquals("08:00", sent.getString("startTime"));
		assertEquals("18:30", sent.getString("endTime"));
		// Chen Jing is sent as the executor with uniqueId 3 in the stub data.
		assertEquals(3L, sent.getJSONArray("executors").getJSONObject(0).getLongValue("uniqueId"));
		clickRow(screen, pending.findViewById(R.id.list), "Chen Jing");
		KeepWatchMissionDetailActivity detail = AppDriver.follow(screen, KeepWatchMissionDetailActivity.class);
		await("the mission's detail", () -> AppDriver.screenText(detail).contains("08:00 - 18:30"));
		titleMenu(detail, detail.getString(R.string.modify));
		CreateKeepWatchMissionActivity edit = followForResult(detail, CreateKeepWatchMissionActivity.class);
		pickTime(edit, R.id.end_time_ll, 19, 0);
		AppDriver.click(edit, R.id.post);
		confirm();
		// The edit's result goes back to the detail only after the confirm, and the server row
		// already holds the new end time.
		giveResult(detail, edit);
		assertEquals("19:00", StubServer.rows("keepWatchMission").get(1).getString("endTime"));
		titleMenu(detail, detail.getString(R.string.delete));
		confirm();
		// A whole line reading Chen Jing must leave the pending list, while the fixture's "Li
		// Ming,Chen Jing" line does not match.
		await("the mission deleted", () -> detail.isFinishing() && !AppDriver.viewText(pending).contains("\nChen Jing\n"));
		// Deleting keeps the row on the server with status -1, so the count of rows stays at 2.
		assertEquals(-1, StubServer.rows("keepWatchMission").get(1).getIntValue("status"));
	}

	@Test
	public void createViewAndDeleteLine() {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		titleMenu(screen, screen.getString(R.string.line));
		SelectKeepWatchLineActivity lines = AppDriver.follow(screen, SelectKeepWatchLineActivity.class);
		ListView lineList = (ListView) lines.findViewById(R.id.building_list);
		await("the lines", () -> row(lineList, "Night patrol") >= 0);
		lines.findViewById(R.id.create_line).performClick();
		CreateKeepWatchLineActivity form = followForResult(lines, CreateKeepWatchLineActivity.class);
		AppDriver.type(form, R.id.line_name, "Stair patrol");
		AppDriver.type(form, R.id.interval_time, "30");
		AppDriver.click(form, R.id.time_unit);
		// The time unit opens a dialog whose list holds the unit names; the minute entry is
		// tapped.
		clickRow(form, ShadowDialog.getLatestDialog().findViewById(R.id.list), form.getString(R.string.minute));
		AppDriver.click(form, R.id.week_rels_rl);
		Activity weeks = followForResult(form, com.welretor.activity.common.SelectWeekRelsActivity.class);
		AppDriver.click(weeks, R.id.select_all);
		// The week screen's title_right returns the chosen days.
		weeks.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		giveResult(form, weeks);
		AppDriver.click(form, R.id.select_location);
		SelectKeepWatchLineLocationActivity places = followForResult(form, SelectKeepWatchLineLocationActivity.class);
		// Two places are tapped, so locationRels must hold 2 entries.
		clickRow(places, places.findViewById(R.id.list_view), "North block1FLobby");
		clickRow(places, places.findViewById(R.id.list_view), "South blockB1Meter room");
		places.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		giveResult(form, places);
		AppDriver.click(form, R.id.post);
		confirm();
		giveResult(lines, form);
		JSONObject sent = StubServer.rows("patrolLine").get(1);
		assertEquals("Stair patrol", sent.getString("patrolLineName"));
		// An interval of 30 with the minute unit is sent as intervalMinute 30.
		assertEquals(30, sent.getIntValue("intervalMinute"));
		assertEquals(2, sent.getJSONArray("locationRels").size());
		clickRow(lines, lineList, "Stair patrol");
		KeepWatchLineDetailActivity detail = AppDriver.follow(lines, KeepWatchLineDetailActivity.class);
		await("the line's places", () -> AppDriver.screenText(detail).contains("30分钟"));
		assertTrue(AppDriver.screenText(detail).contains("Harbour TowerSouth blockB1Meter room"));
		// The delete control appears as a row of the detail's list, so the test waits until that
		// row shows.
		await("the delete button", () -> row(((PullToRefreshListView) detail.findViewById(R.id.line_list)).getRefreshableView(), detail.getString(R.string.delete)) >= 0);
		detail.findViewById(R.id.delete).performClick();
		assertTrue(AppDriver.dialogText(ShadowDialog.getLatestDialog()).contains(detail.getString(R.string.confirm_delete_line)));
		confirm();
		await("the line deleted", () -> detail.isFinishing() && row(lineList, "Stair patrol") < 0);
		// Deleting a line removes its row, so only the fixture's line remains.
		assertEquals(1, StubServer.rows("patrolLine").size());
	}

	/** A line edit that gets no answer tells so and leaves the form open. */
	@Test
	public void lineEditWithoutTheServerTellsSo() {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		titleMenu(screen, screen.getString(R.string.line));
		SelectKeepWatchLineActivity lines = AppDriver.follow(screen, SelectKeepWatchLineActivity.class);
		clickRow(lines, lines.findViewById(R.id.building_list), "Night patrol");
		KeepWatchLineDetailActivity detail = AppDriver.follow(lines, KeepWatchLineDetailActivity.class);
		await("the modify button", () -> row(((PullToRefreshListView) detail.findViewById(R.id.line_list)).getRefreshableView(), detail.getString(R.string.modify)) >= 0);
		detail.findViewById(R.id.modify).performClick();
		CreateKeepWatchLineActivity edit = followForResult(detail, CreateKeepWatchLineActivity.class);
		// The server stops after the edit form has loaded, so only the post goes unanswered.
		StubServer.stop();
		AppDriver.click(edit, R.id.post);
		confirm();
		// The failure is told in a toast, and the form must stay open for another try.
		await("the failure told", () -> edit.getString(R.string.modify_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void missionWithoutLineIsRefused() {
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		titleMenu(screen, screen.getString(R.string.create_keep_watch_mission));
		CreateKeepWatchMissionActivity form = AppDriver.follow(screen, CreateKeepWatchMissionActivity.class);
		pickUser(form, R.id.receivers, "Chen Jing");
		AppDriver.click(form, R.id.post);
		// Posting without a line shows the formatted tip, and nothing is stored, so the row count
		// stays 1.
		assertEquals(form.getString(R.string.please_select_line_format, form.getString(R.string.keep_watch)), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(1, StubServer.rows("keepWatchMission").size());
	}

	/**
	 * The new-circle alarm, arriving on a day whose round the sync already scheduled, schedules the
	 * next patrol day's round. The window 00:00-00:01 has its new-circle time (5 minutes before the
	 * end) behind it at any time of day, and the mission began in another year.
	 */
	@Test
	public void newCircleSchedulesTheNextDaysRound() throws Exception {
		long now = System.currentTimeMillis();
		// 86400000 ms is one day: the mission starts 400 days back and ends a day ahead, with a
		// 00:00-00:01 window.
		String mission = AppDriver.otherDeviceSends("POST", "api/keepwatch/mission", AppDriver.otherDevice("tech", "111111"),
				"patrolLine.patrolLineId=1&executors[0].uniqueId=1&buildingId=1&status=0&startDate=" + (now - 400 * 86400000L) + "&endDate=" + (now + 86400000L)
						+ "&startTime=00:00&endTime=00:01");
		String id = JSONObject.parseObject(mission).getString("keepWatchMissionId");
		KeepWatchMissionsActivity screen = module("keep_watch", KeepWatchMissionsActivity.class);
		await("the mission and its line stored", () -> KeepWatchService.getInstance().getMissionById(Long.parseLong(id)) != null
				&& KeepWatchService.getInstance().findPatrolLine(1) != null);
		// Earlier today a sync scheduled the mission's round (as KeepWatchMissionTask does).
		KeepWatchAlarmScheduler.scheduleKeepWatchAlarms(KeepWatchService.getInstance().getMissionById(Long.parseLong(id)));
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));

		// The new-circle broadcast names the mission through relation_id, the same extra isAlarm
		// reads.
		screen.sendBroadcast(new Intent(AlarmHelper.ACTION_KEEP_WATCH_NEW_CIRCLE).putExtra("relation_id", id));
		AppDriver.idleFor(100);
		// The next round must begin at the start of tomorrow, matching the window's 00:00 start.
		long tomorrow = DateUtils.addDays(1, DateUtils.startOfToday()).getTime();
		assertTrue("no round tomorrow", alarms.getScheduledAlarms().stream()
				.anyMatch(a -> isAlarm(a, AlarmHelper.ACTION_KEEP_WATCH_BEGIN, id) && a.triggerAtTime == tomorrow));
	}

	// ---------------------------------------------------------------- helpers, also for InspectionTest

	/** Whether the alarm sends the given action for the given mission id. */
	private static boolean isAlarm(ShadowAlarmManager.ScheduledAlarm alarm, String action, String id) {
		// The PendingIntent's saved intent carries the action and the mission id to match.
		Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
		return action.equals(intent.getAction()) && id.equals(intent.getStringExtra("relation_id"));
	}

	/** Logs in as admin and opens the home screen's module with the given menu name. */
	public static <T extends Activity> T module(String enName, Class<T> screen) {
		IndexActivity index = AppDriver.login("admin", "123456");
		GridView grid = (GridView) index.findViewById(R.id.functions);
		// The home grid must have modules before openModule looks one up by name.
		await("the home modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return AppDriver.openModule(index, enName, screen);
	}

	/** Waits, as the app's delays and background work go on, until the condition holds. */
	public static void await(String what, Callable<Boolean> condition) {
		// Each poll idles 50 ms before checking, so the app's delays and posted work move on
		// between checks.
		AppDriver.waitUntil(what, () -> {
			AppDriver.idleFor(50);
			return condition.call();
		});
	}

	public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
		// The first attached fragment of the type is returned; none fails the test.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the row of a list (a pull-to-refresh one too) that shows the given line, once it shows. */
	public static void clickRow(Activity activity, View list, String text) {
		// A pull-to-refresh list is unwrapped to its inner ListView, because positions and
		// children are read from that.
		ListView rows = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		await("a row " + text, () -> row(rows, text) >= 0);
		// The position is found again after the wait, because row scrolls the list and leaves the
		// row on screen for the tap.
		int p = row(rows, text);
		// Children are indexed from the first visible position, so the child for p is at p minus
		// that position.
		rows.performItemClick(rows.getChildAt(p - rows.getFirstVisiblePosition()), p, rows.getItemIdAtPosition(p));
		AppDriver.idleFor(100);
	}

	/** The position of the row showing the given line, scrolling the list to it; -1 if none. */
	private static int row(ListView rows, String text) {
		// Header rows are skipped, so positions match the adapter's rows after them.
		for (int p = rows.getHeaderViewsCount(); p < rows.getCount(); p++) {
			// When the list waits for layout or p is off screen, it is scrolled to p and measured
			// and laid out at least 480 by 200, so the children for p exist even without a real
			// window size.
			if (rows.isLayoutRequested() || p < rows.getFirstVisiblePosition() || p > rows.getLastVisiblePosition()) {
				rows.setSelection(p);
				rows.measure(View.MeasureSpec.makeMeasureSpec(Math.max(rows.getWidth(), 480), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(Math.max(rows.getHeight(), 200), View.MeasureSpec.EXACTLY));
				rows.layout(rows.getLeft(), rows.getTop(), rows.getLeft() + rows.getMeasuredWidth(), rows.getTop() + rows.getMeasuredHeight());
			}
			View child = rows.getChildAt(p - rows.getFirstVisiblePosition());
			// Newlines on both sides match a whole line only; for example "Li Ming" matches a
			// child showing "Li Ming\n" but not "Li Ming,Chen Jing\n".
			if (child != null && ("\n" + AppDriver.viewText(child)).contains("\n" + text + "\n")) {
				return p;
			}
		}
		return -1;
	}

	/** Opens the title bar's menu and taps the item with the given text. */
	public static void titleMenu(Activity activity, String item) {
		activity.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.menu_list);
		// The popup's list is laid out at 1000 by 1000, so its menu rows exist before clickRow
		// looks for them.
		items.measure(0, 0);
		items.layout(0, 0, 1000, 1000);
		clickRow(activity, items, item);
	}

	/** Taps the confirm button of the dialog shown last. */
	public static void confirm() {
		View done = ShadowDialog.getLatestDialog().findViewById(R.id.tv_done);
		// The message shows the latest toast, which tells why no confirm dialog came.
		assertTrue("no confirm dialog; last toast: " + ShadowToast.getTextOfLatestToast(), done != null);
		done.performClick();
		AppDriver.idleFor(100);
	}

	/** Opens the screen the activity started for a result. */
	public static <T extends Activity> T followForResult(Activity from, Class<T> type) {
		// The check fails when the screen was started without asking for a result.
		assertTrue(Shadows.shadowOf(from).peekNextStartedActivityForResult() != null);
		return AppDriver.follow(from, type);
	}

	/** Hands the result of a finished screen to the screen that started it. */
	public static void giveResult(Activity caller, Activity finished) {
		await("the picker to finish", finished::isFinishing);
		// The result is handed back with the finished screen's own intent, result code and result
		// data.
		Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
	}

	/** Adds a user through the add cell of a user grid and the user picker. */
	public static void pickUser(Activity form, int gridId, String name) {
		GridView grid = (GridView) form.findViewById(gridId);
		// The grid's last cell is the add cell that opens the user picker.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.department_name).performClick();
		MultiSelectUserActivity picker = followForResult(form, MultiSelectUserActivity.class);
		ListView users = (ListView) picker.findViewById(R.id.pinned_section_list_view);
		// Visible group headers are tapped from the last child back to the first, so a group
		// opening below does not shift the indexes still to be visited.
		for (int i = users.getChildCount() - 1; i >= 0; i--) {
			View group = users.getChildAt(i).findViewById(R.id.group_name);
			if (group != null && group.getVisibility() == View.VISIBLE) {
				users.performItemClick(users.getChildAt(i), i + users.getFirstVisiblePosition(), 0);
			}
		}
		await("the user " + name, () -> row(users, name) >= 0);
		// The user's rl area is tapped to select them, and the title button returns the selection.
		users.getChildAt(row(users, name) - users.getFirstVisiblePosition()).findViewById(R.id.rl).performClick();
		picker.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		AppDriver.idleFor(100);
	}

	/** Opens the time picker of a form's row and turns its wheels to the given time. */
	public static void pickTime(Activity form, int rowId, int hour, int minute) {
		AppDriver.click(form, rowId);
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.time)).setCurrentItem(hour);
		WheelView minutes = (WheelView) popup.getContentView().findViewById(R.id.min);
		minutes.setCurrentItem(minute);
		long t = SystemClock.uptimeMillis();
		// A one-pixel drag and release makes the minute wheel run its touch handling after the
		// items are set.
		minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 51, 0));
		minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 51, 0));
		// The popup is dismissed with both wheels set, and the idle lets the form show the chosen
		// time.
		popup.dismiss();
		AppDriver.idleFor(100);
	}
}
