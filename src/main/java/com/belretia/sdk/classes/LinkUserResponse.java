package com.belretia.sdk.classes;

import com.google.gson.Gson;

/**
 * The answer to linking a user's email and mobile (a one time password was sent).
 */
public class LinkUserResponse {
    private String responseCode;
    private String responseMessage;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
