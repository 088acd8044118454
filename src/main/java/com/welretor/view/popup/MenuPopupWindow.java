/*
 * Shows a list of menu entries in a popup half the screen wide, built once in the constructor.
 * Tapping a row runs that entry's click handler for this activity, if it provides one, and then
 * closes the popup.
 */
package com.welretor.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welretor.R;
import com.welretor.adapter.EwinMenuAdapter;
import com.welretor.dao.EwinMenu;

import java.util.List;

public class MenuPopupWindow extends PopupWindow {
	private Activity activity;
	/**
	 * Indexed by row position, so its order must match the adapter's rows.
	 */
	private List<EwinMenu> menuItems;

	public MenuPopupWindow(Activity activity, List<EwinMenu> menuItems) {
		super(activity);
		this.activity = activity;
		this.menuItems = menuItems;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {

		// Inflated without a parent, so the layout root's size attributes do not apply; the popup
		// sets its own width and height below.
		View view = LayoutInflater.from(activity).inflate(R.layout.view_pop_menu, null);
		ListView listView = view.findViewById(R.id.menu_list);
		EwinMenuAdapter adapter = new EwinMenuAdapter(menuItems, activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EwinMenu selectedMenuItem = menuItems.get(position);
				// getOnclickListener is called once for the check and again to get the handler it
				// runs; the tapped row view is passed as the click target.
				if (null != selectedMenuItem.getOnclickListener(activity)) {
					selectedMenuItem.getOnclickListener(activity).onClick(view);
				}
				// Dismissed even when the entry has no handler.
				MenuPopupWindow.this.dismiss();
			}
		});
		this.setContentView(view);
		this.configurePopup();
	}

	@SuppressWarnings("deprecation")
	private void configurePopup() {

		// Half the display width minus 50 px; for example, a 1080 px display gives 490 px.
		this.setWidth(activity.getWindowManager().getDefaultDisplay()
				.getWidth() / 2 - 50);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Being focusable and outside-touchable with a background set lets a touch outside the
		// popup dismiss it.
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

}
