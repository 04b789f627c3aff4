/*
 * One test used as a usage example: it sets keys, gets both clients, asks for payment options,
 * signs in with a password grant, and waits for each callback through the base class's await.
 */
package com.belretia.sdk.client;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.util.GrantType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The README's example: what a caller of the SDK does, run against the gateway's stand-in. */
public class GatewayExample extends GatewayTestBase {

    @Test
    public void paymentOptionsAndSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Repeats the key setup and client lookup that the base class already does before each
        // test, keeping the clients in locals.
        Config.setKeys("signin-id", "signin-secret", "signup-id", "signup-secret", "school");
        PgClient pg = PgClient.getInstance(context, Environment.SANDBOX);
        UmClient um = UmClient.getInstance(context, Environment.SANDBOX);

        Result<MerchantPaymentOption> options = new Result<>();
        pg.getMerchantPaymentOptions(options);
        // If the callback never arrives within await's limit, value is still null and "null" is
        // printed.
        System.out.println("Payment options: " + await(options).value);

        Result<AccessToken> token = new Result<>();
        um.getUsernameAndPrepaidToken("parent@school.example", "parent-pass", GrantType.password, token);
        // A failed sign-in leaves value null, so this line throws and the test fails even though
        // only options is asserted.
        System.out.println("Signed in, token: " + await(token).value.getHeaderAccessToken());
        assertNotNull(options.value);
    }
}
