package com.rennonor.SchoolDiary;

import android.content.Context;

/**
 * Implementation of GCMBroadcastReceiver that hard-codes the intent service to be used to handle GCM
 * events. You could choose to instead create a new broadcast receiver that inherits from
 * {@link GCMBroadcastReceiver} but does some extra processing before of afterwards.
 * <p/>
 * <p>If the app's GCMIntentService subclass is in a different package than
 * GCMBroadcastReceiver subclass, you need to overwrite {@link
 * GCMBroadcastReceiver#getGCMIntentServiceClassName(Context)} to return the full
 * class name of GCMIntentService.
 * For example, be "com.google.GCMIntentService instead of just
 * "GCMIntentService".</p>
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.rennonor.SchoolDiary.GCMIntentService";
    }

}
