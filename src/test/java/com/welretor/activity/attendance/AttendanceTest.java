/*
 * Robolectric tests of the attendance module: clocking in and out by scanning a place's code, a
 * clock-in refused right after another user's on the same device, and opening a record's details.
 * The server starts before each test; afterwards background work is drained and the app process
 * ended.
 */
package com.welretor.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.testing.AppDriver;
import com.welretor.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	@Before
	public void start() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void end() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/**
	 * Logs in and opens the attendance module from the home grid.
	 */
	private static AttendanceActivity attendance(String account, String password) {
		IndexActivity index = AppDriver.login(account, password);
		return AppDriver.openModule(index, "attendance", AttendanceActivity.class);
	}

	/** Scans the pump room's code from the attendance screen; no GPS fix comes. */
	private static AttendancePostActivity scanIn(AttendanceActivity attendance) throws Exception {
		AppDriver.click(attendance, R.id.scan);
		AttendancePostActivity post = AppDriver.scan(attendance, "0000005000010000107", AttendancePostActivity.class);
		// Location fails only after the form opened, so the form shows the location-failure text.
		AppDriver.noLocationFix();
		return post;
	}

	@Test
	public void clockInAndOutByScan() throws Exception {
		AttendanceActivity attendance = attendance("guard", "222222");
		AttendancePostActivity in = scanIn(attendance);
		String form = AppDriver.screenText(in);
		assertTrue(form, form.contains("Day shift(08:30-17:30)") && form.contains("获取位置失败"));
		// Takes a photo into the first cell of the picture grid.
		AppDriver.takePhoto(in, (GridView) in.findViewById(R.id.locale_picture_grid), 0);
		AppDriver.type(in, R.id.note, "night shift start");
		AppDriver.click(in, R.id.on_work);
		// Waits for the server, not the screen, so the row checked below exists.
		AppDriver.waitUntil("the clock-in on the server", () -> StubServer.rows("attendance").size() == 1);
		JSONObject sign = StubServer.rows("attendance").get(0);
		// Type 0 is clock-in here and 1 is clock-out in the second half.
		assertEquals(0, sign.getIntValue("type"));
		assertEquals(1, sign.getIntValue("clazzId"));
		assertEquals(1001, sign.getIntValue("locationId"));
		assertEquals("night shift start", sign.getString("note"));
		// The picture URL shows the photo was uploaded before the sign record was sent.
		assertTrue(sign.toString(), sign.getJSONArray("pictures").getJSONObject(0).getString("url").startsWith("img/mission/"));
		// no position without a fix
		assertTrue(sign.toString(), sign.get("position") == null);
		// The form closes on success, and the home list then shows the clock-in.
		AppDriver.waitUntil("the clock-in screen closed", in::isFinishing);
		AppDriver.waitUntil("the clock-in listed", () -> AppDriver.screenText(attendance).contains("签到时间"));

		AttendancePostActivity out = scanIn(attendance);
		out.findViewById(R.id.other_class).performClick();
		Dialog clazzes = ShadowDialog.getLatestDialog();
		// Choosing a shift in the dialog closes it.
		AppDriver.clickRow((ListView) clazzes.findViewById(R.id.list), "Day shift");
		assertTrue(!clazzes.isShowing());
		AppDriver.click(out, R.id.off_work);
		AppDriver.waitUntil("the clock-out on the server", () -> StubServer.rows("attendance").size() == 2);
		assertEquals(1, StubServer.rows("attendance").get(1).getIntValue("type"));
		AppDriver.waitUntil("the clock-out listed", () -> AppDriver.screenText(attendance).contains("签退时间"));
	}

	@Test
	public void clockInRightAfterAnotherUserIsRefused() throws Exception {
		AttendanceActivity attendance = attendance("tech", "111111");
		// the guard clocked in on this device five minutes ago
		SharedPreferencesUtil.putLong(attendance, "attendance_time", System.currentTimeMillis() - 5 * 60 * 1000);
		SharedPreferencesUtil.putLong(attendance, "attendance_user", 3);
		AttendancePostActivity in = scanIn(attendance);
		AppDriver.click(in, R.id.on_work);
		// The clock-in is answered by a dialog holding the check message.
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(asked).contains(in.getString(R.string.attendance_post_check_toast)));
		AppDriver.idleFor(1000);
		// After a second of idle time no attendance row reached the server.
		assertTrue(StubServer.rows("attendance").isEmpty());
	}

	@Test
	public void viewAttendanceRecords() throws Exception {
		String token = AppDriver.otherDevice("guard", "222222");
		// A record sent from another session exists before the module opens.
		AppDriver.otherDeviceSends("PUT", "api/mix/attendance", token, "type=0&clazzId=1&locationId=1001&note=at the gate");
		AttendanceActivity attendance = attendance("guard", "222222");
		AppDriver.waitUntil("the record listed", () -> AppDriver.screenText(attendance).contains("签到时间"));
		AppDriver.clickRow(AppDriver.listShowing(attendance, "签到时间"), "签到时间");
		AttendanceRecordDetailActivity detail = AppDriver.follow(attendance, AttendanceRecordDetailActivity.class);
		AppDriver.waitUntil("the record", () -> AppDriver.screenText(detail).contains("at the gate"));
		String shown = AppDriver.screenText(detail);
		// The detail screen shows the place, the shift and the guard's name.
		assertTrue(shown, shown.contains("Pump room") && shown.contains("Day shift") && shown.contains("Chen Jing"));
	}
}
