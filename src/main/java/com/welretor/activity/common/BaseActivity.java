/*
 * Shared base for the app's plain Activity screens. Before the platform onCreate it tints the
 * status bar, locks portrait orientation, registers with the application object and notifies the
 * push agent; onDestroy unregisters. It reports resume and pause to analytics and closes on Back
 * through a slide transition. It also lets subclasses attach a dropdown menu to a title bar's
 * right button, dismissed on every pause.
 */
package com.welretor.activity.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.EwinMenu;
import com.welretor.manager.MenuManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.StatusBarTint;
import com.welretor.view.CommonTitleView;
import com.welretor.view.popup.MenuPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * The class that implements the common logic of all pages. <br>
 * In this class, we do the following:
 * 1. add this activity to the application. <br>
 * 2. initialize status bar UI. <br>
 * 3. on pause, dismiss the title pop up menu. <br>
 */
public class BaseActivity extends Activity{
	
	/**
	 * Created only when a setup method finds a non-empty menu list; until then it is null, which
	 * dismissMenuPopup checks.
	 */
	private MenuPopupWindow popupMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before any subclass onCreate code, so an overridden getStatusBarColor must not
		// depend on fields the subclass sets there.
		initStatusBar();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		EwinApplication.getInstance().addActivity(this);
		initHook();
		PushAgent.getInstance(this).onAppStart();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		EwinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

    // currently does nothing
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initHook() {
    }
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        dismissMenuPopup();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Every key code, volume keys included, is passed to the superclass unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so the activity closes only through PageNavigator's slide
		// finish.
		PageNavigator.finishActivitySlide(this);
	}


	/**
	 * show the pop up menu bellow the anchor
	 * @param anchor anchor view
	 */
	private void showMenuPopup(View anchor) {
        // Acts as a toggle: one tap shows the menu below the anchor, and a tap while it is showing
        // hides it.
        if(!popupMenu.isShowing()) {
            popupMenu.showAsDropDown(anchor);
        } else {
            popupMenu.dismiss();
        }
	}
    
	/**
	 * setup the pop up menu of the title bar with the given menu identifier
	 * @param titleView title bar that shows the menu button
	 * @param menuRight menu identifier
	 */
	protected void setupTitleMenu(final CommonTitleView titleView, String menuRight) {
        // When loadMenus returns null or an empty list, nothing is wired and the title's right
        // button is left as it was.
        List<EwinMenu> menus = MenuManager.getInstance().loadMenus(menuRight);
		if(menus != null && menus.size() > 0) {
            titleView.setRightIcon(R.drawable.menu_plus);
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuPopup(titleView.getRightView());
                }
            });
			createMenuPopup(menus);
		}
	}
	
	protected void setupTitleMoreMenu(final CommonTitleView titleView, String menuRight) {
		List<EwinMenu> menus = MenuManager.getInstance().loadMenus(menuRight);
		if(menus != null && menus.size() > 0) {
			titleView.setRightIcon(R.drawable.more_operation);
            // Unlike setupTitleMenu, this also enables the right button, which resetRightTitle
            // disables again.
            titleView.setRightEnabled(true);
			titleView.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenuPopup(titleView.getRightView());
				}
			});
			createMenuPopup(menus);
		}
	}
	
	protected void resetRightTitle(CommonTitleView titleView) {
        titleView.setRightRemindVisibility(View.GONE);
        titleView.setRightEnabled(false);
	}
	
	private void createMenuPopup(List<EwinMenu> menus){
        // Each call replaces the previous popup, so only the last menu set up is shown and
        // dismissed.
        popupMenu = new MenuPopupWindow(this, menus);
	}
    
    protected void dismissMenuPopup(){
        if(popupMenu != null){
            popupMenu.dismiss();
        } 
    }
    
    /**
	 * 初始化充满状态栏的View对象
	 */
	private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        StatusBarTint tintManager = new StatusBarTint(this);
        tintManager.setTintEnabled(true);
        tintManager.setTintColor(getStatusBarColor());
	}

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit, and AND with its complement clears only
            // that bit, leaving the other window flags untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected int getStatusBarColor() {
        // Default tint; subclasses override it, as the splash screen does with a transparent
        // color.
        return R.color.index_black;
    }
}
