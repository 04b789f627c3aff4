// Stand-in for com.google.firebase:firebase-crashlytics (not served here): reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Exceptions and messages only reach the Android log and the user id is dropped, whereas
 * Crashlytics sends them with its reports.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void setUserId(String id) {
    }
}
