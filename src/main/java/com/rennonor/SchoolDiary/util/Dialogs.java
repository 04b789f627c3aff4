package com.rennonor.SchoolDiary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class Dialogs {

    public static void showDialogAlert(Context context, String title, String message) {
        showDialogAlert(context, title, message, false);
    }

    /** A message with an OK button; a cancelable one also goes away on back or a touch outside. */
    public static void showDialogAlert(Context context, String title, String message, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
