/*
 * Runs the intro slideshow as the view half of a presenter pair. onCreate builds four image slides
 * and hands them to IntroScreenPresenter, which calls back setViewPagerFragments to fill the
 * pager. Next, Done and Skip clicks, page changes and page transforms are forwarded to the
 * presenter. The presenter decides when to advance, swap the button set, change the background or
 * end the tour, and ending opens LoginActivity in a fresh task.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.adapter.IntroScreenAdapter;
import com.rennonor.SchoolDiary.fragments.IntroScreenFragment;
import com.rennonor.SchoolDiary.listener.IntroScreenContract;
import com.rennonor.SchoolDiary.listener.IntroScreenPresenter;
import com.rennonor.SchoolDiary.pojo.IntroductionItem;
import com.rennonor.SchoolDiary.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to show a series of introductory slides of the application.
 */

public class IntroScreenActivity extends AppCompatActivity implements IntroScreenContract.View {

    public static final String MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS = "intro_items";
    private static final String TAG = "MaterialTutActivity";
    private View mRootView;
    private ViewPager mHelpTutorialViewPager;
    private TextView mTextViewSkip;
    private ImageButton mNextButton;
    private Button mDoneButton;
    private IntroScreenPresenter introScreenPresenter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.intro_screen_activity);
        // Created first because the click listeners and the slide loading below all call into it.
        introScreenPresenter = new IntroScreenPresenter(this, this);
        setStatusBarColor();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        mRootView = findViewById(R.id.activity_help_root);
        mHelpTutorialViewPager = (ViewPager) findViewById(R.id.activity_help_view_pager);
        mTextViewSkip = (TextView) findViewById(R.id.activity_help_skip_textview);
        mNextButton = (ImageButton) findViewById(R.id.activity_next_button);
        mDoneButton = (Button) findViewById(R.id.activity_tutorial_done);
        // Skip and Done share one listener, so both end the tour through the presenter in the same
        // way.
        mTextViewSkip.setOnClickListener(finishTutorialClickListener);
        mDoneButton.setOnClickListener(finishTutorialClickListener);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introScreenPresenter.nextClick();
            }
        });

        // The order in which slides are added here is their page order in the pager.
        List<IntroductionItem> introductionItems = new ArrayList<>();
        IntroductionItem tutorialItem1 = new IntroductionItem(R.drawable.eurokids_help_screen1);
        IntroductionItem tutorialItem2 = new IntroductionItem(R.drawable.eurokids_help_screen2);
        IntroductionItem tutorialItem3 = new IntroductionItem(R.drawable.eurokids_help_screen3);
        IntroductionItem tutorialItem4 = new IntroductionItem(R.drawable.eurokids_help_screen4);
        introductionItems.add(tutorialItem1);
        introductionItems.add(tutorialItem2);
        introductionItems.add(tutorialItem3);
        introductionItems.add(tutorialItem4);
        introScreenPresenter.loadViewPagerFragments(introductionItems);
    }

    /**
     * On Lollipop and later, makes the status bar translucent so the layout can draw behind it;
     * nothing is done when the activity is already finishing.
     */
    private void setStatusBarColor() {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    private View.OnClickListener finishTutorialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            introScreenPresenter.doneOrSkipClick();
        }
    };

    @Override
    public void showNextTutorial() {
        // Moves one page forward only while the current index is below the presenter's slide
        // count.
        if (mHelpTutorialViewPager.getCurrentItem() <
                introScreenPresenter.getNumberOfTutorials()) {
            mHelpTutorialViewPager.setCurrentItem(mHelpTutorialViewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void showEndTutorial() {
        Intent grantPermission = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with the login screen, so Back
        // does not return to the slides.
        grantPermission.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(grantPermission);
        finish();
    }

    @Override
    public void setBackgroundColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundImageRes(int resId) {
        mRootView.setBackgroundResource(resId);
    }

    @Override
    public void showDoneButton() {
        // In the last-slide state, Skip and Next give way to Done; showSkipButton restores the
        // opposite set.
        mTextViewSkip.setVisibility(View.INVISIBLE);
        mNextButton.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSkipButton() {
        mTextViewSkip.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.GONE);
    }

    @Override
    public void setViewPagerFragments(List<IntroScreenFragment> introItems) {
        mHelpTutorialViewPager.setAdapter(new IntroScreenAdapter(getSupportFragmentManager(), introItems));
        // The page-change listener is set on the indicator, which is bound to the pager. It
        // reports the pager's current index to the presenter rather than the callback argument.
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.activity_help_view_page_indicator);
        indicator.setViewPager(mHelpTutorialViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                introScreenPresenter.onPageSelected(mHelpTutorialViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });
        // Every page transform is delegated to the presenter, which receives the page view and its
        // scroll position.
        mHelpTutorialViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                introScreenPresenter.transformPage(page, position);
            }
        });
    }
}
