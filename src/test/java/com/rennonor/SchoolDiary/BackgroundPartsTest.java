/*
 * Checks two start-ups that the system makes. Boot completion must start MessageService. The
 * InstanceID action must reach MyInstanceIDListenerService, and starting that service must in turn
 * start RegistrationIntentService.
 */
package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the system starts: the boot's message service, and the token refresh that fetches a new push token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {

    @Test
    public void bootStartsTheMessageServiceAndATokenRefreshRegistersAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the boot receiver gets the broadcast and starts its service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), boot.getComponent().getClassName());
        // The started intent must also resolve, so the service is declared in the manifest.
        assertNotNull(app.getPackageManager().resolveService(boot, 0));

        // The InstanceID action, limited to this app's package, must resolve to the listener
        // service.
        ResolveInfo refresh = app.getPackageManager().resolveService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName()), 0);
        assertEquals(MyInstanceIDListenerService.class.getName(), refresh.serviceInfo.name);
        // Starting the listener must start the registration service next.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
