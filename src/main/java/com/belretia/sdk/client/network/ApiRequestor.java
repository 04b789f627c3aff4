/*
 * Hands each request's inner http request to the shared http ApiRequestor and picks the answer
 * type for each method. These calls therefore share that requestor's single background queue.
 */
package com.belretia.sdk.client.network;

import android.content.Context;

import com.belretia.sdk.Callback;
import com.belretia.sdk.client.BaseClient;

import org.json.JSONObject;

/**
 * Sends PgClient's requests through the http ApiRequestor.
 */
public class ApiRequestor {
    private static ApiRequestor instance;
    private final com.belretia.sdk.client.http.ApiRequestor requestor;

    /**
     * The context goes only to the http requestor's getInstance.
     */
    private ApiRequestor(Context context) {
        requestor = com.belretia.sdk.client.http.ApiRequestor.getInstance(context);
    }

    public static synchronized ApiRequestor getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequestor(context);
        }
        return instance;
    }

    /**
     * Always parses the answer as a JSONObject, whatever type the endpoint declares; an answer
     * that is not an object arrives as an error.
     */
    public void execute(BaseClient client, ApiRequest request, Callback<JSONObject> callback) {
        requestor.executeJson(client, request.request, callback);
    }

    /** Delivers the answer parsed into the endpoint's type (nothing for an endpoint whose answer isn't read). */
    public <T> void send(BaseClient client, ApiRequest request, Callback<T> callback) {
        requestor.execute(client, request.request, callback);
    }

    /**
     * Delivers the raw answer text, whatever type the endpoint declares.
     */
    public void executeForText(BaseClient client, ApiRequest request, Callback<String> callback) {
        requestor.execute(client, request.request, String.class, callback);
    }
}
