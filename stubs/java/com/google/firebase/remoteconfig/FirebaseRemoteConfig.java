// Stand-in for com.google.firebase:firebase-config (pre-v20 API, not served here): a fetch succeeds at once and
// each value is the system property "firebase.remoteconfig.<key>" where a run sets one, else its default (0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public long getLong(String key) {
        return Long.getLong("firebase.remoteconfig." + key, 0L);
    }
}
