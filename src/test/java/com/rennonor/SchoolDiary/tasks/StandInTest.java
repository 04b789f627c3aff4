package com.rennonor.SchoolDiary.tasks;

import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.network.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on a loopback port and points the app's network layer at it. */
public abstract class StandInTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        System.setProperty(NetworkUtils.SERVER, backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    protected static Retrofit retrofit() {
        return ((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit();
    }

    /** Runs the main looper until the condition holds (about 20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("gave up waiting", condition.getAsBoolean());
    }
}
