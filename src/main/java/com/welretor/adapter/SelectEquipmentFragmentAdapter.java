/*
 * Backs a ViewPager with caller-built pages. Each map in the list carries a "title" CharSequence
 * and a "content" Fragment, which getPageTitle and getItem read. The list is held by reference,
 * and the one-argument constructor leaves it unset, so pages must be supplied before the pager
 * asks for a count.
 */
package com.welretor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class SelectEquipmentFragmentAdapter extends FragmentPagerAdapter {
    private List<Map<String, Object>> pages;

    public SelectEquipmentFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public SelectEquipmentFragmentAdapter(FragmentManager fm, List<Map<String, Object>> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) pages.get(position).get("title");
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position).get("content");
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Because super is not called, fragments stay attached to the FragmentManager while their
     * pages are off screen.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed.
    }
}
