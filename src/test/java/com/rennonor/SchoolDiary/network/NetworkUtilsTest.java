/*
 * Runs a local HTTP server that records each request's method, path with query, Authorization
 * header and user-id header, then points the app at it through the NetworkUtils.SERVER system
 * property and stores a session token. The first test calls the four NetworkUtils verbs with URLs
 * on unrelated hosts and expects each one to arrive at the local server with its path and query
 * intact. The second sends a Retrofit call built from the application's network component, and
 * each test reads the shared record list after its calls return.
 */
package com.rennonor.SchoolDiary.network;

import static org.junit.Assert.assertEquals;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.services.TripsService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each call of the app's two network ways (NetworkUtils and NetModule's Retrofit) goes to the schooldiary.server
 * setting with its path and query, whatever host the code names, and carries the session's Authorization and the
 * user-id it is made for.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private HttpServer server;
    /**
     * One line per request: method, URI, Authorization and user-id joined by spaces, where a
     * missing header shows as null.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free loopback port, which the property set below reads
        // back from the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's threads, so additions are guarded by the list's own
            // lock.
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("user-id"));
            }
            // The length 2 announced here must match the two bytes of the body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty(NetworkUtils.SERVER, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The expected lines show this token sent as "Basic token-201", and the user id passed to
        // each call sent as user-id.
        PreferenceManagerKt.INSTANCE.setAuthorization("token-201", RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so that a later test is not sent to a server that has already stopped.
        System.clearProperty(NetworkUtils.SERVER);
    }

    @Test
    public void everyMethodGoesToTheServerWithTheSession() throws Exception {
        NetworkUtils.sendHttpGet("https://api.diary.example/api/fees/child/301?academicYearId=7", 201L);
        NetworkUtils.sendHttpPost("https://backend.example/api/thread", "{}", 201L);
        NetworkUtils.sendHttpPut("https://backend.example/api/contact", "{}", 201L);
        NetworkUtils.sendHttpDelete("https://api.service.example/api/events/5", 201L);
        // The expected order is the order of the calls, so it holds only when each call has
        // reached the server before the next one starts.
        assertEquals(Arrays.asList(
                "GET /api/fees/child/301?academicYearId=7 Basic token-201 201",
                "POST /api/thread Basic token-201 201",
                "PUT /api/contact Basic token-201 201",
                "DELETE /api/events/5 Basic token-201 201"), seen);
    }

    @Test
    public void retrofitCallsGoToTheServerWithTheSession() throws Exception {
        ((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit()
                .create(TripsService.class).getActiveRoutes(201L).execute();
        assertEquals(Arrays.asList("GET /api/trips/activeroutes Basic token-201 201"), seen);
    }
}
