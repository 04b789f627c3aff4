package com.belretia.sdk.client;

import android.content.Context;

import com.belretia.sdk.ApiEndpoint;
import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.client.network.ApiRequest;
import com.belretia.sdk.client.network.ApiRequestor;
import com.belretia.sdk.client.network.ContentType;
import com.belretia.sdk.client.network.RequestBody2;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is responsible for making calls to the payment gateway web-services using REST apis
 * and delivering the parsed responses.
 */
public class PgClient extends BaseClient {
    private static volatile PgClient instance = null;
    private ApiRequestor requestor;
    private MerchantPaymentOption merchantOptions;
    private MerchantPaymentOption loadMoneyOptions;

    private PgClient(Context context, Environment environment) {
        super(context, environment);
        requestor = ApiRequestor.getInstance(context);
    }

    public static PgClient getInstance(Context context, Environment environment) {
        if (instance == null) {
            synchronized (PgClient.class) {
                if (instance == null) {
                    instance = new PgClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a request to the PG_MERCHANT_PAYMENT API endpoint with the vanity
     * name as a query parameter.
     *
     * @param vanity the merchant vanity name
     * @return ApiRequest object configured for merchant payment options
     */
    private ApiRequest buildVanityRequest(final String vanity) {
        Map<String, String> params = new HashMap<>(1);
        params.put("vanity", vanity);
        return new ApiRequest.Builder(Api.PG_MERCHANT_PAYMENT)
                .queryParams(params)
                .build();
    }

    /**
     * Builds a request to set a payment option as default using the provided
     * authorization token and JSON body.
     *
     * @param authorizationKey the OAuth authorization header
     * @param jsonBody the JSON payload defining the default payment option
     * @return ApiRequest object configured for setting default payment option
     */
    private ApiRequest buildSetDefaultRequest(final String authorizationKey,
                                              final String jsonBody) {
        final RequestBody2 body = new RequestBody2(ContentType.JSON, jsonBody);
        return new ApiRequest.Builder(Api.PG_SET_DEFAULT_PAYMENT_OPTION)
                .pathParam(authorizationKey)
                .body(body)
                .build();
    }

    /**
     * Fetches merchant payment options from the API.
     * <p>
     * This is a helper method that validates credentials, executes the API request,
     * and delivers the parsed response through the provided callback.
     *
     * @param vanity the merchant vanity name to fetch options for
     * @param callback the callback to invoke with the result
     */
    private void fetchMerchantOptions(String vanity, final Callback<MerchantPaymentOption> callback) {
        if (hasCredentials()) {
            ApiRequest request = buildVanityRequest(vanity);
            requestor.execute(this, request, new Callback<JSONObject>() {
                @Override
                public void success(JSONObject result) {
                    handle(result);
                }

                public void handle(JSONObject result) {
                    if (result != null) {
                        MerchantPaymentOption options = MerchantPaymentOption.getMerchantPaymentOptions(result);
                        deliver(callback, options);
                    } else {
                        deliver(callback,
                                new CitrusError("ERROR: Unable to fetch merchant payment options",
                                        CitrusResponse.Status.FAILED));
                    }
                }

                @Override
                public void error(CitrusError error) {
                    deliver(callback, error);
                }
            });
        } else {
            deliver(callback, new CitrusError("Please make sure SignIn Id," +
                    " SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
        }
    }

    private ApiRequest buildBinInfoRequest(final String binNumber) {
        return new ApiRequest.Builder(Api.PG_GET_BIN_INFO_USING_TOKEN)
                .pathParams(new String[]{binNumber})
                .build();
    }

    /**
     * Builds a request to save a payment option using the provided authorization token
     * and JSON body.
     *
     * @param authorizationKey the OAuth authorization header
     * @param jsonBody the JSON payload for the payment option to save
     * @return ApiRequest object configured for saving a payment option
     */
    private ApiRequest buildSavePaymentRequest(final String authorizationKey,
                                               final String jsonBody) {
        final RequestBody2 body = new RequestBody2(ContentType.JSON, jsonBody);
        return new ApiRequest.Builder(Api.PG_SAVE_PAYMENT_OPTION)
                .pathParam(authorizationKey)
                .body(body)
                .build();
    }

    private ApiRequest buildMerchantNameRequest(final String vanity) {
        return new ApiRequest.Builder(Api.PG_GET_MERCHANT_NAME)
                .pathParams(new String[]{vanity})
                .build();
    }

    /**
     * Builds a request to delete a payment option.
     *
     * @param authKey the OAuth authorization header
     * @param paymentId the unique identifier of the payment option to delete
     * @return ApiRequest object configured for deleting a payment option
     */
    private ApiRequest buildDeleteRequest(final String authKey, final String paymentId) {
        return new ApiRequest.Builder(Api.PG_DELETE_PAYMENT_OPTION)
                .pathParam(authKey)
                .pathParams(new String[]{paymentId})
                .build();
    }

    public ApiRequest buildMotoRequest(final String body) {
        final RequestBody2 requestBody2 = new RequestBody2(ContentType.JSON, body);
        return new ApiRequest.Builder(Api.PG_MOTO_REQUEST)
                .body(requestBody2)
                .build();
    }

    /**
     * Builds a request to save a card for future use.
     *
     * @param authKey the OAuth authorization header
     * @param body the JSON payload with card details
     * @return the ApiRequest object configured for saving a card
     */
    public ApiRequest buildSaveCardRequest(final String authKey, final String body) {
        final RequestBody2 requestBody2 = new RequestBody2(ContentType.JSON, body);
        return new ApiRequest.Builder(Api.PG_SAVE_CARD)
                .pathParam(authKey)
                .body(requestBody2)
                .build();
    }

    /**
     * Saves a card for future use.
     *
     * @param accessToken OAuth access token
     * @param paymentOption payment option containing card details
     * @param callback callback to handle result
     */
    public void saveCard(final AccessToken accessToken, final PaymentOption paymentOption,
                         final Callback<ApiEndpoint> callback) {
        if (hasCredentials()) {
            if (paymentOption != null) {
                ApiRequest request = buildSaveCardRequest(accessToken.getHeaderAccessToken(),
                        paymentOption.getSavePaymentOptionObject());
                requestor.send(this, request, callback);
            } else {
                deliver(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
            }
        } else {
            deliver(callback, new CitrusError("Please make sure SignIn Id," +
                    " SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Gets merchant payment options with caching support.
     * <p>
     * If options have already been fetched and cached, they are returned immediately.
     * <p>
     * Otherwise, they are fetched from the API, cached, and then delivered.
     *
     * @param callback the callback to invoke with the merchant payment options
     */
    public synchronized void getMerchantPaymentOptions(final Callback<MerchantPaymentOption> callback) {
        if (merchantOptions == null) {
            String vanity = getVanity();
            fetchMerchantOptions(vanity, new Callback<MerchantPaymentOption>() {
                @Override
                public void success(MerchantPaymentOption result) {
                    handle(result);
                }

                public void handle(MerchantPaymentOption result) {
                    merchantOptions = result;
                    deliver(callback, result);
                }

                @Override
                public void error(CitrusError error) {
                    Logger.e("%s.getMerchantPaymentOptions().error():  %s", "PgClient", error);
                    deliver(callback, error);
                }
            });
        } else {
            Logger.d("%s.getMerchantPaymentOptions() already cached", "PgClient");
            deliver(callback, merchantOptions);
        }
    }

    public synchronized void getBinInfo(final String binNumber, final Callback<BinServiceResponse> callback) {
        ApiRequest request = buildBinInfoRequest(binNumber);
        requestor.execute(this, request, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                handle(result);
            }

            public void handle(JSONObject result) {
                if (result != null) {
                    BinServiceResponse binServiceResponse = BinServiceResponse
                            .fromJSON(result.toString());
                    deliver(callback, binServiceResponse);
                } else {
                    deliver(callback, new CitrusError("Unable to get bin service response",
                            CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                deliver(callback, error);
            }
        });
    }

    /**
     * Returns the base URL for API requests.
     *
     * @return the base URL from ApiUrls
     */
    @Override
    public String getBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

    /**
     * Gets the merchant payment options for load money feature with caching support.
     * <p>
     * Uses the vanity value "prepaid" to fetch load money specific options.
     * If options have already been fetched and cached, they are returned immediately.
     * <p>
     * Otherwise, they are fetched from the API, cached, and then delivered.
     *
     * @param callback the callback to invoke with the load money merchant payment options
     */
    public synchronized void getLoadMoneyPaymentOptions(final Callback<MerchantPaymentOption> callback) {
        Logger.d("%s.getLoadMoneyPaymentOptions() ", "PgClient");
        if (loadMoneyOptions == null) {
            fetchMerchantOptions("prepaid", new Callback<MerchantPaymentOption>() {
                @Override
                public void success(MerchantPaymentOption result) {
                    handle(result);
                }

                public void handle(MerchantPaymentOption result) {
                    //cache it
                    loadMoneyOptions = result;
                    deliver(callback, result);
                }

                @Override
                public void error(CitrusError error) {
                    deliver(callback, error);
                }
            });
        } else {
            deliver(callback, loadMoneyOptions);
        }
    }

    /**
     * Sets a payment option as default, with thread safety using synchronized block.
     *
     * @param accessToken OAuth access token for authentication
     * @param paymentOption the payment option to be set as default
     * @param callback callback to receive the operation result
     */
    public void setDefaultPaymentOption(final AccessToken accessToken,
                                        final PaymentOption paymentOption,
                                        final Callback<CitrusResponse> callback) {
        synchronized (this) {
            if (hasCredentials()) {
                if (paymentOption != null) {
                    ApiRequest request = buildSetDefaultRequest(accessToken.getHeaderAccessToken(),
                            paymentOption.getSaveDefaultPaymentOptionObject());
                    requestor.send(this, request, new Callback<JSONObject>() {
                        @Override
                        public void success(JSONObject result) {
                            handle(result);
                        }

                        public void handle(JSONObject result) {
                            deliver(callback,
                                    new CitrusResponse(
                                            "Payment Option Saved Successfully.",
                                            CitrusResponse.Status.SUCCESSFUL));
                        }

                        @Override
                        public void error(CitrusError error) {
                            deliver(callback, error);
                        }
                    });
                } else {
                    CitrusError error = new CitrusError("PaymentOption is null.",
                            CitrusResponse.Status.FAILED);
                    deliver(callback, error);
                }
            } else {
                CitrusError error = new CitrusError("Please make sure SignIn Id," +
                        " SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank",
                        CitrusResponse.Status.FAILED);
                deliver(callback, error);
            }
        }
    }

    /**
     * Gets the merchant name for the configured vanity.
     *
     * @param callback the callback to receive the merchant name string
     */
    public void getMerchantName(final Callback<String> callback) {
        ApiRequest request = buildMerchantNameRequest(getVanity());
        requestor.executeForText(this, request, callback);
    }

    /**
     * Saves a payment option for the user.
     *
     * @param accessToken OAuth access token for authentication
     * @param paymentOption the payment option to be saved
     * @param callback callback to receive the operation result
     */
    public void savePaymentOption(final AccessToken accessToken,
                                  final PaymentOption paymentOption,
                                  final Callback<CitrusResponse> callback) {
        synchronized (this) {
            if (hasCredentials()) {
                if (paymentOption != null) {
                    ApiRequest request = buildSavePaymentRequest(accessToken.getHeaderAccessToken(),
                            paymentOption.getSavePaymentOptionObject());
                    requestor.send(this, request, callback);
                } else {
                    CitrusError error = new CitrusError("PaymentOption is null.",
                            CitrusResponse.Status.FAILED);
                    deliver(callback, error);
                }
            } else {
                CitrusError error = new CitrusError("Please make sure SignIn Id," +
                        " SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank",
                        CitrusResponse.Status.FAILED);
                deliver(callback, error);
            }
        }
    }

    public MerchantPaymentOption getMerchantOptions() {
        return merchantOptions;
    }

    /**
     * Deletes a payment option with thread safety using synchronized block.
     * <p>
     * The deletion uses the payment option's token identifier.
     *
     * @param accessToken OAuth access token for authentication
     * @param paymentOption the payment option to be deleted
     * @param callback callback to receive the operation result
     */
    public void deletePaymentOption(final AccessToken accessToken,
                                    final PaymentOption paymentOption,
                                    final Callback<CitrusResponse> callback) {
        synchronized (this) {
            if (hasCredentials()) {
                if (paymentOption != null) {
                    ApiRequest request = buildDeleteRequest(accessToken.getHeaderAccessToken(),
                            paymentOption.getToken());
                    requestor.executeForText(this, request, new Callback<String>() {
                        @Override
                        public void success(String result) {
                            handle(result);
                        }

                        public void handle(String result) {
                            deliver(callback,
                                    new CitrusResponse("Payment Option Deleted Successfully.",
                                            CitrusResponse.Status.SUCCESSFUL));
                        }

                        @Override
                        public void error(CitrusError error) {
                            deliver(callback, error);
                        }
                    });
                } else {
                    CitrusError error = new CitrusError("PaymentOption is null.",
                            CitrusResponse.Status.FAILED);
                    deliver(callback, error);
                }
            } else {
                CitrusError error = new CitrusError("Please make sure SignIn Id," +
                        " SignIn Secret, SignUp Id, SignUp Secret & Vanity are not blank",
                        CitrusResponse.Status.FAILED);
                deliver(callback, error);
            }
        }
    }

    public MerchantPaymentOption getLoadMoneyOptions() {
        return loadMoneyOptions;
    }

    public void clearInstance() {
        instance = null;
    }

    @Override
    public String toString() {
        return "PgClient";
    }
}
