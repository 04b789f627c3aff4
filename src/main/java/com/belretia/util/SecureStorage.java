package com.belretia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's tokens and the signed-in user's email and mobile, each under its name, in the app's
 * private preferences.
 */
public class SecureStorage {
    private final SharedPreferences preferences;
    private final String name;

    public SecureStorage(Context context, String name) {
        this.preferences = context.getSharedPreferences("belretia_secure", Context.MODE_PRIVATE);
        this.name = name;
    }

    public void store(String json) {
        preferences.edit().putString(name, json).apply();
    }

    public void store(String email, String mobile) {
        preferences.edit().putString(name + ".email", email).putString(name + ".mobile", mobile).apply();
    }

    public String load() {
        return preferences.getString(name, null);
    }

    public boolean clearAll() {
        return preferences.edit().clear().commit();
    }
}
