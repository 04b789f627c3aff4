/*
 * Runs the intro slides and the login screen in Robolectric. The first test branches on the build
 * flavor. Where slides apply, a fresh login hands off to IntroScreenActivity and closes, skipping
 * leads back to login, and a second login then stays. In other builds the first login already
 * stays. The second test pages through the slides with Next, checks the last page's buttons, and
 * checks the intent that Done starts.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro slides, which the Euro_Daycarez build shows a new user before the login. */
@RunWith(RobolectricTestRunner.class)
public class IntroScreenActivityTest {

    /**
     * Returns the class name of the oldest intent the activity has started and not yet handed out;
     * with none queued, the call throws a NullPointerException.
     */
    private static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewUserOfEuroDaycarezSeesTheSlidesOnceThenTheSignIn() {
        // The expectation is computed from the flavor rather than fixed, so the same test passes
        // in builds with or without slides.
        boolean slides = Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login that hands off to the slides finishes itself at once.
        assertEquals(slides, login.isFinishing());
        if (slides) {
            assertEquals(IntroScreenActivity.class.getName(), started(login));
            IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
            intro.findViewById(R.id.activity_help_skip_textview).performClick();
            assertEquals(LoginActivity.class.getName(), started(intro));
            // A second login, built after the skip, checks that the skip left the slides marked as
            // seen.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        // the login stays for the sign-in, and the slides don't show again
        assertFalse(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // A login that starts nothing yields null, which is compared as an empty string so the
        // check still passes.
        assertNotEquals(IntroScreenActivity.class.getName(), next == null ? "" : next.getComponent().getClassName());
        // After the skip the flag reads false; in a build without slides, the untouched flag reads
        // true.
        assertEquals(!slides, PreferenceManagerKt.INSTANCE.getIsIntroScreen(login));
    }

    @Test
    public void nextGoesThroughTheSlidesAndDoneOpensTheLogin() {
        IntroScreenActivity a = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.activity_help_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The four pages are indexed 0 to 3, so three Next clicks move from page 0 to page 3, the
        // last one, where Done takes the place of Next.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.activity_next_button).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_tutorial_done).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_next_button).getVisibility());

        a.findViewById(R.id.activity_tutorial_done).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared as a whole, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(a.isFinishing());
    }
}
