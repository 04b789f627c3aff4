package com.rennonor.SchoolDiary;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.rennonor.SchoolDiary.util.Logger;

/**
 * Used to receive notification that the token for sending GCM messages has
 * updated. This call is kicked off as a service.
 *
 *
 * @see RegistrationIntentService
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if the InstanceID token is updated. This call is initiated by the
     * InstanceID provider.
     */
    @Override
    public void onTokenRefresh() {
        Logger.logger("MyInstanceIDListenerService", "MyInstanceIDListenerService");


        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
