package com.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilTest {

	@Test
	public void keepsEachPreferencesFileApart() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.putString(context, "server", "default");
		SharedPreferencesUtil.putString(context, "server", "account", "user_7");
		SharedPreferencesUtil.putLong(context, "org", 42L);

		assertEquals("default", SharedPreferencesUtil.getString3(context, "server"));
		assertEquals("account", SharedPreferencesUtil.getString2(context, "server", "user_7"));
		assertEquals(42L, SharedPreferencesUtil.getLong3(context, "org"));
		assertEquals(0L, SharedPreferencesUtil.getLong2(context, "org", "user_7"));

		SharedPreferencesUtil.remove(context, "server");
		assertNull(SharedPreferencesUtil.getString3(context, "server"));
		assertEquals("account", SharedPreferencesUtil.getString2(context, "server", "user_7"));
	}
}
