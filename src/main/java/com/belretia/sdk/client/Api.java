/*
 * Lists the payment gateway's endpoints. Each constant wraps its method, path and answer type in
 * one ApiEndpoint that requests are built from.
 */
package com.belretia.sdk.client;

import com.belretia.sdk.ApiEndpoint;
import com.belretia.sdk.response.CitrusResponse;

import org.json.JSONObject;

/**
 * The payment gateway's endpoints that PgClient calls.
 */
public enum Api {
    PG_MERCHANT_PAYMENT("GET", "/pg/merchant/options", JSONObject.class),
    PG_GET_MERCHANT_NAME("GET", "/pg/merchant/name", String.class),
    PG_GET_BIN_INFO_USING_TOKEN("GET", "/pg/bin", JSONObject.class),
    PG_SAVE_PAYMENT_OPTION("PUT", "/pg/profile/payment", CitrusResponse.class),
    PG_SET_DEFAULT_PAYMENT_OPTION("PUT", "/pg/profile/payment/default", JSONObject.class),
    PG_DELETE_PAYMENT_OPTION("DELETE", "/pg/profile/payment", String.class),
    /**
     * With no answer type, the requestor skips parsing and delivers null on success.
     */
    PG_SAVE_CARD("PUT", "/pg/profile/card", null),
    PG_MOTO_REQUEST("POST", "/pg/moto", JSONObject.class);

    public final ApiEndpoint endpoint;

    /**
     * Built once per constant, so every request to this endpoint shares the same ApiEndpoint.
     */
    Api(String method, String path, Class<?> type) {
        endpoint = new ApiEndpoint(method, path, type);
    }
}
