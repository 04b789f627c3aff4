package com.belretia.sdk.client.network;

import com.belretia.sdk.client.http.RequestBody;

/**
 * A PgClient request's body: an http RequestBody.
 */
public class RequestBody2 extends RequestBody {

    public RequestBody2(ContentType contentType, String content) {
        super(contentType.type, content);
    }
}
