/*
 * Launch screen that fades its root view in over one second, then opens the index screen if a
 * saved account, password and non-zero stored id all exist, or the login screen otherwise. For
 * users with saved credentials it starts a base-data download during the fade. If no shortcut flag
 * is saved, it also asks the launcher for a home-screen shortcut to itself.
 */
package com.welretor.activity.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.setting.LoginActivity;
import com.welretor.task.BaseDataDownloadTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.log4j.Logger;

public class AppstartActivity extends BaseActivity {
	
	private static final String TAG = AppstartActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here also skips the layout, shortcut and animation, so the existing task's
		// screens stay as they were.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			//the task is only being brought to front, so do not start a new instance
			Logger.getLogger("AppStart").debug("press open button 1");
			finish();
			return;
		}
		Logger.getLogger("AppStart").debug("onCreate");
		setContentView(R.layout.activity_app_start);
		final Context ctx = getApplicationContext();
		View view = findViewById(R.id.app_start_view);
		//1. if there is no shortcut yet, create one
		if (!hasShortcut()) {
			createShortcut();
		}
		final String account = SharedPreferencesUtil.getString(ctx, "user_account", "user_info");
		final String pwd = SharedPreferencesUtil.getString(ctx, "user_password", "user_info");
		// A stored company code is parsed into a long for the application; an empty code leaves it
		// unset, and a non-numeric one makes Long.parseLong throw NumberFormatException.
		String code = SharedPreferencesUtil.getString(EwinApplication.getInstance(), "company_code", "user_info");
		if(!StringUtils.isEmpty(code)){
			EwinApplication.setCompanyCode(Long.parseLong(code));
		}
		long employeeId =  SharedPreferencesUtil.getLong(ctx, "ewin_company_code", "user_info");
		// All three must be present: a saved account and password with a stored id of 0 still
		// count as no credentials and lead to login.
		final boolean hasCredentials = !StringUtils.isEmpty(account) && !StringUtils.isEmpty(pwd) && employeeId != 0;
		
		//2. generate animation
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);//2.1 generate fade in animation
		animation.setDuration(1000); //2.2 animation lasts for 1 second
		view.startAnimation(animation); //2.3 begin the animation
		//2.4add animation listener
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			// The download starts with the fade and runs alongside the one-second animation; its
			// outcome is only logged and does not change where onAnimationEnd navigates.
			@Override
			public void onAnimationStart(Animation animation) {
				Logger.getLogger("AppStart").debug("onAnimationStart");
				if(hasCredentials){
					Log.d("Download data", "start animation and start download");
					BaseDataDownloadTask task = new BaseDataDownloadTask(new BaseDataDownloadTask.BaseDataListener(){

						@Override
						public void onSuccess() {
							Log.d("Download data", "download data success");
						}

						@Override
						public void onFailure() {
							Log.d("Download data", "download data failed");
						}
						
					});
					task.execute();	
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.getLogger("AppStart").debug("onAnimationEnd");
				Log.d(TAG, "end animation");
				if(!hasCredentials){
					goToLogin();
				} else {
					Log.d(TAG, "start main activity");
					Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
					PageNavigator.startActivitySlide(AppstartActivity.this, intent);
					// Finishing removes the splash from the back stack, so Back on the index
					// screen does not return here.
					finish();
				}
			}
		});
	}
	
	/**
	 * Uses a plain startActivity, unlike the index path, which goes through PageNavigator's slide
	 * transition.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	
	/**
	 * 创建一个快捷方式
	 */
	private void createShortcut() {
		//1.创建一个意图
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		//1.1.指定快捷方式显示的名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		//1.2.指定快捷方式是否可以重复创建
		intent.putExtra("duplicate", false);
		//2.指定快捷方式开启的界面
		//2.1.指定开启哪个应用程序中的哪个activity
		ComponentName componentName  = new ComponentName(getPackageName(), getPackageName()+"."+getLocalClassName());
		// The shortcut targets this activity by name, so tapping it opens the splash screen again.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
		//2.2.添加category
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		//3.将意图对象添加到蓝图中
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		//4.指定快捷方式显示的图标
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
	    //4.添加一个显示的图标
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		//5.发送蓝图
		sendBroadcast(intent);
		
		//将快捷方式存至sp中
		SharedPreferencesUtil.putBoolean(getApplicationContext(), "hasShortCut", true);
		
	}

	/**
	 * 去检查sp中是否保存了快捷方式
	 */
	private boolean hasShortcut() {
		// Reads the flag written at the end of createShortcut, so the broadcast is sent once and
		// not again until the preferences are cleared.
		return SharedPreferencesUtil.getBoolean(getApplicationContext(), "hasShortCut");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause bracket this screen for analytics, on top of
		// BaseActivity's session calls.
		MobclickAgent.onPageStart(AppstartActivity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppstartActivity.class.getSimpleName());
	}

	@Override
	protected int getStatusBarColor() {
		// A transparent tint lets the splash layout show through the status bar, which
		// BaseActivity makes translucent on API 19 and above.
		return R.color.transparent;
	}
	
}
