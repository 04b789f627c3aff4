package com.belretia.sdk;

/**
 * One of the gateway's endpoints: its HTTP method, its path under the base URL and the type its answer
 * is parsed into (null: the answer is not read).
 */
public final class ApiEndpoint {
    public final String method;
    public final String path;
    public final Class<?> type;

    public ApiEndpoint(String method, String path, Class<?> type) {
        this.method = method;
        this.path = path;
        this.type = type;
    }
}
