package com.belretia.sdk;

/**
 * The gateway's environments. The setting {@code belretia.server} (system property, e.g.
 * {@code http://127.0.0.1:8090}) sends the requests of every environment that has a host to that server.
 */
public enum Environment {
    SANDBOX("https://sandbox.gateway.example"), PRODUCTION("https://gateway.example"), NONE(null);

    private final String host;

    Environment(String host) {
        this.host = host;
    }

    public String getBaseUrl() {
        if (host == null) {
            return "";
        }
        String server = System.getProperty("belretia.server");
        return server == null || server.isEmpty() ? host : server;
    }
}
