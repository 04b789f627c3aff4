package com.belretia.sdk.classes;

/**
 * The answer to verifying a user's credentials and updating the mobile: the user's new token.
 */
public class LinkUserVerifyEOTPUpdateMobile {
    private AccessToken oAuth2AccessToken;

    public AccessToken getOAuth2AccessToken() {
        return oAuth2AccessToken;
    }
}
