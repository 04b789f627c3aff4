package com.belretia.sdk.classes;

/**
 * The answer to a mobile verification code: response code 1 when the mobile is verified.
 */
public class VerifyMobileResponse {
    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
