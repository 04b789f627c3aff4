package com.belretia.session;

import android.content.Context;

/**
 * The SDK's session data of the signed-in user, kept in the app's private preferences.
 */
public class SessionManager {
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public void clear() {
        context.getSharedPreferences("belretia_session", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
