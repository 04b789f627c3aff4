package com.belretia.sdk.client.network;

/**
 * Content types of PgClient's request bodies (those of the http package).
 */
public enum ContentType {
    JSON(com.belretia.sdk.client.http.ContentType.JSON);

    final com.belretia.sdk.client.http.ContentType type;

    ContentType(com.belretia.sdk.client.http.ContentType type) {
        this.type = type;
    }
}
