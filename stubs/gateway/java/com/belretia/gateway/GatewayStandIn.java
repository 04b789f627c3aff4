/*
 * Requests are handled one at a time by a single synchronized handler, which reads and changes
 * in-memory maps of users, access and refresh tokens, link requests and saved payment options. A
 * request's route is its method and path. Its fields come from a JSON or form body, and query
 * fields are put over them. A Bearer header is looked up among the issued tokens to find the user.
 * Routes that need a user refuse without one, any refusal left at status 200 is sent as 401, and a
 * refusal's body is a JSON message naming the route and status.
 */
package com.belretia.gateway;

import com.belretia.crypto.PasswordEncryptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the payment gateway's server (a billing service, not rebuilt here): a loopback HTTP server
 * that answers the paths of the belretia SDK's clients from memory, so that their calls run on this
 * machine. Point the SDK at it with the system property belretia.server = {@link #url()}.
 * It knows one user (parent@school.example, mobile 9000000001, password parent-pass) and those signed up
 * or bound through it; every one time password it "sends" is 123456; any client id is accepted.
 * A payment (the MOTO request) always ends unpaid.
 */
public class GatewayStandIn {
    public static final String CODE = "123456";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String[]> links = new HashMap<>();
    private final Map<String, String> options = new HashMap<>();

    private GatewayStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        addUser("parent@school.example", "9000000001", "parent-pass", "Asha", "Rao");
    }

    public static GatewayStandIn start() throws IOException {
        GatewayStandIn standIn = new GatewayStandIn();
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> in = params(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replace("Bearer ", "");
        boolean known = token != null && tokens.containsKey(token);
        Map<String, String> user = known ? users.get(tokens.get(token)) : null;
        Object answer;
        int status = 200;
        String last = route.substring(route.lastIndexOf('/') + 1);
        if (route.equals("POST /oauth/token")) {
            answer = token(in);
        } else if (route.equals("POST /um/otp")) {
            answer = um("R-200-00", "One time password sent to " + in.get("identity"));
        } else if (route.equals("GET /pg/merchant/options")) {
            answer = map("creditCard", new String[]{"VISA", "MASTERCARD"}, "debitCard", new String[]{"VISA", "RUPAY"},
                    "netBanking", new String[]{"Stand-in Bank"});
        } else if (route.startsWith("GET /pg/merchant/name/")) {
            answer = "Merchant " + last;
        } else if (route.startsWith("GET /pg/bin/")) {
            answer = map("cardScheme", last.startsWith("4") ? "VISA" : "MASTERCARD", "cardType", "CREDIT", "country", "IN");
        } else if (route.equals("POST /pg/moto")) {
            answer = map("txStatus", "UNPAID", "txMsg", "The stand-in gateway takes no payment");
        } else if (route.startsWith("POST /um/") && !known) {
            answer = null;
        } else if (route.equals("POST /um/signup")) {
            answer = find(in.get("email")) != null || find(in.get("mobile")) != null
                    ? um("R-409-00", "User already exists") : um("R-201-00", "User signed up " +
                    addUser(in.get("email"), in.get("mobile"), in.get("password"), in.get("firstName"), in.get("lastName")));
        } else if (route.equals("POST /um/bind") || route.equals("POST /um/bind/mobile")) {
            Map<String, String> bound = find(in.get("email"));
            answer = map("username", bound != null ? bound.get("email") : addUser(in.get("email"), in.get("mobile"),
                    new PasswordEncryptor().encrypt(in.get("email"), in.get("mobile")), null, null));
        } else if (route.equals("POST /um/member")) {
            answer = map("profileByEmail", profile(find(in.get("email"))), "profileByMobile", profile(find(in.get("mobile"))));
        } else if (route.startsWith("POST /um/password/reset")) {
            Object reset = route.endsWith("user") ? um("R-200-00", "Reset password link sent") : map();
            answer = find(in.get("username")) == null ? null : reset;
        } else if (route.equals("POST /um/link")) {
            answer = um("R-200-00", "One time password sent to " + in.get("mobile"));
        } else if (route.equals("POST /um/link/extended")) {
            String uuid = UUID.randomUUID().toString();
            links.put(uuid, new String[]{in.get("email"), in.get("mobile")});
            answer = map("linkUserUUID", uuid, "requestedMobile", in.get("mobile"));
        } else if (route.equals("POST /um/link/extended/signin")) {
            String[] link = links.get(in.get("identity"));
            boolean ok = link != null && CODE.equals(in.get("verificationCode"));
            answer = !ok ? null : find(link[1]) != null ? token(find(link[1]).get("email"))
                    : token(addUser(link[0] == null ? link[1] + "@mobile" : link[0], link[1], CODE, null, null));
        } else if (route.equals("POST /um/link/extended/eotp")) {
            Map<String, String> found = find(in.get("username"));
            boolean ok = found != null && Objects.equals(found.get("mobile"), in.get("password"));
            if (ok) {
                found.put("mobile", in.get("requestedMobile"));
            }
            answer = ok ? map("oAuth2AccessToken", token(found.get("email"))) : null;
        } else if (user == null) {
            answer = null;
        } else if (route.equals("GET /um/profile")) {
            answer = profile(user);
        } else if (route.equals("PUT /um/profile")) {
            user.put("firstName", in.get("firstName"));
            user.put("lastName", in.get("lastName"));
            answer = um("R-200-00", "Profile updated");
        } else if (route.startsWith("PUT /um/password")) {
            boolean ok = user.get("password").equals(in.get("old"));
            if (ok) {
                user.put("password", in.get("new"));
            }
            answer = ok ? um("R-200-00", "Password changed") : null;
            status = ok ? 200 : 400;
        } else if (route.equals("POST /um/mobile/verify")) {
            boolean ok = CODE.equals(in.get("verificationCode"));
            answer = map("responseCode", ok ? 1 : 0, "responseMessage", ok ? "Mobile verified" : "Wrong verification code");
        } else if (route.equals("PUT /um/mobile")) {
            user.put("mobile", in.get("mobile"));
            answer = "Mobile updated";
        } else if (route.equals("PUT /pg/profile/payment") || route.equals("PUT /pg/profile/card")) {
            options.put(user.get("email") + "/" + in.get("token"), gson.toJson(in));
            answer = map("message", "Payment option saved.", "status", "SUCCESSFUL");
        } else if (route.equals("PUT /pg/profile/payment/default")) {
            answer = options.containsKey(user.get("email") + "/" + in.get("token")) ? map() : null;
            status = answer == null ? 404 : 200;
        } else if (route.startsWith("DELETE /pg/profile/payment/")) {
            answer = options.remove(user.get("email") + "/" + last) == null ? null : "Deleted";
            status = answer == null ? 404 : 200;
        } else {
            answer = null;
            status = 404;
        }
        if (answer == null && status == 200) {
            status = 401;
        }
        String text = answer == null ? gson.toJson(map("message", route + " refused (" + status + ")"))
                : answer instanceof String ? (String) answer : gson.toJson(answer);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object token(Map<String, String> in) {
        String grant = String.valueOf(in.get("grant_type"));
        Map<String, String> user = find(in.get("username"));
        if (grant.equals("implicit") && in.get("client_id") != null) {
            return token((String) null);
        } else if (grant.equals("username") && user != null) {
            return token(user.get("email"));
        } else if (grant.equals("password") && user != null && user.get("password").equals(in.get("password"))) {
            return token(user.get("email"));
        } else if (grant.equals("refresh_token") && refreshTokens.containsKey(in.get("refresh_token"))) {
            return token(refreshTokens.get(in.get("refresh_token")));
        }
        return null;
    }

    private Map<String, Object> token(String email) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, email);
        refreshTokens.put(refresh, email);
        return map("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", 3600);
    }

    private String addUser(String email, String mobile, String password, String firstName, String lastName) {
        Map<String, String> user = new HashMap<>();
        user.put("email", email);
        user.put("mobile", mobile);
        user.put("password", password);
        user.put("firstName", firstName);
        user.put("lastName", lastName);
        users.put(email, user);
        return email;
    }

    private Map<String, String> find(String emailOrMobile) {
        for (Map<String, String> user : users.values()) {
            if (emailOrMobile != null && (emailOrMobile.equals(user.get("email")) || emailOrMobile.equals(user.get("mobile")))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> profile(Map<String, String> user) {
        return user == null ? null : map("email", user.get("email"), "mobile", user.get("mobile"),
                "firstName", user.get("firstName"), "lastName", user.get("lastName"));
    }

    private static Map<String, Object> um(String code, String message) {
        return map("responseCode", code, "responseMessage", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The query, the form body or the JSON body's fields, as text. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> field : json.entrySet()) {
                params.put(field.getKey(), String.valueOf(field.getValue()));
            }
        } else {
            decode(body, params);
        }
        decode(exchange.getRequestURI().getRawQuery(), params);
        return params;
    }

    private static void decode(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
