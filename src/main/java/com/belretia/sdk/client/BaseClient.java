/*
 * Gives each gateway client the environment, Config's process-wide merchant keys, its own endpoint
 * set and callback delivery that tolerates a null callback. Subclasses supply the base URL, and
 * isReady checks that all five merchant keys are set.
 */
package com.belretia.sdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.response.CitrusError;
import com.orhanobut.logger.Logger;

/**
 * What the gateway's clients share: the environment, the merchant's keys and tokens, the endpoints,
 * and delivery of results to a callback (none where the callback is null).
 */
public abstract class BaseClient {
    protected final Context context;
    protected final Environment environment;
    protected final Config config;
    protected final ApiUrls endpoints = new ApiUrls();

    protected BaseClient(Context context, Environment environment) {
        this.context = context;
        this.environment = environment;
        this.config = new Config(context);
        // This field is static, so creating any client switches the shared environment that
        // ApiUrls.getBaseUrl reads.
        ApiUrls.setEnvironment(environment);
    }

    public abstract String getBaseUrl();

    protected String getVanity() {
        return config.getVanity();
    }

    /**
     * All five values must be non-blank. The vanity is read through getVanity, so a subclass
     * override counts here.
     */
    protected boolean hasCredentials() {
        return !blank(config.getClientId()) && !blank(config.getClientSecret())
                && !blank(config.getSignUpClientId()) && !blank(config.getSignUpClientSecret()) && !blank(getVanity());
    }

    private static boolean blank(String value) {
        // Trims first, so a value of only spaces, such as "  ", counts as blank.
        return value == null || TextUtils.isEmpty(value.trim());
    }

    /**
     * Logs which keys are required, naming this client, and returns false instead of throwing.
     */
    protected boolean isReady() {
        if (!hasCredentials()) {
            Logger.e("%s: SignIn Id, SignIn Secret, SignUp Id, SignUp Secret & Vanity must not be blank", this);
            return false;
        }
        return true;
    }

    /**
     * A null callback drops the result silently.
     */
    protected <T> void deliver(Callback<T> callback, T result) {
        if (callback != null) {
            callback.success(result);
        }
    }

    protected void deliver(Callback<?> callback, CitrusError error) {
        if (callback != null) {
            callback.error(error);
        }
    }
}
