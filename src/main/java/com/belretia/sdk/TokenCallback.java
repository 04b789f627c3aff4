package com.belretia.sdk;

/**
 * Receives a saved token, or the refresh token of a saved token that has expired.
 */
public interface TokenCallback<T> extends Callback<T> {

    void onToken(String refreshToken);
}
