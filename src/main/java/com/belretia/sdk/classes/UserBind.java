package com.belretia.sdk.classes;

/**
 * The answer to binding a user: the user name the gateway keeps the user under.
 */
public class UserBind {
    private String username;

    public String getUsername() {
        return username;
    }
}
