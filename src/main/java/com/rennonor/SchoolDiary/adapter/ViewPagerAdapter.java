/*
 * Holds the tab pages and their titles in two lists that addFragment fills together, and serves
 * both to the pager by position.
 */
package com.rennonor.SchoolDiary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Tab pages with their titles; once refresh is supported, notifyDataSetChanged rebuilds every page. */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept parallel to mFragmentTitleList. addFragment is the only writer and appends to both, so
     * index i is page i and its title.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private boolean supportsRefresh;

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    public void setSupportsRefresh(boolean supportsRefresh) {
        this.supportsRefresh = supportsRefresh;
    }

    @Override
    public int getItemPosition(Object object) {
        // Without refresh, the base PagerAdapter answer (POSITION_UNCHANGED) keeps each page it
        // has already created.
        return supportsRefresh ? PagerAdapter.POSITION_NONE : super.getItemPosition(object);
    }
}
