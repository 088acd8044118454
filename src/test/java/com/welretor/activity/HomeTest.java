/*
 * Robolectric tests of the home screen: the counts on module menus, the reminder dot, the prompt
 * after repeated refused requests, and a request without a token. Each test starts the server and
 * logs in through AppDriver; other sessions are simulated with otherDevice and otherDeviceSends.
 * After each test timers are cancelled, background work drained and the app process ended, so no
 * state reaches the next test.
 */
package com.welretor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.welretor.R;
import com.welretor.activity.inspection.InspectionMissionsActivity;
import com.welretor.activity.notice.NoticesActivity;
import com.welretor.activity.setting.AboutEwinActivity;
import com.welretor.activity.setting.LoginActivity;
import com.welretor.activity.setting.OpinionActivity;
import com.welretor.activity.setting.SettingsActivity;
import com.welretor.dao.EwinMenu;
import com.welretor.task.NoticeListTask;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.dialog.LoginStatusLostDialog;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void start() {
		// Timers of earlier tests' app (startup jobs, retries) must not fire in this one.
		AppDriver.cancelAppTimers();
	}

	@After
	public void finish() {
		AppDriver.cancelAppTimers();
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void homeShowsTheOrganisationsModulesCountsAndReminders() throws Exception {
		AppDriver.startServer();
		// A colleague published a notice before admin opens the app: one more notice and a
		// reminder of it wait for him.
		String tech = AppDriver.otherDevice("tech", "111111");
		// Sent with the colleague's token, so this is the server state admin's login then reads.
		AppDriver.otherDeviceSends("POST", "api/mix/workNotice", tech, "title=Lift service&content=Lift 2 is serviced on Monday");
		IndexActivity index = AppDriver.login("admin", "123456");
		// The inspection count is the signal that the api/mix/index answer has been applied; the
		// other counts are only checked after it.
		AppDriver.waitUntil("the counts of api/mix/index", () -> "1条".equals(menuMessage(index, "inspection")));
		String screen = AppDriver.screenText(index);
		// The screen text opens with the organisation and user names from the seed.
		assertTrue(screen, screen.startsWith("Harbour FM\nLi Ming\n"));
		assertEquals("1条", menuMessage(index, "keep_watch"));
		assertEquals("2条", menuMessage(index, "notice"));
		// Open malfunctions to take: the seed holds one report nobody was assigned yet.
		assertTrue(screen, screen.contains("待接单报障\n1\n"));
		// The dot shows because the notice left a pending reminder.
		assertEquals(android.view.View.VISIBLE, index.findViewById(R.id.dot).getVisibility());
		index.findViewById(R.id.title_right).performClick();
		// follow asserts the next started activity is the reminders screen.
		AppDriver.follow(index, com.welretor.activity.remind.WorkRemindersClassifyActivity.class);

		// Another device adds an inspection mission for admin; the inspection screen fetches its
		// count (api/mix/index/unread/inspection) and home shows it on return.
		AppDriver.otherDeviceSends("POST", "api/inspection/mission", tech, "inspectionLine.inspectionLineId=1&executors[0].uniqueId=1"
				+ "&startDate=" + System.currentTimeMillis() + "&endDate=" + (System.currentTimeMillis() + 86400000L)
				+ "&startTime=08:00&endTime=20:00&buildingId=1&status=1");
		InspectionMissionsActivity inspection = AppDriver.openModule(index, "inspection", InspectionMissionsActivity.class);
		AppDriver.waitUntil("the inspection count", () -> AppDriver.screenText(inspection).contains("未完成(2)"));
		// Calling onResume directly makes home re-read the stored count the inspection screen
		// fetched.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(index);
		assertEquals("2条", menuMessage(index, "inspection"));
	}

	@Test
	public void refusedRequestsInARowBringTheLoginInvalidPrompt() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.waitUntil("the counts of api/mix/index", () -> "1条".equals(menuMessage(index, "inspection")));
		// The account logs out on another device: the server ends all its sessions.
		AppDriver.otherDeviceSends("POST", "api/base/account/logout", AppDriver.otherDevice("admin", "123456"), "");

		openNotices(index);
		// A single refusal must not prompt yet.
		assertFalse("prompt after one refusal", loginLostPromptShown());
		// Up to six more openings, stopping once the prompt shows, so it must appear within seven
		// refusals in all.
		for (int i = 0; i < 6 && !loginLostPromptShown(); i++) {
			openNotices(index);
		}
		assertTrue("no login-invalid prompt after repeated refusals", loginLostPromptShown());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(prompt), AppDriver.dialogText(prompt).contains("登录状态已失效，请重新登录"));

		// Confirming the prompt leads to the login screen.
		prompt.findViewById(R.id.tv_done).performClick();
		AppDriver.follow(index, LoginActivity.class);
	}

	@Test
	public void requestWithoutTokenFailsAtOnceWithoutReachingTheServer() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.waitUntil("the counts of api/mix/index", () -> "1条".equals(menuMessage(index, "inspection")));
		// The stored token is lost (cleared app storage); the session otherwise stays.
		SharedPreferencesUtil.remove(index, "access_token", "share_current_login_user_info");
		SettingsActivity settings = AppDriver.openModule(index, "settings", SettingsActivity.class);
		AppDriver.click(settings, R.id.about);
		AboutEwinActivity about = AppDriver.follow(settings, AboutEwinActivity.class);
		AppDriver.click(about, R.id.opinion);
		OpinionActivity opinion = AppDriver.follow(about, OpinionActivity.class);
		AppDriver.type(opinion, R.id.text, "The app is fine");
		opinion.findViewById(R.id.title_right).performClick();
		// The failure toast, no stored feedback row and no prompt together show the request
		// stopped on the device.
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.rows("feedback").isEmpty());
		assertFalse(loginLostPromptShown());
	}

	private static void openNotices(IndexActivity index) {
		AppDriver.openModule(index, "notice", NoticesActivity.class);
		// Waits for the request to finish so each opening counts as one answered request before
		// the prompt is checked.
		AppDriver.waitUntil("the notice request", () -> !NoticeListTask.isRunning());
	}

	private static boolean loginLostPromptShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both checks matter: an earlier prompt that was dismissed does not count.
		return dialog instanceof LoginStatusLostDialog && dialog.isShowing();
	}

	/**
	 * Returns the message of the home menu with this English name, or null when no menu has it.
	 */
	private static String menuMessage(IndexActivity index, String enName) {
		GridView grid = (GridView) index.findViewById(R.id.functions);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			EwinMenu menu = (EwinMenu) grid.getAdapter().getItem(i);
			if (menu != null && enName.equals(menu.getEnName())) {
				return menu.getMessage();
			}
		}
		return null;
	}
}
