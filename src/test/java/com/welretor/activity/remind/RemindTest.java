/*
 * Tests the work reminder screens under Robolectric against the stub server: the categories,
 * change reminders that open their mission, pushed replies, work reports and resending records
 * saved offline. Each test logs in and opens the categories through the home title bar's right
 * button, then follows the screens each tap starts. tapCategory finds a category by part of its
 * title. viewWithText finds a visible view by exact text and is also used by NoticeTest, whose
 * clickRow is imported here.
 */
package com.welretor.activity.remind;

import static com.welretor.activity.notice.NoticeTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.ledger.LedgerTest;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.meter.MeterActivity;
import com.welretor.activity.meter.MeterReadingActivity;
import com.welretor.activity.notice.NoticeDetailActivity;
import com.welretor.activity.notice.NoticeTest;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	@After
	public void finish() {
		// Draining background work before ending the process keeps late tasks from running against
		// a torn-down app.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void remindersByCategory() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		AppDriver.waitUntil("the categories", () -> AppDriver.screenText(classify).contains("任务变更提醒"));
		assertTrue(AppDriver.screenText(classify).contains("系统提醒"));
		clickRow(classify, R.id.message_list, 1);
		WorkRemindersActivity changes = AppDriver.follow(classify, WorkRemindersActivity.class);
		AppDriver.waitUntil("the change reminders", () -> AppDriver.screenText(changes).contains("The cut-off moved by one week."));
		String text = AppDriver.screenText(changes);
		assertTrue(text, text.contains("Pump detection") && text.contains("JC000001"));
		// The first and last index being equal means the mission number appears once, so the
		// reminder is not listed twice.
		assertEquals(text, text.indexOf("JC000001"), text.lastIndexOf("JC000001"));
		viewWithText(changes.getWindow().getDecorView(), "查看").performClick();
		Intent open = Shadows.shadowOf(changes).getNextStartedActivity();
		assertEquals(MaintenanceMissionDetailActivity.class.getName(), open.getComponent().getClassName());
		// The mission id travels as a long extra; the default of 0 would reveal a missing extra.
		assertEquals(1, open.getLongExtra("mission_id", 0));
	}

	/** A change reminder the server sent without a create time still opens its mission when tapped. */
	@Test
	public void reminderWithoutCreateTimeOpensItsMission() throws Exception {
		AppDriver.startServer();
		// The create time is removed from the first seeded reminder of type 2 before login, so the
		// app downloads that reminder without the field; get() throws if there is no such row.
		StubServer.rows("remind").stream().filter(o -> o.getIntValue("type") == 2).findFirst().get().remove("createTime");
		IndexActivity index = AppDriver.login("admin", "123456");
		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		// the category without a time sorts last, once the login's reminders are stored
		AppDriver.waitUntil("the change category", () -> {
			try {
				tapCategory(classify, "任务变更提醒");
				return true;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		WorkRemindersActivity changes = AppDriver.follow(classify, WorkRemindersActivity.class);
		AppDriver.waitUntil("the change reminder", () -> AppDriver.screenText(changes).contains("The cut-off moved by one week."));
		viewWithText(changes.getWindow().getDecorView(), "查看").performClick();
		Intent open = Shadows.shadowOf(changes).getNextStartedActivity();
		assertEquals(MaintenanceMissionDetailActivity.class.getName(), open.getComponent().getClassName());
		// Passing -1 as the default and getting 0 shows the screen sends a time of 0 for a
		// reminder without a create time.
		assertEquals(0, open.getLongExtra("remind_time", -1));
	}

	@Test
	public void repliesToMe() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		// The reply is serialised to a string and nested under "reply" in the push content, so the
		// app has to parse JSON twice.
		JSONObject reply = new JSONObject();
		reply.put("replyId", 51);
		reply.put("relationId", "1");
		reply.put("type", 1);
		reply.put("content", "The valves are closed.");
		reply.put("replierId", 2);
		reply.put("atUserId", 1);
		reply.put("replyTime", System.currentTimeMillis());
		JSONObject content = new JSONObject();
		content.put("type", 1);
		content.put("reply", reply.toString());
		com.welretor.sync.BackgroundTest.message(index, "com.ewin.push.REPLY", content.toString());
		// Idling lets the pushed reply be stored before the categories are opened.
		AppDriver.idleFor(500);
		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		AppDriver.idleFor(1000);
		// The category is matched on a part of its title, because tapCategory uses contains.
		tapCategory(classify, "条新回复");
		RepliesActivity replies = AppDriver.follow(classify, RepliesActivity.class);
		String text = AppDriver.screenText(replies);
		assertTrue(text, text.contains("Zhao Qiang") && text.contains("The valves are closed."));
		ListView list = (ListView) replies.findViewById(R.id.reply_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		NoticeDetailActivity notice = AppDriver.follow(replies, NoticeDetailActivity.class);
		AppDriver.waitUntil("the notice with the reply", () -> AppDriver.screenText(notice).contains("Zhao Qiang 回复 Li Ming: The valves are closed."));
		// Opening the notice from the reply must leave ReplyManager with no unread replies.
		AppDriver.waitUntil("the reply marked read", () -> com.welretor.manager.ReplyManager.getInstance().listUnreadReplies().isEmpty());
	}

	@Test
	public void workReports() throws Exception {
		AppDriver.startServer();
		IndexActivity index = LedgerTest.loginWithData("admin", "123456");
		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		AppDriver.idleFor(1000);
		tapCategory(classify, "工作报告");
		WorkReportsActivity reports = AppDriver.follow(classify, WorkReportsActivity.class);
		AppDriver.waitUntil("the reports", () -> AppDriver.screenText(reports).contains("Harbour Tower"));
		((ViewGroup) reports.findViewById(R.id.building_statistics_list)).getChildAt(0).performClick();
		WorkReportDetailActivity detail = AppDriver.follow(reports, WorkReportDetailActivity.class);
		String text = AppDriver.screenText(detail);
		assertTrue(text, text.contains("工作报告") && text.contains("Harbour Tower") && text.contains("检测完成率"));
	}

	/** A reading saved without a network waits as an unsent record; resending it is refused offline and sends it online. */
	@Test
	public void resendUnsentRecords() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		ConnectivityManager network = (ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is kept, so the test can go back online later; a null active
		// network means offline.
		NetworkInfo connected = network.getActiveNetworkInfo();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		MeterActivity meters = AppDriver.openModule(index, "meter", MeterActivity.class);
		AppDriver.type(meters, R.id.editText, "WM-001");
		AppDriver.click(meters, R.id.meter_reading_number);
		MeterReadingActivity reading = AppDriver.follow(meters, MeterReadingActivity.class);
		AppDriver.type(reading, R.id.reading, "1234.5");
		reading.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		// The reading is saved while offline, so it stays on the device as an unsent record.
		AppDriver.idleFor(500);

		index.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		WorkRemindersClassifyActivity classify = AppDriver.follow(index, WorkRemindersClassifyActivity.class);
		AppDriver.waitUntil("the unsent record", () -> AppDriver.screenText(classify).contains("1条离线记录未上传"));
		tapCategory(classify, "离线记录");
		WorkRemindersActivity offline = AppDriver.follow(classify, WorkRemindersActivity.class);
		viewWithText(offline.getWindow().getDecorView(), "查看").performClick();
		OfflineMissionsActivity unsent = AppDriver.follow(offline, OfflineMissionsActivity.class);
		String text = AppDriver.screenText(unsent);
		// In the screen text the record type is followed by its count, 1, on the next line.
		assertTrue(text, text.contains("抄表记录\n1"));

		unsent.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		// Offline, the resend is refused with the no-network toast, and after idling the server
		// still has no meter record.
		assertEquals(unsent.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
		AppDriver.idleFor(500);
		assertTrue(StubServer.rows("meterRecord").isEmpty());

		Shadows.shadowOf(network).setActiveNetworkInfo(connected);
		unsent.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		assertEquals(unsent.getString(R.string.missions_start_to_upload), ShadowToast.getTextOfLatestToast());
		AppDriver.waitUntil("the reading on the server", () -> StubServer.rows("meterRecord").size() == 1);
		assertEquals("1234.5", StubServer.rows("meterRecord").get(0).getString("reading"));
		// The record carries the equipment the typed meter number resolved to, 2 in the seed data.
		assertEquals(2, StubServer.rows("meterRecord").get(0).getIntValue("equipmentId"));
		AppDriver.finishBackgroundWork();
		// Reopening the offline list after the upload shows no meter record group left.
		viewWithText(offline.getWindow().getDecorView(), "查看").performClick();
		text = AppDriver.screenText(AppDriver.follow(offline, OfflineMissionsActivity.class));
		assertTrue(text, !text.contains("抄表记录"));
	}

	/** Taps the reminder category whose title holds the text (scrolling to it as a person would). */
	static void tapCategory(WorkRemindersClassifyActivity classify, String title) {
		// The search goes through the list's own adapter, which wraps any header views, so
		// position i already counts them.
		ListView rows = ((PullToRefreshListView) classify.findViewById(R.id.message_list)).getRefreshableView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Building each row from the adapter finds categories that are not laid out on screen,
			// which is the scrolling the doc comment refers to.
			View row = rows.getAdapter().getView(i, null, rows);
			if (viewWithTextPart(row, title) != null) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no category " + title);
	}

	static View viewWithTextPart(View view, String text) {
		// A depth-first search for a substring match that, unlike viewWithText, ignores
		// visibility; the first match in child order is returned.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithTextPart(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible view that shows the text. */
	public static View viewWithText(View view, String text) {
		// An invisible or gone view prunes its whole subtree, so a hidden button with the same
		// text is never returned.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts, so a longer label that merely contains the
		// text is skipped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
