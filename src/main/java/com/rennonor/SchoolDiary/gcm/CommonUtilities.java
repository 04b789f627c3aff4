package com.rennonor.SchoolDiary.gcm;

import android.content.Context;
import android.content.Intent;

/** Tells the open screens of a push message: a broadcast in the app's package. */
public final class CommonUtilities {

    private static final String DISPLAY_MESSAGE_ACTION = ".DISPLAY_MESSAGE";
    private static final String EXTRA_MESSAGE = "message";

    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(context.getPackageName() + DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
