/*
 * Builds one pager page per ProfileData, filling in its name, details and picture, and hands the
 * inflated page back as the page's key. destroyItem and isViewFromObject rely on that key, casting
 * and comparing the object as a View. A null profile list gives no pages.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ProfileData;

import java.util.ArrayList;

// Pages of the home header: one profile (the user's children, or the user) per page
public class ProfileAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<ProfileData> profiles;
    private final long loggedInUserId;

    public ProfileAdapter(Activity activity, ArrayList<ProfileData> profiles, long loggedInUserId) {
        this.activity = activity;
        this.profiles = profiles;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public int getCount() {
        return profiles == null ? 0 : profiles.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ProfileData profile = profiles.get(position);
        View view = LayoutInflater.from(activity).inflate(R.layout.header_profile_item, container, false);
        // A missing last name becomes empty and the joined text is trimmed, so first name "Sam"
        // with no last name shows "Sam" rather than "Sam ".
        String lastName = profile.getLastName() == null ? "" : profile.getLastName();
        ((TextView) view.findViewById(R.id.profileName)).setText((profile.getFirstName() + " " + lastName).trim());
        ((TextView) view.findViewById(R.id.profileDetails)).setText(profile.getDetails());
        // Glide loads the picture from the media URL into the image view and shows the avatar
        // placeholder until the load completes.
        Glide.with(activity).load(profile.getMediaUrl()).placeholder(R.drawable.user_avatar_50)
                .into((ImageView) view.findViewById(R.id.profileImage));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
