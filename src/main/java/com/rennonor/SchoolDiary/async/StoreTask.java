/*
 * Runs the store's network requests off the main thread, with one AsyncTask subclass per request.
 * Each task keeps its parameters from the constructor, builds the request path from them in
 * doInBackground, sends it through NetworkUtils together with forUserId, and turns the HTTP status
 * into a result object. Success statuses yield the raw response body, 401 and 500 yield an
 * ErrorMessages holding a localized string, and any other status or thrown exception yields null.
 * onPostExecute then runs on the main thread and passes that result to the caller's listener as
 * onSuccess with the body and forUserId, or as onError with the message or null. The
 * payment-configuration task instead parses its body into FeesConfigData with Gson, and the
 * per-category product task shows a progress dialog while its request runs.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.services.models.OrderReturnToFieldRequest;
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutVerifyRequest;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state of its own and only groups the static nested tasks, so each task is created with
 * new StoreTask.SomeTask(...) without an outer instance; each task instance is executed once, as
 * AsyncTask requires.
 */
public class StoreTask {


    /**
     * Fetches the store's category list; apart from the fixed path the only input is forUserId,
     * which goes to NetworkUtils with the request and comes back to the listener on success.
     */
    public static class GetAllCategoryTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        /**
         * Passed to NetworkUtils with the request and handed back unchanged in onSuccess, so one
         * listener serving several users' requests can tell which user a body belongs to.
         */
        private long forUserId;

        public GetAllCategoryTask(Context context, CustomListener.StringListener stringListener, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and prepares nothing here, so the
            // caller sees no loading indicator from this task.
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // doInBackground runs on a worker thread, so this blocking GET does not stall the
                // UI; the Context is used only to look up the localized error strings below.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/categories/", forUserId);
                // 200, 201 and 204 all pass the body through unchanged; for a 204 the listener
                // gets whatever getResponse() returns, and a null there is reported by
                // onPostExecute as onError(null). Any status not listed, such as 404 or 403,
                // leaves the switch and reaches the null return.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        // Wrapping the localized text in ErrorMessages lets onPostExecute tell an
                        // expected failure from a response body by type, since both would
                        // otherwise be plain strings.
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for every unlisted status code and after any exception, including network
            // failures and a NullPointerException from a null ResponseData, so all of these reach
            // the listener as the same null result.
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                // The ErrorMessages check must come before the final branch, because that branch
                // calls toString on the result and would hand the wrapper object to onSuccess as
                // if it were a body.
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    // A null message means neither the server nor a string resource supplied any
                    // text, for example after an exception or a 404, so listeners must handle
                    // onError(null).
                    stringListener.onError(null);
                } else {
                    // Only Strings from getResponse() reach this branch, so toString returns the
                    // body unchanged.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the delivery challans of one order; orderId is written into the path, so orderId 57
     * requests myorders/57/deliverychallans.
     */
    public static class GetAllDeliveryChallansTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long orderId;
        private long forUserId;

        public GetAllDeliveryChallansTask(Context context, CustomListener.StringListener stringListener, long orderId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.orderId = orderId;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // orderId is a primitive long, so the path always holds a number; 0 or a negative
                // id is sent as written and any resulting status outside the switch becomes
                // onError(null).
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/myorders/" + orderId + "/deliverychallans", forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        // The raw body is returned without parsing, so the listener is responsible
                        // for reading the challan list out of the JSON text.
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Covers both unlisted statuses and caught exceptions, which the listener cannot tell
            // apart.
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                // Error text from ErrorMessages reaches onError only for 401 and 500.
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // forUserId is passed back so the caller can match the challans to the user
                    // the request was made for.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the kit products for one child at one vendor; both ids travel in the query string
     * rather than the path.
     */
    public static class GetAllKitProductsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long forUserId;
        private long vendorId;

        public GetAllKitProductsTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For childId 12 and vendorId 3 the query becomes ?childId=12&vendorId=3; both are
                // longs, so the concatenated text is always digits and a minus sign at most.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/kit" + "?childId=" + childId + "&vendorId=" + vendorId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        // The body goes back as text; the listener decodes the kit list itself.
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // Reached only for a non-null body String, handed over with forUserId as in
                    // the other StringListener tasks.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the payment gateway configuration and, unlike the other tasks, parses it into a
     * FeesConfigData before returning, so its listener receives a typed object instead of a raw
     * string.
     */
    public static class GetStorCreadentials extends AsyncTask<Void, Void, Object> {
        private Context context;
        /**
         * Receives either the parsed FeesConfigData through onSuccess or an empty-string message
         * through onError; this task never passes null as the error message.
         */
        private CustomListener.FeesConfigDataListener storePayCreadentialListener;
        private long forUserId;

        public GetStorCreadentials(Context context, CustomListener.FeesConfigDataListener storePayCreadentialListener, long forUserId) {
            this.context = context;
            this.storePayCreadentialListener = storePayCreadentialListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // No request parameters besides forUserId; the configuration returned is whatever
                // the server associates with that user.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/paymentgateway/citrusappconfig", forUserId);
                // Only 200 and 201 are parsed; a 204 or any other unlisted status drops out of the
                // switch to the final null and becomes onError("").
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                        // Parsing through JSONObject first means a body that is not a JSON object
                        // throws here and is caught below, so Gson only sees text that JSONObject
                        // accepted and re-serialized.
                        JSONObject jsonObject = new JSONObject(responseData.getResponse());
                        FeesConfigData feesConfigData = new Gson().fromJson(jsonObject.toString(), FeesConfigData.class);
                        return feesConfigData;

                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                    // 401 and 500 return null just like an unlisted status, so unlike the string
                    // tasks no localized ErrorMessages is built and the listener cannot tell these
                    // failures apart.
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure or network failure both end as null, reported as onError("") in
                // onPostExecute.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object baseModel) {
            super.onPostExecute(baseModel);
            try {
                // null stands for every failure path of doInBackground in this task.
                if (baseModel == null) {
                    storePayCreadentialListener.onError("");
                } else {
                    // The cast holds because doInBackground returns only a FeesConfigData or null.
                    FeesConfigData feesConfigData = (FeesConfigData) baseModel;
                    storePayCreadentialListener.onSuccess(feesConfigData);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This catch also runs when onSuccess itself throws, so a listener can receive
                // onSuccess and then onError("") for the same request.
                storePayCreadentialListener.onError("");
            }
        }
    }

    /**
     * Posts an OrderReturnToFieldRequest as JSON to one order's return resource and adds the
     * confirm flag as a true/false query parameter, then reports the raw response like the other
     * StringListener tasks.
     */
    public static class DynamicFieldsSummaryTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        /**
         * Serialized with Gson inside doInBackground, not in the constructor, so changes made to
         * this object after construction but before the worker thread runs are included in the
         * body.
         */
        private OrderReturnToFieldRequest summaryCheckOut;
        private long orderId;
        private long forUserId;
        private boolean confirm;

        public DynamicFieldsSummaryTask(Context context, CustomListener.StringListener stringListener, OrderReturnToFieldRequest summaryCheckOut, long orderId, long forUserId, boolean confirm) {
            this.context = context;
            this.stringListener = stringListener;
            this.summaryCheckOut = summaryCheckOut;
            this.orderId = orderId;
            this.forUserId = forUserId;
            this.confirm = confirm;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For orderId 45 and confirm false the request goes to
                // orders/45/return?confirm=false; the ternary always writes the lowercase words
                // true or false.
                ResponseData responseData = NetworkUtils.sendHttpPost("https://int.store-backend.example/api/store/orders/" + orderId + "/return" + "?confirm=" + (confirm ? "true" : "false"), new Gson().toJson(summaryCheckOut), forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                    // 403 is grouped with the success codes, so its body reaches onSuccess;
                    // listeners for this task must read the body to tell a refused return from an
                    // accepted one.
                    case HttpURLConnection.HTTP_FORBIDDEN://403
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        // 500 maps to the generic server-error string, discarding any message the
                        // server put in the body.
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // The body of a 2xx or 403 response arrives here with forUserId.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches a single product; the child, vendor and category ids are stored by the constructor,
     * but the request path is built from productId alone.
     */
    public static class GetSingleItemsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long vendorId;
        private long categoryId;
        private long forUserId;
        /**
         * A boxed Long, unlike the other ids: string concatenation turns a null productId into the
         * text null in the path instead of throwing, and the server's reply decides the outcome.
         */
        private Long productId;

        public GetSingleItemsTask(Context context, CustomListener.StringListener stringListener, long childId, long vendorId, long categoryId, Long productId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.vendorId = vendorId;
            this.categoryId = categoryId;
            this.forUserId = forUserId;
            this.productId = productId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For productId 88 the path is products/88; no child or vendor context is sent
                // with this request.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/products/" + productId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // The listener is notified before the debug log line, so the body is not
                    // logged if onSuccess throws.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                    Log.d("StoreTask", "singleItemResponse===" + baseModel.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one vendor's product list for one child; the constructor takes vendorId before
     * forUserId, an order different from GetAllKitProductsTask, and since both are longs a swapped
     * call still compiles.
     */
    public static class GetAllwrongItemsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long forUserId;
        private long vendorId;

        public GetAllwrongItemsTask(Context context, CustomListener.StringListener stringListener, long childId, long vendorId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For vendorId 3 and childId 12 the request is vendors/3/products?childId=12, with
                // the vendor in the path and the child in the query.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/vendors/" + vendorId + "/products" + "?childId=" + childId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // onSuccess runs first, then the body is written to the debug log under the
                    // StoreTask tag.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                    Log.d("StoreTask", "WrongItemResponse===" + baseModel.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the orders placed for one child, returned to the listener as raw JSON text.
     */
    public static class GetAllMyOrdersTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long forUserId;

        public GetAllMyOrdersTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The path keeps its trailing slash before the query, so childId 12 gives
                // myorders/?childId=12.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/myorders/" + "?childId=" + childId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // forUserId accompanies the body so the caller can attribute the order list to
                    // the right user.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the current cart for one child at one vendor.
     */
    public static class GetAllCartProductTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long forUserId;
        private long vendorId;

        public GetAllCartProductTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For childId 12 and vendorId 3 the query is ?childId=12&vendorId=3, the same
                // shape as the kit request.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/cart" + "?childId=" + childId + "&vendorId=" + vendorId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                    // As in the checkout tasks, 403 passes its body to onSuccess, so a cart
                    // listener may receive a refusal payload instead of cart contents and must
                    // check the body.
                    case HttpURLConnection.HTTP_FORBIDDEN://403
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // Success and 403 bodies alike arrive here as the raw string.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a ZeroCostProductCheckoutVerifyRequest to the zero-cost checkout resource for one
     * vendor and reports the raw response in the same way as checkOutCartCheckTask does for the
     * regular cart checkout.
     */
    public static class DynamicFieldsCheckOutTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        /**
         * Serialized with Gson only when doInBackground runs, so the object must be complete
         * before execute is called.
         */
        private ZeroCostProductCheckoutVerifyRequest cartCheckOut;
        private long forUserId;
        private long vendorId;

        public DynamicFieldsCheckOutTask(Context context, CustomListener.StringListener stringListener, ZeroCostProductCheckoutVerifyRequest cartCheckOut, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.cartCheckOut = cartCheckOut;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // vendorId goes in the query, so vendorId 3 gives zerocost/checkout?vendorId=3;
                // the request object is the whole JSON body.
                ResponseData responseData = NetworkUtils.sendHttpPost("https://int.store-backend.example/api/store/zerocost/checkout" + "?vendorId=" + vendorId, new Gson().toJson(cartCheckOut), forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                    // 403 is handed to onSuccess with its body, so the listener decides from the
                    // body whether checkout was refused.
                    case HttpURLConnection.HTTP_FORBIDDEN://403
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // Reached for 200, 201, 204 and 403 bodies.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts a CartCheckOut to the cart checkout resource for one vendor.
     */
    public static class checkOutCartCheckTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private CartCheckOut cartCheckOut;
        private long forUserId;
        private long vendorId;

        public checkOutCartCheckTask(Context context, CustomListener.StringListener stringListener, CartCheckOut cartCheckOut, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.cartCheckOut = cartCheckOut;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The body is the Gson form of cartCheckOut and vendorId 3 gives
                // cart/checkout?vendorId=3, matching the zero-cost checkout apart from the path
                // and body type.
                ResponseData responseData = NetworkUtils.sendHttpPost("https://int.store-backend.example/api/store/cart/checkout" + "?vendorId=" + vendorId, new Gson().toJson(cartCheckOut), forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                    // 403 counts as a response to forward, not an error, so the listener inspects
                    // the body for the refusal.
                    case HttpURLConnection.HTTP_FORBIDDEN://403
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // Any body, success or refusal, reaches the listener here with forUserId.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends a list of CartAdd entries as one JSON array to modify the cart at one vendor; here 403
     * is not in the success group, so it reaches the listener as onError(null), unlike the cart
     * read and checkout tasks.
     */
    public static class AddProductToCartTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        /**
         * Gson writes an empty list as [] and a null list as null, and the task sends either as
         * the request body.
         */
        private List<CartAdd> cartAddList;
        private long forUserId;
        private long vendorId;

        public AddProductToCartTask(Context context, CustomListener.StringListener stringListener, List<CartAdd> cartAddList, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.cartAddList = cartAddList;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // All entries go in one request, so the server receives the whole change at once
                // rather than one request per product.
                ResponseData responseData = NetworkUtils.sendHttpPost("https://int.store-backend.example/api/store/cart/modify" + "?vendorId=" + vendorId, new Gson().toJson(cartAddList), forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // The body from 200, 201 or 204 is passed on unparsed.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one vendor's record for a child and reports through a ResponseListener, whose
     * onError also carries forUserId so failures can be matched to a user as well as successes.
     */
    public static class GetStoreTypeTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.ResponseListener stringListener;
        private long childId;
        private long forUserId;
        private long vendorId;

        public GetStoreTypeTask(Context context, CustomListener.ResponseListener stringListener, long childId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For vendorId 3 and childId 12 the request is Store/vendors/3?childId=12, with
                // the vendor in the path and the child in the query.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/Store/vendors/" + vendorId + "?childId=" + childId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                if (baseModel instanceof ErrorMessages) {
                    // Unlike the StringListener tasks, each error call includes forUserId, so the
                    // listener can tell which user's request failed.
                    stringListener.onError(((ErrorMessages) baseModel).getMessage(), forUserId);
                } else if (baseModel == null) {
                    // null still means an unlisted status or an exception, with no message text.
                    stringListener.onError(null, forUserId);
                } else {
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the products of one category for a child at a vendor, and is the only task here that
     * shows UI: a progress dialog opens before the request and is closed before the listener runs.
     */
    public static class GetAllProductsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long categoryId;
        private long forUserId;
        private long vendorId;
        /**
         * Created in onPreExecute and dismissed in onPostExecute; the isShowing checks mean a
         * dialog already closed is not dismissed again.
         */
        private ProgressDialog progressDialog;

        public GetAllProductsTask(Context context, CustomListener.StringListener stringListener, long childId, long categoryId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.categoryId = categoryId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show opens a window on this Context, so the task needs a Context able
            // to host a dialog, and the dialog shows the localized loading message.
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // For categoryId 7, childId 12 and vendorId 3 the request is
                // categories/7/products?childId=12&vendorId=3.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://int.store-backend.example/api/store/categories/" + categoryId + "/products" + "?childId=" + childId + "&vendorId=" + vendorId, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK://200
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_NO_CONTENT://204
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        return new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On a failure the dialog is closed here as well, and onPostExecute then finds it
                // no longer showing and skips its own dismiss.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseModel) {
            super.onPostExecute(baseModel);

            try {
                // Dismissed before the listener runs, so a listener that opens another screen or
                // dialog does not leave the progress dialog on top of it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (baseModel instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) baseModel).getMessage());
                } else if (baseModel == null) {
                    stringListener.onError(null);
                } else {
                    // The category's product list arrives as raw JSON text with forUserId, after
                    // the dialog has closed.
                    stringListener.onSuccess(baseModel.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
