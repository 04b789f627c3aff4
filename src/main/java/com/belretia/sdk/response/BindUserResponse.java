package com.belretia.sdk.response;

/**
 * The outcome of binding a user: a new user or an existing one was bound.
 */
public class BindUserResponse {
    public static final int RESPONSE_CODE_NEW_USER_BOUND = 1;
    public static final int RESPONSE_CODE_EXISTING_USER_BOUND = 2;

    private final int responseCode;

    public BindUserResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
