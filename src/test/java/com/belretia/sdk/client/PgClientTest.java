/*
 * Drives the payment client `pg` against the gateway the shared test base sets up: the merchant's
 * options, the checks on keys and arguments, then the saved-option life cycle of one card for a
 * signed-in user. Each call reports into a fresh Result, which `await` hands back once the call
 * has answered. Checks that read `error` without `await` expect the client to refuse before any
 * request goes out.
 */
package com.belretia.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretia.sdk.ApiEndpoint;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.util.GrantType;

import org.junit.Test;

/** PgClient against the gateway's stand-in: the merchant's payment options and the user's saved options. */
public class PgClientTest extends GatewayTestBase {

    @Test
    public void merchantPaymentOptionsComeFromTheGateway() throws Exception {
        Result<MerchantPaymentOption> options = new Result<>();
        pg.getMerchantPaymentOptions(options);
        // The merchant's options, rendered as text, must list the net banking entry the gateway
        // offers.
        assertTrue(await(options).value.toString().contains("net banking [Stand-in Bank]"));
    }

    @Test
    public void blankKeysAndMissingOptionAreRefused() throws Exception {
        Result<MerchantPaymentOption> options = new Result<>();
        // A fifth key of a single space counts as blank, so the options call is refused at once
        // and `error` is read without awaiting.
        com.belretia.sdk.client.Config.setKeys("signin-id", "signin-secret", "signup-id", "signup-secret", " ");
        pg.getMerchantPaymentOptions(options);
        assertTrue(options.error.getMessage().startsWith("Please make sure SignIn Id"));
        // Restores the fifth key before the next call, so that only the null PaymentOption is
        // wrong in it.
        com.belretia.sdk.client.Config.setKeys("signin-id", "signin-secret", "signup-id", "signup-secret", "school");
        Result<CitrusResponse> saved = new Result<>();
        pg.savePaymentOption(null, null, saved);
        assertEquals("PaymentOption is null.", saved.error.getMessage());
    }

    @Test
    public void savedOptionIsMadeDefaultThenDeleted() throws Exception {
        Result<AccessToken> token = new Result<>();
        um.getPrepaidToken("parent@school.example", "parent-pass", GrantType.password, token);
        AccessToken accessToken = await(token).value;
        PaymentOption card = new PaymentOption("credit_card", "My VISA", "card-token-1");
        Result<ApiEndpoint> cardSaved = new Result<>();
        // The card is stored first; every later call in this test works on this same
        // PaymentOption.
        pg.saveCard(accessToken, card, cardSaved);
        assertTrue(await(cardSaved).done);
        assertNull(cardSaved.error);

        Result<CitrusResponse> saved = new Result<>();
        pg.savePaymentOption(accessToken, card, saved);
        assertEquals(CitrusResponse.Status.SUCCESSFUL, await(saved).value.getStatus());
        Result<CitrusResponse> made = new Result<>();
        pg.setDefaultPaymentOption(accessToken, card, made);
        assertEquals("Payment Option Saved Successfully.", await(made).value.getMessage());
        Result<CitrusResponse> deleted = new Result<>();
        pg.deletePaymentOption(accessToken, card, deleted);
        assertEquals("Payment Option Deleted Successfully.", await(deleted).value.getMessage());
        Result<CitrusResponse> again = new Result<>();
        // Deleting the same option a second time fails: no value, and the error carries an HTTP
        // 404.
        pg.deletePaymentOption(accessToken, card, again);
        assertNull(await(again).value);
        assertTrue(again.error.getMessage().contains("404"));
    }
}
