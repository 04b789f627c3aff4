package com.belretia.sdk.classes;

/**
 * The user-management service's answer: a response code (R-201-00 for a user signed up) and message.
 */
public class CitrusUMResponse {
    private String responseCode;
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
