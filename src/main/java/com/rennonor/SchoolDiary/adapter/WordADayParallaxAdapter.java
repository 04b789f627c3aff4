/*
 * A FragmentStatePagerAdapter over one fragment list: add appends a page and notifies the pager at
 * once, and getItem and getCount read the list by position.
 */
package com.rennonor.SchoolDiary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** The word-a-day pages, one fragment a word in the order added, for the ViewPager that shows them. */
public class WordADayParallaxAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;

    public WordADayParallaxAdapter(FragmentManager manager) {
        super(manager);
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void add(Fragment fragment) {
        fragments.add(fragment);
        // Notifying after each add lets an attached pager pick up the new count at once, so pages
        // can be appended while the pager is showing.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
