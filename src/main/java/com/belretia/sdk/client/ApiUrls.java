/*
 * Keeps the environment that picks the base URL in one static field, and gives each client its own
 * set of user-management endpoint descriptions. BaseClient's constructor sets the environment, so
 * the last client created decides what getBaseUrl returns for every caller. Each endpoint holds
 * only a method, a path relative to that base URL and the type the requestor parses the answer
 * into.
 */
package com.belretia.sdk.client;

import com.belretia.sdk.ApiEndpoint;
import com.belretia.sdk.Environment;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserResponse;
import com.belretia.sdk.classes.LinkUserVerifyEOTPUpdateMobile;
import com.belretia.sdk.classes.UserBind;
import com.belretia.sdk.classes.VerifyMobileResponse;

import org.json.JSONObject;

/**
 * The gateway's base URL for the environment the SDK was started with, and the user-management
 * endpoints that UmClient calls.
 */
public class ApiUrls {
    /**
     * Starts as NONE, whose base URL is the empty string, until a client is created.
     */
    private static Environment environment = Environment.NONE;

    /**
     * These are instance fields, so each client's ApiUrls holds its own equal copies.
     */
    public final ApiEndpoint GET_SIGNUP_TOKEN = new ApiEndpoint("POST", "/oauth/token", AccessToken.class);
    public final ApiEndpoint GET_BIND_RESPONSE = new ApiEndpoint("POST", "/um/bind", UserBind.class);
    /**
     * JSONObject endpoints are delivered as parsed JSON objects rather than classes mapped by
     * Gson.
     */
    public final ApiEndpoint GET_MEMBER_INFO = new ApiEndpoint("POST", "/um/member", JSONObject.class);
    public final ApiEndpoint UM_RESET_PASSWORD = new ApiEndpoint("POST", "/um/password/reset", JSONObject.class);
    public final ApiEndpoint UM_RESET_USER_PASSWORD = new ApiEndpoint("POST", "/um/password/reset/user", CitrusUMResponse.class);
    public final ApiEndpoint UM_SET_PASSWORD = new ApiEndpoint("PUT", "/um/password", JSONObject.class);
    public final ApiEndpoint UM_CHANGE_PASSWORD = new ApiEndpoint("PUT", "/um/password/change", CitrusUMResponse.class);
    public final ApiEndpoint UM_LINK_USER = new ApiEndpoint("POST", "/um/link", LinkUserResponse.class);
    public final ApiEndpoint UM_LINK_USER_EXTENDED = new ApiEndpoint("POST", "/um/link/extended", JSONObject.class);
    public final ApiEndpoint UM_LINK_USER_EXTENDED_VERIFY_MOBILE_AND_SIGN_IN =
            new ApiEndpoint("POST", "/um/link/extended/signin", AccessToken.class);
    public final ApiEndpoint UM_LINK_USER_EXTENDED_VERIFY_EOTP_AND_UPDATE_MOBILE =
            new ApiEndpoint("POST", "/um/link/extended/eotp", LinkUserVerifyEOTPUpdateMobile.class);
    public final ApiEndpoint UM_SEND_ONE_TIME_PASSWORD = new ApiEndpoint("POST", "/um/otp", CitrusUMResponse.class);
    public final ApiEndpoint UM_SIGN_UP_USER = new ApiEndpoint("POST", "/um/signup", CitrusUMResponse.class);
    public final ApiEndpoint UM_GET_PROFILE_INFO = new ApiEndpoint("GET", "/um/profile", JSONObject.class);
    public final ApiEndpoint UM_UPDATE_USER_PROFILE = new ApiEndpoint("PUT", "/um/profile", CitrusUMResponse.class);
    public final ApiEndpoint UM_BIND_USER_BY_MOBILE = new ApiEndpoint("POST", "/um/bind/mobile", UserBind.class);
    public final ApiEndpoint UM_VERIFY_MOBILE = new ApiEndpoint("POST", "/um/mobile/verify", VerifyMobileResponse.class);
    /**
     * With the String type, the answer body is delivered as raw text.
     */
    public final ApiEndpoint UM_UPDATE_MOBILE = new ApiEndpoint("PUT", "/um/mobile", String.class);

    /**
     * Package-private and static, so overwriting it changes what getBaseUrl returns for every
     * caller.
     */
    static void setEnvironment(Environment environment) {
        ApiUrls.environment = environment;
    }

    public static String getBaseUrl() {
        return environment.getBaseUrl();
    }
}
