package com.belretia.sdk.client.network;

import com.belretia.sdk.client.Api;

import java.util.Map;

/**
 * A request to one of the payment gateway's endpoints, built into an http ApiRequest: the user's
 * authorization (pathParam), path segments (pathParams), query parameters and a body.
 */
public class ApiRequest {
    final com.belretia.sdk.client.http.ApiRequest request;

    private ApiRequest(com.belretia.sdk.client.http.ApiRequest request) {
        this.request = request;
    }

    public static class Builder {
        private final com.belretia.sdk.client.http.ApiRequest.Builder builder;

        public Builder(Api api) {
            builder = new com.belretia.sdk.client.http.ApiRequest.Builder(api.endpoint);
        }

        public Builder queryParams(Map<String, String> params) {
            builder.params(params);
            return this;
        }

        public Builder pathParam(String authorization) {
            builder.path(authorization);
            return this;
        }

        public Builder pathParams(String[] segments) {
            builder.segments(segments);
            return this;
        }

        public Builder body(RequestBody2 body) {
            builder.body(body);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(builder.build());
        }
    }
}
