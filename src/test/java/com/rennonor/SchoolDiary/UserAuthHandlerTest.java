/*
 * Checks that the shared logout and user-switch navigation starts the login screen and clears the
 * back stack. It calls the handler with the application context and reads the intent it started.
 */
package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout and switching user go back to the launcher screen on a task of its own. */
@RunWith(RobolectricTestRunner.class)
public class UserAuthHandlerTest {
    @Test
    public void navigationRestartsTheLauncherOnAFreshTask() {
        Context c = RuntimeEnvironment.getApplication();
        UserAuthHandler.INSTANCE.handleNavigation(c);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The flags are masked with this pair, so extra flags on the intent don't fail the test;
        // both flags must still be set.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, started.getFlags() & task);
    }
}
