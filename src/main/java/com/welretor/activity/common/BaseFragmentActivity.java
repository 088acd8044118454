/*
 * Base for screens that host fragments. It locks portrait orientation and registers the activity
 * with the application from onCreate until onDestroy. It also reports app start to the push agent
 * and tints a translucent status bar with a colour that subclasses may override. The analytics
 * session pauses and resumes with the activity. Subclasses can add a drop-down menu to a title
 * view; it is built from MenuManager entries for a title code and dismissed on pause.
 */
package com.welretor.activity.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.EwinMenu;
import com.welretor.manager.MenuManager;
import com.welretor.util.StatusBarTint;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.popup.MenuPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * 继承fragment的base
 */
public class BaseFragmentActivity extends FragmentActivity {
	private MenuPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation, registration and the push start call all happen before super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		EwinApplication.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		super.onCreate(savedInstanceState);

		initStatusBar();
	}

	private void initStatusBar() {
		// The translucent-status flag is set only on KitKat and later, while the tint is applied
		// on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(this, true);
		}
		StatusBarTint tintManager = new StatusBarTint(this);
		tintManager.setTintEnabled(true);
		tintManager.setTintColorResource(getStatusBarColor());
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application's list holds only live
		// activities.
		EwinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismisses the menu so its popup is not left showing while the activity is paused.
		dismissMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_BACK:
			// The back key plays the slide finish and then still passes the event on to the
			// superclass handler.
			PageNavigator.finishActivitySlide(this);
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected int getStatusBarColor() {
		return R.color.index_black;
	}
	
	private void toggleMenu(View view) {
		if(!menuWindow.isShowing()) {
			menuWindow.showAsDropDown(view);
		} else {
			menuWindow.dismiss();
		}
	}
	

	protected void initMenu(final CommonTitleView titleView,String titleCode) {
		// 初始化menu,并为Menu赋值（对应哪里的操作）
		List<EwinMenu> list = MenuManager.getInstance().loadMenus(titleCode);
		// The menu icon and its listener are set only when entries exist, so toggleMenu is reached
		// only after createMenu has built menuWindow.
		if(list != null && list.size() > 0) {
			titleView.setRightIcon(R.drawable.menu_plus);
			titleView.setRightOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					toggleMenu(titleView.getRightView());
				}});
			createMenu(list);
		}
	}
	
	private void createMenu(List<EwinMenu> list) {
		menuWindow = new MenuPopupWindow(this, list);
	}

	protected void dismissMenu() {
		// The null check is needed because menuWindow exists only when initMenu found entries.
		if(menuWindow != null) {
			menuWindow.dismiss();
		}
	}
	
}
