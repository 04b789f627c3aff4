/*
 * Maps the gateway's user profile JSON to and from this object with Gson, by field name.
 */
package com.belretia.sdk;

import com.google.gson.Gson;

/**
 * The gateway's profile of a user.
 */
public class CitrusUser {
    private String email;
    private String mobile;
    private String firstName;
    private String lastName;

    /**
     * Fields missing from the JSON stay null.
     */
    public static CitrusUser fromJSON(String json) {
        return new Gson().fromJson(json, CitrusUser.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
