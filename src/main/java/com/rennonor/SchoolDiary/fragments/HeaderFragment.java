/*
 * Shows the logged-in user's profiles as pages of a ViewPager with a circle indicator.
 * onViewCreated sizes the pager, loads the profiles through IOUtils, and binds a ProfileAdapter
 * and the indicator. changeProfile later swaps in a new adapter for a given list. Both rely on the
 * views found in onViewCreated.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ProfileAdapter;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.view.CirclePageIndicator;

import java.util.ArrayList;

public class HeaderFragment extends BaseFragmentKt
{
    public String imageFilePath;
    private Context context;
    private static final int PIC_CROP = 8;
    private Uri mImgURI;
    private ViewPager viewPager;
    private ProfileAdapter profileAdapter;
    private ArrayList<ProfileData> profiles;
    private CirclePageIndicator titleIndicator;

    /**
     * Uses the application context, so the fragment has one before it attaches; it serves the
     * screen metrics and the profile loading.
     */
    public HeaderFragment()
    {
        context = AppRennonor.getAppContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.header_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.pager);
        titleIndicator = view.findViewById(R.id.titles);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Height is the screen width divided by 2.7, e.g. a width of 1080 px gives a height of 400
        // px.
        double height = width / 2.7;
        layoutParams.height = (int) height;
        viewPager.requestLayout();
        profiles = IOUtils.getAllProfiles(context, getLoggedInUserId());
        profileAdapter = new ProfileAdapter(getActivity(), profiles, getLoggedInUserId());
        viewPager.setAdapter(profileAdapter);
        profileAdapter.notifyDataSetChanged();
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    /**
     * Replaces the pager's adapter with one built for the given profiles and activity, logging the
     * profiles as JSON first. viewPager is set only in onViewCreated, so this must not run before
     * it.
     */
    public void changeProfile(ArrayList<ProfileData> profiles, Activity activity)
    {
        Logger.logger("Profile Data = " + new Gson().toJson(profiles));
        profileAdapter = new ProfileAdapter(activity, profiles, getLoggedInUserId());
        viewPager.setAdapter(profileAdapter);
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter currently on the pager, which changeProfile replaces; it is null before
     * onViewCreated.
     */
    public ProfileAdapter getProfileAdapter()
    {
        return profileAdapter;
    }
}
