/*
 * Robolectric tests that drive the work-task screens through AppDriver against StubServer. Each
 * test starts the server, logs in, opens the work_task module and goes from the list to the detail
 * or create screen, then checks screen text, toasts and the rows StubServer holds under
 * "workTask". Row helpers and dialog taps come from the notice, malfunction and keep-watch tests,
 * and pickUser drives the multi-select user picker. The seeded data holds one task, so counts of 1
 * and 2 and indexes 0 and 1 mean the seeded and the new task.
 */
package com.welretor.activity.worktask;

import static com.welretor.activity.keepwatch.KeepWatchTest.pickTime;
import static com.welretor.activity.malfunction.MalfunctionTest.row;
import static com.welretor.activity.notice.NoticeTest.clickRow;
import static com.welretor.activity.notice.NoticeTest.confirm;
import static com.welretor.activity.notice.NoticeTest.titleMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.datepicker.wheelview.WheelView;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkTaskTest {

	/**
	 * Runs after every test, also after a failed one; pending background work is drained before
	 * the process is ended.
	 */
	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void viewWorkTasks() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		AppDriver.waitUntil("the task in the list", () -> AppDriver.screenText(list).contains("Prepare the quarterly report"));
		clickRow(list, R.id.notice_list, 0);
		WorkTaskDetailActivity detail = AppDriver.follow(list, WorkTaskDetailActivity.class);
		String text = AppDriver.screenText(detail);
		assertTrue(text, text.contains("Collect the repair and upkeep figures.") && text.contains("RW000001") && text.contains("Zhao Qiang"));
		// indexOf equals lastIndexOf when the label occurs at most once, and also when it is
		// absent (both give -1).
		assertTrue(text, text.indexOf("截止时间：") == text.lastIndexOf("截止时间：") && !text.contains("物料申请"));
	}

	@Test
	public void refusedCutoffGoesBackToTheDayTheFieldHeld() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		titleMenu(list, "创建工作任务");
		CreateWorkTaskActivity create = AppDriver.follow(list, CreateWorkTaskActivity.class);
		// The year wheel's item index is the year minus 1970. With the current year Y, nextYear is
		// Y+1 and the index set below is Y+1-2-1970, the wheel item for Y-1.
		int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
		TextView cutoff = (TextView) create.findViewById(R.id.cutoff_time);
		cutoff.setText(nextYear + "-01-31 17:30");
		AppDriver.click(create, R.id.cutoff_time_rl);
		// The click on cutoff_time_rl opened the picker popup, so it is the application's latest
		// popup window.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// November two years back lies in the past, so the wheels go back to the date held
		((WheelView) popup.getContentView().findViewById(R.id.year)).setCurrentItem(nextYear - 2 - 1970);
		WheelView months = (WheelView) popup.getContentView().findViewById(R.id.month);
		months.setCurrentItem(10);
		long t = SystemClock.uptimeMillis();
		// After setCurrentItem, a down, a one-pixel move and an up are sent, so the month wheel
		// also goes through its touch handling as after a real drag.
		months.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 51, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 51, 0));
		popup.dismiss();
		// The field must still hold the date it had before the picker opened.
		assertEquals(nextYear + "-01-31 17:30", cutoff.getText().toString());
	}

	@Test
	public void createWorkTask() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		titleMenu(list, "创建工作任务");
		CreateWorkTaskActivity create = AppDriver.follow(list, CreateWorkTaskActivity.class);
		AppDriver.type(create, R.id.notice_title, "Check the fire doors");
		AppDriver.type(create, R.id.notice_content, "All floors, before Friday.");
		GridView receivers = (GridView) create.findViewById(R.id.receivers);
		// The last cell of the receivers grid is the one whose department_name view opens the user
		// picker.
		receivers.getChildAt(receivers.getChildCount() - 1).findViewById(R.id.department_name).performClick();
		MultiSelectUserActivity users = AppDriver.follow(create, MultiSelectUserActivity.class);
		pickUser(users, "Engineering", "Zhao Qiang");
		pickUser(users, "Security", "Chen Jing");
		// A tap on the title view itself must leave the picker open; only its title_right child
		// confirms the selection.
		users.findViewById(R.id.title).performClick();
		assertTrue("a tap on the title bar confirmed the picker", !users.isFinishing());
		users.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		// Gives the create screen time to take the picked users before the cutoff time is set.
		AppDriver.idleFor(300);
		pickTime(create, R.id.cutoff_time_rl, 17, 30);
		AppDriver.click(create, R.id.post);
		confirm();
		// The seeded task plus the new one make two rows; get(1) is the new task.
		AppDriver.waitUntil("the task on the server", () -> StubServer.rows("workTask").size() == 2);
		JSONObject sent = StubServer.rows("workTask").get(1);
		assertEquals("All floors, before Friday.", sent.getString("content"));
		// Executors keep the order in which they were picked, so index 1 is the second user
		// picked.
		assertEquals(3, sent.getJSONArray("executors").getJSONObject(1).getIntValue("uniqueId"));
		// SimpleDateFormat uses the JVM's default time zone, the same one the picked 17:30 was
		// entered in.
		assertEquals("17:30", new java.text.SimpleDateFormat("HH:mm").format(sent.getDate("completionTime")));
		ListView rows = AppDriver.listShowing(list, "Check the fire doors");
		// Once a ListView has header views, its adapter lists them ahead of the data rows, so the
		// row index is shifted by the header count.
		String taskRow = AppDriver.viewText(rows.getAdapter().getView(row(rows, "Check the fire doors") + rows.getHeaderViewsCount(), null, rows));
		assertTrue(taskRow, taskRow.contains("Zhao Qiang,Chen Jing"));
		// Row 0 must be the new task: only its detail names both executors.
		clickRow(list, R.id.notice_list, 0);
		WorkTaskDetailActivity detail = AppDriver.follow(list, WorkTaskDetailActivity.class);
		AppDriver.waitUntil("the executors on the detail", () -> AppDriver.screenText(detail).contains("Zhao Qiang,Chen Jing"));
	}

	/** Pulling up an empty list doesn't block later refreshes: a task given later shows on the next pull-down. */
	@Test
	public void emptyListPulledUpStillRefreshes() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("guard", "222222");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.notice_list);
		// Waits for the refresh that runs when the list opens, and drains its background work
		// before the pull-up starts.
		AppDriver.waitUntil("the first refresh", () -> !refresh.isRefreshing());
		AppDriver.finishBackgroundWork();
		// Setting the mode to PULL_FROM_END before setRefreshing makes this refresh a pull-up, a
		// load of further rows of a list that is empty for this user.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refresh.setRefreshing();
		AppDriver.waitUntil("the pull-up", () -> !refresh.isRefreshing());
		// The task is posted from another session, as admin, with uniqueId 3 as executor. The
		// guard's list is expected to show it.
		AppDriver.otherDeviceSends("POST", "api/mix/workTask", AppDriver.otherDevice("admin", "123456"),
				"title=Check the fire doors&content=Before Friday&executors[0].uniqueId=3");
		// Going back to PULL_FROM_START makes the next setRefreshing a pull-down; this is the
		// refresh that must not be blocked by the earlier empty pull-up.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refresh.setRefreshing();
		AppDriver.waitUntil("the new task in the list", () -> AppDriver.screenText(list).contains("Check the fire doors"));
	}

	@Test
	public void editAndDeleteWorkTask() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		AppDriver.waitUntil("the task in the list", () -> AppDriver.screenText(list).contains("Prepare the quarterly report"));
		clickRow(list, R.id.notice_list, 0);
		WorkTaskDetailActivity detail = AppDriver.follow(list, WorkTaskDetailActivity.class);
		// The edit item of the detail's title menu opens the create screen, filled with the task's
		// current values.
		titleMenu(detail, "修改");
		CreateWorkTaskActivity edit = AppDriver.follow(detail, CreateWorkTaskActivity.class);
		assertEquals("Prepare the quarterly report", ((TextView) edit.findViewById(R.id.notice_title)).getText().toString());
		AppDriver.type(edit, R.id.notice_content, "Collect the figures of the last quarter.");
		AppDriver.click(edit, R.id.post);
		confirm();
		// The seeded task is changed in place, so it stays row 0 on the server.
		AppDriver.waitUntil("the change on the server", () -> "Collect the figures of the last quarter.".equals(StubServer.rows("workTask").get(0).getString("content")));
		AppDriver.waitUntil("the change on the detail screen", () -> AppDriver.screenText(detail).contains("of the last quarter"));

		// Deleting from the detail screen must also update the list screen behind it.
		titleMenu(detail, "删除");
		confirm();
		AppDriver.waitUntil("the task gone from the server", () -> StubServer.rows("workTask").isEmpty());
		AppDriver.waitUntil("the task gone from the list", () -> !AppDriver.screenText(list).contains("Prepare the quarterly report"));
	}

	@Test
	public void workTaskWithoutExecutorIsNotSent() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		WorkTasksActivity list = AppDriver.openModule(index, "work_task", WorkTasksActivity.class);
		titleMenu(list, "创建工作任务");
		CreateWorkTaskActivity create = AppDriver.follow(list, CreateWorkTaskActivity.class);
		AppDriver.type(create, R.id.notice_title, "Check the fire doors");
		AppDriver.type(create, R.id.notice_content, "All floors, before Friday.");
		AppDriver.click(create, R.id.post);
		// Posting with no receiver picked only shows this toast.
		assertEquals(create.getString(R.string.select_people), ShadowToast.getTextOfLatestToast());
		// Waits so that a request, had one been sent, would have reached the server; the count
		// must still be the seeded row alone.
		AppDriver.idleFor(500);
		assertEquals(1, StubServer.rows("workTask").size());
	}

	/** Opens the department's group in the user picker and taps the user. */
	public static void pickUser(android.app.Activity picker, String department, String name) {
		ListView rows = (ListView) picker.findViewById(R.id.pinned_section_list_view);
		// The department is searched first, because tapping its group row makes its users' rows
		// appear for the second pass.
		for (String wanted : new String[]{department, name}) {
			boolean found = false;
			// Each pass makes fresh row views through the adapter and stops at the first row whose
			// label matches. getCount is read again each time, since the list grows after a group
			// opens.
			for (int i = 0; i < rows.getAdapter().getCount() && !found; i++) {
				android.view.View row = rows.getAdapter().getView(i, null, rows);
				// Group rows carry group_name and user rows carry name; a row without the sought
				// label gives null and is skipped.
				TextView label = (TextView) row.findViewById(wanted.equals(department) ? R.id.group_name : R.id.name);
				if (label != null && wanted.equals(label.getText().toString())) {
					found = true;
					if (wanted.equals(department)) {
						// A group row is clicked as a list item, at its position counted with the
						// header views.
						rows.performItemClick(row, i + rows.getHeaderViewsCount(), i);
					} else {
						row.findViewById(R.id.rl).performClick();
					}
					// Lets the list update after the tap before the next search.
					AppDriver.idleFor(300);
				}
			}
			// Fails the test when no row matched the department or the user.
			assertTrue("no row " + wanted, found);
		}
	}
}
