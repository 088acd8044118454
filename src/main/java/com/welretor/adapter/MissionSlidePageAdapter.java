/*
 * Serves ViewPager pages from a list of maps, each holding a page title under "title" and a
 * prebuilt Fragment under "content". getItem hands back those stored fragments rather than
 * creating new ones, and the empty destroyItem override keeps pages from being taken down.
 */
package com.welretor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class MissionSlidePageAdapter extends FragmentPagerAdapter {

    private List<Map<String, Object>> pages;

    public MissionSlidePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public MissionSlidePageAdapter(FragmentManager fm, List<Map<String, Object>> pages) {
        super(fm);
        this.pages = pages;
    }

    // Pages are kept alive; nothing is destroyed here.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The value under "title" must be a CharSequence, or the cast throws ClassCastException.
        return (CharSequence)pages.get(position).get("title");
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment)pages.get(i).get("content");
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
