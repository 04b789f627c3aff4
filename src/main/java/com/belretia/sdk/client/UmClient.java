/*
 * Runs the user management calls against the backend: signup, signin, username and prepaid tokens,
 * linking and binding users, one-time passwords, profile reads and updates, and password and
 * mobile changes. Most public operations first check isReady(). They then get a token, which is
 * either the in-memory signup token, a username token fetched by email or mobile, or a signin or
 * prepaid token loaded through config that can be refreshed on the way. Next they build an
 * ApiRequest with one of the private create...Request helpers and pass it to the shared
 * ApiRequestor, and results go back through deliver. Multi-step flows nest callbacks, so each step
 * starts only after the previous one succeeds, and any error ends the chain at the caller's
 * callback. The singleton keeps two in-memory caches, the signup token and the profile, while
 * tokens meant to outlast them are saved through config or SecureStorage.
 */
package com.belretia.sdk.client;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

import com.belretia.crypto.PasswordEncryptor;
import com.belretia.session.SessionManager;
import com.belretia.util.GrantType;
import com.belretia.util.SecureStorage;
import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.Environment;
import com.belretia.sdk.TokenCallback;
import com.belretia.sdk.auth.TokenType;
import com.belretia.sdk.client.http.ApiRequest;
import com.belretia.sdk.client.http.ApiRequestor;
import com.belretia.sdk.client.http.ContentType;
import com.belretia.sdk.client.http.RequestBody;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.LinkUserResponse;
import com.belretia.sdk.classes.LinkUserVerifyEOTPUpdateMobile;
import com.belretia.sdk.classes.MemberInfo;
import com.belretia.sdk.classes.UserBind;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.response.BindUserResponse;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Management Client that performs signup, signin, profile update, password update operation
 * with Citrus API. It also takes care of User's token management.
 */
public class UmClient extends BaseClient {
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built client;
     * resetInstance sets it back to null.
     */
    private static volatile UmClient instance;
    /**
     * Caches only the signup token from fetchSignUpToken, not the user's own tokens, which go
     * through config. It stays set until signOut clears it.
     */
    private AccessToken accessToken = null;
    /**
     * Shared requestor that every request in this class goes through, passed this client as its
     * first argument.
     */
    private ApiRequestor requestManager;
    /**
     * Profile cache filled by fetchProfileInfo; signOut, updateProfileInfo and verifyMobile set it
     * back to null to force a reload.
     */
    private CitrusUser citrusUser = null;

    /**
     * Creates user management client for performing signup, signin, etc.
     * @param context Application context.
     * @param environment SDK environment.
     */
    private UmClient(Context context, Environment environment) {
        // Only getInstance calls this, so one client per process holds the requestor returned for
        // the given context.
        super(context, environment);
        requestManager = ApiRequestor.getInstance(context);
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each building a client. Once an instance exists, later context and environment
     * arguments are ignored until resetInstance clears it.
     */
    public static UmClient getInstance(Context context,Environment environment) {
		if (instance == null){
			synchronized (UmClient.class) {
				if (instance == null)
					instance = new UmClient(context,environment);
			}
		}
		return instance;
    }

    /**
     * Email and mobile travel as request parameters, and the signup header token goes in through
     * path(). createUser sends this to the bind endpoint and reads a UserBind back.
     */
    private ApiRequest createBindUserRequest(String token, String email, String mobile) {
        Map<String, String> requestParams = new HashMap<String, String>(2);
        requestParams.put("email", email);
        requestParams.put("mobile", mobile);
        return new ApiRequest.Builder(endpoints.GET_BIND_RESPONSE).path(token).params(requestParams).build();
    }

    /**
     * Used by resetPassword. Whatever identifier arrives here, named email, is sent as the
     * username parameter.
     */
    private ApiRequest createResetPasswordRequest(String token, String email) {
        Map<String, String> requestParams = new HashMap<String, String>(1);
        requestParams.put("username", email);
        return new ApiRequest.Builder(endpoints.UM_RESET_PASSWORD).path(token).params(requestParams).build();
    }

    /**
     * The refresh, signup, username and prepaid token requests all target GET_SIGNUP_TOKEN and
     * differ only in grant_type and the extra credentials. This one trades a stored refresh token
     * for a new access token.
     */
    private ApiRequest createRefreshTokenRequest(String clientId, String clientSecret,  String grantType, String refreshToken) {
        Map<String, String> requestParams = new HashMap<String, String>(4);
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("grant_type", grantType);
        requestParams.put("refresh_token", refreshToken);
        return new ApiRequest.Builder(endpoints.GET_SIGNUP_TOKEN)
                .params(requestParams)
                .build();
    }

    /**
     * Sends the signup client credentials with the implicit grant and no user identity. The token
     * this yields is what fetchSignUpToken caches.
     */
    private ApiRequest createSignupTokenRequest(String clientId, String clientSecret, String grantType) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("grant_type", grantType);
        return new ApiRequest.Builder(endpoints.GET_SIGNUP_TOKEN)
                .params(requestParams)
                .build();
    }

    /**
     * Asks for a token by user name alone under the username grant. fetchUsernameToken passes an
     * email or a mobile here, and later flows pass the user name a bind call returned.
     */
    private ApiRequest createUsernameTokenRequest(String clientId, String clientSecret, String username, String grantType) {
        Map<String, String> requestParams = new HashMap<String, String>(4);
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("grant_type", grantType);
        requestParams.put("username", username);
        return new ApiRequest.Builder(endpoints.GET_SIGNUP_TOKEN)
                .params(requestParams)
                .build();
    }

    /**
     * The password slot carries whatever the caller supplies. getPrepaidToken forwards its mobile
     * argument, and isExistingMember passes the PasswordEncryptor hash.
     */
    private ApiRequest createPrepaidTokenRequest(String clientId, String clientSecret, String username, String password, String grantType) {
        Logger.i("%s.getPrepaidTokenApi(final clientId , clientSecret, username, password, grantType)", "UmClient");
        Map<String, String> requestParams = new HashMap<String, String>(5);
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("grant_type", grantType);
        return new ApiRequest.Builder(endpoints.GET_SIGNUP_TOKEN)
                .params(requestParams)
                .build();
    }

    /**
     * The link data goes as a JSON body rather than as parameters, authorised by the signup token
     * in the path.
     */
    private ApiRequest createLinkUserRequest(String token, JSONObject body) {
        Logger.i("%s.getLinkUserApi( )", "UmClient");
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_LINK_USER)
                .path(token).body(requestBody).build();
    }

    /**
     * Same shape as the plain link request but aimed at the extended endpoint. linkUserExtended
     * parses that endpoint's reply into a LinkUserExtendedResponse.
     */
    private ApiRequest createLinkUserExtendedRequest(String token, JSONObject body) {
        Logger.i("%s.getlinkUserExtendedApi( )", "UmClient");
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_LINK_USER_EXTENDED)
                .path(token).body(requestBody).build();
    }

    /**
     * The body built by linkUserExtendedVerifyMobileAndSignIn holds the link UUID, the
     * verification code and the client credentials. The reply is read as an AccessToken.
     */
    private ApiRequest createVerifyMobileAndSignInRequest(String token, JSONObject  body) {
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_LINK_USER_EXTENDED_VERIFY_MOBILE_AND_SIGN_IN)
                .path(token).body(requestBody).build();
    }

    /**
     * The email goes as username and the input mobile as password, under the caller's grant type
     * and client credentials. The mobile recorded by the earlier extended link is added as
     * requestedMobile.
     */
    private ApiRequest createLinkUserExtendedEotpRequest(String token,String grantType, String clientId, String clientSecret, String inputEmail, String inputMobile, String requestedMobile) {
        Map<String, String> requestParams = new HashMap<String, String>(6);
        requestParams.put("grant_type", grantType);
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("username", inputEmail);
        requestParams.put("password", inputMobile);
        requestParams.put("requestedMobile", requestedMobile);
        return new ApiRequest.Builder(endpoints.UM_LINK_USER_EXTENDED_VERIFY_EOTP_AND_UPDATE_MOBILE)
                .path(token).params(requestParams).build();
    }

    /**
     * This is the only request here with no token in its path. The source, OTP type and identity
     * all travel in the JSON body.
     */
    private ApiRequest createSendOtpRequest(JSONObject  body) {
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_SEND_ONE_TIME_PASSWORD)
                .body(requestBody).build();
    }

    /**
     * All eight fields go as parameters. The two verification flags arrive as the strings true or
     * false, produced by String.valueOf in signUpUser.
     */
    private ApiRequest createSignUpUserRequest(String token, String email, String mobile, String password, String firstName, String lastName, String sourceType, String markMobileVerified, String markEmailVerified) {
        Map<String, String> requestParams = new HashMap<String, String>(8);
        requestParams.put("email", email);
        requestParams.put("mobile", mobile);
        requestParams.put("password", password);
        requestParams.put("firstName", firstName);
        requestParams.put("lastName", lastName);
        requestParams.put("sourceType", sourceType);
        requestParams.put("markMobileVerified", markMobileVerified);
        requestParams.put("markEmailVerified", markEmailVerified);
        return new ApiRequest.Builder(endpoints.UM_SIGN_UP_USER)
                .path(token).params(requestParams).build();
    }

    /**
     * Carries nothing but the username token. fetchProfileInfo reads the profile from the raw JSON
     * reply.
     */
    private ApiRequest createProfileInfoRequest(String token) {
        return new ApiRequest.Builder(endpoints.UM_GET_PROFILE_INFO).path(token).build();
    }

    /**
     * Uses the same old/new pair as the change password request but targets the set password
     * endpoint. signUp fills old with the email and mobile hash and new with the OTP.
     */
    private ApiRequest createSetPasswordRequest(String token, String oldPassword, String newPassword) {
        Map<String, String> requestParams = new HashMap<String, String>(2);
        requestParams.put("old", oldPassword);
        requestParams.put("new", newPassword);
        return new ApiRequest.Builder(endpoints.UM_SET_PASSWORD).path(token).params(requestParams).build();
    }

    /**
     * changePassword sends this with the saved signin token and both passwords as given.
     */
    private ApiRequest createChangePasswordRequest(String token, String oldPassword, String newPassword) {
        Map<String, String> requestParams = new HashMap<String, String>(2);
        requestParams.put("old", oldPassword);
        requestParams.put("new", newPassword);
        return new ApiRequest.Builder(endpoints.UM_CHANGE_PASSWORD).path(token).params(requestParams).build();
    }

    /**
     * updateProfileInfo puts only firstName and lastName in this body, and authorises it with the
     * saved prepaid token.
     */
    private ApiRequest createUpdateProfileRequest(String token, JSONObject body) {
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_UPDATE_USER_PROFILE)
                .path(token).body(requestBody).build();
    }

    /**
     * bindUserByMobile calls this only after the member lookup, using the signup token.
     */
    private ApiRequest createBindUserByMobileRequest(String token, String email, String mobile) {
        Logger.i("%s.getbindUserByMobileApi( )", "UmClient");
        Map<String, String> requestParams = new HashMap<String, String>(2);
        requestParams.put("email", email);
        requestParams.put("mobile", mobile);
        return new ApiRequest.Builder(endpoints.UM_BIND_USER_BY_MOBILE)
                .path(token).params(requestParams).build();
    }

    /**
     * Sent with the prepaid token. The body holds only the verificationCode field.
     */
    private ApiRequest createVerifyMobileRequest(String token, JSONObject body) {
        Logger.i("%s.getverifyMobileApi( )", "UmClient");
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_VERIFY_MOBILE)
                .path(token).body(requestBody).build();
    }

    /**
     * Sent with the saved signin token. The body holds only the new mobile.
     */
    private ApiRequest createUpdateMobileRequest(String token, JSONObject body) {
        Logger.i("%s.getUpdateMobileApi( )", "UmClient");
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.UM_UPDATE_MOBILE).path(token).body(requestBody).build();
    }

    /**
     * Like the reset password request but aimed at the reset user password endpoint.
     * resetUserPassword hands the typed reply straight to its caller.
     */
    private ApiRequest createResetUserPasswordRequest(String token, String inputEmail) {
        Map<String, String> requestParams = new HashMap<String, String>(1);
        requestParams.put("username", inputEmail);
        return new ApiRequest.Builder(endpoints.UM_RESET_USER_PASSWORD).path(token).params(requestParams).build();
    }

    /**
     * Unlike the other JSON helpers, this takes the body already serialised as a String, which
     * getMemberInfo produces with toString().
     */
    private ApiRequest createMemberInfoRequest(String token, String body) {
        Logger.i("%s.getMemberInfoApi( )", "UmClient");
        RequestBody requestBody = new RequestBody(ContentType.JSON, body);
        return new ApiRequest.Builder(endpoints.GET_MEMBER_INFO)
                .path(token).body(requestBody).build();
    }

    @Override
    public String getBaseUrl() {
        // Requests resolve against the environment's base URL, the same URL signOut uses to scope
        // the cookie reset.
        return environment.getBaseUrl();
    }

    @Override
    public String toString() {
        return "UmClient";
    }

    /**
     * Fetches the user's profile information using the user name token.
     * The result is kept and returned on later calls until it is cleared.
     * @param callback Callback to be delivered with the result.
     */
    public void fetchProfileInfo(final Callback<CitrusUser> callback) {
        // Logs the cached user as it stands, which is null before the first successful fetch.
        Logger.i("%s.getProfileInfo( ): citrusUser = %s", "UmClient", citrusUser);
        if (isReady()) {
            // A cached profile is delivered with no network call. updateProfileInfo and
            // verifyMobile set the field to null first so that this branch refetches.
            if (citrusUser == null) {
                // Reads the saved signin token. If config hands back a refresh token instead,
                // refreshAccessToken gets and saves a new one before this callback runs.
                fetchUserNameToken(new Callback<AccessToken>() {
                    public void success(AccessToken accessToken) {
                        ApiRequest request = createProfileInfoRequest(accessToken.getHeaderAccessToken());
                        requestManager.executeJson(UmClient.this, request, new Callback<JSONObject>() {
                            public void success(JSONObject response) {
                                // A null reply is reported as a failure and leaves the cache
                                // empty, so the next call tries again.
                                if (response != null) {
                                    final String msg = response.toString();
                                    // The parsed user replaces the cache before delivery, so
                                    // getCitrusUser and later calls see it.
                                    citrusUser = CitrusUser.fromJSON(msg);
                                    deliver(callback, citrusUser);
                                } else {
                                    deliver(callback, new CitrusError("Failed to update Profile Info", CitrusResponse.Status.FAILED));
                                }
                            }

                            public void error(CitrusError error) { deliver(callback, error); }
                        });
                    }

                    public void error(CitrusError error) { deliver(callback, error); }
                });
            } else {
                deliver(callback, citrusUser);
            }
        }
    }


    public CitrusUser getCitrusUser() {
        // Returns the cache without fetching. It is null until fetchProfileInfo succeeds, and
        // again after signOut or a profile change.
        return citrusUser;
    }

    public void setCitrusUser(CitrusUser citrusUser) {
        // A non-null value makes the next fetchProfileInfo deliver it without a request; null
        // forces a refetch.
        this.citrusUser = citrusUser;
    }

    private void getSavedToken(final TokenType tokenType, final Callback<AccessToken> callback) {
        Logger.i("%s.getSavedToken( tokenType, callback)", "UmClient");
        // A plain lookup. The false flag is what sets it apart from fetchPrepaidPayToken, which
        // passes true for the same prepaid type.
        fetchSavedToken(false, tokenType, callback);
    }

    /**
     * config.loadToken picks the outcome. success hands over a stored token as is, onToken
     * supplies a refresh token to be exchanged, and error passes the failure on. What fetchPrepaid
     * changes is left to config.
     */
    private void fetchSavedToken(boolean fetchPrepaid, final TokenType tokenType, final Callback<AccessToken> callback) {
        Logger.i("%s.getSavedToken( isPrepaidPayRequest, tokenType, callback", "UmClient");
        TokenCallback<AccessToken> refreshAccessTokenCallback = new TokenCallback<AccessToken>() {
            @Override
            public void onToken(String refreshToken) {
                // The token type crosses into refreshAccessToken as a string and is turned back
                // with TokenType.valueOf, so its toString must give a string valueOf accepts.
                refreshAccessToken(tokenType.toString(), refreshToken, callback);
            }

            public void error(CitrusError error) { deliver(callback, error); }

            public void success(AccessToken accessToken) { deliver(callback, accessToken); }
        };
        config.loadToken(fetchPrepaid, tokenType, refreshAccessTokenCallback);
    }

    /**
     * Logs out user from the Application.
     * @param callback Callback to be delivered with the result.
     */
    public void signOut(Callback<Boolean> callback) {
        Logger.i("%s.signOut( )", "UmClient");

        // Resets the payment auth cookie of the webview
        CookieSyncManager.createInstance(context);
        // CookieSyncManager.createInstance runs first because older Android versions need it
        // before CookieManager is used.
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is overwritten for the base URL with an empty quoted value rather than being
        // removed.
        cookieManager.setCookie(environment.getBaseUrl(), "prepaiduser-payauth=''");

        // Clears session data
        SessionManager sessionManager = new SessionManager(context);
        sessionManager.clear();

        // Clears tokens
        SecureStorage secureStorage = new SecureStorage(context, "");
        // SecureStorage is opened with an empty name and cleared. Only this outcome becomes the
        // delivered boolean; the cookie and session steps report nothing.
        boolean result = secureStorage.clearAll();

        // Dropping both caches makes the next fetchSignUpToken and fetchProfileInfo go back to the
        // server.
        citrusUser = null;
        accessToken = null;

        // Called directly rather than through deliver, so callback must not be null and runs
        // before signOut returns.
        callback.success(result);
    }

    /**
     * Fetches the signup token from the Citrus server and keeps it for later calls.
     * @param callback Callback to be delivered with the result.
     */
    public synchronized void fetchSignUpToken(final Callback<AccessToken> callback) {
        if (isReady()) {
            // The signup token is requested once and then reused by every flow that needs it. Only
            // signOut sets it back to null.
            if (accessToken == null) {
                ApiRequest request = createSignupTokenRequest(config.getSignUpClientId(),  config.getSignUpClientSecret(), GrantType.implicit.toString());
                requestManager.execute(this, request, new Callback<AccessToken>() {
                    public void success(AccessToken accessToken) {
                        // A null token becomes an error and is not cached, so the next call asks
                        // again.
                        if (accessToken != null) {
                            UmClient.this.accessToken = accessToken;
                            deliver(callback, accessToken);
                        } else {
                            deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                        }
                    }

                    public void error(CitrusError error) { deliver(callback, error); }
                });
            } else {
                deliver(callback, accessToken);
            }
        }
    }

    /**
     * Sends a one time password of the given type to the given identity.
     * @param source source of the request
     * @param otpType type of the one time password
     * @param identity identity the one time password is sent to
     * @param callback Callback to be delivered with the result.
     */
    public void sendOneTimePassword(final String source, final String otpType, final String identity, Callback<CitrusUMResponse> callback) {
        Logger.i("%s.sendOneTimePassword( )", "UmClient");
        if (isReady()) {
            // All three fields are put as strings even when null is passed.
            JSONObject body = new JSONObject();
            try {
                body.put("source", source);
                body.put("otpType", otpType);
                body.put("identity", identity);
                ApiRequest request = createSendOtpRequest(body);
                // The typed reply goes straight to the caller; its response code is not checked
                // here.
                requestManager.execute(this, request, callback);
            } catch (JSONException ignored) {
                // Reached only if building the JSON body throws, in which case no request is sent.
                deliver(callback, new CitrusError("Failed to Send OTP !", CitrusResponse.Status.FAILED));
            }
        }
    }

    /**
     * Signs up a new user with the given details using the signup token.
     */
    public void signUpUser(String inputEmail,  String inputMobile, String password, final String firstName, final String lastName, final String sourceType, boolean verifiedMobile, boolean verifiedEmail, final Callback<CitrusResponse> callback) {
        if (isReady()) {
            // Final copies so that the anonymous callbacks below can capture them.
            final String email = inputEmail;
            final String mobile = inputMobile;
            final String passwordNotHashed = password;
            Callback<AccessToken> fetchSignupTokenCallback = new Callback<AccessToken>() {
                public void success(AccessToken accessToken1) {
                    // Runs once the cached or newly fetched signup token is available. The
                    // booleans travel as the strings true or false.
                    ApiRequest request = createSignUpUserRequest(accessToken1.getHeaderAccessToken(), email, mobile, passwordNotHashed, firstName, lastName, sourceType, String.valueOf(verifiedMobile), String.valueOf(verifiedEmail));
                    requestManager.execute(UmClient.this, request, new Callback<CitrusUMResponse>() {
                        public void success(CitrusUMResponse citrusResponse) {
                            // Only response code R-201-00 counts as success. Any other code
                            // becomes an error whose message is a JSON string holding responseCode
                            // and responseMessage, which callers can parse back.
                            if (citrusResponse.getResponseCode().equalsIgnoreCase("R-201-00")) {
                                CitrusResponse citrusResponse1 = new CitrusResponse("User Signed up successfully.", CitrusResponse.Status.SUCCESSFUL);
                                deliver(callback,citrusResponse1);
                            } else {
                                JSONObject errorObject = new JSONObject();
                                try {
                                    errorObject.put("responseCode", citrusResponse.getResponseCode());
                                    errorObject.put("responseMessage", citrusResponse.getResponseMessage());
                                    deliver(callback, new CitrusError(errorObject.toString(), CitrusResponse.Status.FAILED));
                                } catch (JSONException ignore) {
                                    // Fallback used only if that error JSON cannot be built; the
                                    // server's code is then lost.
                                    deliver(callback, new CitrusError("Failed to Sign Up user!", CitrusResponse.Status.FAILED));
                                }
                            }
                        }

                        public void error(CitrusError error) { deliver(callback, error); }
                    });
                }

                public void error(CitrusError error) { deliver(callback, error); }
            };
            fetchSignUpToken( fetchSignupTokenCallback);
        }
    }


    // Asynchronous flow
    // fetchUsernameToken(String)
    public void fetchUsernameToken(String email, final Callback<AccessToken> callback) {
        // Unlike fetchUserNameToken, which reads the saved signin token, this asks the server
        // afresh by email or mobile. On success it overwrites the saved SIGNIN_TOKEN, which is why
        // several flows call it last to leave the user signed in.
        if (isReady()) {
            String clientId = config.getClientId();
            String clientSecret = config.getClientSecret();
            String username = email;
            String grantType = GrantType.username.toString();
            ApiRequest request = createUsernameTokenRequest(clientId, clientSecret, username, grantType);
            requestManager.execute(this, request, new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    // A null token is reported as an error and nothing is saved.
                    if (accessToken != null) {
                        config.saveToken(TokenType.SIGNIN_TOKEN, accessToken);
                        deliver(callback, accessToken);
                    } else {
                        deliver(callback, new CitrusError("ERROR: Unable to fetch User name token.", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error); }
            });
        }
    }

    /**
     * Sets the user's password to the given one, using the hash of email and mobile as the old password.
     */
    public synchronized void signUp(final String inputEmail,  final String inputMobile, final String inputOTP, final Callback<CitrusResponse> callback) {
        Logger.i("%s.signUp( )", "UmClient");
        if (isReady()) {
            Callback<AccessToken> fetchUsernameTokenCallback = new Callback<AccessToken>() {
                public void success(AccessToken usernameToken) {
                    // PasswordEncryptor turns email and mobile into the same hash that
                    // isExistingMember tries as a password. Here it is sent as the old password,
                    // and inputOTP becomes the new one.
                    String hashPassword = new PasswordEncryptor().encrypt(inputEmail, inputMobile);
                    final ApiRequest request = createSetPasswordRequest(usernameToken.getHeaderAccessToken(), hashPassword, inputOTP);
                    requestManager.executeJson(UmClient.this, request, new Callback<JSONObject>() {
                        public void success(JSONObject json) {
                            // Any successful JSON reply counts as success; its content is not
                            // inspected.
                            deliver(callback, new CitrusResponse("User Signed up successfully.", CitrusResponse.Status.SUCCESSFUL));
                        }

                        public void error(CitrusError error) { deliver(callback,error); }
                    });
                }

                public void error(CitrusError error) { deliver(callback, error); }
            };
            // Depends on a signin token already saved, for example by createUser or
            // fetchUsernameToken.
            fetchUserNameToken(fetchUsernameTokenCallback);
        }
    }

    public void getPrepaidToken(String inputEmail, String inputMobile, GrantType grantType, Callback<AccessToken> callback) {
        Logger.i("%s.getPrepaidToken(final email , password, granttype, callback)", "UmClient");
        // This entry point always saves the result. isExistingMember calls fetchPrepaidToken
        // directly with false to check credentials without saving.
        boolean getPrepaidToken = true;
        fetchPrepaidToken(inputEmail, inputMobile, grantType, callback, getPrepaidToken);
    }

    public void fetchPrepaidToken(final String inputEmail, final String inputMobile, final GrantType grantType, final Callback<AccessToken> callback, final boolean getPrepaidToken) {
        Logger.i("%s.getPrepaidToken(final email , password, granttype, callback, %s", "UmClient", getPrepaidToken);
        if (isReady()) {
            String clientId = config.getClientId();
            String clientSecret = config.getClientSecret();
            String email = inputEmail;
            String mobile = inputMobile;
            String type = grantType.toString();
            // inputMobile fills the password parameter, so the mobile, or in isExistingMember the
            // hash, acts as the password under the given grant type.
            ApiRequest request = createPrepaidTokenRequest(clientId, clientSecret, email, mobile, type);
            if (getPrepaidToken) {
                requestManager.execute(this, request, new Callback<AccessToken>() {
                    public void success(AccessToken accessToken1) {
                        // Only a non-null token is saved as PREPAID_TOKEN and delivered; null
                        // becomes an error.
                        if (accessToken1 != null) {
                            config.saveToken(TokenType.PREPAID_TOKEN, accessToken1);
                            deliver(callback, accessToken1);
                        } else {
                            deliver(callback, new CitrusError("ERROR: Unable to fetch Prepaid token.", CitrusResponse.Status.FAILED));
                        }
                    }

                    public void error(CitrusError error) { deliver(callback, error); }
                });
            } else {
                // In check mode the result reaches the caller untouched, with no null check and
                // nothing saved.
                requestManager.execute(this, request, callback);
            }
        }
    }

    /**
     * Fetches the signup token and links the user with the given email and mobile.
     */
    public void linkUserWithOtp(final String inputEmail, final String inputMobile,final boolean forceMobileVerification, final Callback<LinkUserResponse> callback) {
        Logger.i("%s.linkUserWithOTP( )", "UmClient");
        if (isReady()) {
            Callback<AccessToken> fetchSignupTokenApiCallback = new Callback<AccessToken>() {
                // No null check on the signup token here, unlike linkUserExtended.
                public void success(AccessToken accessToken) {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("email", inputEmail);
                        body.put("mobile", inputMobile);
                        // Put as a JSON boolean, not a string.
                        body.put("force_mobile_verification", forceMobileVerification);
                        ApiRequest request = createLinkUserRequest(accessToken.getHeaderAccessToken(), body);
                        // The requestor parses the reply into the caller's LinkUserResponse type.
                        requestManager.execute(UmClient.this, request, callback);
                    } catch (JSONException ignore) {
                        ignore.printStackTrace();
                        // Only JSON construction failures land here; request errors arrive through
                        // the requestor's error callback.
                        deliver(callback, new CitrusError("ERROR: Unable to Link User", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error); }
            };
            fetchSignUpToken(fetchSignupTokenApiCallback);
        }
    }

    /**
     * Fetches the signup token and requests an extended link for the given mobile,
     * and for the email when it is not empty.
     */
    public void linkUserExtended(final String inputEmail, final String inputMobile, final Callback<LinkUserExtendedResponse> callback) {
        Logger.i("%s.linkUserExtended( )", "UmClient");
        if (isReady()) {
            Callback<AccessToken> fetchSignupTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    // Both the token and its header value must be present before the body is
                    // built. Otherwise the flow stops with the signup token error.
                    if (accessToken != null && accessToken.getHeaderAccessToken() != null) {
                        try {
                            JSONObject body = new JSONObject();
                            // The email is left out when null or empty, so a link can be made by
                            // mobile alone.
                            if(!TextUtils.isEmpty(inputEmail)) {
                                body.put("email", inputEmail);
                            }
                            body.put("mobile", inputMobile);
                            ApiRequest request = createLinkUserExtendedRequest(accessToken.getHeaderAccessToken(), body);
                            requestManager.executeJson(UmClient.this, request, new Callback<JSONObject>() {
                                public void success(JSONObject response) {
                                // The inputs are written onto the response because the follow-up
                                // steps read getInputEmail and getInputMobile from it instead of
                                // asking the caller again.
                                LinkUserExtendedResponse linkUserExtendedResponse = LinkUserExtendedResponse.fromJSON(response.toString());
                                    linkUserExtendedResponse.setInputEmail(inputEmail);
                                    linkUserExtendedResponse.setInputMobile(inputMobile);
                                deliver(callback, linkUserExtendedResponse);
                            }

                                public void error(CitrusError error) { deliver(callback, error); }
                            });
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                            deliver(callback, new CitrusError("ERROR: Unable to Link User", CitrusResponse.Status.FAILED));
                        }
                    } else {
                        deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error); }
            };
            fetchSignUpToken(fetchSignupTokenApiCallback);
        }
    }

    /**
     * linkUserExtendedVerifyEOTPAndUpdateMobile will fetch signup token,
     * then verify the given credentials and update the requested mobile.
     */
    public void linkUserExtendedVerifyEotpAndUpdateMobile(final String inputEmail,final String grantType ,final String inputMobile,final LinkUserExtendedResponse potentialCustomerResponse, final Callback<CitrusResponse> callback) {
        Logger.i("%s.linkUserExtendedVerifyEOTPAndUpdateMobile( )", "UmClient");
        if (isReady()) {
            Callback<AccessToken> fetchSignupTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    if (accessToken != null && accessToken.getHeaderAccessToken() != null) {
                        // The signup token is written to the signin_token storage before the
                        // verify call is made.
                        SecureStorage secureStorage = new SecureStorage(context, "signin_token");
                        secureStorage.store(accessToken.getJSON());
                        try {
                            // Needs the requestedMobile recorded on the response returned by
                            // linkUserExtended.
                            ApiRequest request = createLinkUserExtendedEotpRequest(accessToken.getHeaderAccessToken(), grantType, config.getClientId(), config.getClientSecret(), inputEmail, inputMobile, potentialCustomerResponse.getRequestedMobile());
                            requestManager.execute(UmClient.this, request, new Callback<LinkUserVerifyEOTPUpdateMobile>() {
                                public void success(LinkUserVerifyEOTPUpdateMobile linkUserVerifyEOTPUpdateMobile) {
                                    if (linkUserVerifyEOTPUpdateMobile != null) {
                                        // A missing reply, a missing OAuth2 token or a token
                                        // without a header value all end in the same generic
                                        // error.
                                        AccessToken oAuth2AccessToken = linkUserVerifyEOTPUpdateMobile.getOAuth2AccessToken();
                                        if (oAuth2AccessToken != null && oAuth2AccessToken.getHeaderAccessToken() != null) {
                                            // The OAuth2 token from the reply becomes the saved
                                            // prepaid token.
                                            config.saveToken(TokenType.PREPAID_TOKEN, oAuth2AccessToken);
                                            String emailOrMobile;
                                            // An input email equal to the empty string makes the
                                            // mobile the user name for the username token; any
                                            // other email is used as is.
                                            if (potentialCustomerResponse.getInputEmail().equalsIgnoreCase("")) {
                                                emailOrMobile = potentialCustomerResponse.getInputMobile();
                                            } else {
                                                emailOrMobile = potentialCustomerResponse.getInputEmail();
                                            }
                                            fetchUsernameToken(emailOrMobile, new Callback<AccessToken>() {
                                                // Success carries no payload. The cast on null
                                                // decides which deliver overload receives it.
                                                public void success(AccessToken accessToken) { deliver(callback, (CitrusResponse) null); }

                                                public void error(CitrusError error) { deliver(callback, error);}
                                            });
                                        } else {
                                            deliver(callback,new CitrusError("OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED));
                                        }
                                    } else {
                                        deliver(callback,new CitrusError("OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED));
                                    }
                                }

                                public void error(CitrusError error) { deliver(callback, error); }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            deliver(callback, new CitrusError("ERROR: Unable to Link User", CitrusResponse.Status.FAILED));
                        }
                    } else {
                        deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error);}
            };
            fetchSignUpToken(fetchSignupTokenApiCallback);
        }
    }

    /**
     * Verifies the code received for the potential customer returned by linkUserExtended
     * and signs the user in.
     */
    public synchronized void linkUserExtendedVerifyMobileAndSignIn(final LinkUserExtendedResponse potentialCustomer,final String checkUpSecurityPin,final Callback<CitrusResponse> callback) {
        Logger.i("%s.linkUserExtendedVerifyMobileAndSignIn( )", "UmClient");
        if (isReady()) {
            Callback<AccessToken> fetchSignupTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken signupTokenObject) {
                    if (signupTokenObject != null && signupTokenObject.getHeaderAccessToken() != null) {
                        // As in the extended OTP flow, the signup token is written to the
                        // signin_token storage before verifying.
                        SecureStorage secureStorage = new SecureStorage(context, "signin_token");
                        secureStorage.store(signupTokenObject.getJSON());
                        try{
                            JSONObject body = new JSONObject();
                            // checkUpSecurityPin is sent as verificationCode together with the
                            // client credentials.
                            body.put("identity", potentialCustomer.getLinkUserUUID());
                            body.put("verificationCode", checkUpSecurityPin);
                            body.put("client_id", config.getClientId());
                            body.put("client_secret", config.getClientSecret());
                            ApiRequest request = createVerifyMobileAndSignInRequest(signupTokenObject.getHeaderAccessToken(), body);
                            requestManager.execute(UmClient.this, request, new Callback<AccessToken>() {
                                public void success(AccessToken prepaidTokenObject) {
                                    Logger.d("SIGN IN RESPONSE received");
                                    // A reply whose header token is null is treated as a failure
                                    // even though the request itself succeeded.
                                    if (prepaidTokenObject.getHeaderAccessToken() != null) {
                                        config.saveToken(TokenType.PREPAID_TOKEN, prepaidTokenObject);
                                        // The mobile recorded on the link response becomes the
                                        // user name, so a signin token is saved next to the
                                        // prepaid one before success is reported.
                                        fetchUsernameToken(potentialCustomer.getInputMobile(), new Callback<AccessToken>() {
                                            public void success(AccessToken accessToken) { deliver(callback, (CitrusResponse) null); }

                                            public void error(CitrusError error) {  deliver(callback, error); }
                                        });
                                    } else {
                                        CitrusError error = new CitrusError("OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED);
                                        deliver(callback, error);
                                    }
                                }

                            public void error(CitrusError error) { deliver(callback, error); }
                            });
                        } catch (Exception signupTokenCatch){
                            signupTokenCatch.printStackTrace();
                            deliver(callback, new CitrusError("ERROR: Unable to Link User", CitrusResponse.Status.FAILED));
                        }
                    } else {
                        deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error);}
            };
            fetchSignUpToken(fetchSignupTokenApiCallback);
        }
    }

    /**
     * bindUserByMobile
     * Fetches the member info, then binds the user with the signup token and
     * fetches the user name token of the bound user.
     */
    public void bindUserByMobile(final String inputEmail, final String inputMobile, final Callback<BindUserResponse> callback) {
        Logger.i("%s.bindUserByMobile( )", "UmClient");
        if (isReady()) {
            // Member info is fetched first because the decision between new and existing user is
            // made from it after the bind succeeds.
            UmClient.this.getMemberInfo(inputEmail, inputMobile, new Callback<MemberInfo>() {
                public void success(final MemberInfo memberInfoObject) {
                    fetchSignUpToken(new Callback<AccessToken>() {
                        public void success(AccessToken accessToken) {
                            ApiRequest request = createBindUserByMobileRequest(accessToken.getHeaderAccessToken(), inputEmail, inputMobile);
                            requestManager.execute(UmClient.this, request, new Callback<UserBind>() {
                                public void success(UserBind userBind) {
                                    final BindUserResponse bindUserResponse;
                                    // No profile by mobile or by email means the bound user is new.
                                    if (memberInfoObject.getProfileByMobile() == null && memberInfoObject.getProfileByEmail() == null) {
                                        bindUserResponse = new BindUserResponse(BindUserResponse.RESPONSE_CODE_NEW_USER_BOUND );
                                        // A new user also gets a reset password request by email.
                                        // It is started with a null callback, so its outcome is
                                        // not passed to this flow's caller.
                                        resetPassword(inputEmail, (Callback<CitrusResponse>) null);
                                    } else {
                                        bindUserResponse = new BindUserResponse(BindUserResponse.RESPONSE_CODE_EXISTING_USER_BOUND );
                                    }
                                    // The username token is fetched for the user name the bind
                                    // returned, not for the input email, and the bind result is
                                    // delivered only after it succeeds.
                                    fetchUsernameToken(userBind.getUsername(), new Callback<AccessToken>() {
                                        public void success(AccessToken Response) { deliver(callback, bindUserResponse); }

                                        public void error(CitrusError error) { deliver(callback, error);}
                                    });
                                }

                                public void error(CitrusError error) { deliver(callback, error);}
                            });
                        }

                        public void error(CitrusError error) { deliver(callback, error);}
                    });
                }

                public void error(CitrusError error) { deliver(callback, error);}
            });
        }
    }
    /**
     * getMemberInfo
     * Fetches the member info for the given email and mobile using the signup token.
     */
    public synchronized void getMemberInfo(final String inputEmail, final String inputMobile, final Callback<MemberInfo> callback) {
        Logger.i("%s.getMemberInfo( )", "UmClient");
        if (isReady()) {
            final Callback<AccessToken> fetchSignupTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    if(accessToken != null && accessToken.getHeaderAccessToken() != null ){
                        final JSONObject requestObject = new JSONObject();
                        // The signup token is written to the signup_token storage before the
                        // lookup is sent.
                        SecureStorage secureStorage = new SecureStorage(context, "signup_token");
                        secureStorage.store(accessToken.getJSON());
                        try {
                            requestObject.put("email", inputEmail);
                            requestObject.put("mobile", inputMobile);
                            // The body is serialised here because createMemberInfoRequest takes a
                            // String.
                            ApiRequest request = createMemberInfoRequest(accessToken.getHeaderAccessToken(), requestObject.toString());
                            requestManager.executeJson(UmClient.this, request, new Callback<JSONObject>() {

                                public void success(JSONObject jsonObject) {

                                    // A null reply is reported as a failure rather than parsed.
                                    if (jsonObject != null) {
                                        MemberInfo memberInfo = MemberInfo.fromJSON(jsonObject.toString());
                                        deliver(callback, memberInfo);
                                    } else {
                                        deliver(callback, new CitrusError("Unable to fetch Member info", CitrusResponse.Status.FAILED));
                                    }
                                }

                                public void error(CitrusError error) {
                                    deliver(callback, error);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            deliver(callback, new CitrusError("Unable to fetch Member info", CitrusResponse.Status.FAILED));
                        }
                    }else{
                        deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error);}
            };
            fetchSignUpToken(fetchSignupTokenApiCallback);
        }
    }

    public void resetUserPassword(final String inputEmail,  final Callback<CitrusUMResponse> callback) {
        // Unlike most operations here, this flow runs with no isReady() check in front of it.
        Callback<AccessToken> fetchSignupTokenCallback = new Callback<AccessToken>() {

            public void success(AccessToken accessToken) {
                if (accessToken != null) {
                    ApiRequest request = createResetUserPasswordRequest(accessToken.getHeaderAccessToken(), inputEmail);
                    // The typed reply goes straight to the caller.
                    requestManager.execute(UmClient.this, request, callback);
                } else {
                    deliver(callback, new CitrusError("Error: Reset password failed", CitrusResponse.Status.FAILED));
                }
            }

            public void error(CitrusError error) { deliver(callback, error);}
        };
        fetchSignUpToken(fetchSignupTokenCallback);
    }

    /**
     * Binds the user, then tries to fetch a prepaid token with the hashed credentials
     * without saving it.
     * Delivers false if the token is fetched and true if fetching it fails.
     * param callback
     */
    public synchronized void isExistingMember(final String inputMobileString, final String cvv, final Callback<Boolean> callback) {
        // The mobile argument serves as the email for both binding and hashing, and cvv serves as
        // the mobile.
        final String email = inputMobileString;
        if (isReady()) {
            UmClient.this.createUser(inputMobileString, cvv, new Callback<String>() {
                public void success(String response) {
                    // Depends on the exact text createUser delivers on success. Any other string
                    // is treated as a failed bind.
                    if ("User Bind Successfully.".equalsIgnoreCase(response)) {
                        String mobile = cvv;
                        String password = new PasswordEncryptor().encrypt(email, mobile);
                        boolean getPrepaidToken = false;
                        // A token granted for the hash is reported as false, matching the
                        // not-a-member log. Any error, including a network failure, is reported as
                        // true.
                        UmClient.this.fetchPrepaidToken(email, password, GrantType.password, new Callback<AccessToken>() {
                            public void success(AccessToken accessToken) {
                                Logger.d("User Not A Citrus Member. Please Sign Up User.");
                                deliver(callback, false);
                            }

                            public void error(CitrusError error) {
                                Logger.d("User Already A Citrus Member. Please Sign In User.");
                                deliver(callback, true);
                            }
                        }, getPrepaidToken);
                    } else {
                        deliver(callback, new CitrusError("Failed to bind User!!!", CitrusResponse.Status.FAILED));
                    }
                }
                public void error(CitrusError error) {  deliver(callback, error); }
            });
        }
    }


    /**
     * Binds the user with the given email and mobile, then fetches the user name token
     * and stores it together with the email and mobile.
     */
    public synchronized void createUser(final String inputEmail, final String inputMobile, final Callback<String> callback){
        Logger.i("%s.createUser( )", "UmClient");
        if (isReady()) {
            final String email = inputEmail;
            final String mobile = inputMobile;
            Callback<AccessToken> fetchSignupTokenCallback = new Callback<AccessToken>() {

                public void success(AccessToken accessToken) {
                    if(accessToken != null && accessToken.getHeaderAccessToken() != null ){
                        // The signup token is written to the signup_token storage before the bind.
                        SecureStorage secureStorage = new SecureStorage(context, "signup_token");
                        secureStorage.store(accessToken.getJSON());
                        ApiRequest request = createBindUserRequest(accessToken.getHeaderAccessToken(), email, mobile);
                        requestManager.execute(UmClient.this, request, new Callback<UserBind>() {
                            public void success(UserBind userBind) {
                                // A null bind result ends the flow with the bind error instead of
                                // fetching a token.
                                if( userBind != null ){
                                    Callback<AccessToken> oAuth2AccessTokenCallback = new Callback<AccessToken>() {
                                        public void success(AccessToken accessToken) {
                                            if (accessToken != null && accessToken.getHeaderAccessToken() != null) {
                                                // The username token goes to the signin_token
                                                // storage, followed by the email and mobile pair.
                                                SecureStorage secureStorage = new SecureStorage(context, "signin_token");
                                                secureStorage.store(accessToken.getJSON());
                                                secureStorage.store(email, mobile);
                                                // isExistingMember compares against this exact
                                                // string, so both must change together.
                                                deliver(callback, "User Bind Successfully.");
                                            } else {
                                                deliver(callback, new CitrusError("Failed to bind User!!!", CitrusResponse.Status.FAILED));
                                            }
                                        }
                                        public void error(CitrusError error) { deliver(callback, error);}
                                    };
                                    fetchUsernameToken(userBind.getUsername(), oAuth2AccessTokenCallback );

                                }else{
                                    deliver(callback, new CitrusError("Failed to bind User!!!", CitrusResponse.Status.FAILED));
                                }
                            }
                            public void error(CitrusError error) {  deliver(callback, error); }
                        });
                    }else {
                        deliver(callback, new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED));
                    }
                }
                public void error(CitrusError error) {  deliver(callback, error); }
            };
            fetchSignUpToken(fetchSignupTokenCallback);
        }
    }




    /**
     * Updates the user's first and last name on the server and refreshes the profile info.
     */
    public void updateProfileInfo(final String inputUserFirstName, final String inputUserLastName,final Callback<CitrusUMResponse> callback) {
        Logger.i("%s.updateProfileInfo( )", "UmClient");
        if (isReady()) {
            final Callback<AccessToken> fetchAccessTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken accesstoken) {
                    JSONObject requestObject = new JSONObject();
                    try {
                        requestObject.put("firstName", inputUserFirstName);
                        requestObject.put("lastName", inputUserLastName);
                        ApiRequest request = createUpdateProfileRequest(accesstoken.getHeaderAccessToken(), requestObject);
                        requestManager.execute(UmClient.this, request, new Callback<CitrusUMResponse>() {
                            public void success(CitrusUMResponse citrusResponse) {
                                // The cache is cleared and refetched with a null callback before
                                // the caller hears of success. The refresh runs alongside, and the
                                // caller's result does not wait for it.
                                citrusUser = null;
                                fetchProfileInfo((Callback<CitrusUser>) null);
                                deliver(callback, citrusResponse);
                            }

                            public void error(CitrusError error) { deliver(callback, error); }
                        });
                    } catch (JSONException e) {
                        deliver(callback, new CitrusError("Failed to update Profile Info", CitrusResponse.Status.FAILED));
                    }
                }

                public void error(CitrusError error) { deliver(callback, error); }
            };
            // Profile updates use the saved prepaid token, not the signin token.
            fetchPrepaidAccessToken(fetchAccessTokenApiCallback);
        }
    }

    /**
     * Clears the singleton instance.
     */
    public void resetInstance() {
        // Only the static reference is dropped. Holders of the old client keep it and its caches,
        // and the next getInstance builds a fresh one with empty caches.
        instance = null;
    }

    /**
     * It will return the prepaid access token.
     * param callback
     */
    public void fetchPrepaidAccessToken(final Callback<AccessToken> callback) {
        Logger.i("%s.getPrepaidToken(  callback)", "UmClient");
        // Loads the saved PREPAID_TOKEN through config, refreshing it first if config supplies a
        // refresh token.
        getSavedToken(TokenType.PREPAID_TOKEN, callback);
    }

    /**
     * It will return the userName token.
     * param callback
     */
    public void fetchUserNameToken(final Callback<AccessToken> callback) {
        Logger.i("%s.getUserNameToken( callback", "UmClient");
        // Loads the saved SIGNIN_TOKEN; compare fetchUsernameToken, which fetches a new one from
        // the server.
        getSavedToken(TokenType.SIGNIN_TOKEN, callback);
    }

    /**
     * It will return the prepaid token for a pay request.
     * param callback
     */
    public void fetchPrepaidPayToken(final Callback<AccessToken> callback) {
        Logger.i("%s.getPrepaidPayToken(  callback", "UmClient");
        boolean getPrepaidPayToken = true;
        // Same prepaid token type, but with the flag config receives as fetchPrepaid set to true.
        fetchSavedToken(getPrepaidPayToken, TokenType.PREPAID_TOKEN, callback);
    }
    /**
     * Fetches a new token with the given refresh token and saves it under the given token type.
     * param tokenName name of the token type.
     * param oldTokenObject refresh token.
     * param callback
     */

    private void refreshAccessToken(final String tokenName, final String oldTokenObject, final Callback<AccessToken> callback){
        Logger.i("%s.getRefreshToken(final tokenType , refreshToken,callback", "UmClient");
        if (isReady()) {
            // The refresh uses the main client credentials, not the signup ones.
            ApiRequest request = createRefreshTokenRequest(config.getClientId(), config.getClientSecret(), GrantType.refresh_token.toString(), oldTokenObject);
            requestManager.execute(this, request, new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    // The type is rebuilt from the name passed in, so the refreshed token replaces
                    // the one that was loaded under that type.
                    final TokenType tokenType = TokenType.valueOf(tokenName);
                    config.saveToken(tokenType, accessToken);
                    deliver(callback, accessToken);
                }

                // The server's error is replaced with a generic refresh failure, so the caller
                // does not see its details.
                public void error(CitrusError error) { deliver(callback, new CitrusError("ERROR: Unable to refresh token.", CitrusResponse.Status.FAILED));
            }
            });
        }
    }

    /**
     * Requests a reset password link for the given user name.
     */
    public void resetPassword(final String inputMobile, @NonNull final Callback<CitrusResponse> callback) {
        Logger.i("%s.resetPassword( )", "UmClient");
        Callback<AccessToken> fetchSignupTokenCallback = new Callback<AccessToken>() {
            public void success(AccessToken accessToken) {
                if (accessToken != null) {
                    // inputMobile is sent as the username parameter. As in resetUserPassword, no
                    // isReady() check precedes this flow.
                    final ApiRequest apiRequest = createResetPasswordRequest(accessToken.getHeaderAccessToken(), inputMobile);
                    requestManager.executeJson(UmClient.this, apiRequest, new Callback<JSONObject>() {
                        public void success(JSONObject json) {
                            // The success message is fixed; the JSON reply is not read.
                            final CitrusResponse citrusResponse = new CitrusResponse("Reset password link has been sent to your email id.", CitrusResponse.Status.SUCCESSFUL);
                            deliver(callback, citrusResponse);
                        }

                        public void error(CitrusError error) { deliver(callback, error); }
                    });
                } else {
                    deliver(callback, new CitrusError("Error: Reset password failed", CitrusResponse.Status.FAILED));
                }
            }

            public void error(CitrusError error) {  deliver(callback, error);  }
        };
        fetchSignUpToken(fetchSignupTokenCallback);
    }

    public void changePassword(final String oldPassword, final String newPassword, final Callback<CitrusUMResponse> callback) {
        if (isReady()) {
            final Callback<AccessToken> fetchAccessTokenApiCallback = new Callback<AccessToken>() {
                public void success(AccessToken accessToken) {
                    // The saved signin token authorises the change, and the typed reply goes
                    // straight to the caller.
                    ApiRequest request = createChangePasswordRequest(accessToken.getHeaderAccessToken(), oldPassword, newPassword);
            requestManager.execute(UmClient.this, request, callback); }

                public void error(CitrusError error) {deliver(callback, error); }
            };
            fetchUserNameToken(fetchAccessTokenApiCallback);
        }
    }

    public synchronized void getUsernameAndPrepaidToken(final String inputEmail, final String inputMobile, final GrantType grantType, final Callback<AccessToken> callback) {
        Logger.i("%s.getUsernameAndPrepaidToken(email, pwd, grantytype, callback )", "UmClient");
        // First fetches and saves a signin token for inputEmail, then fetches and saves a prepaid
        // token with inputMobile as the password. The caller receives only the prepaid token.
        fetchUsernameToken(inputEmail, new Callback<AccessToken>() {
            public void success(AccessToken accessToken) { getPrepaidToken(inputEmail, inputMobile, grantType, callback); }
            public void error(CitrusError error) { deliver(callback, error); }
        });
    }

    public synchronized void updateMobile(String inputMobile, final Callback<String> callback) {
        Logger.i("%s.updateMobile( )", "UmClient");
        if (isReady()) {
            // A null or empty mobile fails at once, before any token lookup.
            if (!TextUtils.isEmpty(inputMobile)) {
                fetchUserNameToken(new Callback<AccessToken>() {
                    public void success(AccessToken accessToken) {
                        // A null token is reported as not signed in rather than sent.
                        if (accessToken != null) {
                            final JSONObject requestObject = new JSONObject();
                            try {
                                requestObject.put("mobile", inputMobile);
                                ApiRequest request = createUpdateMobileRequest(accessToken.getHeaderAccessToken(), requestObject);
                                requestManager.execute(UmClient.this, request, callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                deliver(callback, new CitrusError("Updating mobile failed. Please try again.", CitrusResponse.Status.FAILED));
                            }
                        } else {
                            deliver(callback, new CitrusError("Have you Signed In? Token not found!!!", CitrusResponse.Status.FAILED));
                        }
                    }

                    public void error(CitrusError error) { deliver(callback, error); }
                });
            } else {
                deliver(callback, new CitrusError("Please enter the mobile number of your friend to send the money", CitrusResponse.Status.FAILED));
            }
        }
    }

    public synchronized void verifyMobile(String inputCvv, final Callback<String> callback) {
        Logger.i("%s.verifyMobile( )", "UmClient");
        if (isReady()) {
            // A null or empty code fails at once, before the prepaid token is loaded.
            if (!TextUtils.isEmpty(inputCvv)) {
                fetchPrepaidAccessToken(new Callback<AccessToken>() {
                    public void success(AccessToken accessToken) {
                        if (accessToken != null) {
                            final JSONObject requestObject = new JSONObject();
                            try {
                                requestObject.put("verificationCode", inputCvv);
                                ApiRequest request = createVerifyMobileRequest(accessToken.getHeaderAccessToken(), requestObject);
                                requestManager.execute(UmClient.this, request, new Callback<VerifyMobileResponse>() {
                                    public void success(final VerifyMobileResponse citrusResponseObject) {
                                        // Response code 1 is the only success value, and the
                                        // delivered result is the server's message text.
                                        if (citrusResponseObject != null && citrusResponseObject.getResponseCode() == 1) {
                                            deliver(callback, citrusResponseObject.getResponseMessage());
                                            // The cache is dropped after delivery and refetched
                                            // with a null callback, so the next fetchProfileInfo
                                            // returns data fetched after the verification.
                                            citrusUser = null;
                                            fetchProfileInfo((Callback<CitrusUser>) null);
                                        } else {
                                            // A non-null reply with another code passes on the
                                            // server's message; a null reply gets a generic one.
                                            deliver(callback, new CitrusError(citrusResponseObject != null ? citrusResponseObject.getResponseMessage() : "OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED));
                                        }
                                    }

                                    public void error(CitrusError error) {  deliver(callback, error); }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                deliver(callback, new CitrusError("Updating mobile failed. Please try again.", CitrusResponse.Status.FAILED));
                            }
                        } else {
                            deliver(callback, new CitrusError("Have you Signed In? Token not found!!!", CitrusResponse.Status.FAILED));
                        }
                    }

                    public void error(CitrusError error) {  deliver(callback, error); }
                });
            } else {
                deliver(callback, new CitrusError("Verification Code can not be blank.", CitrusResponse.Status.FAILED));
            }
        }
    }
}
