/*
 * Drives the notice screens end to end under Robolectric against the stub server, as a user would.
 * Each test starts the server, logs in, opens the notice module from the home screen, then taps,
 * types and follows the screens each step starts. It asserts on screen text and on the rows the
 * stub server stored. The server's seed data holds one notice, so the row counts below are
 * relative to it: two after publishing, one after a refused post, none after deleting. The static
 * helpers clickRow, titleMenu, confirm and photo are public and also used by other test classes.
 */
package com.welretor.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.MissionParticipantActivity;
import com.welretor.activity.common.SelectDepartmentActivity;
import com.welretor.activity.common.ShowPhotoActivity;
import com.welretor.activity.contact.SingleSelectUserActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.remind.RemindTest;
import com.welretor.activity.remind.WorkRemindersActivity;
import com.welretor.activity.remind.WorkRemindersClassifyActivity;
import com.welretor.activity.worktask.WorkTaskTest;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Background work is drained before the process is ended, so nothing the test queued late is
	 * still pending when the app state is torn down.
	 */
	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void readNotices() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		// The list loads asynchronously; tapping row 0 before the seeded title is on screen would
		// hit an empty list.
		AppDriver.waitUntil("the notice in the list", () -> AppDriver.screenText(list).contains("Water shut-off on Friday"));
		clickRow(list, R.id.notice_list, 0);
		NoticeDetailActivity detail = AppDriver.follow(list, NoticeDetailActivity.class);
		String text = AppDriver.screenText(detail);
		// One check covers the content, the number, the attachment name and the joined department
		// names, plus a negative check that the last literal is absent.
		assertTrue(text, text.contains("Water is off from 9:00 to 12:00") && text.contains("TZ000001") && text.contains("shut-off-plan")
				&& text.contains("Engineering;Security") && !text.contains("物料申请"));
		// The seeded notice carries one image, so the picture grid holds exactly one cell.
		assertEquals(1, ((GridView) detail.findViewById(R.id.locale_picture_grid)).getAdapter().getCount());
	}

	/** A notice pushed while the list was closed is fetched when the list opens again, though the last refresh was a moment ago. */
	@Test
	public void pushedNoticeIsFetchedWhenTheListOpensAgain() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		AppDriver.waitUntil("the notice in the list", () -> AppDriver.screenText(list).contains("Water shut-off on Friday"));
		// Closing the list and draining its work ensures the list's own load has ended before the
		// new notice exists.
		list.onBackPressed();
		AppDriver.finishBackgroundWork();
		// The notice is created from a second device session, so this device can only learn of it
		// through the push below, whose payload carries the id from the server's answer.
		Object notice = com.alibaba.fastjson.JSON.parseObject(AppDriver.otherDeviceSends("POST", "api/mix/workNotice",
				AppDriver.otherDevice("tech", "111111"), "title=Lift service&content=Lift 2 is serviced on Monday")).get("id");
		com.welretor.sync.BackgroundTest.notify(index, "com.ewin.push.WORK.NOTICE", "{\"id\":" + notice + "}");
		// Reopening the list is the actual check: it must fetch the pushed notice even though the
		// last refresh was moments ago.
		NoticesActivity again = AppDriver.openModule(index, "notice", NoticesActivity.class);
		AppDriver.waitUntil("the pushed notice in the list", () -> AppDriver.screenText(again).contains("Lift service"));
	}

	/** Leaving the list while it loads does not keep it from loading when it opens again. */
	@Test
	public void listLoadsAgainAfterLeavingItWhileLoading() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		// Waiting for the module grid makes sure openModule can find the notice cell before the
		// server lock is taken.
		GridView modules = (GridView) index.findViewById(R.id.functions);
		AppDriver.waitUntil("the home modules", () -> modules.getAdapter() != null && modules.getAdapter().getCount() > 0);
		// the server is slow to answer while the user leaves the list
		synchronized (org.robolectric.util.ReflectionHelpers.getStaticField(StubServer.class, "store")) {
			NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
			// Destroying only after NoticeListTask reports running puts the destroy in the middle
			// of the load, not before it starts or after it ends.
			AppDriver.waitUntil("the notices loading", com.welretor.task.NoticeListTask::isRunning);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(list);
		}
		// Once the lock is released, the stalled request is allowed to complete before the next
		// step.
		AppDriver.finishBackgroundWork();
		// A notice posted after the interrupted load can only show up if the reopened list loads
		// afresh.
		AppDriver.otherDeviceSends("POST", "api/mix/workNotice", AppDriver.otherDevice("tech", "111111"),
				"title=Lift service&content=Lift 2 is serviced on Monday");
		NoticesActivity again = AppDriver.openModule(index, "notice", NoticesActivity.class);
		AppDriver.waitUntil("the new notice in the list", () -> AppDriver.screenText(again).contains("Lift service"));
	}

	/** A load-more that gets no answer stops its spinner and keeps the page, so the next one asks for page 2 again. */
	@Test
	public void failedLoadMoreEndsAndKeepsThePage() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.notice_list);
		AppDriver.waitUntil("the notice in the list", () -> AppDriver.screenText(list).contains("Water shut-off on Friday"));
		// The first pull-down refresh must be over, or the load-more started below would overlap
		// it.
		AppDriver.waitUntil("the first refresh", () -> !refresh.isRefreshing());
		AppDriver.finishBackgroundWork();
		// With the server stopped, the load-more request gets no answer.
		StubServer.stop();
		// In PULL_FROM_END mode, setRefreshing starts a load-more rather than a pull-down refresh.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refresh.setRefreshing();
		AppDriver.finishBackgroundWork();
		// page is a private field of the activity; 1 after the failure means the failed request
		// did not advance the counter.
		assertEquals("the page after the failed load-more", 1, (int) org.robolectric.util.ReflectionHelpers.getField(list, "page"));
		assertTrue("the load-more still spins", !refresh.isRefreshing());
	}

	@Test
	public void publishNotice() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		// titleMenu matches the menu item's text exactly, so this literal must equal the menu
		// label.
		titleMenu(list, "发布公告");
		CreateNoticeActivity create = AppDriver.follow(list, CreateNoticeActivity.class);
		AppDriver.type(create, R.id.notice_title, "Lift inspection");
		AppDriver.type(create, R.id.notice_content, "Lift 2 is out of service on Monday.");
		GridView receivers = (GridView) create.findViewById(R.id.receivers);
		// The last cell of the receivers grid, tapped through its department_name view, opens the
		// department picker.
		receivers.getChildAt(receivers.getChildCount() - 1).findViewById(R.id.department_name).performClick();
		SelectDepartmentActivity departments = AppDriver.follow(create, SelectDepartmentActivity.class);
		ListView rows = (ListView) departments.findViewById(R.id.department_list);
		// Row 1 of the picker is checked; the assertion on departmentId 2 below ties that row to
		// the department the server receives.
		rows.getChildAt(1).findViewById(R.id.check_box).performClick();
		// The title's right button confirms the choice, and returnResult delivers the picker's
		// result to the create screen.
		departments.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		AppDriver.returnResult(create, departments);
		GridView pictures = (GridView) create.findViewById(R.id.locale_picture_grid);
		// Cell 0 of the still-empty picture grid opens the photo screen, which is not driven
		// further.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		AppDriver.follow(create, ShowPhotoActivity.class);
		Intent picked = new Intent().putStringArrayListExtra("selectPhotoPaths", photo(create));
		// The picker's answer is faked: photo() writes a real JPEG, and its path list is delivered
		// as RESULT_OK to the request the create screen started.
		Shadows.shadowOf(create).receiveResult(Shadows.shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		AppDriver.click(create, R.id.post);
		confirm();
		// The seeded notice plus the new one make 2 rows, so the new notice is at index 1.
		AppDriver.waitUntil("the notice on the server", () -> StubServer.rows("notice").size() == 2);
		JSONObject sent = StubServer.rows("notice").get(1);
		assertEquals("Lift 2 is out of service on Monday.", sent.getString("content"));
		assertEquals(2, sent.getJSONArray("departmentReceivers").getJSONObject(0).getIntValue("departmentId"));
		// The stored url starts with picture/, so the image was uploaded and the server holds its
		// server-side path, not the local file path.
		assertTrue(sent.toString(), sent.getJSONArray("imagesList").getJSONObject(0).getString("url").startsWith("picture/"));
		AppDriver.waitUntil("the new notice in the list", () -> AppDriver.screenText(list).contains("Lift inspection"));
	}

	@Test
	public void editAndDeleteNotice() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		AppDriver.waitUntil("the notice in the list", () -> AppDriver.screenText(list).contains("Water shut-off on Friday"));
		clickRow(list, R.id.notice_list, 0);
		NoticeDetailActivity detail = AppDriver.follow(list, NoticeDetailActivity.class);
		titleMenu(detail, "修改");
		CreateNoticeActivity edit = AppDriver.follow(detail, CreateNoticeActivity.class);
		assertEquals("Water shut-off on Friday", ((TextView) edit.findViewById(R.id.notice_title)).getText().toString());
		AppDriver.type(edit, R.id.notice_content, "Water is off from 9:00 to 15:00.");
		AppDriver.click(edit, R.id.post);
		confirm();
		// The seeded notice is row 0 on the server, and editing replaces its content in place.
		AppDriver.waitUntil("the change on the server", () -> "Water is off from 9:00 to 15:00.".equals(StubServer.rows("notice").get(0).getString("content")));
		// The detail screen that opened the editor must show the new content once the edit
		// returns.
		AppDriver.waitUntil("the change on the detail screen", () -> AppDriver.screenText(detail).contains("9:00 to 15:00"));
		// Changing only the text keeps the existing image url on the server.
		assertEquals("picture/pump-room.jpg", StubServer.rows("notice").get(0).getJSONArray("imagesList").getJSONObject(0).getString("url"));

		// Deleting from the detail screen's menu must also remove the notice from the list screen
		// behind it.
		titleMenu(detail, "删除");
		confirm();
		AppDriver.waitUntil("the notice gone from the server", () -> StubServer.rows("notice").isEmpty());
		AppDriver.waitUntil("the notice gone from the list", () -> !AppDriver.screenText(list).contains("Water shut-off"));
	}

	@Test
	public void replyWithAtUserAndDeleteIt() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		AppDriver.waitUntil("the notice in the list", () -> AppDriver.screenText(list).contains("Water shut-off on Friday"));
		clickRow(list, R.id.notice_list, 0);
		NoticeDetailActivity detail = AppDriver.follow(list, NoticeDetailActivity.class);
		AppDriver.click(detail, R.id.add_reply);
		AppDriver.click(detail, R.id.at_user);
		SelectNoticeAtUserActivity at = AppDriver.follow(detail, SelectNoticeAtUserActivity.class);
		ListView users = (ListView) at.findViewById(R.id.user_list);
		// guard holds the index of the user row whose name matches, or -1 when there is none; if
		// there are several matches, the last one wins.
		int guard = -1;
		for (int i = 0; i < users.getChildCount(); i++) {
			if (((TextView) users.getChildAt(i).findViewById(R.id.user_name)).getText().toString().equals("Chen Jing")) {
				guard = i;
			}
		}
		assertTrue(AppDriver.screenText(at), guard >= 0);
		// Picking the user returns to the detail screen with the reply box prefilled as "@name ".
		users.performItemClick(users.getChildAt(guard), guard, guard);
		EditText reply = (EditText) detail.findViewById(R.id.reply_content);
		assertEquals("@Chen Jing ", reply.getText().toString());
		// The text is appended after the prefix, yet the server receives the content without the
		// mention and atUserId 3 instead, so the app splits the mention out.
		reply.append("please check the valves");
		AppDriver.click(detail, R.id.reply_post);
		AppDriver.waitUntil("the reply on the server", () -> StubServer.rows("reply").size() == 1);
		JSONObject sent = StubServer.rows("reply").get(0);
		assertEquals("please check the valves", sent.getString("content"));
		assertEquals(3, sent.getIntValue("atUserId"));
		AppDriver.waitUntil("the reply on the screen", () -> AppDriver.screenText(detail).contains("please check the valves"));

		ListView replies = (ListView) detail.findViewById(R.id.reply_list);
		// The long-click listener is invoked directly on the first reply row; its delete action
		// sits in the popup window that opens.
		replies.getOnItemLongClickListener().onItemLongClick(replies, replies.getChildAt(0), 0, 0);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		AppDriver.waitUntil("the reply gone from the server", () -> StubServer.rows("reply").isEmpty());
		AppDriver.waitUntil("the reply gone from the screen", () -> !AppDriver.screenText(detail).contains("please check the valves"));
	}

	@Test
	public void noticeWithoutTitleIsNotSent() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		NoticesActivity list = AppDriver.openModule(index, "notice", NoticesActivity.class);
		titleMenu(list, "发布公告");
		CreateNoticeActivity create = AppDriver.follow(list, CreateNoticeActivity.class);
		AppDriver.type(create, R.id.notice_content, "No title here.");
		AppDriver.click(create, R.id.post);
		// The empty title is refused with a toast before any request is made.
		assertEquals("请输入公告标题", ShadowToast.getTextOfLatestToast());
		// After half a second of idling, the server still holds only the seeded notice.
		AppDriver.idleFor(500);
		assertEquals(1, StubServer.rows("notice").size());
	}

	@Test
	public void manageMissionParticipants() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		// The home title's right button opens the reminder categories, the same path RemindTest
		// uses.
		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		AppDriver.waitUntil("the categories", () -> AppDriver.screenText(classify).contains("任务变更提醒"));
		// Row 1 is the category of change reminders; clickRow adds the list's header count.
		clickRow(classify, R.id.message_list, 1);
		WorkRemindersActivity changes = AppDriver.follow(classify, WorkRemindersActivity.class);
		AppDriver.waitUntil("the change reminder", () -> AppDriver.screenText(changes).contains("JC000001"));
		// viewWithText finds the visible button with that exact text in the reminder row.
		RemindTest.viewWithText(changes.getWindow().getDecorView(), "查看").performClick();
		MaintenanceMissionDetailActivity mission = AppDriver.follow(changes, MaintenanceMissionDetailActivity.class);
		AppDriver.waitUntil("the mission", () -> AppDriver.screenText(mission).contains("参与人(2)"));
		AppDriver.click(mission, R.id.add_participant);
		MissionParticipantActivity participants = AppDriver.follow(mission, MissionParticipantActivity.class);
		GridView grid = (GridView) participants.findViewById(R.id.participants);
		// people = adapter count - 2 indexes the cell that opens the user picker, as the following
		// follow call shows; for example, with 4 cells it is cell 2.
		int people = grid.getAdapter().getCount() - 2;
		grid.performItemClick(grid.getChildAt(people), people, people);
		SingleSelectUserActivity picker = AppDriver.follow(participants, SingleSelectUserActivity.class);
		WorkTaskTest.pickUser(picker, "Security", "Chen Jing");
		picker.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		// Confirming the picked user opens a dialog whose text goes out as a reply that mentions
		// the new participant.
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.reply_content)).setText("Please watch the pump readings.");
		add.findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the observer on the server", () -> StubServer.rows("observer").size() == 1);
		JSONObject observer = StubServer.rows("observer").get(0);
		// The observer row's uniqueId 3 equals the reply's atUserId 3, so the added person and the
		// mentioned person are the same user.
		assertEquals(3, observer.getIntValue("uniqueId"));
		assertEquals(8, observer.getIntValue("type"));
		AppDriver.waitUntil("the reply to the new participant", () -> StubServer.rows("reply").size() == 1);
		assertEquals(3, StubServer.rows("reply").get(0).getIntValue("atUserId"));
		AppDriver.waitUntil("the new participant on the screen", () -> AppDriver.screenText(participants).contains("Chen Jing"));

		// After the add the adapter holds one more cell, so people + 2 is now its last cell;
		// tapping it, then the cell at people, brings up the dialog whose confirm removes the
		// observer.
		grid.performItemClick(grid.getChildAt(people + 2), people + 2, people + 2);
		AppDriver.idleFor(200);
		grid.performItemClick(grid.getChildAt(people), people, people);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the observer gone from the server", () -> StubServer.rows("observer").isEmpty());
		AppDriver.waitUntil("the participant gone from the screen", () -> !AppDriver.screenText(participants).contains("Chen Jing"));
	}

	/** Taps a row of a pull-to-refresh list (positions count the list's header views). */
	public static void clickRow(Activity activity, int listId, int row) {
		// The row is looked up in the ListView inside the pull-to-refresh wrapper, where header
		// views occupy the first positions.
		ListView rows = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// With one header, row 0 becomes position 1.
		int position = rows.getHeaderViewsCount() + row;
		// Child views are indexed relative to the first visible position, so with first visible 0
		// and position 1 the click goes to child 1.
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, 0);
	}

	/** Opens the title bar's menu and taps the item with the given text. */
	public static void titleMenu(Activity activity, String item) {
		// The title bar's right button opens a popup menu, found afterwards as the latest popup of
		// the application.
		activity.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.menu_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than read from laid-out children, so the
			// item is found even if it was never drawn.
			android.view.View row = items.getAdapter().getView(i, null, items);
			if (item.equals(((TextView) row.findViewById(R.id.menu_name)).getText().toString())) {
				items.performItemClick(row, i, i);
				// Idling after the click lets the screen or dialog the item starts get posted
				// before the caller follows it.
				AppDriver.idleFor(100);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Taps the confirm button of the dialog shown last. */
	public static void confirm() {
		// Assumes the confirmation dialog is the one shown most recently; any dialog opened after
		// it would receive the tap instead.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_done).performClick();
		AppDriver.idleFor(100);
	}

	/** A picture file as the photo picker hands it back. */
	public static ArrayList<String> photo(Activity activity) throws Exception {
		// The nanoTime suffix gives each call its own file in the external cache.
		File file = new File(activity.getExternalCacheDir(), "photo-" + System.nanoTime() + ".jpg");
		// A 64×48 image in a single colour, compressed as JPEG at quality 90, is returned as a
		// one-element path list for the selectPhotoPaths extra.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(file.getAbsolutePath());
		return paths;
	}
}
