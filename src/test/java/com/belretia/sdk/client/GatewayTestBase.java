/*
 * Test base that starts one local gateway per test class and puts its URL in a system property
 * before any client exists. Before each test it sets the merchant keys and gets both clients;
 * after each test it clears them. Callbacks are collected in Result, and await pumps Robolectric's
 * main looper until a Result is done.
 */
package com.belretia.sdk.client;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.belretia.gateway.GatewayStandIn;
import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.response.CitrusError;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the gateway's stand-in, points the SDK at it and gives each test fresh clients with the merchant's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class GatewayTestBase {
    /**
     * Static, so every test in the class shares one gateway.
     */
    static GatewayStandIn gateway;
    PgClient pg;
    UmClient um;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
        System.setProperty("belretia.server", gateway.url());
    }

    @AfterClass
    public static void stopGateway() {
        // The property is cleared before the gateway stops.
        System.clearProperty("belretia.server");
        gateway.stop();
    }

    @Before
    public void clients() {
        // Fully qualified, because Config here is Robolectric's annotation.
        com.belretia.sdk.client.Config.setKeys("signin-id", "signin-secret", "signup-id", "signup-secret", "school");
        Context context = RuntimeEnvironment.getApplication();
        pg = PgClient.getInstance(context, Environment.SANDBOX);
        um = UmClient.getInstance(context, Environment.SANDBOX);
    }

    @After
    public void dropClients() {
        // Runs after each test, paired with clients().
        pg.clearInstance();
        um.resetInstance();
    }

    /** Runs the main looper until the callback has its answer (at most ~5 s). */
    static <T> Result<T> await(Result<T> result) throws InterruptedException {
        // Up to 1000 rounds with a 5 ms sleep each, so at least about 5 s. It returns even if
        // nothing answered, leaving the caller to check done or value.
        for (int i = 0; i < 1000 && !result.done; i++) {
            // Runs the tasks posted to the main looper, where the callbacks can be delivered.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }

    static final class Result<T> implements Callback<T> {
        /**
         * Volatile: the value or error is written before done, so a reader that sees done also
         * sees them, even across threads.
         */
        volatile boolean done;
        T value;
        CitrusError error;

        @Override
        public void success(T result) {
            value = result;
            done = true;
        }

        @Override
        public void error(CitrusError error) {
            this.error = error;
            done = true;
        }
    }
}
