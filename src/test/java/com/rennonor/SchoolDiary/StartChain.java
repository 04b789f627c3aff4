package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import backend.Backend;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** What the start chain's tests share: the backend stand-in, waiting on the app, a stored sign-in. */
public class StartChain {
    public static Backend backend;

    private static String server;

    /** Starts the stand-in once; points the app at it before each test (other tests' stand-ins come and go). */
    public static void startBackend() throws Exception {
        StandInTest.clearViewModelFactory();
        if (backend == null) {
            backend = new Backend();
            server = backend.start();
        }
        System.setProperty("schooldiary.server", server);
    }

    /** Runs the main looper (and its clock) until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000; // then real time, without moving the clock, for a loaded machine
        for (int i = 0; i < 300 || System.currentTimeMillis() < end; i++) {
            if (condition.getAsBoolean()) return; // once: a condition may take what it finds
            if (i < 300) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            else shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("gave up waiting", condition.getAsBoolean());
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The teacher of the stand-in's data, signed in (after a first start, so migrated); set up or not. */
    public static void signedIn(boolean setUp) {
        Context c = RuntimeEnvironment.getApplication();
        PreferenceManagerKt.INSTANCE.setLastInternalInstalledVersion(1, c);
        PreferenceManagerKt.INSTANCE.setUnAuthorized(false, c);
        PreferenceManagerKt.INSTANCE.setHasMigratedToken(true, c);
        PreferenceManagerKt.INSTANCE.setAuthorization("token-101", c);
        AppRennonor.setLoggedInUserId(101);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, c);
        prefs.setSchoolDetails(new Gson().toJson(new Authorization.School()));
        UserResponse user = new Gson().fromJson("{\"id\":101,\"firstName\":\"Asha\",\"lastName\":\"Teacher\",\"role\":\"teacher\","
                + "\"membershipStatus\":\"Active\",\"modules\":[{\"key\":\"ECBA73\"},{\"key\":\"4FA137\"},{\"key\":\"FBF617\"},{\"key\":\"0FAA32\"}],"
                + "\"permissions\":[1,2,3,4],\"children\":[]}", UserResponse.class);
        prefs.setCurrentUser(user);
        prefs.setPermissions(user.getPermissions());
        prefs.setUserRole("teacher");
        prefs.setUnAuthorized(false);
        prefs.setSetupComplete(setUp);
    }
}
