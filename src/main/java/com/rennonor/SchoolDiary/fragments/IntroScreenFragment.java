/*
 * Shows a single intro image: newInstance stores a drawable resource id in the arguments bundle,
 * and onCreateView reads it back, so the image survives the fragment being recreated by the
 * system.
 */
package com.rennonor.SchoolDiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;

// One intro slide: its picture
public class IntroScreenFragment extends Fragment {
    private static final String ARG_IMAGE = "image";

    /**
     * Arguments, not a constructor, carry the image so the no-argument recreation path still finds
     * it; requireArguments throws if the fragment was made without them.
     */
    public static IntroScreenFragment newInstance(int image) {
        IntroScreenFragment fragment = new IntroScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_screen_fragment, container, false);
        ((ImageView) view.findViewById(R.id.introImage)).setImageResource(requireArguments().getInt(ARG_IMAGE));
        return view;
    }
}
