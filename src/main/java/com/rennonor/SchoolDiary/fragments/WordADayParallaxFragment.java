/*
 * Builds one page from the Serializable Word passed as the single_word argument and fills the
 * picture, word, meaning and usage views of word_a_day_fragment. requireArguments throws if the
 * fragment was created without arguments.
 */
package com.rennonor.SchoolDiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Word;

/** One page of the word a day: the Word in the argument "single_word", its picture (moved by the parallax), meaning and usage. */
public class WordADayParallaxFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_a_day_fragment, container, false);
        Word word = (Word) requireArguments().getSerializable("single_word");
        // An image value of 0 means no picture, and the ImageView then keeps whatever the layout
        // gives it.
        if (word.getImage() != 0) {
            ((ImageView) view.findViewById(R.id.image)).setImageResource(word.getImage());
        }
        ((TextView) view.findViewById(R.id.txtWord)).setText(word.getName());
        ((TextView) view.findViewById(R.id.txtMeaning)).setText(word.getMeaning());
        ((TextView) view.findViewById(R.id.txtUsage)).setText(word.getUsage());
        return view;
    }
}
