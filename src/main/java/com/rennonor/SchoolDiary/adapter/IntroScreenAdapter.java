/*
 * Serves prebuilt IntroScreenFragment instances from the given list by position, and reports zero
 * pages when the list is null.
 */
package com.rennonor.SchoolDiary.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rennonor.SchoolDiary.fragments.IntroScreenFragment;

import java.util.List;

// The intro slides' pages
public class IntroScreenAdapter extends FragmentStatePagerAdapter {
    private final List<IntroScreenFragment> fragments;

    public IntroScreenAdapter(FragmentManager fm, List<IntroScreenFragment> fragments) {
        // With this behaviour only the page on screen is resumed; the other pages it keeps are
        // held at most at the started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
