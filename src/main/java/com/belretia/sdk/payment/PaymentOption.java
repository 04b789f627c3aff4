package com.belretia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's saved payment option (a card or a bank account): its type, its name and the gateway's token
 * that stands for it.
 */
public class PaymentOption {
    private final String type;
    private final String name;
    private final String token;

    public PaymentOption(String type, String name, String token) {
        this.type = type;
        this.name = name;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getSavePaymentOptionObject() {
        return toJson(false);
    }

    public String getSaveDefaultPaymentOptionObject() {
        return toJson(true);
    }

    private String toJson(boolean isDefault) {
        try {
            return new JSONObject().put("type", type).put("name", name).put("token", token)
                    .put("default", isDefault).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
