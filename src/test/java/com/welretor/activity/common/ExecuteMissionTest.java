/*
 * Robolectric tests that drive the mission screens end to end against StubServer. They cover
 * scanning a place code to run detection and upkeep missions, recording rule results, field values
 * and photos, finding a place's missions from the ledger, and picking album photos. Each test
 * starts the stub server, logs in through AppDriver and moves from screen to screen with follow
 * and returnResult. It then asserts on screen text, dialogs, or the rows the server stored, found
 * with sent. The static helpers hold the shared steps, and tearDown settles background work and
 * ends the process after every test, so each test starts its own server.
 */
package com.welretor.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.ledger.EquipmentLedgerActivity;
import com.welretor.activity.maintenance.DetectionMissionsActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.maintenance.UpkeepMissionsActivity;
import com.welretor.activity.worktask.CreateWorkTaskActivity;
import com.welretor.activity.worktask.WorkTasksActivity;
import com.welretor.fragment.EquipmentFieldFragment;
import com.welretor.fragment.EquipmentNoteFragment;
import com.welretor.fragment.RuleFragment;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExecuteMissionTest {

	/**
	 * The place code scanned by scanPumpRoom and the offline test; the tests rely on it opening a
	 * list that shows Pump P-1.
	 */
	private static final String PUMP_ROOM = "0000005000010000107";

	@After
	public void tearDown() {
		// Pending background work is settled before the process ends, so no task from this test is
		// left running into the next.
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** Scan the pump room's code, record the pump's detection (rule result, field value) and send it. */
	@Test
	public void scanRecordsTheMissionsOfACode() throws Exception {
		// The server is started per test because tearDown ends the process after each one.
		AppDriver.startServer();
		ExecuteMissionActivity execute = scanPumpRoom();
		RecyclerView items = (RecyclerView) execute.findViewById(R.id.recycler_view);
		// The pump row's input opens ExecuteEquipmentActivity for that pump, which follow picks up
		// below.
		row(items, "Pump P-1").findViewById(R.id.input_text).performClick();

		ExecuteEquipmentActivity equipment = AppDriver.follow(execute, ExecuteEquipmentActivity.class);
		// The idle lets the equipment screen attach its pages, because page throws an
		// AssertionError when no fragment of the class is found.
		AppDriver.idleFor(500);
		View rules = page(equipment, RuleFragment.class);
		// option2 is the rule's second choice; the record sent below must carry symbolId 2 for it.
		row((RecyclerView) rules.findViewById(R.id.recycler_view), "Check outlet pressure").findViewById(R.id.option2).performClick();
		View fields = page(equipment, EquipmentFieldFragment.class);
		((TextView) row((RecyclerView) fields.findViewById(R.id.recycler_view), "Outlet pressure").findViewById(R.id.field_value)).setText("0.9");
		// title_right ends the equipment screen, and returnResult hands its result to execute so
		// the pump row updates its counts.
		AppDriver.click(equipment, R.id.title_right);
		AppDriver.returnResult(execute, equipment);
		String pump = AppDriver.viewText(row(items, "Pump P-1"));
		// The row text is the assertion message, so a failure shows what the row did show instead
		// of the two expected progress texts.
		assertTrue(pump, pump.contains("已检1/1项") && pump.contains("已填2/2项"));

		// The post button opens a confirm dialog that counts the records about to be sent; tapping
		// tv_done starts the send.
		AppDriver.click(execute, R.id.post_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(confirm), AppDriver.dialogText(confirm).contains("检测记录:共1条"));
		confirm.findViewById(R.id.tv_done).performClick();
		// Called only after confirming, so the send goes on without a location fix.
		AppDriver.noLocationFix();
		// waitUntil keeps polling the stub server's drec rows until mission 1's record arrives;
		// the lambda's row is not kept, so sent is called again on the next line.
		AppDriver.waitUntil("the detection record on the server", () -> sent("drec", r -> "1".equals(r.getString("missionId"))) != null);
		String record = sent("drec", r -> "1".equals(r.getString("missionId"))).toString();
		// symbolId 2 comes from the option2 tap, and fieldValue "0.9" is the text typed into the
		// Outlet pressure field.
		assertTrue(record, record.contains("\"symbolId\":2") && record.contains("\"fieldValue\":\"0.9\""));
	}

	/** Pump P-1 recorded without network counts on a mission for two pumps after the status refresh too. */
	@Test
	public void offlineProgressSurvivesTheStatusRefresh() throws Exception {
		AppDriver.startServer();
		// The same day is used as both start and cutoff, so the new mission is due today whenever
		// the test runs.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Another device creates the detection mission with missionQuantity=2, so one recorded
		// pump leaves it at 1 of 2.
		AppDriver.otherDeviceSends("POST", "api/du/mission", AppDriver.otherDevice("admin", "123456"), "maintenanceTypeId=2&building.buildingId=1"
				+ "&equipmentType.equipmentTypeId=1&missionQuantity=2&executorIds=1&missionCycle=4&startTime=" + today + "&cutoffTime=" + today);
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity list = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		// The mission list's background loading is settled before scanning, so the new mission is
		// stored when the code is scanned.
		AppDriver.finishBackgroundWork();
		AppDriver.click(list, R.id.scan);
		ExecuteMissionActivity execute = AppDriver.scan(list, PUMP_ROOM, ExecuteMissionActivity.class);
		AppDriver.waitUntil("the missions of the code", () -> ((RecyclerView) execute.findViewById(R.id.recycler_view)).getAdapter() != null);
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) execute.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the record below is made offline.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		AppDriver.click(execute, R.id.post_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.noLocationFix();
		AppDriver.finishBackgroundWork();
		// Mission 3 is taken to be the one created at the start of the test; its completed
		// quantity must already count the offline record.
		assertEquals(1, (int) com.welretor.manager.MissionManager.getInstance().getMission(3).getCompletedQuantity());

		// After the status refresh the count is checked again, so the refresh must not lower it
		// below the offline record.
		new com.welretor.task.UpdateMissionStatusTask().execute();
		AppDriver.finishBackgroundWork();
		assertEquals(1, (int) com.welretor.manager.MissionManager.getInstance().getMission(3).getCompletedQuantity());
	}

	/** Pick the lobby and run a temporary upkeep of its extinguisher. */
	@Test
	public void placeStartsATemporaryMission() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		UpkeepMissionsActivity list = AppDriver.openModule(index, "upkeep", UpkeepMissionsActivity.class);
		AppDriver.click(list, R.id.temp);
		SelectUpkeepLocationActivity place = AppDriver.follow(list, SelectUpkeepLocationActivity.class);
		// Each pick opens a picker from a select view, taps the named entry and hands the result
		// back (see the pick helper with four arguments).
		pick(place, R.id.select_apartment, SelectApartmentActivity.class, "North block");
		pick(place, R.id.select_floor, SelectFloorActivity.class, "1F");
		pick(place, R.id.select_location, SelectLocationActivity.class, "Lobby");
		AppDriver.click(place, R.id.upkeep);
		ExecuteMissionActivity execute = AppDriver.follow(place, ExecuteMissionActivity.class);
		RecyclerView items = (RecyclerView) execute.findViewById(R.id.recycler_view);
		AppDriver.waitUntil("the equipment of the place", () -> items.getAdapter() != null);
		// The place label joins apartment, floor and location names with no separator between
		// them.
		assertTrue(AppDriver.screenText(execute).contains("North block1FLobby"));
		// row throws if the extinguisher is missing, so this line alone checks that it is listed.
		row(items, "Extinguisher F-1");
		AppDriver.click(execute, R.id.post_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(confirm), AppDriver.dialogText(confirm).contains("保养记录:共1条"));
		confirm.findViewById(R.id.tv_done).performClick();
		// The queued message must show before noLocationFix, so the upkeep record is queued before
		// any upload starts.
		AppDriver.waitUntil("the queued message", () -> AppDriver.screenText(execute).contains("维保记录已加入上传队列"));
		AppDriver.noLocationFix();
		// The temporary upkeep record is found by maintenanceTypeId 3 and equipment 4, not by a
		// mission id.
		AppDriver.waitUntil("the upkeep record on the server", () -> sent("drec", r -> r.getIntValue("maintenanceTypeId") == 3
				&& "4".equals(r.getJSONObject("equipment").getString("equipmentId"))) != null);
	}

	/** The pump room's ledger tells of its missions; their list opens the detection to do there. */
	@Test
	public void placeListsItsMissions() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity detections = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		AppDriver.waitUntil("the detection missions", () -> AppDriver.screenText(detections).contains("Monthly pump detection"));
		// The detection missions are stored first, so the ledger can count the pump room's
		// mission.
		AppDriver.finishBackgroundWork();
		EquipmentLedgerActivity ledger = AppDriver.openModule(index, "equipment_ledger", EquipmentLedgerActivity.class);
		AppDriver.click(ledger, R.id.apartment_button);
		// Each ledger button opens a popup list, and popupList reads the latest popup; the three
		// calls must stay in apartment, floor, location order.
		pick(popupList(), "North block");
		AppDriver.click(ledger, R.id.floor_button);
		pick(popupList(), "1F");
		AppDriver.click(ledger, R.id.location_button);
		pick(popupList(), "Pump room");
		// The tip appears only after all three levels are chosen and the place's missions are
		// found.
		AppDriver.waitUntil("the missions of the place", () -> AppDriver.screenText(ledger).contains("该位置有1个任务"));
		AppDriver.click(ledger, R.id.new_mission_tips);
		MatchMissionListActivity missions = AppDriver.follow(ledger, MatchMissionListActivity.class);
		assertTrue(AppDriver.screenText(missions).contains("Monthly pump detection"));
		pick((ListView) missions.findViewById(R.id.mission_list), "Monthly pump detection");
		MaintenanceMissionDetailActivity detail = AppDriver.follow(missions, MaintenanceMissionDetailActivity.class);
		AppDriver.waitUntil("the mission to do", () -> AppDriver.screenText(detail).contains("JC000001"));
	}

	/**
	 * The apartment, floor and location popups are all read through the apartment_list id.
	 */
	private static ListView popupList() {
		return (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.apartment_list);
	}

	/** A code that is not one of the organisation's (wrong format) is refused with a tip; the scan goes on. */
	@Test
	public void foreignCodeIsRefused() throws Exception {
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity list = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		AppDriver.click(list, R.id.scan);
		// A web address is scanned instead of the organisation's code format.
		ScanActivity scan = AppDriver.scan(list, "http://shop.example/item?id=42", ScanActivity.class);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(tip), AppDriver.dialogText(tip).contains(scan.getString(R.string.error_qrCode)));
		// The scan screen stays open after the tip, so the user can scan again.
		assertTrue(!scan.isFinishing());
	}

	/** Take two photos for the pump's record, view one, turn the screen and delete it, send the record with the other. */
	@Test
	public void photosOfARecordAreTakenViewedAndUploaded() throws Exception {
		AppDriver.startServer();
		ExecuteMissionActivity execute = scanPumpRoom();
		row((RecyclerView) execute.findViewById(R.id.recycler_view), "Pump P-1").findViewById(R.id.input_text).performClick();
		ExecuteEquipmentActivity equipment = AppDriver.follow(execute, ExecuteEquipmentActivity.class);
		AppDriver.idleFor(500);
		View note = page(equipment, EquipmentNoteFragment.class);
		GridView pictures = (GridView) note.findViewById(R.id.locale_picture_grid);
		// Two photos fill grid cells 0 and 1, and the counter below must read 2/6.
		AppDriver.takePhoto(equipment, pictures, 0);
		AppDriver.takePhoto(equipment, pictures, 1);
		TextView count = (TextView) note.findViewById(R.id.picture_count);
		assertEquals("2/6", count.getText().toString());
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Intent browsing = Shadows.shadowOf(equipment).getNextStartedActivity();
		// The browser is built from the intent the note page started; recreate() turns the screen,
		// and the browser must still show picture 1 of 2 afterwards.
		BrowsePhotoActivity browse = Robolectric.buildActivity(BrowsePhotoActivity.class, browsing).setup().recreate().get();
		assertTrue(AppDriver.screenText(browse), AppDriver.screenText(browse).contains("1/2"));
		AppDriver.click(browse, R.id.bar_btn_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		// The note page's counter falls to 1/6 without any result being handed back from the
		// browser.
		assertEquals("1/6", count.getText().toString());
		AppDriver.click(equipment, R.id.title_right);
		AppDriver.returnResult(execute, equipment);
		AppDriver.click(execute, R.id.post_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.noLocationFix();
		AppDriver.waitUntil("the record on the server", () -> sent("drec", r -> "1".equals(r.getString("missionId"))) != null);
		JSONArray sentPictures = sent("drec", r -> "1".equals(r.getString("missionId"))).getJSONArray("pictures");
		assertEquals(1, sentPictures.size());
		// StubServer.object returns the stored bytes at an address; non-empty bytes for both url
		// and previewUrl show that the full picture and its preview were uploaded.
		assertTrue(StubServer.object(sentPictures.getJSONObject(0).getString("url")).length > 0);
		assertTrue(StubServer.object(sentPictures.getJSONObject(0).getString("previewUrl")).length > 0);
	}

	/** Pick a photo of the device's camera album for a work task (picker, album list, selection). */
	@Test
	public void photoIsPickedFromTheAlbums() throws Exception {
		// A mounted external storage state lets the test write the album under DCIM.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		album.mkdirs();
		File photo = new File(album, "pump-seal.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 64x48 JPEG at quality 90 is written, so the album holds one readable image.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The provider is registered under the MediaStore authority, so the app's media queries in
		// this test are answered by MediaStoreOfTheDevice.
		Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		AppDriver.startServer();
		WorkTasksActivity tasks = AppDriver.openModule(AppDriver.login("admin", "123456"), "work_task", WorkTasksActivity.class);
		tasks.findViewById(R.id.title).findViewById(R.id.title_right).performClick();
		pick((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_list), "创建工作任务");
		CreateWorkTaskActivity create = AppDriver.follow(tasks, CreateWorkTaskActivity.class);
		GridView pictures = (GridView) create.findViewById(R.id.locale_picture_grid);
		// On a new task the grid's first cell opens the photo picker.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);

		ShowPhotoActivity picker = AppDriver.follow(create, ShowPhotoActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.child_grid);
		// The picker's grid must reach two cells while the album holds one file.
		AppDriver.waitUntil("the recent photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		picker.findViewById(R.id.title_bar).findViewById(R.id.title_left).performClick();
		PhotoAlbumListActivity albums = AppDriver.follow(picker, PhotoAlbumListActivity.class);
		ListView list = (ListView) albums.findViewById(R.id.photo_album_lv);
		AppDriver.waitUntil("the albums", () -> list.getAdapter() != null);
		// The album's row shows its name and the count of its files, here one.
		pick(list, "Camera (1)");
		AppDriver.returnResult(picker, albums);
		assertTrue(AppDriver.screenText(picker).contains("Camera"));
		// getView with a null convertView builds a fresh cell for position 1, whose image tap
		// selects the photo.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.child_image).performClick();
		AppDriver.click(picker, R.id.btn_done);
		AppDriver.returnResult(create, picker);
		assertEquals(2, pictures.getAdapter().getCount());
		// The picked photo's path is the grid's first item, and the count of 2 includes the next
		// cell.
		assertEquals(photo.getPath(), pictures.getAdapter().getItem(0));
	}

	/** The device's media store: the JPEG files of its camera album (no thumbnails). */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns, in the order the caller asked for
			// them.
			MatrixCursor cursor = new MatrixCursor(projection);
			File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			File[] files = album.listFiles();
			// A thumbnails query, or a missing album (listFiles returning null), gets an empty
			// cursor.
			for (int i = 0; files != null && !uri.getPath().contains("thumbnails") && i < files.length; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// _ID is the file's 1-based position and DATA its path; any other column gets
					// the album name. For example, projection {_id, _data, bucket_display_name}
					// with one file yields {1, .../DCIM/Camera/pump-seal.jpg, Camera}.
					row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
							: projection[c].equals(MediaStore.Images.Media.DATA) ? files[i].getPath() : album.getName();
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every query result is reported as a JPEG, whatever the uri.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not stored; insert gives no uri, and delete and update below report no
			// rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in as admin, opens the detection missions and scans the pump room's code. */
	static ExecuteMissionActivity scanPumpRoom() throws Exception {
		IndexActivity index = AppDriver.login("admin", "123456");
		DetectionMissionsActivity list = AppDriver.openModule(index, "detection", DetectionMissionsActivity.class);
		// The list must show the monthly detection, and its background work must end, before
		// scanning, so the scan finds the stored missions.
		AppDriver.waitUntil("the detection missions", () -> AppDriver.screenText(list).contains("Monthly pump detection"));
		AppDriver.finishBackgroundWork();
		AppDriver.click(list, R.id.scan);
		ExecuteMissionActivity execute = AppDriver.scan(list, PUMP_ROOM, ExecuteMissionActivity.class);
		RecyclerView items = (RecyclerView) execute.findViewById(R.id.recycler_view);
		// The method returns only once the scanned code's missions have an adapter.
		AppDriver.waitUntil("the missions of the code", () -> items.getAdapter() != null);
		return execute;
	}

	/** The row of the server's collection that the test looks for, or null. */
	static JSONObject sent(String collection, java.util.function.Predicate<JSONObject> wanted) {
		// Rows are checked in the server's order, and the first match wins; null lets waitUntil
		// keep polling.
		for (JSONObject row : StubServer.rows(collection)) {
			if (wanted.test(row)) {
				return row;
			}
		}
		return null;
	}

	/** Picks an entry (by its text) on the picker that the select view opens, and hands it back. */
	static void pick(Activity screen, int select, Class<? extends Activity> picker, String entry) {
		AppDriver.click(screen, select);
		Activity opened = AppDriver.follow(screen, picker);
		// The picker's list is the first visible ListView found in its window, because its id
		// differs from picker to picker.
		pick(find(opened.getWindow().getDecorView(), ListView.class), entry);
		AppDriver.returnResult(screen, opened);
	}

	/** Taps the row of the list that shows the text. */
	static void pick(ListView list, String entry) {
		// Each row is built by the adapter rather than read from the screen, so rows beyond the
		// visible ones are found too; the first row containing the entry is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (AppDriver.viewText(item).contains(entry)) {
				list.performItemClick(item, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// With no matching row the test fails here, not later on a wrong screen.
		throw new AssertionError("no row shows " + entry);
	}

	private static <V> V find(View view, Class<V> type) {
		// Only visible views count; the search is depth-first, and the first match in child order
		// is returned.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view of the page (fragment) of the given class. */
	static View page(android.support.v4.app.FragmentActivity activity, Class<?> fragment) {
		// The first attached fragment of the class wins; its view is returned as it is.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + fragment.getSimpleName());
	}

	/** Scrolls the list to the row that shows the text and returns it. */
	static View row(RecyclerView list, String text) {
		for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
			// Scrolling to each position in turn, with an idle for layout, brings that row
			// onscreen; the visible children are then searched, so a list of n items needs up to n
			// scrolls.
			list.scrollToPosition(p);
			AppDriver.idleFor(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppDriver.viewText(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
