package com.belretia.util;

/**
 * OAuth grant types of the gateway's token endpoint; toString() is the value sent.
 */
public enum GrantType {
    implicit, username, password, refresh_token
}
