/*
 * Pairs the request text with its content type; the requestor sends the text as UTF-8 bytes under
 * that type's header.
 */
package com.belretia.sdk.client.http;

import org.json.JSONObject;

/**
 * A request's body and its content type.
 */
public class RequestBody {
    final ContentType contentType;
    final String content;

    public RequestBody(ContentType contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * Sends the object's toString text.
     */
    public RequestBody(ContentType contentType, JSONObject content) {
        this(contentType, content.toString());
    }
}
