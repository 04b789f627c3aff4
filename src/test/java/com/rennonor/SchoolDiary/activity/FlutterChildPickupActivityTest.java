/*
 * Opens the pickup screen with its own Flutter engine and queries it over method channels, as Dart
 * code would. The launch intent carries the initial route and a user-id extra of 7, and an
 * authorization token is stored first. The userinfo channel must then answer with that id and with
 * a Basic header built from the token. The database channel answers with the per-user database
 * path and its version. A method the engine does not handle reports not implemented.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pickup screen opens on the home tile's route, and its engine answers the user-info and database channels for the user it was opened for. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChildPickupActivityTest {
    /**
     * The answer slot is preset so a call that gets no reply returns "no answer" instead of null.
     * The result is read right after send, so the check depends on the reply arriving while send
     * runs.
     */
    private static Object call(FlutterChildPickupActivity a, String channel, String method) {
        Object[] answer = {"no answer"};
        a.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, null), new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void notImplemented() { answer[0] = "not implemented"; }
        });
        return answer[0];
    }

    @Test
    public void pickupScreenReachesUserAndDatabase() {
        // The builder supplies the route, and setClass points the intent at this activity so
        // Robolectric can build it with the user-id extra.
        Intent i = FlutterChildPickupActivity.withNewEngine().initialRoute("/child-pickup-user")
                .build(RuntimeEnvironment.getApplication())
                .setClass(RuntimeEnvironment.getApplication(), FlutterChildPickupActivity.class)
                .putExtra("user-id", 7L);
        // Stored before the activity is built so the engine has the token when it answers the
        // header call.
        PreferenceManagerKt.INSTANCE.setAuthorization("token-7", RuntimeEnvironment.getApplication());
        FlutterChildPickupActivity a = Robolectric.buildActivity(FlutterChildPickupActivity.class, i).setup().get();
        assertEquals("/child-pickup-user", a.getInitialRoute());
        assertEquals("7", call(a, "schooldiary.userinfo", "getLoggedInUserId"));
        assertEquals("Basic token-7", call(a, "schooldiary.userinfo", "getUserAuthHeader"));
        // Only the file name is checked, because the folder part of the path depends on the test
        // environment; the name carries the user id.
        assertTrue(((String) call(a, "schooldiary.database", "getDbPathForLoggedInUserId")).endsWith("SchoolDiary_7.db"));
        assertEquals(44, call(a, "schooldiary.database", "getDbVersion"));
        assertEquals("not implemented", call(a, "schooldiary.userinfo", "logout"));
    }
}
