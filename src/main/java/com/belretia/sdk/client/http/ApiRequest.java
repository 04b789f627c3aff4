package com.belretia.sdk.client.http;

import com.belretia.sdk.ApiEndpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to one of the gateway's endpoints: the user's authorization (header access token), path
 * segments after the endpoint's path, parameters (query of a GET or DELETE, else a form body) or a body.
 */
public class ApiRequest {
    final ApiEndpoint endpoint;
    final String authorization;
    final List<String> segments;
    final Map<String, String> params;
    final RequestBody body;

    private ApiRequest(Builder builder) {
        endpoint = builder.endpoint;
        authorization = builder.authorization;
        segments = builder.segments;
        params = builder.params;
        body = builder.body;
    }

    public static class Builder {
        private final ApiEndpoint endpoint;
        private String authorization;
        private final List<String> segments = new ArrayList<>();
        private final Map<String, String> params = new HashMap<>();
        private RequestBody body;

        public Builder(ApiEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        public Builder path(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder segments(String... segments) {
            this.segments.addAll(Arrays.asList(segments));
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
