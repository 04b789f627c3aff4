package com.belretia.sdk;

import com.belretia.sdk.response.CitrusError;

/**
 * Receives the result of an SDK call, or the error that ended it.
 */
public interface Callback<T> {

    void success(T result);

    void error(CitrusError error);
}
