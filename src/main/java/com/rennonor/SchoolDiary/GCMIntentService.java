package com.rennonor.SchoolDiary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The intent service that GCMBroadcastReceiver names: hands each message it is started with on to the push
 * handler, GcmMessageHandler, which shows or stores it.
 */
public class GCMIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startService(new Intent(intent).setClass(this, GcmMessageHandler.class));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
