/*
 * Tests the login, settings and account screens under Robolectric against a stub server that
 * @Before starts fresh for each test. @After drains background work and ends the process. Most
 * tests log in through AppDriver, open Settings from the home grid with openFromSettings, drive
 * one screen, then check what the server stored via StubServer.rows or StubServer.object, or what
 * the app's managers and preferences hold. Some steps that an activity starts are faked by handing
 * results or service binders to Robolectric shadows.
 */
package com.welretor.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ToggleButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.AppstartActivity;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.adapter.FunctionGridAdapter;
import com.welretor.dao.MeterRecord;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.manager.UserManager;
import com.welretor.testing.AppDriver;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.dialog.ConfirmPasswordDialog;
import com.welretor.view.dialog.LoginStatusLostDialog;
import com.welretor.view.dialog.SelectOrganizationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The account and settings jobs: log in and out, the profile, the password, the version check,
 * feedback, log upload, home modules, network settings, statistics and the database browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void server() throws Exception {
		// The server is restarted before each test, so server rows changed by one test do not leak
		// into the next.
		AppDriver.startServer();
	}

	@After
	public void end() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	// ------------------------------------------------------------------ log in, start, log out

	@Test
	public void loginDownloadsBaseData() {
		IndexActivity index = AppDriver.login("admin", "123456");
		assertEquals("Harbour FM", ((TextView) index.findViewById(R.id.title_text)).getText().toString());
		// Company code 1001 reappears in uploadLogs as the start of the log archive name.
		assertEquals(1001, EwinApplication.getCompanyCode());
		assertNotNull("contacts downloaded", UserManager.getInstance().findUser(2L));
		assertFalse("equipment types downloaded", EquipmentTypeManager.getInstance().getAllEquipmentTypes().isEmpty());
	}

	@Test
	public void loginPicksOrganisation() {
		// The duty account belongs to several organisations, so login shows a chooser; position 1
		// is picked here.
		LoginActivity login = pickOrganisation(1);
		AppDriver.waitUntil("the home screen", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		IndexActivity index = AppDriver.follow(login, IndexActivity.class);
		assertEquals(1003, EwinApplication.getCompanyCode());
		// Both the company code and the user's unique id change with the organisation picked.
		assertEquals(5, EwinApplication.getUserUniqueId());
		assertTrue(AppDriver.screenText(index).contains("Riverside Campus Services"));
	}

	@Test
	public void loginToOrganisationInArrearsShowsNotice() {
		// Position 0 of the chooser is the organisation that answers with the balance notice
		// instead of a home screen.
		LoginActivity login = pickOrganisation(0);
		AppDriver.waitUntil("the notice", () -> ShadowDialog.getLatestDialog() instanceof LoginStatusLostDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(notice).contains(login.getString(R.string.account_balance_short)));
		// A device refuses a dialog window without the screen's token (BadTokenException).
		assertNotNull("shown on the login screen", notice.getWindow().getAttributes().token);
		// No screen was started, so the user stays on the login screen.
		assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsMessage() {
		// The login screen is built directly rather than through AppDriver.login, so the wrong
		// password can be typed by hand.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppDriver.type(login, R.id.user_account, "admin");
		AppDriver.type(login, R.id.password, "654321");
		AppDriver.click(login, R.id.login);
		AppDriver.waitUntil("the error message", () -> AppDriver.screenText(login).contains(login.getString(R.string.login_failed_error_account)));
		assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void startWithStoredCredentialsOpensHome() {
		AppDriver.login("admin", "123456");
		// The login stored the credentials; a new splash screen must then open home by itself
		// after 1.5 s of simulated time.
		AppstartActivity splash = Robolectric.buildActivity(AppstartActivity.class).setup().get();
		AppDriver.idleFor(1500);
		IndexActivity index = AppDriver.follow(splash, IndexActivity.class);
		assertTrue(AppDriver.screenText(index).contains("Li Ming"));
	}

	@Test
	public void lostSessionPromptsNewLogin() throws Exception {
		AppDriver.login("admin", "123456");
		AppDriver.startServer(); // the server restarted and knows no session
		AppstartActivity splash = Robolectric.buildActivity(AppstartActivity.class).setup().get();
		AppDriver.idleFor(1500);
		IndexActivity index = AppDriver.follow(splash, IndexActivity.class);
		AppDriver.waitUntil("the login prompt", () -> ShadowDialog.getLatestDialog() instanceof LoginStatusLostDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(prompt).contains("登录状态已失效"));
		// Confirming the prompt opens the login screen and clears the stored password from the
		// user_info preferences.
		prompt.findViewById(R.id.tv_done).performClick();
		AppDriver.follow(index, LoginActivity.class);
		assertNull(SharedPreferencesUtil.getString(index, "user_password", "user_info"));
	}

	// ------------------------------------------------------------------ profile and password

	@Test
	public void changePassword() {
		UserInfoActivity info = openFromSettings(AppDriver.login("admin", "123456"), R.id.user_info, UserInfoActivity.class);
		AppDriver.click(info, R.id.password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmPasswordDialog);
		// A wrong current password is refused with a toast, and no reset screen is started.
		typeIn(dialog, R.id.edit_text, "000000");
		dialog.findViewById(R.id.tv_done).performClick();
		assertEquals(info.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(info).peekNextStartedActivity());
		AppDriver.click(info, R.id.password);
		dialog = ShadowDialog.getLatestDialog();
		typeIn(dialog, R.id.edit_text, "123456");
		dialog.findViewById(R.id.tv_done).performClick();
		UserPasswordRestActivity reset = AppDriver.follow(info, UserPasswordRestActivity.class);
		AppDriver.type(reset, R.id.Password1, "abc12345");
		AppDriver.type(reset, R.id.Password2, "abc12345");
		AppDriver.click(reset, R.id.title_right);
		AppDriver.waitUntil("the new password", reset::isFinishing);
		assertEquals(reset.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// The server stores the new password as its MD5 hex digest, computed the same way by the
		// md5 helper.
		assertEquals(md5("abc12345"), user(1).getString("password"));
	}

	// ------------------------------------------------------------------ about, version, feedback

	@Test
	public void readAboutAndLicenceAndSendFeedback() {
		// The controller is kept, so this login screen can be paused, stopped and destroyed before
		// AppDriver.login runs.
		ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
		AppDriver.click(start.get(), R.id.about_ewin);
		WebViewActivity page = AppDriver.follow(start.get(), WebViewActivity.class);
		assertTrue(AppDriver.screenText(page).contains(page.getString(R.string.about_ewin)));
		assertEquals("http://ew119.com/#about", Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		start.pause().stop().destroy();
		AboutEwinActivity about = openFromSettings(AppDriver.login("admin", "123456"), R.id.about, AboutEwinActivity.class);
		assertTrue(AppDriver.screenText(about).contains("4.0.7"));
		AppDriver.click(about, R.id.policy);
		WebViewActivity licence = AppDriver.follow(about, WebViewActivity.class);
		assertTrue(AppDriver.screenText(licence).contains(about.getString(R.string.law_title)));
		assertEquals("http://www.company.example/common/license.html",
				Shadows.shadowOf((android.webkit.WebView) licence.findViewById(R.id.web_view)).getLastLoadedUrl());
		AppDriver.click(about, R.id.opinion);
		OpinionActivity opinion = AppDriver.follow(about, OpinionActivity.class);
		AppDriver.click(opinion, R.id.title_right);
		// An empty feedback is refused with a toast before the text is typed and sent.
		assertEquals(opinion.getString(R.string.opinion_empty_tip), ShadowToast.getTextOfLatestToast());
		AppDriver.type(opinion, R.id.text, "The patrol list loads slowly");
		AppDriver.click(opinion, R.id.title_right);
		AppDriver.waitUntil("the feedback sent", opinion::isFinishing);
		assertEquals(opinion.getString(R.string.opinion_success), ShadowToast.getTextOfLatestToast());
		assertEquals("The patrol list loads slowly", StubServer.rows("feedback").get(0).getString("content"));
	}

	@Test
	public void logoutWarnsOfUnsentRecords() {
		IndexActivity index = AppDriver.login("admin", "123456");
		// Offline, a reading stays on the device.
		Shadows.shadowOf((ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		savePendingMeterRecord();
		UserInfoActivity info = openFromSettings(index, R.id.user_info, UserInfoActivity.class);
		AppDriver.click(info, R.id.logout);
		Dialog warning = ShadowDialog.getLatestDialog();
		// The warning is the logout_toast format filled with the count of unsent records, here 1.
		assertTrue(AppDriver.dialogText(warning).contains(String.format(info.getString(R.string.logout_toast), 1)));
		warning.findViewById(R.id.tv_done).performClick();
		AppDriver.waitUntil("the login screen", () -> Shadows.shadowOf(info).peekNextStartedActivity() != null);
		AppDriver.follow(info, LoginActivity.class);
		assertNull(SharedPreferencesUtil.getString(info, "user_password", "user_info"));
	}

	/** Taps the avatar and picks a photo; returns the intent of the crop screen that opens next. */
	private static Intent pickAvatarPhoto(UserInfoActivity info) throws Exception {
		AppDriver.click(info, R.id.user_info);
		// The avatar tap starts the single-photo picker for a result; the assertion checks that
		// screen's class.
		Intent pick = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(com.welretor.activity.common.ShowPhotoSingleActivity.class.getName(), pick.getComponent().getClassName());
		// A 600×600 PNG in a single colour is written into the app directory to stand for the
		// picked photo.
		File photo = new File(com.welretor.config.StoragePaths.getAppDirectory(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Unlike NoticeTest.photo, this picker answers with one path string, not a list.
		Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectPhotoPaths", photo.getPath()));
		// peek leaves the crop screen's intent queued, so the caller can still follow it.
		return Shadows.shadowOf(info).peekNextStartedActivityForResult().intent;
	}

	@Test
	public void changeAvatar() throws Exception {
		UserInfoActivity info = openFromSettings(AppDriver.login("admin", "123456"), R.id.user_info, UserInfoActivity.class);
		Intent cropIntent = pickAvatarPhoto(info);
		com.welretor.activity.common.CropImageActivity crop = AppDriver.follow(info, com.welretor.activity.common.CropImageActivity.class);
		AppDriver.click(crop, R.id.title_right);
		AppDriver.waitUntil("the cropped picture", crop::isFinishing);
		// The crop result is handed back manually, with the intent that started the crop screen,
		// its result code and its data.
		Shadows.shadowOf(info).receiveResult(cropIntent, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
		// The server's headIcon must point under img/avatar/, the object must exist in storage,
		// and the local user record must hold the same value.
		AppDriver.waitUntil("the new avatar", () -> user(1).getString("headIcon") != null && user(1).getString("headIcon").startsWith("img/avatar/"));
		assertNotNull("the avatar is in the bucket", StubServer.object(user(1).getString("headIcon")));
		assertEquals(user(1).getString("headIcon"), UserManager.getInstance().findUser(1L).getHeadIcon());
	}

	/** The avatar folder is gone when the user posts the crop: the crop screen stays with its picture, and posting again once the folder is back saves the avatar. */
	@Test
	public void cropKeepsPictureWhenSavingFails() throws Exception {
		UserInfoActivity info = openFromSettings(AppDriver.login("admin", "123456"), R.id.user_info, UserInfoActivity.class);
		// The folder is the parent of the save_path extra of the crop request.
		File folder = new File(pickAvatarPhoto(info).getStringExtra("save_path")).getParentFile();
		com.welretor.activity.common.CropImageActivity crop = AppDriver.follow(info, com.welretor.activity.common.CropImageActivity.class);
		// delete() succeeds only on an empty folder, so the assertion also shows nothing has been
		// saved yet.
		assertTrue(folder.delete());
		AppDriver.click(crop, R.id.title_right);
		AppDriver.idleFor(1000);
		// After a second of idling, the failed save has not finished the crop screen.
		assertFalse(crop.isFinishing());
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) crop.findViewById(R.id.drag_image)).getDrawable()).getBitmap();
		assertFalse("the crop screen still shows its picture", shown.isRecycled());
		// Once the folder exists again, a second post succeeds and the avatar reaches the server.
		assertTrue(folder.mkdirs());
		AppDriver.click(crop, R.id.title_right);
		AppDriver.waitUntil("the cropped picture", crop::isFinishing);
		AppDriver.returnResult(info, crop);
		AppDriver.waitUntil("the new avatar", () -> user(1).getString("headIcon") != null && user(1).getString("headIcon").startsWith("img/avatar/"));
	}

	// ------------------------------------------------------------------ version

	@Test
	public void checkAndDownloadNewVersion() throws Exception {
		AboutEwinActivity about = openFromSettings(AppDriver.login("admin", "123456"), R.id.about, AboutEwinActivity.class);
		// 300000 bytes from a Random seeded with 7 give the same package on every run, stored as
		// an object the download can fetch.
		byte[] apk = new byte[300000];
		new java.util.Random(7).nextBytes(apk);
		StubServer.putObject("app/welretor-4.0.8.apk", apk);
		JSONObject release = new JSONObject();
		release.put("versionName", "4.0.8");
		release.put("versionCode", 408);
		release.put("versionDescription", "Faster patrol lists");
		release.put("downloadUrl", "http://storage.example/app/welretor-4.0.8.apk");
		// The added version row offers versionCode 408, which the check must show in a confirm
		// dialog with its description.
		StubServer.add("version", release);
		AppDriver.click(about, R.id.functions);
		AppDriver.waitUntil("the new version", () -> ShadowDialog.getLatestDialog() instanceof com.welretor.view.dialog.ConfirmDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.dialogText(offer).contains("Faster patrol lists"));
		offer.findViewById(R.id.tv_done).performClick();
		// The system creates the download service and hands its binder to the update screen.
		Intent service = new Intent(about, com.welretor.service.UploadDownloadService.class);
		android.os.IBinder binder = Robolectric.buildService(com.welretor.service.UploadDownloadService.class, service).create().get().onBind(service);
		Shadows.shadowOf(about.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(), binder);
		NotificationUpdateActivity update = AppDriver.follow(about, NotificationUpdateActivity.class);
		AppDriver.waitUntil("the downloaded package", update::isFinishing);
		Intent install = Shadows.shadowOf(about.getApplication()).getNextStartedActivity();
		// The install intent carries the package MIME type, and the downloaded file must match the
		// stored bytes exactly.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	// ------------------------------------------------------------------ logs, modules, network

	@Test
	public void uploadLogs() {
		LogUploadActivity logs = openFromSettings(AppDriver.login("admin", "123456"), R.id.log_upload, LogUploadActivity.class);
		AppDriver.click(logs, R.id.btn_upload);
		// The confirm is tapped regardless, since the size prompt appears before the upload
		// starts.
		Dialog confirm = ShadowDialog.getLatestDialog(); // on mobile data the size is shown first
		confirm.findViewById(R.id.tv_done).performClick();
		Button button = (Button) logs.findViewById(R.id.btn_upload);
		AppDriver.waitUntil("the upload", () -> button.getText().toString().equals(logs.getString(R.string.upload_success)));
		// zipFileName is a private field read by reflection; its prefix joins the company code
		// 1001 and the admin's unique id 1.
		String zip = org.robolectric.util.ReflectionHelpers.getField(logs, "zipFileName");
		assertTrue(zip.startsWith("1001_1_"));
		assertNotNull(StubServer.object("app-log/" + zip));
	}

	@Test
	public void switchHomeModuleOffAndOn() {
		IndexActivity index = AppDriver.login("admin", "123456");
		FunctionsSettingsActivity functions = openFromSettings(index, R.id.functions_settings, FunctionsSettingsActivity.class);
		// A null switch means Settings has no row, so it cannot be switched off.
		assertNull("Settings can't be switched off", moduleSwitch(functions, functions.getString(R.string.settings)));
		ToggleButton patrol = moduleSwitch(functions, functions.getString(R.string.keep_watch));
		patrol.performClick();
		// Switching a module off asks for confirmation, while switching it back on below needs no
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
		AppDriver.idleFor(100);
		// findMenuByEnName returns null once the module is gone from the home grid.
		assertNull(grid(index).findMenuByEnName("keep_watch"));
		patrol.performClick();
		AppDriver.idleFor(100);
		assertNotNull(grid(index).findMenuByEnName("keep_watch"));
	}

	@Test
	public void uploadsWaitForWifiWhenMobileDataIsOff() {
		IndexActivity index = AppDriver.login("admin", "123456");
		SettingsActivity settings = openSettings(index);
		CheckBox mobile = (CheckBox) settings.findViewById(R.id.mobile_upload);
		// Mobile upload is on by default and is switched off by the click.
		assertTrue(mobile.isChecked());
		mobile.performClick();
		savePendingMeterRecord();
		settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // on mobile data
		AppDriver.finishBackgroundWork();
		// With the setting off, the connectivity broadcast and drained work still send nothing.
		assertTrue("held back on mobile data", StubServer.rows("meterRecord").isEmpty());
		// A newly opened Settings screen shows the box unchecked, so the choice was stored.
		assertFalse("the setting is kept", ((CheckBox) openSettings(index).findViewById(R.id.mobile_upload)).isChecked());
		// With Wi-Fi reported as connected, the same broadcast lets the pending reading go out.
		Shadows.shadowOf((ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.waitUntil("the reading sent over Wi-Fi", () -> !StubServer.rows("meterRecord").isEmpty());
		// The float 123.5f reaches the server as the string "123.5".
		assertEquals("123.5", StubServer.rows("meterRecord").get(0).getString("reading"));
	}

	// ------------------------------------------------------------------ statistics, database

	@Test
	public void requestStatistics() {
		RequestInfoActivity info = openFromSettings(AppDriver.login("admin", "123456"), R.id.request_info, RequestInfoActivity.class);
		// The request screen shows the status code 200 from the calls made during login.
		assertTrue(AppDriver.screenText(info).contains("200"));
		AppDriver.click(info, R.id.title_right);
		TrafficStatusDetailActivity detail = AppDriver.follow(info, TrafficStatusDetailActivity.class);
		ListView requests = (ListView) detail.findViewById(R.id.traffic_list);
		boolean listed = false;
		// Every item is checked and the matches are ORed, so the home request counts wherever it
		// appears in the list.
		for (int i = 0; i < requests.getAdapter().getCount(); i++) {
			listed |= ((com.welretor.dao.TrafficDetail) requests.getAdapter().getItem(i)).getUrl().contains("api/mix/index");
		}
		assertTrue("the home screen's request is listed", listed);
	}

	@Test
	public void browseLocalDatabase() {
		IndexActivity index = AppDriver.login("admin", "123456");
		// A page size of 2 spreads the USER table over several pages.
		Intent intent = new Intent(index, com.welretor.activity.debug.ShowDBActivity.class).putExtra("sql", "select * from USER").putExtra("page_size", 2);
		com.welretor.activity.debug.ShowDBActivity db = Robolectric.buildActivity(com.welretor.activity.debug.ShowDBActivity.class, intent).setup().get();
		String page1 = AppDriver.screenText(db);
		assertTrue(page1, page1.contains("USER_NAME") && page1.contains("Li Ming"));
		AppDriver.click(db, R.id.last_page);
		// Asking for the previous page while on page 1 gives the first-page toast.
		assertEquals(db.getString(R.string.is_home_page), ShadowToast.getTextOfLatestToast());
		AppDriver.click(db, R.id.next_page);
		// The next page shows a user who was not among page 1's two rows.
		assertTrue(AppDriver.screenText(db).contains("Chen Jing"));
	}

	// ------------------------------------------------------------------ helpers

	private static LoginActivity pickOrganisation(int position) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppDriver.type(login, R.id.user_account, "duty");
		AppDriver.type(login, R.id.password, "333333");
		AppDriver.click(login, R.id.login);
		// The chooser dialog appears only after the login request returns, so it is awaited before
		// its text is read.
		AppDriver.waitUntil("the organisation list", () -> ShadowDialog.getLatestDialog() instanceof SelectOrganizationDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = AppDriver.dialogText(dialog);
		assertTrue(text, text.contains("Bayside PS") && text.contains("Riverside Campus Services"));
		ListView list = (ListView) dialog.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(position), position, position);
		return login;
	}

	/** Opens Settings from the home grid, then the screen behind one of its rows. */
	private static <T extends Activity> T openFromSettings(IndexActivity index, int row, Class<T> screen) {
		// openSettings goes through the home grid each time, so this helper also works after other
		// screens were opened.
		SettingsActivity settings = openSettings(index);
		AppDriver.click(settings, row);
		return AppDriver.follow(settings, screen);
	}

	private static SettingsActivity openSettings(IndexActivity index) {
		return AppDriver.openModule(index, "settings", SettingsActivity.class);
	}

	private static FunctionGridAdapter grid(IndexActivity index) {
		return (FunctionGridAdapter) ((GridView) index.findViewById(R.id.functions)).getAdapter();
	}

	private static ToggleButton moduleSwitch(Activity functions, String name) {
		// The rows are direct children of the module container; a row whose name does not match is
		// skipped, and null means no row matched.
		android.view.ViewGroup rows = (android.view.ViewGroup) functions.findViewById(R.id.module_setting_ll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.module_name)).getText().toString())) {
				return (ToggleButton) rows.getChildAt(i).findViewById(R.id.is_choice_button);
			}
		}
		return null;
	}

	/** A meter reading kept on the device until it is sent, as the meter screen saves it. */
	private static void savePendingMeterRecord() {
		MeterRecord record = new MeterRecord();
		// The id is the negated clock in milliseconds, so it is negative and differs between calls
		// made in different milliseconds.
		record.setMeterRecordId(-System.currentTimeMillis());
		record.setEquipmentId("2");
		record.setReading(123.5f);
		record.setUniqueTag("pending-reading-1");
		record.setCreateTime(System.currentTimeMillis());
		// Status -1, together with the tag, is what the logout warning counts and the upload sends
		// later.
		record.setStatus(-1);
		MeterRecordManager.getInstance().saveRecord(record);
	}

	private static void typeIn(Dialog dialog, int id, String text) {
		((android.widget.EditText) dialog.findViewById(id)).setText(text);
	}

	private static JSONObject user(long id) {
		// A linear scan of the server's user rows; null when none matches, which is why callers
		// check headIcon for null first.
		for (JSONObject u : StubServer.rows("user")) {
			if (u.getLongValue("uniqueId") == id) {
				return u;
			}
		}
		return null;
	}

	private static String md5(String text) {
		try {
			// Checked exceptions from the digest are rethrown as AssertionError, so they fail the
			// test.
			return com.welretor.util.DigestUtils.md5Hex(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
