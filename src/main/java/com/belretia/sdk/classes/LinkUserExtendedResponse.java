package com.belretia.sdk.classes;

import com.google.gson.Gson;

/**
 * A potential customer: the link the gateway opened for a mobile (and email), whose code is then verified.
 */
public class LinkUserExtendedResponse {
    private String linkUserUUID;
    private String requestedMobile;
    private String inputEmail;
    private String inputMobile;

    public static LinkUserExtendedResponse fromJSON(String json) {
        return new Gson().fromJson(json, LinkUserExtendedResponse.class);
    }

    public String getLinkUserUUID() {
        return linkUserUUID;
    }

    public String getRequestedMobile() {
        return requestedMobile;
    }

    public String getInputEmail() {
        return inputEmail;
    }

    public void setInputEmail(String inputEmail) {
        this.inputEmail = inputEmail;
    }

    public String getInputMobile() {
        return inputMobile;
    }

    public void setInputMobile(String inputMobile) {
        this.inputMobile = inputMobile;
    }
}
