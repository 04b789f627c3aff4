package com.belretia.sdk.auth;

/**
 * The kinds of user token the SDK saves: the prepaid (payment) token and the sign-in token.
 */
public enum TokenType {
    PREPAID_TOKEN, SIGNIN_TOKEN
}
