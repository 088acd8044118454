/*
 * Walks the app under Robolectric against the local server AppDriver starts: splash, login, home
 * screen, then every module in the home grid. Each screen is printed with its texts by show, which
 * also tries to save a PNG of it; a failed picture is reported and the walk goes on.
 */
package com.welretor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.AppstartActivity;
import com.welretor.activity.setting.LoginActivity;
import com.welretor.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app in its host, Robolectric, against the stand-in server,
 * as a person would (splash, login, home screen, then each module of the home screen), and prints
 * each screen it reaches with the texts it shows. Each screen is also written as a PNG to
 * target/screens where Robolectric's native graphics runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

	/**
	 * Folder from the screens.dir system property, else target/screens.
	 */
	private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));

	@Test
	public void tour() throws Exception {
		int port = AppDriver.startServer();
		System.out.println("stand-in server on 127.0.0.1:" + port);
		AppstartActivity splash = Robolectric.buildActivity(AppstartActivity.class).setup().get();
		show(splash);
		// Gives the splash time to start its next activity, whose intent is then read from the
		// shadow.
		AppDriver.idleFor(1500);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		show(login);
		IndexActivity index = AppDriver.login("admin", "123456");
		final GridView grid = (GridView) index.findViewById(R.id.functions);
		// Modules only count once the grid has an adapter with at least one item; the idle after
		// lets the counts arrive.
		AppDriver.waitUntil("the home modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		AppDriver.idleFor(1000);
		show(index);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// GridView children cover only visible cells, so the child index is shifted by the
			// first visible position.
			View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
			grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
			Intent opened = Shadows.shadowOf(index).getNextStartedActivity();
			// A module that starts no activity is skipped.
			if (opened == null) {
				continue;
			}
			Class<? extends Activity> type = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> module = Robolectric.buildActivity(type, opened).setup();
			AppDriver.idleFor(1000);
			show(module.get());
			// Each module is torn down before the next opens, so one module runs at a time.
			module.pause().stop().destroy();
			AppDriver.idleFor(300);
		}
	}

	private static void show(Activity activity) {
		String name = activity.getClass().getSimpleName();
		System.out.println("==== " + name + " ====");
		System.out.print(AppDriver.screenText(activity));
		try {
			View root = activity.getWindow().getDecorView();
			// At least 1×1, since Bitmap.createBitmap rejects a zero width or height before
			// layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			SCREENS.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Throwable e) {
			System.out.println("(no picture: " + e + ")");
		}
	}
}
