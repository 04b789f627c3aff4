/*
 * Drives the user-management client `um` through sign-up and the password grant, binding by
 * mobile, one-time codes with mobile linking, profile read and update, and password change and
 * reset. The profile and password calls take no token, so the tests that use them sign in through
 * `um` first. Results arrive in Result objects read through `await`. Blank input is refused before
 * any answer comes, so those checks read `error` directly.
 */
package com.belretia.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretia.gateway.GatewayStandIn;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.response.BindUserResponse;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.util.GrantType;

import org.junit.Test;

/** UmClient against the gateway's stand-in: sign-up and sign-in tokens, OTP and mobile, profile, password. */
public class UmClientTest extends GatewayTestBase {

    /**
     * Signs up with fixed first and last names and both flags false, and expects the success
     * message.
     */
    private void signUp(String email, String mobile, String password) throws Exception {
        Result<CitrusResponse> signedUp = new Result<>();
        um.signUpUser(email, mobile, password, "Ravi", "Kumar", "app", false, false, signedUp);
        assertEquals("User Signed up successfully.", await(signedUp).value.getMessage());
    }

    /**
     * Gets a token by the password grant; its header form must begin with the Bearer scheme.
     */
    private void signIn(String email, String password) throws Exception {
        Result<AccessToken> token = new Result<>();
        um.getUsernameAndPrepaidToken(email, password, GrantType.password, token);
        assertTrue(await(token).value.getHeaderAccessToken().startsWith("Bearer "));
    }

    @Test
    public void signUpOnceThenSignInWithThePassword() throws Exception {
        signUp("ravi@school.example", "9222222222", "ravi-pass");
        Result<CitrusResponse> twice = new Result<>();
        // The same email and mobile a second time: the error must carry the conflict code
        // R-409-00.
        um.signUpUser("ravi@school.example", "9222222222", "ravi-pass", "Ravi", "Kumar", "app", false, false, twice);
        assertTrue(await(twice).error.getMessage().contains("R-409-00"));
        Result<AccessToken> wrong = new Result<>();
        // A wrong password yields an error instead of a token.
        um.getPrepaidToken("ravi@school.example", "not-it", GrantType.password, wrong);
        assertNotNull(await(wrong).error);
        signIn("ravi@school.example", "ravi-pass");
        Result<BindUserResponse> bound = new Result<>();
        // An email with no account and a new mobile: the answer's code must say that a new user
        // was bound.
        um.bindUserByMobile("mina@school.example", "9555555555", bound);
        assertEquals(BindUserResponse.RESPONSE_CODE_NEW_USER_BOUND, await(bound).value.getResponseCode());
    }

    @Test
    public void blankKeysSendNothing() throws Exception {
        // An empty first key: fetchSignUpToken must not complete, so after a 200 ms pause the
        // Result is still not done.
        com.belretia.sdk.client.Config.setKeys("", "signin-secret", "signup-id", "signup-secret", "school");
        Result<AccessToken> token = new Result<>();
        um.fetchSignUpToken(token);
        Thread.sleep(200);
        assertFalse(await(token).done);
    }

    @Test
    public void otpSentThenMobileLinkedAndVerifiedWithTheCode() throws Exception {
        Result<CitrusUMResponse> sent = new Result<>();
        um.sendOneTimePassword("app", "SMS", "9333333333", sent);
        assertEquals("R-200-00", await(sent).value.getResponseCode());
        Result<LinkUserExtendedResponse> link = new Result<>();
        // Empty email and a mobile only; the returned customer is what both verify calls below
        // take.
        um.linkUserExtended("", "9333333333", link);
        LinkUserExtendedResponse customer = await(link).value;
        Result<CitrusResponse> wrongCode = new Result<>();
        // A wrong code is refused; only GatewayStandIn.CODE signs in.
        um.linkUserExtendedVerifyMobileAndSignIn(customer, "000000", wrongCode);
        assertNotNull(await(wrongCode).error);
        Result<CitrusResponse> signedIn = new Result<>();
        um.linkUserExtendedVerifyMobileAndSignIn(customer, GatewayStandIn.CODE, signedIn);
        assertNull(await(signedIn).error);

        Result<String> blank = new Result<>();
        // A blank code is refused at once, without awaiting.
        um.verifyMobile("", blank);
        assertEquals("Verification Code can not be blank.", blank.error.getMessage());
        Result<String> verified = new Result<>();
        um.verifyMobile(GatewayStandIn.CODE, verified);
        assertEquals("Mobile verified", await(verified).value);
    }

    @Test
    public void profileIsFetchedAndUpdated() throws Exception {
        signIn("parent@school.example", "parent-pass");
        Result<CitrusUser> profile = new Result<>();
        um.fetchProfileInfo(profile);
        assertTrue(await(profile).value.toString().contains("\"firstName\":\"Asha\""));
        Result<CitrusUMResponse> updated = new Result<>();
        um.updateProfileInfo("Meera", "Rao", updated);
        assertEquals("R-200-00", await(updated).value.getResponseCode());
        // Clears the user held by `um` before fetching again; the fetched profile must then show
        // the new first name.
        um.setCitrusUser(null);
        Result<CitrusUser> again = new Result<>();
        um.fetchProfileInfo(again);
        assertTrue(await(again).value.toString().contains("\"firstName\":\"Meera\""));
    }

    @Test
    public void passwordIsChangedOnlyWithTheOldOne() throws Exception {
        signUp("lata@school.example", "9444444444", "lata-pass");
        signIn("lata@school.example", "lata-pass");
        Result<CitrusUMResponse> wrong = new Result<>();
        um.changePassword("not-it", "lata-new", wrong);
        // A wrong old password is refused with an HTTP 400 in the error.
        assertTrue(await(wrong).error.getMessage().contains("400"));
        Result<CitrusUMResponse> changed = new Result<>();
        um.changePassword("lata-pass", "lata-new", changed);
        assertEquals("Password changed", await(changed).value.getResponseMessage());
        // Signing in with the new password confirms that the change took effect.
        signIn("lata@school.example", "lata-new");
        Result<CitrusResponse> reset = new Result<>();
        um.resetPassword("lata@school.example", reset);
        assertEquals("Reset password link has been sent to your email id.", await(reset).value.getMessage());
    }
}
