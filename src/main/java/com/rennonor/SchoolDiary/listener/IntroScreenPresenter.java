/*
 * Keeps the page count from the last loadViewPagerFragments call and uses it to choose the button
 * for each selected page. Next, Done and Skip clicks pass straight through to the view.
 */
package com.rennonor.SchoolDiary.listener;

import android.content.Context;

import com.rennonor.SchoolDiary.fragments.IntroScreenFragment;
import com.rennonor.SchoolDiary.pojo.IntroductionItem;

import java.util.ArrayList;
import java.util.List;

// Drives the intro slides: one page per item, Next moves on, the last page offers Done
public class IntroScreenPresenter {
    private final IntroScreenContract.View view;
    private final Context context;
    private int numberOfTutorials;

    public IntroScreenPresenter(IntroScreenContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public int getNumberOfTutorials() {
        return numberOfTutorials;
    }

    public void loadViewPagerFragments(List<IntroductionItem> items) {
        List<IntroScreenFragment> fragments = new ArrayList<>();
        for (IntroductionItem item : items) fragments.add(IntroScreenFragment.newInstance(item.getImage()));
        numberOfTutorials = fragments.size();
        view.setViewPagerFragments(fragments);
    }

    public void nextClick() {
        view.showNextTutorial();
    }

    public void doneOrSkipClick() {
        view.showEndTutorial();
    }

    public void onPageSelected(int position) {
        // With 4 pages, positions 0 to 2 show Skip and position 3 shows Done. Before any items are
        // loaded the count is 0, so the last-page test compares against -1.
        if (position == numberOfTutorials - 1) view.showDoneButton();
        else view.showSkipButton();
    }

    // Pages fade as they slide out
    public void transformPage(android.view.View page, float position) {
        // Alpha drops linearly with distance from the centre: position 0 gives 1, ±0.5 gives 0.5,
        // and ±1 or further is clamped to 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
