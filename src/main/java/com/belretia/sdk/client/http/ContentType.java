package com.belretia.sdk.client.http;

/**
 * Content types of request bodies.
 */
public enum ContentType {
    JSON("application/json; charset=utf-8");

    final String mime;

    ContentType(String mime) {
        this.mime = mime;
    }
}
