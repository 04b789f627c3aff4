/*
 * Builds CalendarActivity under Robolectric as a host screen and checks what its start brings up:
 * a membership payment page, a storage request followed by the child photo screen, and update
 * dialogs. Tests call StartChain.startBackend and signedIn(true) first, then seed preferences
 * through UserPreferenceManager.forUser for the same id given to setLoggedInUserId. Started
 * intents are drained with nextStarted inside a condition given to waitFor, and the update test
 * sets its remote config as system properties.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.FirebaseConfigs;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What every screen on BaseActivity does on resume: the device refresh and its membership check, the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void pendingMembershipOpensItsPayment() throws Exception {
        StartChain.startBackend();
        signedIn(true);
        PreferenceManagerKt.INSTANCE.setRegId("device-token", RuntimeEnvironment.getApplication());
        AppRennonor.setLoggedInUserId(202);
        UserPreferenceManager member = UserPreferenceManager.Companion.forUser(202, RuntimeEnvironment.getApplication());
        member.setUnAuthorized(false);
        member.setUserRole("user");

        Intent host = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("CHILDID", 301L);
        Robolectric.buildActivity(CalendarActivity.class, host).setup();
        // A one-element array holds the match because the lambda below may only capture
        // effectively final locals.
        Intent[] payment = new Intent[1];
        waitFor(() -> {
            // Each check drains every started intent and keeps the last one naming
            // PaymentWebViewActivity; intents without a component are skipped before getClassName
            // is read.
            for (Intent i = nextStarted(); i != null; i = nextStarted())
                if (i.getComponent() != null && PaymentWebViewActivity.class.getName().equals(i.getComponent().getClassName())) payment[0] = i;
            return payment[0] != null;
        });
        // The child_id extra is expected to be 202, the logged-in user id, not the 301 given to
        // the host as CHILDID.
        assertEquals(202L, payment[0].getLongExtra("child_id", 0));

        ActivityController<PaymentWebViewActivity> page = Robolectric.buildActivity(PaymentWebViewActivity.class, payment[0]).setup();
        // AppRennonor.paymentStatus is a static flag: it is expected true while the page is set up
        // and false once destroy has run, so the page must be destroyed for the second check.
        assertTrue(AppRennonor.paymentStatus);
        assertTrue(shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/web/membership/payment/202"));
        page.destroy();
        assertFalse(AppRennonor.paymentStatus);
    }

    /** A parent whose child has no photo is asked for storage (which the manifest declares) and, once it is allowed, for the photo. */
    @Test
    public void allowedStorageAsksAParentForTheChildsPhoto() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider, as the system creates it
        StartChain.startBackend();
        signedIn(true);
        AppRennonor.setLoggedInUserId(201);
        UserPreferenceManager parent = UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication());
        parent.setUnAuthorized(false);
        parent.setUserRole("user");
        parent.setSchoolDetails(new Gson().toJson(new Authorization.School()));
        // The only child, 301, has no imageUrl field, which is what makes it a child without a
        // photo here.
        parent.setCurrentUser(new Gson().fromJson("{\"id\":201,\"role\":\"user\",\"children\":[{\"id\":301,\"firstName\":\"Mira\"}]}", UserResponse.class));

        Intent host = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("CHILDID", 301L);
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, host).setup().get();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // the system's "Allow" is for a permission that the app declares
        String[] declared = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The callback is called by hand with request code 1 and one granted result, handing back
        // the same array the screen asked with.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // No assertion follows: the test passes only once waitFor sees a ChildPhotoActivity start
        // among the drained intents.
        Intent[] photo = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted())
                if (i.getComponent() != null && ChildPhotoActivity.class.getName().equals(i.getComponent().getClassName())) photo[0] = i;
            return photo[0] != null;
        });
    }

    /**
     * A newer version in the remote config prompts an update: a mandatory one can't be put off; an optional one offers
     * later and is not asked again within its delay.
     */
    @Test
    public void newerVersionsPromptAnUpdate() throws Exception {
        StartChain.startBackend();
        signedIn(true);
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("CHILDID", 301L);
        // Each config key is prefixed to form a system property name, and the test expects the
        // screen to take its remote-config values from those properties.
        String config = "firebase.remoteconfig.";
        String mandatory = config + FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateMandatoryVersion();
        String optional = config + FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersion();
        String delay = config + FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersionPopupDelay();
        try {
            // The mandatory version is set to 999, a value the test expects the installed version
            // to be below.
            System.setProperty(mandatory, "999");
            CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, host).setup().get();
            ShadowAlertDialog forced = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(a.getString(R.string.message_version_upgrade_force), forced.getMessage().toString());
            assertFalse(forced.isCancelable());
            assertTrue(PreferenceManagerKt.INSTANCE.getForcefullUpdate(a));

            // The mandatory key is cleared first so only the optional version applies to the next
            // build.
            System.clearProperty(mandatory);
            System.setProperty(optional, "999");
            System.setProperty(delay, "60");
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(CalendarActivity.class, host).setup();
            assertEquals(a.getString(R.string.message_version_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The forceful-update flag stored by the first build is expected back to false after
            // the optional prompt.
            assertFalse(PreferenceManagerKt.INSTANCE.getForcefullUpdate(a));
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(CalendarActivity.class, host).setup();
            // The third build follows the second at once, inside the delay of 60, so no dialog is
            // expected at all.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Cleared in finally so a failing assertion leaves no property set.
            System.clearProperty(mandatory);
            System.clearProperty(optional);
            System.clearProperty(delay);
        }
    }
}
