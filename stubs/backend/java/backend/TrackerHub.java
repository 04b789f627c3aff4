// Stand-in for the bus tracking hub (a SignalR hub: the JSON hub protocol over WebSockets, as the app's signalr 1.0.0
// client speaks it), for tests and runs on loopback only. The backend stand-in sends the client's negotiation
// (POST /trackerhub/negotiate) on here; this server (okhttp's MockWebServer) gives the connection an id, takes its
// WebSocket, answers the handshake and tells the client its id ("myConnectionId"). When the app subscribes that id at
// the backend (POST /api/trips/subscribe), each trip of the backend's answer is sent to the connection along its stops,
// a position a second ("updateLocation"). A ping every ten seconds keeps the connection open.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TrackerHub {
    static final String NEGOTIATE = "/trackerhub/negotiate";
    static final String SUBSCRIBE = "/api/trips/subscribe";
    /** Ends each message of the protocol. */
    private static final String END = "\u001e";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, WebSocket> connections = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();

    /** A hub that the backend's negotiations and subscriptions reach. */
    public TrackerHub(Backend backend) {
        backend.hub = this;
    }

    /** Starts on a free loopback port; returns the hub's address. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("/negotiate")) {
                    return new MockResponse().setBody("{\"connectionId\": \"hub-" + nextId.incrementAndGet()
                            + "\", \"availableTransports\": [{\"transport\": \"WebSockets\", \"transferFormats\": [\"Text\"]}]}");
                }
                return new MockResponse().withWebSocketUpgrade(connection(request.getRequestUrl().queryParameter("id")));
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        clock.scheduleAtFixedRate(() -> connections.values().forEach(socket -> socket.send("{\"type\": 6}" + END)), 10, 10, TimeUnit.SECONDS);
        return url();
    }

    public void stop() throws IOException {
        clock.shutdownNow();
        server.shutdown();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getPort() + "/trackerhub";
    }

    /** The backend's answer to a negotiation: go on at this hub. */
    JsonElement negotiation() {
        JsonObject redirect = new JsonObject();
        redirect.addProperty("url", url());
        return redirect;
    }

    /** What the backend answered a call: a subscription sends its trips to the subscribed connection. */
    void heard(String method, String path, JsonElement body, JsonElement answer) {
        if (!method.equals("POST") || !path.equals(SUBSCRIBE) || !body.isJsonObject() || answer == null || !answer.isJsonObject()) return;
        WebSocket socket = connections.get(body.getAsJsonObject().get("connectionId").getAsString());
        JsonArray trips = answer.getAsJsonObject().getAsJsonArray("trips");
        if (socket == null || trips == null) return;
        for (JsonElement trip : trips) {
            JsonArray stops = trip.getAsJsonObject().getAsJsonArray("stops");
            for (int i = 0; stops != null && i < stops.size(); i++) {
                JsonObject update = new JsonObject();
                update.add("location", stops.get(i));
                update.add("routeId", trip.getAsJsonObject().get("routeId"));
                update.addProperty("isActive", true);
                update.add("title", trip.getAsJsonObject().get("name"));
                clock.schedule(() -> socket.send(invocation("updateLocation", update)), i + 1, TimeUnit.SECONDS);
            }
        }
    }

    private static String invocation(String target, JsonElement argument) {
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", target);
        JsonArray arguments = new JsonArray();
        arguments.add(argument);
        message.add("arguments", arguments);
        return message + END;
    }

    private WebSocketListener connection(String id) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connections.put(id, socket);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                for (String record : text.split(END)) {
                    JsonObject message = new JsonParser().parse(record).getAsJsonObject();
                    if (message.has("protocol")) {
                        socket.send("{}" + END);
                        socket.send(invocation("myConnectionId", new com.google.gson.JsonPrimitive(id)));
                    } else if (message.has("type") && message.get("type").getAsInt() == 7) {
                        socket.close(1000, null);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                connections.remove(id);
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                connections.remove(id);
            }
        };
    }
}
