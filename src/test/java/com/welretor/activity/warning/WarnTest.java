/*
 * Robolectric test of the home screen's warning count and the warning list it opens, checked
 * against the server's two warnings.
 */
package com.welretor.activity.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarnTest {

	@After
	public void finish() {
		AppDriver.finishBackgroundWork();
		AppDriver.endProcess();
	}

	/** The home screen counts the server's warnings; the list shows the one with a field and drops the one without. */
	@Test
	public void viewFieldWarnings() throws Exception {
		// No @Before exists here, so the test starts the server itself before logging in.
		AppDriver.startServer();
		IndexActivity index = AppDriver.login("admin", "123456");
		AppDriver.waitUntil("the warning count", () -> "2".equals(((TextView) index.findViewById(R.id.warn_count)).getText().toString()));
		AppDriver.click(index, R.id.warn);
		WarnActivity warns = AppDriver.follow(index, WarnActivity.class);
		AppDriver.waitUntil("the warning", () -> AppDriver.screenText(warns).contains("Outlet pressure too high"));
		String text = AppDriver.screenText(warns);
		assertTrue(text, text.contains("Pump P-1") && text.contains("Outlet pressure (MPa)") && text.contains("1.9") && text.contains("0.2 ~ 1.6"));
		assertFalse(text, text.contains("Reading without a field"));
		// The adapter counts two rows beyond the warnings, so exactly one of the server's two
		// warnings is listed.
		assertEquals(1, ((PullToRefreshListView) warns.findViewById(R.id.notice_list)).getRefreshableView().getAdapter().getCount() - 2);
	}
}
