/*
 * Routes the app's logging through android.util.Log, under the fixed app tag unless a caller
 * passes its own.
 */
package com.rennonor.SchoolDiary.util;

import android.util.Log;

import com.rennonor.SchoolDiary.BuildConfig;

public class Logger {

    private static final String TAG = "SchoolDiary";

    public static void logger(String message) {
        logger(TAG, message);
    }

    public static void logger(String tag, String message) {
        // Debug messages are dropped in release builds, while errorLog always writes; a null
        // message prints as "null".
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void errorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
