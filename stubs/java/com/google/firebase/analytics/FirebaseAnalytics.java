// Stand-in for com.google.firebase:firebase-analytics (not served here): events and user properties go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * All calls are no-ops here, whereas Firebase Analytics records and uploads events and user
 * properties.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }
}
