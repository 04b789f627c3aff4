/*
 * Exercises the launcher activity against a backend that StartChain starts before each test. Each
 * started screen is read back from StartChain.nextStarted, which waitStarted polls until an intent
 * appears. The test then builds that screen by hand and returns its result with receiveResult.
 * Logged out, the launcher first starts CountryConfigActivity, and its result must be delivered
 * (countryConfig) before the sign-in card appears, so signInCard is the usual starting point. A
 * saved session is seeded with StartChain.signedIn, whose flag decides whether the splash opens
 * setting-up or home.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.OTPActivity;
import com.rennonor.SchoolDiary.activity.ResetPasswordActivity;
import com.rennonor.SchoolDiary.activity.UsersListActivity;
import com.rennonor.SchoolDiary.activity.v2.CountryPickerActivity;
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity;
import com.rennonor.SchoolDiary.pojo.CountryCode;
import com.rennonor.SchoolDiary.services.models.CountryVerificationMethodResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher: the splash's routes, password and OTP sign-in, the country's sign-in methods. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A one-slot array lets the lambda in waitStarted store the intent it found, since a local
     * variable captured by a lambda must be effectively final.
     */
    private final Intent[] started = new Intent[1];

    @Before
    public void backend() throws Exception {
        // Runs before every test, so every request the screens make has a server to answer it.
        StartChain.startBackend();
    }

    /** Logged out, this flavor's splash first loads the sign-in methods of the device's country (US). */
    private LoginActivity signInCard() throws Exception {
        // setup runs create, start and resume, and with no session the splash goes on to ask for
        // the country's sign-in methods.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        countryConfig(a);
        // The login button is shown only after the country's methods have been applied; waiting
        // here keeps later clicks from landing on a hidden button.
        waitFor(() -> a.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Runs the CountryConfigActivity that sign-in started and hands its methods back. */
    private void countryConfig(LoginActivity a) throws Exception {
        Intent config = waitStarted();
        CountryConfigActivity c = Robolectric.buildActivity(CountryConfigActivity.class, config).setup().get();
        // The config screen finishes by itself once it has loaded. Its result is then handed to
        // the launcher under the config intent, as if returned from startActivityForResult.
        waitFor(c::isFinishing);
        shadowOf(a).receiveResult(config, CountryConfigActivity.Companion.getRESULT_CODE(), shadowOf(c).getResultIntent());
    }

    /** The sign-in card with the username and password typed and Login tapped. */
    private LoginActivity signIn(String username, String password) throws Exception {
        LoginActivity a = signInCard();
        ((EditText) a.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) a.findViewById(R.id.passwordEditText)).setText(password);
        a.findViewById(R.id.loginButton).performClick();
        return a;
    }

    private Intent waitStarted() throws Exception {
        // The intent is assigned inside the condition so the first non-null one is kept for the
        // caller rather than asked for a second time.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void splashShowsTheSignInCardWhenLoggedOut() throws Exception {
        // The OTP card stays hidden on a fresh sign-in card, so the password form is what shows
        // first.
        assertTrue(signInCard().findViewById(R.id.otpCard).getVisibility() != View.VISIBLE);
    }

    @Test
    public void splashOpensSettingUpWhenNotSetUp() throws Exception {
        // A session that is not yet set up makes the splash skip the sign-in card and start
        // setting-up for user 101.
        signedIn(false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent i = waitStarted();
        assertEquals(SettingUpActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(101L, i.getLongExtra(SettingUpActivity.ARG_USER_ID, 0));
    }

    @Test
    public void splashOpensHomeOverTheUsersListWhenSetUp() throws Exception {
        signedIn(true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // One start of the stack [users list, home]; the host reports its two intents from the top
        assertEquals(HomeActivity.class.getName(), waitStarted().getComponent().getClassName());
        // The second intent is read without waiting because both were started together.
        assertEquals(UsersListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashMigratesAnOldTokenFirst() throws Exception {
        signedIn(false);
        // With the migrated flag cleared and an old authorization stored, the splash swaps the
        // token before routing. The test expects the new authorization value and the flag set by
        // the time setting-up starts.
        PreferenceManagerKt.INSTANCE.setHasMigratedToken(false, RuntimeEnvironment.getApplication());
        PreferenceManagerKt.INSTANCE.setAuthorization("old-token", RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(SettingUpActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals("Basic token-101", PreferenceManagerKt.INSTANCE.getAuthorization(RuntimeEnvironment.getApplication()));
        assertTrue(PreferenceManagerKt.INSTANCE.getHasMigratedToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void passwordSignInStoresTheSessionAndOpensSettingUp() throws Exception {
        // A correct password stores user 101 as logged in, clears the unauthorized flag and opens
        // setting-up.
        LoginActivity a = signIn("teacher@school.test", "teacher123");
        assertEquals(SettingUpActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals(101L, AppRennonor.getLoggedInUserId());
        assertTrue(!PreferenceManagerKt.INSTANCE.getUnAuthorized(a));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        LoginActivity a = signIn("teacher@school.test", "wrong-password");
        // The toast appears only after the backend has answered, so the test waits for any toast
        // before comparing its text; the unauthorized flag stays set.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.msg_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManagerKt.INSTANCE.getUnAuthorized(a));
    }

    @Test
    public void emptyFieldsShowTheFormErrors() throws Exception {
        LoginActivity a = signInCard();
        a.findViewById(R.id.loginButton).performClick();
        // the username's format check runs after the blank check and has the last word
        assertEquals(a.getString(R.string.msg_enter_valid_email), ((TextInputLayout) a.findViewById(R.id.usernameTextInputLayout)).getError());
        assertEquals(a.getString(R.string.msg_enter_password), ((TextInputLayout) a.findViewById(R.id.passwordTextInputLayout)).getError());
    }

    @Test
    public void otpByEmailThenNewPasswordSignsIn() throws Exception {
        LoginActivity a = signInCard();
        // The OTP button swaps in the OTP card, and an email is accepted there as the identifier.
        a.findViewById(R.id.useOtpButton).performClick();
        ((EditText) a.findViewById(R.id.otpUsernameEditText)).setText("parent@school.test");
        a.findViewById(R.id.otpSubmitButton).performClick();
        Intent otp = waitStarted();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());

        OTPActivity o = Robolectric.buildActivity(OTPActivity.class, otp).setup().get();
        ((EditText) o.findViewById(R.id.otpEditText)).setText("123456");
        o.findViewById(R.id.otpVerifyButton).performClick();
        // The reset screen's intent is read without waiting and carries the identifier under
        // "mobile_number", even when that is an email.
        Intent reset = nextStarted();
        assertEquals("parent@school.test", reset.getStringExtra("mobile_number"));

        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((EditText) r.findViewById(R.id.edtPassword)).setText("newpass123");
        ((EditText) r.findViewById(R.id.edtConfirmPassword)).setText("newpass123");
        // Saving the new password signs in as user 201 and opens setting-up. The latest dialog has
        // been dismissed by then.
        r.findViewById(R.id.btnLogin).performClick();
        Intent setUp = waitStarted();
        assertEquals(SettingUpActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(201L, setUp.getLongExtra(SettingUpActivity.ARG_USER_ID, 0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        PreferenceManagerKt.INSTANCE.setUnAuthorized(true, a); // signed out, the new password signs in
        // The sign-in after the sign-out proves the backend now accepts the new password for this
        // account.
        signIn("parent@school.test", "newpass123");
        assertEquals(SettingUpActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals(201L, AppRennonor.getLoggedInUserId());
    }

    /** A one-time password other than the one sent resets nothing. */
    @Test
    public void wrongOtpIsRefused() throws Exception {
        // The reset screen is started directly with its extras, without OTPActivity; the backend
        // refuses this code and the login-failed toast appears.
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("mobile_number", "parent@school.test").putExtra("valid_otp", "000000")).setup().get();
        ((EditText) r.findViewById(R.id.edtPassword)).setText("newpass123");
        ((EditText) r.findViewById(R.id.edtConfirmPassword)).setText("newpass123");
        r.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(r.getString(R.string.msg_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpForALocalMobileGoesWithTheCountrysDialCode() throws Exception {
        LoginActivity a = signInCard();
        // Sets the country and a single enabled phone method directly, and
        // handleVerificationMethods applies them without going through the picker.
        a.setSelectedCountry(new CountryCode("India", "IN", 91, "+91"));
        a.setVerificationMethods(java.util.Arrays.asList(new CountryVerificationMethodResponse("Phone", true)));
        a.handleVerificationMethods();
        a.findViewById(R.id.useOtpButton).performClick();
        ((EditText) a.findViewById(R.id.otpUsernameEditText)).setText("0000000201");
        a.findViewById(R.id.otpSubmitButton).performClick();
        Intent otp = waitStarted();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        // The number is sent with the display dial code in front and its leading zero kept: "+91"
        // followed by "0000000201" gives "+910000000201".
        assertEquals("+910000000201", otp.getStringExtra("mobile_number"));
    }

    @Test
    public void pickedCountryLoadsItsSignInMethods() throws Exception {
        LoginActivity a = signInCard();
        // With the device's default country the only sign-in method is email, so the username hint
        // reads "Email".
        assertEquals("Email", ((TextInputLayout) a.findViewById(R.id.usernameTextInputLayout)).getHint().toString());
        a.findViewById(R.id.countryContainer).performClick();
        Intent pick = waitStarted();
        CountryPickerActivity p = Robolectric.buildActivity(CountryPickerActivity.class, pick).setup().get();
        RecyclerView list = p.findViewById(R.id.my_recycler_view);
        list.measure(0, 0);
        // A very tall layout binds every country row, so the loop below can find India among the
        // list's children.
        list.layout(0, 0, 480, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.countryName)).getText().toString().equals("India")) list.getChildAt(i).performClick();
        }
        // Handing back the picker's result makes the launcher start CountryConfigActivity again
        // for the new country, which countryConfig then runs.
        shadowOf(a).receiveResult(pick, CountryPickerActivity.Companion.getRESULT_CODE(), shadowOf(p).getResultIntent());
        countryConfig(a);
        assertEquals("+91", ((TextView) a.findViewById(R.id.countryCode)).getText().toString());
        // India's methods add mobile sign-in, so the hint changes to "Mobile/Email" and the dial
        // code to +91.
        assertEquals("Mobile/Email", ((TextInputLayout) a.findViewById(R.id.usernameTextInputLayout)).getHint().toString());
    }

    /** A country whose methods fail to load, changed on its error card: the login takes the new country. */
    @Test
    public void countryChangedOnTheErrorCardIsTheLoginsCountry() throws Exception {
        LoginActivity a = signInCard();
        a.setSelectedCountry(new CountryCode("Kenya", "KE", 254, "+254"));
        a.onCountryChange();
        Intent config = waitStarted();
        CountryConfigActivity c = Robolectric.buildActivity(CountryConfigActivity.class, config).setup().get();
        // The change-country button belongs to the config screen's error card, so once it shows,
        // loading this country's methods has failed.
        waitFor(() -> c.findViewById(R.id.changeCountryButton).isShown());
        c.findViewById(R.id.changeCountryButton).performClick();
        // The picker's answer is the country as JSON under the INTENT_COUNTRY extra; the config
        // screen then loads India's methods and finishes.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), CountryPickerActivity.Companion.getRESULT_CODE(),
                new Intent().putExtra(CountryPickerActivity.Companion.getINTENT_COUNTRY(), "{\"name\":\"India\",\"code\":\"IN\",\"dialCode\":91,\"displayDialCode\":\"+91\"}"));
        waitFor(c::isFinishing);
        shadowOf(a).receiveResult(config, CountryConfigActivity.Companion.getRESULT_CODE(), shadowOf(c).getResultIntent());
        // The launcher shows +91, so it takes the country from the config result rather than the
        // one it set before.
        assertEquals("+91", ((TextView) a.findViewById(R.id.countryCode)).getText().toString());
    }
}
