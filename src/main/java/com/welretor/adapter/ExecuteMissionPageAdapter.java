/*
 * Serves a ViewPager from a list of tab maps read by key: "content" must hold the page's Fragment
 * and "title" its CharSequence title, or the casts fail.
 */
package com.welretor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Map;

public class ExecuteMissionPageAdapter extends FragmentPagerAdapter {

	private List<Map<String, Object>> tabs;
	
	public ExecuteMissionPageAdapter(FragmentManager fm, List<Map<String, Object>> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) tabs.get(position).get("content");
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (CharSequence) tabs.get(position).get("title");
	}

}
