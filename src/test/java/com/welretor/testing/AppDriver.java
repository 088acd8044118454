package com.welretor.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welretor.activity.IndexActivity;
import com.welretor.activity.setting.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Drives the app as a person does, in Robolectric as its host, against the stand-in server of
 * stubs/server (reached through the JVM's proxy settings, so no URL in the app changes).
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Whether the app's process ended (endProcess) and this test has not started its server yet. */
	private static boolean processEnded = true;

	/**
	 * Starts a fresh stand-in server from its seed and points the app's HTTP at it. At a test's
	 * start it also drops an EventBus that a thread of the test before made after endProcess: its
	 * main-thread poster waits for a message that Robolectric cleared with the main looper, so it
	 * would deliver no event to the screens of this test.
	 */
	public static int startServer() throws java.io.IOException {
		// The flag starts true, so the first test in a JVM also begins with a new EventBus.
		if (processEnded) {
			closeScreens();
			processEnded = false;
		}
		// Stops a server an earlier test left running, so this test gets one built from the seed
		// and not a changed one.
		StubServer.stop();
		int port = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/**
	 * Runs the main looper and lets background work go on until the condition holds; the app's
	 * clock moves on with the real one, so its delayed work runs too.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		// The limit is 30 s. The condition is checked after each 20 ms of looper time, then the
		// thread sleeps 20 ms so background threads can run.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An Exception from the condition fails the test under `what`. An AssertionError
			// raised inside the condition is an Error, so it passes through unchanged.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the main looper run for the given time, as the app's animations and delays need. */
	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Opens the screen the activity started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so a second follow from the
		// same screen sees the screen started after it.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from.getClass().getSimpleName(), next != null);
		assertTrue("expected " + expected.getSimpleName() + " but got " + next.getComponent(),
				next.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Types into the view with the given id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	public static IndexActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.welretor.R.id.user_account, account);
		type(login, com.welretor.R.id.password, password);
		click(login, com.welretor.R.id.login);
		final LoginActivity l = login;
		// peek leaves the intent queued, so follow below can still take it.
		waitUntil("the home screen after login", () -> Shadows.shadowOf(l).peekNextStartedActivity() != null);
		return follow(login, IndexActivity.class);
	}

	/** The texts a person sees on the screen, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Walks the tree depth first, so lines come in view order. A view that is not VISIBLE is
	 * skipped along with everything under it.
	 */
	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/**
	 * Scans a code as a person does: opens the ScanActivity that `from` started, lets its preview
	 * surface come up so it opens the camera (Robolectric's ShadowCamera), and hands the camera's
	 * one-shot preview callback an NV21 frame of the preview size CameraManager chose, showing the
	 * code (ZXing's QRCodeWriter) in its centre; the app decodes it on its own path (DecodeHandler,
	 * CaptureHandler, ScanActivity.handleDecode). Waits until ScanActivity opens a screen, finishes
	 * or shows a tip, then returns the opened screen when `next` is that Activity class, the result
	 * intent (handed back to `from`'s onActivityResult) for Intent.class, or the ScanActivity itself
	 * for ScanActivity.class (its tip is ShadowDialog.getLatestDialog()). Robolectric's media player
	 * is told it can play the scan's beep, as a device's can.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T scan(Activity from, String code, Class<T> next) throws Exception {
		// Peeked before follow takes the intent, so the request code is kept for receiveResult
		// when the result goes back to `from`.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(from).peekNextStartedActivityForResult();
		// Gives every data source a MediaInfo, so the player accepts the beep's source instead of
		// failing on it.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(s -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		final com.welretor.activity.common.ScanActivity scan = follow(from, com.welretor.activity.common.ScanActivity.class);
		android.view.SurfaceView preview = scan.findViewById(com.welretor.R.id.preview_view);
		// Calling each registered callback stands in for the surface coming up. That is what makes
		// ScanActivity open the camera.
		for (android.view.SurfaceHolder.Callback c : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// Reads CameraManager's private field by name, so renaming that field breaks this lookup.
		android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(
				com.welretor.scan.camera.CameraManager.get(), "camera");
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is 3/8 of the shorter side. For example, a 640x480 preview gives a 180-pixel
		// code. QRCodeWriter may return a larger matrix, so the offsets below use the matrix's own
		// size.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 8;
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
				.encode(code, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
		// NV21 holds w*h luma bytes, then w*h/2 interleaved chroma bytes. For 640x480 that is
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// Luma 255 makes the whole frame white.
		java.util.Arrays.fill(frame, 0, w * h, (byte) 255);
		// Chroma 128 means no colour, so the frame stays grey-scale.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Each dark module becomes luma 0, placed at the centre: (h - height)/2 rows
					// down and (w - width)/2 columns in. Row r, column c is at index r*w + c.
					frame[((h - qr.getHeight()) / 2 + y) * w + (w - qr.getWidth()) / 2 + x] = 0;
				}
			}
		}
		// Taken before the frame is handed over, so the wait below only counts a dialog or intent
		// that appears afterwards. Both are compared by reference.
		final android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		final Intent opened = Shadows.shadowOf(scan).peekNextStartedActivity();
		Shadows.shadowOf(camera).invokePreviewCallback(frame);
		waitUntil("the scan of " + code, () -> {
			android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return Shadows.shadowOf(scan).peekNextStartedActivity() != opened || scan.isFinishing()
					|| tip != before && tip instanceof com.welretor.view.dialog.TipDialog && tip.isShowing();
		});
		if (next == Intent.class) {
			assertTrue("the scan gave no result", scan.isFinishing() && Shadows.shadowOf(scan).getResultIntent() != null);
			Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(scan).getResultCode(),
					Shadows.shadowOf(scan).getResultIntent());
			return (T) Shadows.shadowOf(scan).getResultIntent();
		}
		// This also covers supertypes of ScanActivity, so Activity.class returns the ScanActivity
		// itself instead of a screen it opened.
		if (next.isInstance(scan)) {
			return (T) scan;
		}
		return (T) follow(scan, (Class<Activity>) (Class<?>) next);
	}

	/** The texts a dialog shows, one per line (e.g. of ShadowDialog.getLatestDialog()). */
	public static String dialogText(android.app.Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Opens the home screen's module with the given enName (its grid cell) and returns its screen. */
	public static <T extends Activity> T openModule(IndexActivity index, String enName, Class<T> screen) {
		android.widget.GridView grid = (android.widget.GridView) index.findViewById(com.welretor.R.id.functions);
		// The grid fills only after the home screen loads its modules.
		waitUntil("the home modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			com.welretor.dao.EwinMenu menu = (com.welretor.dao.EwinMenu) grid.getAdapter().getItem(i);
			if (menu != null && enName.equals(menu.getEnName())) {
				// getChildAt counts from the first visible row, so the child index is the position
				// minus getFirstVisiblePosition().
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getAdapter().getItemId(i));
				return follow(index, screen);
			}
		}
		throw new AssertionError("no module " + enName + " on the home screen");
	}

	/** The texts a person sees under one view (a fragment's, a list row's), one per line. */
	public static String viewText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/**
	 * Waits until the app's background work has finished: its AsyncTasks, the HTTP calls of its
	 * HttpClient and what they post to the main looper. Call it at the end of a test (@After), so
	 * the next test does not meet this one's tasks and requests.
	 */
	public static void finishBackgroundWork() {
		final java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Reads HttpClient's private field by name. Its dispatcher counts the app's queued and
		// running calls.
		final okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) org.robolectric.util.ReflectionHelpers.getField(
				com.welretor.net.HttpClient.getInstance(), "okHttpClient")).dispatcher();
		// One-element arrays let the lambda keep a count and the last state between polls.
		final int[] quiet = {0};
		final String[] state = {""};
		try {
			waitUntil("the app's background work", () -> {
				state[0] = tasks.getActiveCount() + " tasks running, " + tasks.getQueue().size() + " queued, "
						+ calls.runningCallsCount() + " calls running, " + calls.queuedCallsCount() + " queued";
				boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && calls.runningCallsCount() == 0
						&& calls.queuedCallsCount() == 0 && Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle();
				// Idle must hold on three polls in a row. One busy poll resets the count, because
				// finished work may still post more.
				quiet[0] = idle ? quiet[0] + 1 : 0;
				return quiet[0] >= 3;
			});
		} catch (AssertionError e) {
			// On timeout the error carries the last counts and the stacks of the app's task, HTTP
			// and stub-server threads.
			StringBuilder stacks = new StringBuilder();
			for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (t.getKey().getName().startsWith("AsyncTask") || t.getKey().getName().startsWith("stub-server")
						|| t.getKey().getName().startsWith("HTTP-Dispatcher")) {
					stacks.append("\n").append(t.getKey().getName()).append(":");
					for (StackTraceElement frame : t.getValue()) {
						stacks.append("\n\tat ").append(frame);
					}
				}
			}
			throw new AssertionError(e.getMessage() + ": " + state[0] + stacks, e);
		}
	}

	/**
	 * Logs in to the stand-in server as another device of the account would (a plain HTTP client,
	 * not the app) and returns its access token, for changes made elsewhere while the app runs.
	 */
	public static String otherDevice(String account, String password) throws Exception {
		StringBuilder md5 = new StringBuilder();
		// The password goes out as lowercase hex MD5: 16 bytes give 32 characters, and %02x keeps
		// leading zeros.
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
			md5.append(String.format("%02x", b));
		}
		java.net.HttpURLConnection c = serverConnection("POST", "api/base/account", null,
				"username=" + account + "&password=" + md5 + "&companyCode=1001");
		assertTrue("the other device's login failed: " + c.getResponseCode(), c.getResponseCode() == 200);
		return c.getHeaderField("accessToken");
	}

	/** A request of another device (token from otherDevice) to the stand-in server; returns its body. */
	public static String otherDeviceSends(String method, String path, String token, String form) throws Exception {
		java.net.HttpURLConnection c = serverConnection(method, path, token, form);
		assertTrue(method + " " + path + " answered " + c.getResponseCode(), c.getResponseCode() == 200);
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static java.net.HttpURLConnection serverConnection(String method, String path, String token, String form) throws Exception {
		// Uses the port startServer stored, so startServer must have run first. Otherwise the URL
		// holds "null".
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + path);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("accessToken", token);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (java.io.OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		return c;
	}

	/** Taps a notification the app posted: opens the screen its content intent names. */
	public static Activity openNotification(android.app.Notification notification) {
		assertTrue("the notification opens nothing", notification.contentIntent != null);
		Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The location SDK answers as on a device that gets no fix: the app's listener (LocationHelper)
	 * is handed failed results until it gives up (its 15 failures), and what waited for a position
	 * (e.g. queued records) goes on without one, as the code does.
	 */
	public static void noLocationFix() {
		com.amap.api.location.AMapLocation failed = new com.amap.api.location.AMapLocation("");
		failed.setErrorCode(com.amap.api.location.AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		// Sends 15 failures to match LocationHelper's give-up count. If that count changes, this
		// loop must change with it.
		for (int i = 0; i < 15; i++) {
			com.welretor.util.LocationHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).onLocationChanged(failed);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Ends the app's process between two tests, as the system does between two runs of the app:
	 * the screens a test left behind (Robolectric never destroys them, e.g. the LoginActivity of
	 * login()) no longer receive the app's EventBus events, and the app's in-memory state (database
	 * session, user and company ids, network settings, the secondly download's running flag) is
	 * dropped, and its timers that have not fired yet (cancelAppTimers) are gone. Call it in @After,
	 * after finishBackgroundWork().
	 */
	public static void endProcess() {
		// Timers go first, before the state they would use is reset.
		cancelAppTimers();
		// The next startServer then drops the EventBus again, in case a leftover thread creates
		// one after this point.
		processEnded = true;
		closeScreens();
		com.welretor.EwinApplication.getInstance().resetCache();
		org.robolectric.util.ReflectionHelpers.setStaticField(com.welretor.EwinApplication.class, "settings", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.welretor.sync.DownloadSecondlyDataTask.class, "running", false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.welretor.sync.DownloadSecondlyDataTask.class, "instance", null);
	}

	/** The screens left behind stop receiving the app's events: its EventBus is dropped. */
	public static void closeScreens() {
		// With the field null, the next EventBus.getDefault() builds a new bus with no
		// subscribers.
		org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
	}

	/**
	 * Hands the result a finished screen set back to the screen that started it for a result, as
	 * the system does (its onActivityResult runs with the request code it used).
	 */
	public static void returnResult(Activity to, Activity finished) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		do {
			// Takes started-for-result intents until one names the finished screen's class.
			// Earlier ones are discarded. The assertion fails when the queue runs out.
			started = Shadows.shadowOf(to).getNextStartedActivityForResult();
			assertTrue(to.getClass().getSimpleName() + " started no " + finished.getClass().getSimpleName(), started != null);
		} while (!started.intent.getComponent().getClassName().equals(finished.getClass().getName()));
		Shadows.shadowOf(to).receiveResult(started.intent, Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The texts of all rows of a list as its adapter shows them, scrolled into view or not. */
	public static String listRows(android.widget.ListView list) {
		StringBuilder sb = new StringBuilder();
		// A null list or adapter gives an empty string.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build every row fresh, which is why rows off
			// screen are included.
			sb.append(viewText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * Taps the row of a list that shows the given text: the row's own click target when it has one
	 * (a row view with its own listener), else the list's item click.
	 */
	public static void clickRow(android.widget.ListView list, String text) {
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// The first row whose text contains the given text wins. The match is on a substring.
			if (viewText(row).contains(text)) {
				// The click goes to the freshly built row, not to the view on screen. It only
				// works when the row's listener does the work itself.
				View target = clickTarget(row);
				if (target != null) {
					target.performClick();
				} else {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row showing " + text);
	}

	private static View clickTarget(View v) {
		// The row itself is checked before its children. Then children are searched depth first,
		// and the first view with a listener is the target.
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickTarget(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/** Waits for, and returns, the list on the screen whose rows show the given text. */
	public static android.widget.ListView listShowing(Activity screen, String text) {
		final android.widget.ListView[] found = new android.widget.ListView[1];
		waitUntil("a list showing " + text, () -> (found[0] = listIn(screen.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	private static android.widget.ListView listIn(View v, String text) {
		if (v instanceof android.widget.ListView && listRows((android.widget.ListView) v).contains(text)) {
			return (android.widget.ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = listIn(((ViewGroup) v).getChildAt(i), text);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Takes a photo as a person does: taps the picture grid's add cell, lets the app's camera screen
	 * open the device's back camera (Robolectric's ShadowCamera), presses the shutter and hands the
	 * picture's path back to the screen.
	 */
	public static void takePhoto(Activity screen, android.widget.GridView pictures, int addCell) {
		// The add cell's position is also passed as its item id.
		pictures.performItemClick(pictures.getChildAt(addCell), addCell, addCell);
		com.welretor.activity.common.EwinCameraActivity camera = follow(screen, com.welretor.activity.common.EwinCameraActivity.class);
		// A back camera with orientation 90 is registered as camera 0 before the surface comes up,
		// so the camera screen finds a camera when it opens one.
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		android.view.SurfaceView preview = (android.view.SurfaceView) camera.findViewById(com.welretor.R.id.preview);
		for (android.view.SurfaceHolder.Callback c : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		click(camera, com.welretor.R.id.take_photo);
		// The camera screen finishes once the picture is taken.
		waitUntil("the photo", camera::isFinishing);
		returnResult(screen, camera);
		idleFor(100);
	}

	/**
	 * Cancels the timers the app started with new Timer() (threads "Timer-n": the startup jobs 10 s
	 * after home opens, upload retries) that have not fired yet, as ending its process does, so
	 * they do not fire in the next test. Needs --add-opens java.base/java.util.
	 */
	public static void cancelAppTimers() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches only JDK timer threads with the default names of new Timer(). Named timers
			// and other threads are left alone.
			if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getName().matches("Timer-\\d+")) {
				Object queue = org.robolectric.util.ReflectionHelpers.getField(thread, "queue");
				// The lock is the one TimerThread waits on. With no task left and no new ones
				// allowed, its loop ends after notifyAll. A later schedule on that Timer then
				// throws IllegalStateException.
				synchronized (queue) {
					org.robolectric.util.ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
					org.robolectric.util.ReflectionHelpers.callInstanceMethod(queue, "clear");
					queue.notifyAll();
				}
			}
		}
	}
}
