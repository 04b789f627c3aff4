/*
 * Checks the defaults and round trips of two app-wide flags and of the stored camera file address,
 * read through PreferenceFunctionsKt and written through either helper.
 */
package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-wide flags and the camera file the setting-up and notice screens read between runs. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFunctionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userStaysUnauthorisedUntilSignInClearsTheFlag() {
        // On fresh storage the user counts as unauthorised and the token as not migrated.
        assertTrue(PreferenceFunctionsKt.getUnAuthorized(context));
        assertFalse(PreferenceFunctionsKt.getHasMigratedToken(context));
        // Written through PreferenceManagerKt; the read through PreferenceFunctionsKt below must
        // see it.
        PreferenceManagerKt.INSTANCE.setUnAuthorized(false, context);
        assertFalse(PreferenceFunctionsKt.getUnAuthorized(context));
    }

    @Test
    public void cameraFileSurvivesUntilTheResultComesBack() {
        assertNull(PreferenceFunctionsKt.getCameraURI(context));
        PreferenceFunctionsKt.setCameraURI("file:///sdcard/School%20Diary/1.jpg", context);
        // Stored as text and read back as a Uri whose path is decoded, so %20 becomes a space.
        assertEquals("/sdcard/School Diary/1.jpg", PreferenceFunctionsKt.getCameraURI(context).getPath());
    }
}
