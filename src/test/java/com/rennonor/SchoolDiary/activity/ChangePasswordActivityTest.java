/*
 * Types into the screen's two password fields and invokes its update menu item directly, against
 * the backend and waitFor inherited from StandInTest. A valid pair is expected to reach the
 * backend and finish the screen. Each invalid pair shows its own toast, and with the backend
 * stopped the screen stays open with the generic error.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A new password of 8 to 12 characters, typed twice alike, becomes the user's; the answer's session is kept as the header the app sends. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends StandInTest {

    /**
     * Each call builds a fresh screen, so every check starts from empty fields; RoboMenuItem
     * carries only the item id.
     */
    private static ChangePasswordActivity typed(String password, String confirm) {
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        ((EditText) a.findViewById(R.id.etConfirmPassword)).setText(confirm);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        return a;
    }

    @Test
    public void matchingPasswordIsSentAndTheScreenCloses() throws Exception {
        SettingActivityTest.signIn(201, "user");
        ChangePasswordActivity a = typed("newpass123", "newpass123");
        waitFor(a::isFinishing);
        // Index 1 is read, so this relies on an earlier entry at index 0 in what the backend
        // recorded under signin.
        assertEquals("newpass123", backend.get("signin").getAsJsonArray().get(1).getAsJsonObject().get("password").getAsString());
        assertEquals("Basic token-201", PreferenceManagerKt.INSTANCE.getAuthorization(a));
    }

    @Test
    public void emptyShortAndUnmatchedPasswordsAreRefused() {
        SettingActivityTest.signIn(201, "user");
        ChangePasswordActivity a = typed("", "");
        assertEquals(a.getString(R.string.please_enter_a_password), ShadowToast.getTextOfLatestToast());
        // "short" has 5 characters, below 8, while newpass123 has 10.
        a = typed("short", "short");
        assertEquals(a.getString(R.string.password_should_be_8_to_12), ShadowToast.getTextOfLatestToast());
        // The two differ only in the last character, so the length check passes and the match
        // check is reached.
        a = typed("newpass123", "newpass124");
        assertEquals(a.getString(R.string.the_entered_password_do_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aRefusedChangeKeepsTheScreenWithTheErrorMessage() throws Exception {
        SettingActivityTest.signIn(101, "teacher");
        backend.stop();
        ChangePasswordActivity a = typed("newpass123", "newpass123");
        waitFor(() -> a.getString(R.string.msg_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
