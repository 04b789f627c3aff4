/*
 * IntroScreenPresenter drives this view: it hands over the slide fragments, calls showDoneButton
 * on the last page and showSkipButton on the others, and forwards Next, Done and Skip.
 */
package com.rennonor.SchoolDiary.listener;

import com.rennonor.SchoolDiary.fragments.IntroScreenFragment;

import java.util.List;

// The intro slides: what the screen shows when IntroScreenPresenter asks
public interface IntroScreenContract {

    interface View {
        void showNextTutorial();

        void showEndTutorial();

        void setBackgroundColor(int color);

        void setBackgroundImageRes(int resId);

        void showDoneButton();

        void showSkipButton();

        void setViewPagerFragments(List<IntroScreenFragment> introItems);
    }
}
