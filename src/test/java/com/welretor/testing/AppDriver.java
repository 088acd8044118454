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

	/** Starts a fresh stand-in server from its seed and points the app's HTTP at it. */
	public static int startServer() throws java.io.IOException {
		StubServer.stop();
		int port = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Runs the main looper and lets background work go on until the condition holds. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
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
		ShadowLooper.idleMainLooper();
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	public static IndexActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.welretor.R.id.user_account, account);
		type(login, com.welretor.R.id.password, password);
		click(login, com.welretor.R.id.login);
		final LoginActivity l = login;
		waitUntil("the home screen after login", () -> Shadows.shadowOf(l).peekNextStartedActivity() != null);
		return follow(login, IndexActivity.class);
	}

	/** The texts a person sees on the screen, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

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
}
