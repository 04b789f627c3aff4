/*
 * Runs gateway requests one at a time on a single background thread. send builds the URL and body,
 * calls the server and turns a non-2xx answer into an exception. execute then parses the text into
 * the requested type and posts the result, or a CitrusError, to the main thread. One shared
 * instance serves every caller, so requests from all clients queue in submission order.
 */
package com.belretia.sdk.client.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belretia.sdk.Callback;
import com.belretia.sdk.client.BaseClient;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends requests to the client's base URL on a background thread and delivers the parsed answer, or a
 * CitrusError for a failed call or an answer other than 2xx, on the main thread.
 */
public class ApiRequestor {
    private static ApiRequestor instance;
    /**
     * There is only one thread, so a slow call delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ApiRequestor() {
    }

    /**
     * The context is not used; the first call creates the one instance.
     */
    public static synchronized ApiRequestor getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequestor();
        }
        return instance;
    }

    /** Delivers the answer parsed into the endpoint's type. */
    public <T> void execute(BaseClient client, ApiRequest request, Callback<T> callback) {
        execute(client, request, request.endpoint.type, callback);
    }

    public void executeJson(BaseClient client, ApiRequest request, Callback<JSONObject> callback) {
        execute(client, request, JSONObject.class, callback);
    }

    /** Delivers the answer as a JSONObject, a String, nothing (type null) or the type parsed by Gson. */
    @SuppressWarnings("unchecked")
    public <T> void execute(BaseClient client, ApiRequest request, Class<?> type, Callback<T> callback) {
        // Read on the caller's thread when the request is queued, not when it runs.
        final String baseUrl = client.getBaseUrl();
        executor.execute(() -> {
            Object result;
            try {
                String answer = send(baseUrl, request);
                // Parsing errors, such as new JSONObject on an answer that is not an object, land
                // in the catch below and become a CitrusError, just like network failures.
                result = type == null ? null : type == String.class ? answer
                        : type == JSONObject.class ? new JSONObject(answer) : new Gson().fromJson(answer, type);
            } catch (Exception e) {
                // For a non-2xx answer, the message is the answer body, or "HTTP 503" when the
                // body is empty.
                result = new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED);
            }
            final Object delivered = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked on the main thread, so a request without a callback still runs; only its
                // result is dropped.
                if (callback == null) {
                    return;
                }
                if (delivered instanceof CitrusError) {
                    callback.error((CitrusError) delivered);
                } else {
                    callback.success((T) delivered);
                }
            });
        });
    }

    private static String send(String baseUrl, ApiRequest request) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl).append(request.endpoint.path);
        for (String segment : request.segments) {
            url.append('/').append(encode(segment));
        }
        String method = request.endpoint.method;
        // GET and DELETE carry the parameters in the query; other methods send them as a form
        // body.
        boolean query = method.equals("GET") || method.equals("DELETE");
        String form = form(request.params);
        if (query && !form.isEmpty()) {
            url.append('?').append(form);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (request.authorization != null) {
            connection.setRequestProperty("Authorization", request.authorization);
        }
        String contentType = null;
        String content = null;
        // A set body replaces the form, so a POST or PUT with a body sends no parameters, while a
        // GET still puts them in the query.
        if (request.body != null) {
            contentType = request.body.contentType.mime;
            content = request.body.content;
        } else if (!query) {
            contentType = "application/x-www-form-urlencoded";
            content = form;
        }
        // A POST or PUT without a body always writes the form, even when it is empty.
        if (content != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Answers of 400 and above come from the error stream, which can be null; read turns that
        // into an empty string.
        String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        connection.disconnect();
        if (code / 100 != 2) {
            throw new IOException(answer.isEmpty() ? "HTTP " + code : answer);
        }
        return answer;
    }

    private static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped, and HashMap order means the parameter order is not fixed:
            // {a: "x y", b: null} gives a=x+y.
            if (param.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=')
                        .append(encode(param.getValue()));
            }
        }
        return form.toString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at the end of the stream, where read returns -1; the 4096-byte buffer never
            // yields 0.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
