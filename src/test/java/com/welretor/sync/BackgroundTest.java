/*
 * Exercises the app's background behaviour through its real entry points: login, push messages
 * handed to PushAgent.onMessage, alarms fired through the AlarmManager shadow, the startup jobs
 * after home opens, and a connectivity broadcast. Other devices change the stub server through
 * AppDriver.otherDeviceSends. Each test then checks the screens, notifications, alarms, local
 * managers or StubServer rows. App timers are cancelled both before and after every test, and
 * after each test the background work is run out and the process ended. The helpers at the end
 * build push messages, walk the place pickers and find a notification by the screen it opens.
 */
package com.welretor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.AppstartActivity;
import com.welretor.activity.common.SelectApartmentActivity;
import com.welretor.activity.common.SelectFloorActivity;
import com.welretor.activity.common.SelectLocationActivity;
import com.welretor.activity.common.SelectReportLocationActivity;
import com.welretor.activity.contact.ContactsActivity;
import com.welretor.activity.inspection.InspectionMissionsActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionsActivity;
import com.welretor.activity.ledger.EquipmentLedgerActivity;
import com.welretor.activity.maintenance.DetectionMissionsActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.malfunction.ReportMalfunctionActivity;
import com.welretor.activity.malfunction.ReportMissionsActivity;
import com.welretor.activity.malfunction.TakeMalfunctionActivity;
import com.welretor.activity.malfunction.TakeMalfunctionsActivity;
import com.welretor.activity.material.MaterialActivity;
import com.welretor.activity.notice.NoticesActivity;
import com.welretor.activity.worktask.WorkTasksActivity;
import com.welretor.alarm.AlarmHelper;
import com.welretor.testing.AppDriver;
import com.welretor.view.dialog.LoginStatusLostDialog;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.List;

/**
 * The app's background jobs: base-data download and sync, push messages, alarms, startup jobs and
 * the offline upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@Before
	public void start() {
		// Timers of earlier tests' app (startup jobs, retries) must not fire in this one.
		AppDriver.cancelAppTimers();
	}

	@After
	public void finish() {
		// Timers are cancelled before the background work is run out, so none of them can start
		// more work during that step.
		AppDriver.cancelAppTimers();
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	@Test
	public void baseDataIsDownloadedAtLoginAndAnUnknownEquipmentIsFetchedWhenShown() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.finishBackgroundWork();
		ContactsActivity contacts = AppDriver.openModule(index, "contacts", ContactsActivity.class);
		// Contacts shows each department followed by its member count, and these come only from
		// the base data that login downloaded.
		assertTrue(AppDriver.screenText(contacts).contains("Engineering\n2\nSecurity\n1\n"));
		// The ledger counts four equipments from the base data, and the other device's pump must
		// raise this to five.
		assertEquals("4", equipmentCount(index));

		// Another device adds a pump and reports it broken; taking the report shows the pump the
		// app has not downloaded yet, which it then fetches (api/equipment/equipment/{id}).
		String guard = AppDriver.otherDevice("guard", "222222");
		// The new pump's id is read from the equipments array in the server's answer, so the
		// report below can point at it.
		Object pump = JSON.parseObject(AppDriver.otherDeviceSends("POST", "api/equipment/equipment", guard,
				"equipments[0].equipmentName=Pump P-2&equipments[0].equipmentType.equipmentTypeId=1&equipments[0].status=1"
						+ "&equipments[0].equipmentLocationRel.location.locationId=1001")).getJSONArray("equipments").getJSONObject(0).get("equipmentId");
		AppDriver.otherDeviceSends("POST", "api/trouble/report", guard, "equipment.equipmentId=" + pump
				+ "&equipmentType.equipmentTypeId=1&location.locationId=1001&systemType.systemTypeId=1&note=P-2 is loud");
		// The app meets the unknown pump only when the report is taken, and the count is read
		// after the fetch this starts has been run out.
		takeNewestReport(index);
		AppDriver.finishBackgroundWork();
		assertEquals("5", equipmentCount(index));
		// Taking the newest report a second time must now show the pump by name.
		assertTrue(AppDriver.screenText(takeNewestReport(index)).contains("Pump P-2"));
	}

	@Test
	public void pushNotificationsShowAndOpenTheirScreens() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.finishBackgroundWork();
		String tech = AppDriver.otherDevice("tech", "111111");
		Object notice = JSON.parseObject(AppDriver.otherDeviceSends("POST", "api/mix/workNotice", tech,
				"title=Lift service&content=Lift 2 is serviced on Monday")).get("id");
		Object task = JSON.parseObject(AppDriver.otherDeviceSends("POST", "api/mix/workTask", tech,
				"title=Check lift 2&content=Before Monday&executors[0].uniqueId=1")).get("id");
		AppDriver.otherDeviceSends("POST", "api/mix/material/apply", tech, "buildingId=1&note=For pump P-1&recipients[0].uniqueId=1"
				+ "&details[0].materialStock.stockId=1&details[0].quantity=2");
		AppDriver.otherDeviceSends("POST", "api/trouble/mission", tech, "troubleId=1&executorIds=1");
		// Each row holds the push action, its content as JSON text, the screen its notification
		// must open, and a text that screen must show, or null when only the opening is checked.
		Object[][] pushes = {
				{"com.ewin.push.WORK.NOTICE", "{\"id\":" + notice + "}", NoticesActivity.class, "Lift service"},
				{"com.ewin.push.WORK.TASK", "{\"id\":" + task + "}", WorkTasksActivity.class, "Check lift 2"},
				{"com.ewin.push.MISSION", first(tech, "api/du/mission/status?missionIds=1"), DetectionMissionsActivity.class, null},
				{"com.ewin.push.KEEPWATCH_MISSION", first(tech, "api/keepwatch/mission/status?missionIds=1"), KeepWatchMissionsActivity.class, "Night patrol"},
				{"com.ewin.push.INSPECTION_MISSION", first(tech, "api/inspection/mission/status?missionIds=1"), InspectionMissionsActivity.class, null},
				{"com.ewin.push.MATERIAL_APPLY", first(tech, "api/mix/material/apply"), MaterialActivity.class, null},
				// Admin serves malfunctions himself: the service's own notification opens the app.
				{"com.ewin.push.TROUBLE", AppDriver.otherDeviceSends("GET", "api/trouble/report/1", tech, null), AppstartActivity.class, null},
				{"com.ewin.push.TROUBLE.MISSION", first(tech, "api/trouble/mission?executorId=1"), AppstartActivity.class, null}};
		for (Object[] push : pushes) {
			// Clearing all notifications first means notificationOpening can find only the one
			// made by this push.
			EwinApplication.getInstance().getNotificationManager().cancelAll();
			notify(index, (String) push[0], (String) push[1]);
			Notification shown = notificationOpening((Class<?>) push[2]);
			Activity screen = AppDriver.openNotification(shown);
			// The text check waits, since the opened screen may still be loading.
			if (push[3] != null) {
				AppDriver.waitUntil(push[3] + " on " + push[2], () -> AppDriver.screenText(screen).contains((String) push[3]));
			}
			// Each push's work is run out before the next row, so nothing left from one row can
			// change what the next one finds.
			AppDriver.finishBackgroundWork();
		}
	}

	@Test
	public void loginConflictAndFieldWarningPushesShowOnHome() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.finishBackgroundWork();
		android.widget.TextView warnings = (android.widget.TextView) index.findViewById(R.id.warn_count);
		// An empty count reads as 0, so the push must leave the count at one more than before.
		int before = warnings.getText().length() == 0 ? 0 : Integer.parseInt(warnings.getText().toString());
		notify(index, "com.ewin.push.EQUIPMENT_FIELD_WARN", "{}");
		AppDriver.idleFor(100);
		assertEquals(String.valueOf(before + 1), warnings.getText().toString());

		// exitTime is given in milliseconds, and the dialog text must name the device given in
		// deviceInfo.
		notify(index, "com.ewin.push.EXIT", "{\"deviceInfo\":\"Pixel 7\",\"exitTime\":1700000000000}");
		AppDriver.idleFor(100);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof LoginStatusLostDialog && prompt.isShowing());
		// The fixed message literal is checked together with the device name placed inside it.
		assertTrue(AppDriver.dialogText(prompt), AppDriver.dialogText(prompt).contains("在其他设备（Pixel 7）上登录"));
	}

	@Test
	public void silentPushesSyncWhatChangedOnTheServer() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.finishBackgroundWork();
		// The pending tab's view is looked up once and read again after the pushes, since that
		// same view has to change.
		android.view.View patrol = pendingPatrols(AppDriver.openModule(index, "keep_watch", KeepWatchMissionsActivity.class));
		AppDriver.waitUntil("the patrol missions", () -> AppDriver.viewText(patrol).contains("Night patrol"));

		// Base data changed on the server: the push asks for an incremental sync.
		String guard = AppDriver.otherDevice("guard", "222222");
		AppDriver.otherDeviceSends("POST", "api/equipment/equipment", guard, "equipments[0].equipmentName=Pump P-2"
				+ "&equipments[0].equipmentType.equipmentTypeId=1&equipments[0].status=1&equipments[0].equipmentLocationRel.location.locationId=1001");
		message(index, "com.ewin.push.JSON.REFRESH", "{\"type\":2}");
		// The patrol mission was cancelled elsewhere: it leaves the list.
		message(index, "com.ewin.push.KEEPWATCH_MISSION_CANCEL", "{\"keepWatchMissionId\":1}");
		// Both silent messages are acted on only by background work, so it is run out before the
		// checks.
		AppDriver.finishBackgroundWork();
		assertEquals("5", equipmentCount(index));
		assertFalse(AppDriver.viewText(patrol).contains("Night patrol"));
	}

	@Test
	public void malformedPushIsDropped() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.finishBackgroundWork();
		android.view.View patrol = pendingPatrols(AppDriver.openModule(index, "keep_watch", KeepWatchMissionsActivity.class));
		AppDriver.waitUntil("the patrol missions", () -> AppDriver.viewText(patrol).contains("Night patrol"));
		// The content must be JSON text; a message whose content is not is dropped and nothing changes.
		message(index, "com.ewin.push.KEEPWATCH_MISSION_CANCEL", "keepWatchMissionId=1");
		AppDriver.finishBackgroundWork();
		// The mission still being listed shows that nothing acted on the malformed message.
		assertTrue(AppDriver.viewText(patrol).contains("Night patrol"));
	}

	@Test
	public void patrolAlarmsNotifyTheExecutorAndOpenTheMission() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		android.view.View patrol = pendingPatrols(AppDriver.openModule(index, "keep_watch", KeepWatchMissionsActivity.class));
		AppDriver.waitUntil("the patrol missions", () -> AppDriver.viewText(patrol).contains("Night patrol"));
		AppDriver.finishBackgroundWork();
		// A one-day patrol mission whose window began a minute ago and lasts 24 hours (rounds of
		// 120 minutes on its line) is assigned to admin elsewhere; its push sets the alarms of its
		// next rounds.
		long now = System.currentTimeMillis();
		// Start and end are the same clock time one minute ago, on a start and end date that are
		// both now, which gives the window the comment above describes.
		String start = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now - 60000));
		String mission = AppDriver.otherDeviceSends("POST", "api/keepwatch/mission", AppDriver.otherDevice("tech", "111111"),
				"patrolLine.patrolLineId=1&executors[0].uniqueId=1&buildingId=1&status=0&startDate=" + now + "&endDate=" + now
						+ "&startTime=" + start + "&endTime=" + start);
		// The mission id from the server's answer ties the alarms to this mission through their
		// relation_id extra.
		String id = JSON.parseObject(mission).getString("keepWatchMissionId");
		// The server's answer is used unchanged as the push content.
		notify(index, "com.ewin.push.KEEPWATCH_MISSION", mission);

		org.robolectric.shadows.ShadowAlarmManager alarms = Shadows.shadowOf((android.app.AlarmManager) index.getSystemService(android.content.Context.ALARM_SERVICE));
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm begin = null;
		java.util.Set<Long> reminds = new java.util.HashSet<>();
		// Among this mission's alarms, the earliest begin alarm is kept and every remind time is
		// collected, so alarms of other missions and of later rounds do not get in the way.
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			android.content.Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
			if (id.equals(intent.getStringExtra("relation_id")) && AlarmHelper.ACTION_KEEP_WATCH_BEGIN.equals(intent.getAction())
					&& (begin == null || alarm.triggerAtTime < begin.triggerAtTime)) {
				begin = alarm;
			} else if (id.equals(intent.getStringExtra("relation_id")) && AlarmHelper.ACTION_KEEP_WATCH_REMIND.equals(intent.getAction())) {
				reminds.add(alarm.triggerAtTime);
			}
		}
		assertTrue("no patrol alarm", begin != null);
		// The round's remind comes five minutes before it ends.
		assertTrue(reminds.contains(begin.triggerAtTime + 115 * 60000L));

		EwinApplication.getInstance().getNotificationManager().cancelAll();
		// Firing the begin alarm must post a notification that opens the mission detail, with the
		// mission name before the fixed text.
		alarms.fireAlarm(begin);
		AppDriver.idleFor(100);
		Notification shown = notificationOpening(com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity.class);
		assertEquals("Night patrol要开始巡更了", String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)));
		Activity detail = AppDriver.openNotification(shown);
		AppDriver.waitUntil("the patrol mission", () -> AppDriver.screenText(detail).contains("Night patrol"));
	}

	@Test
	public void startupJobsRunTenSecondsAfterHomeOpens() throws Exception {
		// External storage is marked mounted so that the app directory holding the temp folder can
		// be used.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		android.view.View patrol = pendingPatrols(AppDriver.openModule(index, "keep_watch", KeepWatchMissionsActivity.class));
		AppDriver.waitUntil("the patrol missions", () -> AppDriver.viewText(patrol).contains("Night patrol"));
		// Left from earlier use: a camera shot in the temp folder, a floor created offline (as the
		// add-equipment screen saves it) and an equipment whose QR code the server found in use
		// (as the equipment upload saves it).
		java.io.File temp = new java.io.File(com.welretor.config.StoragePaths.getAppDirectory() + "admin/temp/");
		// The temp folder sits under the user name in the app directory, and the startup jobs must
		// remove it together with the shot inside.
		temp.mkdirs();
		assertTrue(new java.io.File(temp, "1.jpg").createNewFile());
		com.welretor.dao.Floor floor = new com.welretor.dao.Floor();
		// The floor id is negative and taken from the clock, so it differs on each run.
		floor.setFloorId(-System.currentTimeMillis());
		floor.setApartmentId(11);
		floor.setFloorName("3F");
		floor.setCode("N3");
		floor.setHeight(320);
		floor.setStatus(10);
		com.welretor.manager.BuildingManager.getInstance().updateFloor(floor);
		com.welretor.dao.Equipment inUse = new com.welretor.dao.Equipment();
		inUse.setEquipmentId("-1");
		inUse.setEquipmentName("Pump P-3");
		inUse.setEquipmentTypeId(1L);
		inUse.setStatus(13);
		com.welretor.dao.EquipmentSiteRelation site = new com.welretor.dao.EquipmentSiteRelation();
		site.setLocationId(1001L);
		site.setQrcodeId("0000005000010000107");
		inUse.setEquipmentLocationRel(site);
		// The equipment is saved through the manager together with its site relation, so its QR
		// code is stored with it.
		com.welretor.manager.EquipmentManager.getInstance().saveEquipmentsWithRelations(java.util.Collections.singletonList(inUse));
		// The patrol mission was deleted elsewhere meanwhile.
		AppDriver.otherDeviceSends("DELETE", "api/keepwatch/mission/1", AppDriver.otherDevice("tech", "111111"), null);

		// All four results must hold before the wait ends: the temp folder gone, the floor on the
		// server, a reminder for the QR code, and patrol mission 1 gone locally.
		AppDriver.waitUntil("the startup jobs", () -> !temp.exists()
				&& StubServer.rows("floor").stream().anyMatch(f -> "3F".equals(f.getString("floorName")))
				&& com.welretor.manager.ReminderManager.getInstance().findQrcodeReminder("0000005000010000107") != null
				&& com.welretor.manager.KeepWatchService.getInstance().getMissionById(1) == null);
	}

	@Test
	public void reportSavedWithoutNetworkIsSentWhenItReturns() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		// The time is taken right after login so that the ten seconds before the startup jobs can
		// be measured from it.
		long opened = System.currentTimeMillis();
		AppDriver.finishBackgroundWork();
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) index.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Removing the active network makes the app see no connection; the real info is kept so it
		// can be restored.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

		ReportMissionsActivity reports = AppDriver.openModule(index, "report_malfunction", ReportMissionsActivity.class);
		AppDriver.click(reports, R.id.create_report);
		SelectReportLocationActivity place = AppDriver.follow(reports, SelectReportLocationActivity.class);
		// The place is filled in order: building, then floor, then location.
		pick(place, R.id.select_apartment, SelectApartmentActivity.class, "North block");
		pick(place, R.id.select_floor, SelectFloorActivity.class, "1F");
		pick(place, R.id.select_location, SelectLocationActivity.class, "Pump room");
		AppDriver.click(place, R.id.report);
		ReportMalfunctionActivity form = AppDriver.follow(place, ReportMalfunctionActivity.class);
		AppDriver.type(form, R.id.note, "Pump room floor is wet");
		AppDriver.click(form, R.id.post);
		// The dialog's done button confirms the post while there is no network.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The startup jobs (10 s after home opened) find no network either.
		AppDriver.waitUntil("the startup jobs", () -> System.currentTimeMillis() - opened > 10500);
		AppDriver.finishBackgroundWork();
		// The server still has its two starting rows, so nothing was sent yet.
		assertEquals(2, StubServer.rows("trouble").size());

		// The network returns: the system broadcasts the change.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
		// Restoring the info alone is not what the test relies on: the broadcast is sent so that
		// the app hears of the change.
		index.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.waitUntil("the report on the server", () -> StubServer.rows("trouble").stream()
				.anyMatch(t -> "Pump room floor is wet".equals(t.getString("note"))));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens a place picker with the view `id` of `from`, picks the row showing `text`, hands the result back. */
	private static void pick(Activity from, int id, Class<? extends Activity> picker, String text) {
		AppDriver.click(from, id);
		// The request is peeked before follow, so its intent is still at hand for handing the
		// result back by hand.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(from).peekNextStartedActivityForResult();
		Activity screen = AppDriver.follow(from, picker);
		// All three pickers use the apartment_list id for their list.
		ListView list = screen.findViewById(R.id.apartment_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.viewText(list.getAdapter().getView(i, null, list)).contains(text)) {
				// The row is clicked by its position and id, with no view.
				list.performItemClick(null, i, i);
				// Robolectric does not pass a finished activity's result back by itself, so the
				// picker's result code and intent are given to the caller through receiveResult.
				Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + picker.getSimpleName());
	}

	/** The pending tab of the patrol missions screen. */
	private static android.view.View pendingPatrols(KeepWatchMissionsActivity screen) {
		// The first KeepWatchMissionsFragment found is taken as the pending tab.
		for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.welretor.fragment.KeepWatchMissionsFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no pending missions tab");
	}

	/** The equipment count the ledger shows for the building. */
	private static String equipmentCount(IndexActivity index) {
		// The ledger is opened on each call, so the count is read as it stands at that moment.
		EquipmentLedgerActivity ledger = AppDriver.openModule(index, "equipment_ledger", EquipmentLedgerActivity.class);
		return ((android.widget.TextView) ledger.findViewById(R.id.equipment_count)).getText().toString();
	}

	/** Home's open-malfunction entry, the newest report, and its take screen. */
	private static TakeMalfunctionActivity takeNewestReport(IndexActivity index) {
		index.findViewById(R.id.take_malfunction).performClick();
		TakeMalfunctionsActivity list = AppDriver.follow(index, TakeMalfunctionsActivity.class);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.notice_list)).getRefreshableView();
		// The wait needs more rows than headers, so at least one report row has loaded.
		AppDriver.waitUntil("the open reports", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		// Position getHeaderViewsCount is the first data row, which is taken as the newest report.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		MalfunctionProcessActivity process = AppDriver.follow(list, MalfunctionProcessActivity.class);
		// Waiting for the process button keeps the click from coming before the report is shown.
		AppDriver.waitUntil("the report", () -> process.findViewById(R.id.main_process_btn).isShown());
		AppDriver.click(process, R.id.main_process_btn);
		return AppDriver.follow(process, TakeMalfunctionActivity.class);
	}

	/** The first of the records a list request of the server answers, as push content. */
	private static String first(String token, String path) throws Exception {
		// The list answer is parsed as a JSON array, and its element 0 is returned as JSON text.
		return JSON.parseArray(AppDriver.otherDeviceSends("GET", path, token, null)).getString(0);
	}

	/** A notification message of the push service, carrying the action and content as extras. */
	public static void notify(Activity activity, String action, String content) throws Exception {
		JSONObject extra = new JSONObject();
		// The action and content travel in the extra object, and text repeats the action as the
		// visible line.
		extra.put("action", action);
		extra.put("content", content);
		JSONObject message = new JSONObject();
		message.put("display_type", "notification");
		message.put("title", "Welretor");
		message.put("text", action);
		message.put("extra", extra);
		// The whole message goes to PushAgent.onMessage as JSON text, the entry these tests use
		// for every push.
		PushAgent.getInstance(activity).onMessage(message.toJSONString());
	}

	/** A silent (custom) message of the push service. */
	public static void message(Activity activity, String action, String content) throws Exception {
		JSONObject custom = new JSONObject();
		custom.put("action", action);
		custom.put("content", content);
		JSONObject message = new JSONObject();
		message.put("display_type", "custom");
		// The custom field holds the action and content as JSON text inside the message, so they
		// are serialized twice.
		message.put("custom", custom.toJSONString());
		PushAgent.getInstance(activity).onMessage(message.toJSONString());
	}

	private static Notification notificationOpening(Class<?> screen) {
		// The idle lets the app post its notification before the list is read.
		AppDriver.idleFor(100);
		List<Notification> all = Shadows.shadowOf(EwinApplication.getInstance().getNotificationManager()).getAllNotifications();
		for (Notification n : all) {
			// A notification matches when its content intent's component is the wanted screen;
			// ones without a content intent are skipped.
			if (n.contentIntent != null && screen.getName().equals(
					Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
				return n;
			}
		}
		// The failure reports how many notifications were seen.
		throw new AssertionError("no notification opens " + screen.getSimpleName() + " among " + all.size());
	}
}
