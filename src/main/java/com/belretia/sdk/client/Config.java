package com.belretia.sdk.client;

import android.content.Context;

import com.belretia.sdk.TokenCallback;
import com.belretia.sdk.auth.TokenType;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.util.SecureStorage;

/**
 * The merchant's keys (sign-in and sign-up client ids and secrets, vanity), set once for the process
 * with {@link #setKeys}, and the user's tokens, saved by type in {@link SecureStorage}.
 */
public class Config {
    private static String signInId;
    private static String signInSecret;
    private static String signUpId;
    private static String signUpSecret;
    private static String vanity;

    private final Context context;

    Config(Context context) {
        this.context = context;
    }

    public static void setKeys(String signInId, String signInSecret, String signUpId, String signUpSecret,
                               String vanity) {
        Config.signInId = signInId;
        Config.signInSecret = signInSecret;
        Config.signUpId = signUpId;
        Config.signUpSecret = signUpSecret;
        Config.vanity = vanity;
    }

    public String getClientId() {
        return signInId;
    }

    public String getClientSecret() {
        return signInSecret;
    }

    public String getSignUpClientId() {
        return signUpId;
    }

    public String getSignUpClientSecret() {
        return signUpSecret;
    }

    String getVanity() {
        return vanity;
    }

    public void saveToken(TokenType tokenType, AccessToken accessToken) {
        new SecureStorage(context, tokenType.toString()).store(accessToken.getJSON());
    }

    /**
     * Delivers the saved token of the type, or its refresh token once it has expired; a pay request
     * (fetchPrepaid) uses the same saved prepaid token.
     */
    public void loadToken(boolean fetchPrepaid, TokenType tokenType, TokenCallback<AccessToken> callback) {
        String json = new SecureStorage(context, tokenType.toString()).load();
        AccessToken token = json == null ? null : AccessToken.fromJSON(json);
        if (token == null) {
            callback.error(new CitrusError("Have you Signed In? Token not found!!!", CitrusResponse.Status.FAILED));
        } else if (token.isExpired() && token.getRefreshToken() != null) {
            callback.onToken(token.getRefreshToken());
        } else {
            callback.success(token);
        }
    }
}
