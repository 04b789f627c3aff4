package com.belretia.sdk.response;

/**
 * The error that ended an SDK call: the gateway's answer or the client's own message, and a status.
 */
public class CitrusError {
    private final String message;
    private final CitrusResponse.Status status;

    public CitrusError(String message, CitrusResponse.Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return status + ": " + message;
    }
}
