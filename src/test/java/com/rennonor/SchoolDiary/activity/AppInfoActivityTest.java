/*
 * Checks that app info shows the device model and each permission's state. Only the camera is
 * granted before the screen opens, so the phone permission reads "Off" and storage is drawn in the
 * warning colour.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.os.Build;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** App info shows the device and which permissions the app holds, on or off. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {
    @Test
    public void grantedPermissionsShowOnTheOthersOff() {
        SettingActivityTest.signIn(201, "user");
        // The grant must come before setup(), because the screen reads permission states as it is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppInfoActivity a = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("On", ((TextView) a.findViewById(R.id.cameraValue)).getText().toString());
        assertEquals("Off", ((TextView) a.findViewById(R.id.phoneValue)).getText().toString());
        assertEquals(Build.MODEL, ((TextView) a.findViewById(R.id.txtModelValue)).getText().toString());
        assertEquals(a.getResources().getColor(R.color.warning_color), ((TextView) a.findViewById(R.id.storageValue)).getCurrentTextColor());
    }
}
