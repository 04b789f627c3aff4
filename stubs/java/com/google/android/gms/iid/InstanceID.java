// Stand-in for com.google.android.gms:play-services-iid's InstanceID (not served here): hands out a token made on
// this device, no server is asked.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;
    private final String id = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) instance = new InstanceID();
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
