package com.rennonor.SchoolDiary;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.IOException;

/**
 * IntentService responsible for fetching the GCM token and storing it in the preferences.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        try {

            String gcmSenderId = "YOUR_GCM_SENDER_ID";
            String token = instanceID.getToken(gcmSenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            PreferenceManagerKt.INSTANCE.setRegId(token,this);
            sendRegistrationToServer(token);

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Logs that a registration token was received.
     *
     * @param token the updated token
     */
    private void sendRegistrationToServer(String token) {
        Logger.logger("RegIntentService","sendRegistrationToServer: token received");

    }
}
