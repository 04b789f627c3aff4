package com.belretia.sdk.payment;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * The payment options a merchant accepts: card schemes for credit and debit cards, and net banking banks.
 */
public class MerchantPaymentOption {
    private List<String> creditCard;
    private List<String> debitCard;
    private List<String> netBanking;

    public static MerchantPaymentOption getMerchantPaymentOptions(JSONObject json) {
        return new Gson().fromJson(json.toString(), MerchantPaymentOption.class);
    }

    @Override
    public String toString() {
        return "credit cards " + creditCard + ", debit cards " + debitCard + ", net banking " + netBanking;
    }
}
