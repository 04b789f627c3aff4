/*
 * Every public call goes through open, which builds the connection with its headers and timeouts.
 * Every call except getHttpMedia then goes through send, which writes an optional JSON body and
 * reads the reply. HTTP status codes come back inside ResponseData rather than as exceptions. send
 * returns the code with the body text, a socket timeout becomes 408 with no body, and any other
 * IOException propagates to the caller.
 */
package com.rennonor.SchoolDiary.network;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.pojo.ResponseData;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HttpURLConnection calls to the backend, each with the signed-in session's Authorization header and the
 * user-id of the user it is made for. Where the setting schooldiary.server is set, each request's path goes
 * to that server instead of the host the URL names.
 */
public class NetworkUtils {

    public static final String SERVER = "schooldiary.server";
    /**
     * The value is in milliseconds, and both the connect and read timeouts use it, so a request
     * can wait up to 30 s for each.
     */
    private static final int TIMEOUT = 30000;

    public static ResponseData sendHttpGet(String url, long forUserId) throws IOException, JSONException {
        return send("GET", url, null, forUserId);
    }

    public static ResponseData sendHttpPost(String url, String body, long forUserId) throws IOException, JSONException {
        return send("POST", url, body, forUserId);
    }

    public static ResponseData sendHttpPut(String url, String body, long forUserId) throws IOException, JSONException {
        return send("PUT", url, body, forUserId);
    }

    public static ResponseData sendHttpDelete(String url, long forUserId) throws IOException, JSONException {
        return send("DELETE", url, null, forUserId);
    }

    public static ResponseData sendHttpDelete(String url, String body, long forUserId) throws IOException, JSONException {
        return send("DELETE", url, body, forUserId);
    }

    /** An open GET connection for media; the caller reads its stream. */
    public static HttpURLConnection getHttpMedia(String url, long forUserId) throws IOException {
        HttpURLConnection connection = open("GET", url, forUserId);
        // The connection is returned still open, and nothing here disconnects it.
        connection.connect();
        return connection;
    }

    /** The URL with its scheme and host replaced by the schooldiary.server setting, where set. */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER);
        if (server == null || server.isEmpty()) return url;
        try {
            // Trailing slashes are stripped from the setting, and getFile keeps the path with its
            // query. So a setting ending in / joined with /api/items?page=2 gives exactly one
            // slash between them. The URL's port and fragment are dropped.
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (IOException e) {
            return url;
        }
    }

    private static HttpURLConnection open(String method, String url, long forUserId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(toServer(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // The Authorization value is read from preferences on every call, so a new session takes
        // effect on the next request.
        connection.setRequestProperty("Authorization", PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor.getAppContext()));
        connection.setRequestProperty("user-id", String.valueOf(forUserId));
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static ResponseData send(String method, String url, String body, long forUserId) throws IOException {
        HttpURLConnection connection = open(method, url, forUserId);
        try {
            if (body != null) {
                // Output is enabled only when there is a body, which lets DELETE send one too.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a 404, for example,
            // returns its body in ResponseData instead of throwing.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            return new ResponseData(code, read(in));
        } catch (SocketTimeoutException e) {
            return new ResponseData(HttpURLConnection.HTTP_CLIENT_TIMEOUT, null);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
