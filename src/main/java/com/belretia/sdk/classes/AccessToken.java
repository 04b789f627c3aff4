/*
 * Holds an OAuth token parsed with Gson and saved as JSON with its issue time, and reports expiry
 * from that time and its lifetime in seconds.
 */
package com.belretia.sdk.classes;

import com.google.gson.Gson;

/**
 * An OAuth token of the gateway, as its token endpoint answers it.
 */
public class AccessToken {
    private String access_token;
    private String token_type;
    private String refresh_token;
    private long expires_in;
    private long issued_at = System.currentTimeMillis();

    public String getHeaderAccessToken() {
        return access_token == null ? null : "Bearer " + access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    /**
     * The lifetime is in seconds, so a token issued at 1,000,000 ms with expires_in 3600 expires
     * after 4,600,000 ms; a lifetime of zero never expires.
     */
    public boolean isExpired() {
        return expires_in > 0 && System.currentTimeMillis() > issued_at + expires_in * 1000;
    }

    public String getJSON() {
        return new Gson().toJson(this);
    }

    public static AccessToken fromJSON(String json) {
        return new Gson().fromJson(json, AccessToken.class);
    }
}
