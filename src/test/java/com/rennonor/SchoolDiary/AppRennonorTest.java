package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user set up last is the one the app opens as on its next start, with that user's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppRennonorTest {
    @Test
    public void nextStartOpensAsTheLastUser() {
        AppRennonor.setLoggedInUserId(42);
        AppRennonor.loggedInUserId = 0;

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(42, AppRennonor.getLoggedInUserId());
        assertEquals("shared_prefs_42", PreferenceManagerKt.INSTANCE.getPREF_NAME());
    }
}
