package com.belretia.sdk.classes;

import com.google.gson.Gson;

/**
 * What the gateway knows of a card from its first digits (bank identification number).
 */
public class BinServiceResponse {
    private String cardScheme;
    private String cardType;
    private String country;

    public static BinServiceResponse fromJSON(String json) {
        return new Gson().fromJson(json, BinServiceResponse.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
