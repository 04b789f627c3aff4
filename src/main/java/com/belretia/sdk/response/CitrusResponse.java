package com.belretia.sdk.response;

/**
 * The outcome of an SDK call that has no other result: a message and a status.
 */
public class CitrusResponse {
    public enum Status {
        SUCCESSFUL, FAILED
    }

    private String message;
    private Status status;

    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status + ": " + message;
    }
}
