/*
 * Each user-account HTTP call is an AsyncTask subclass that passes its method, URL, JSON body and
 * user id to ServerCall, and turns its listener into three callbacks. ServerCall sends the request
 * through NetworkUtils on a background thread. When the request completes, it routes the answer by
 * status code to one of those callbacks. Bodies come from Gson, either serialized from a pojo or
 * built by hand as a JsonObject. Tasks that pass no unauthorized handler get a 401 through their
 * failure callback, with no body.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.ContactUs;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.function.Consumer;

/** The user's own calls: profile, device, school, authorized people, external links, feedback, views, rating. */
public class UserTask {

    /** One request; done() gets a 2xx answer, unauthorized() a 401, failed() anything else (null = unreachable). */
    private abstract static class ServerCall extends AsyncTask<Void, Void, ResponseData> {
        /**
         * Only "POST", "PUT" and "DELETE" are told apart in doInBackground. Any other value, "GET"
         * included, sends a GET.
         */
        private final String method;
        private final String url;
        private final String body;
        /**
         * Passed unchanged to every NetworkUtils call. Several tasks also hand it back to their
         * listener, so the listener knows which account the answer belongs to.
         */
        private final long forUserId;
        private final Consumer<String> done;
        private final Consumer<String> failed;
        private final Runnable unauthorized;

        ServerCall(String method, String url, String body, long forUserId, Consumer<String> done, Consumer<String> failed, Runnable unauthorized) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.forUserId = forUserId;
            this.done = done;
            this.failed = failed;
            // Without a handler of its own, a 401 ends in failed(null). That is the same call an
            // unreachable server gets, so such a listener cannot tell the two apart.
            this.unauthorized = unauthorized != null ? unauthorized : () -> failed.accept(null);
        }

        @Override
        protected ResponseData doInBackground(Void... voids) {
            try {
                // A string switch is exact and case-sensitive: "post" falls to the default and is
                // sent as a GET.
                switch (method) {
                    case "POST":
                        return NetworkUtils.sendHttpPost(url, body, forUserId);
                    case "PUT":
                        return NetworkUtils.sendHttpPut(url, body, forUserId);
                    case "DELETE":
                        return NetworkUtils.sendHttpDelete(url, forUserId);
                    default:
                        return NetworkUtils.sendHttpGet(url, forUserId);
                }
            } catch (Exception exp) {
                // Any exception from the request becomes a null result, which onPostExecute
                // reports as failed(null).
                exp.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseData responseData) {
            // onPostExecute runs on the main thread, so every listener callback below runs there
            // too.
            super.onPostExecute(responseData);
            try {
                // The 401 test comes before the 2xx range. For example, 204 goes to done with its
                // body, 401 goes to unauthorized, and 404 or 500 goes to failed with the server's
                // body.
                if (responseData == null) failed.accept(null);
                else if (responseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) unauthorized.run();
                else if (responseData.getResponseCode() >= 200 && responseData.getResponseCode() < 300) done.accept(responseData.getResponse());
                else failed.accept(responseData.getResponse());
            } catch (Exception exp) {
                // A callback that throws is turned into failed(null); for example, done throws
                // when Gson cannot parse the body. A listener can therefore receive an error after
                // it has begun handling a success.
                exp.printStackTrace();
                try {
                    failed.accept(null);
                } catch (Exception again) {
                    // A throw from failed itself is only printed, so an exception in a listener
                    // does not leave onPostExecute.
                    again.printStackTrace();
                }
            }
        }
    }

    public static class CurrentUserTask extends ServerCall {
        public CurrentUserTask(CustomListener.UserListener listener, long forUserId) {
            // The body is parsed into UserResponse on the main thread before the listener sees it.
            // The listener's onError takes no argument, so a failure body is dropped.
            super("GET", "https://api.diary.example/api/user", null, forUserId,
                    response -> listener.onSuccess(new Gson().fromJson(response, UserResponse.class), forUserId),
                    error -> listener.onError(), listener::onUnauthorized);
        }
    }

    public static class UpdateProfileTask extends ServerCall {
        public UpdateProfileTask(Context context, Profile profile, CustomListener.SignupListener listener, long forUserId) {
            // The whole Profile is serialized by Gson as the PUT body.
            super("PUT", "https://api.diary.example/api/user", new Gson().toJson(profile), forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    /** Sends the device's details (token, id, OS); the answer is the current user. */
    public static class UpdateUserLocationTask extends ServerCall {
        public UpdateUserLocationTask(String payload, CustomListener.ResponseListener listener, long forUserId) {
            // With no unauthorized handler, a 401 reaches listener.onError(null, forUserId).
            super("PUT", "https://api.diary.example/api/user/device", payload, forUserId,
                    response -> listener.onSuccess(response, forUserId), error -> listener.onError(error, forUserId), null);
        }
    }

    public static class GetSchoolInfo extends ServerCall {
        public GetSchoolInfo(CustomListener.StringListener listener, long forUserId) {
            super("GET", "https://api.diary.example/api/school/info", null, forUserId,
                    response -> listener.onSuccess(response, forUserId), listener::onError, listener::onUnauthorized);
        }
    }

    public static class GettcToken extends ServerCall {
        public GettcToken(Context context, CustomListener.StringListener listener, long forUserId) {
            super("GET", "https://api.diary.example/api/tc/token", null, forUserId,
                    response -> listener.onSuccess(response, forUserId), listener::onError, listener::onUnauthorized);
        }
    }

    /** Sets a new password with the OTP the user was sent; the answer signs the user in. */
    public static class ResetPasswordTask extends ServerCall {
        public ResetPasswordTask(Context context, String username, String otp, String password, CustomListener.LogInListener listener, long forUserId) {
            // resetBody builds the JSON before super runs, because a constructor can only pass
            // values to super through a static method.
            super("POST", "https://api.diary.example/api/account/resetpassword", resetBody(username, otp, password), forUserId,
                    response -> {
                        Authorization authorization = new Gson().fromJson(response, Authorization.class);
                        // The user id handed on comes from the parsed Authorization, not from
                        // forUserId, since the user may not be signed in yet.
                        listener.onSuccess(authorization, authorization.getUserId());
                    }, listener::onError, listener::onUnauthorized);
        }

        private static String resetBody(String username, String otp, String password) {
            // JsonObject escapes the values, so quotes or backslashes in the password stay inside
            // their JSON string.
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("otp", otp);
            body.addProperty("password", password);
            return body.toString();
        }
    }

    public static class GetFeesCreadentials extends ServerCall {
        public GetFeesCreadentials(Context context, CustomListener.FeesConfigDataListener listener, long forUserId) {
            // Sent to the store host rather than the main API. The answer is parsed into
            // FeesConfigData and passed on without a user id.
            super("GET", "https://int.store-backend.example/api/paymentgateway/citrusappconfig", null, forUserId,
                    response -> listener.onSuccess(new Gson().fromJson(response, FeesConfigData.class)), listener::onError, listener::onUnauthorized);
        }
    }

    public static class AddAuthorizedPeople extends ServerCall {
        public AddAuthorizedPeople(Context context, AuthorizedGaurdian guardian, CustomListener.AddAuthorizedListener listener, long forUserId) {
            // The public constructor always POSTs. The package-private one lets
            // UpdateAuthorizedPeople reuse the same URL and body with another method.
            this("POST", guardian, listener, forUserId);
        }

        AddAuthorizedPeople(String method, AuthorizedGaurdian guardian, CustomListener.AddAuthorizedListener listener, long forUserId) {
            super(method, "https://api.diary.example/api/user/authorizedpeople", new Gson().toJson(guardian), forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class UpdateAuthorizedPeople extends AddAuthorizedPeople {
        public UpdateAuthorizedPeople(Context context, AuthorizedGaurdian guardian, CustomListener.AddAuthorizedListener listener, long forUserId) {
            // Same URL and body as adding, sent as PUT.
            super("PUT", guardian, listener, forUserId);
        }
    }

    /** The parent's authorized pickup people (a JSON array of AuthorizedGaurdian). */
    public static class GetAuthorizedPeople extends ServerCall {
        public GetAuthorizedPeople(CustomListener.StringListener listener, long forUserId) {
            super("GET", "https://api.diary.example/api/user/authorizedpeople", null, forUserId,
                    response -> listener.onSuccess(response, forUserId), listener::onError, listener::onUnauthorized);
        }

        /** A child's authorized pickup people, as the school's staff see them. */
        public GetAuthorizedPeople(CustomListener.StringListener listener, long childId, long forUserId) {
            // Same endpoint, with the child's id as a query parameter: childId 8 asks for
            // ...authorizedpeople?childId=8.
            super("GET", "https://api.diary.example/api/user/authorizedpeople?childId=" + childId, null, forUserId,
                    response -> listener.onSuccess(response, forUserId), listener::onError, listener::onUnauthorized);
        }
    }

    public static class DeleteAuthorizedPeople extends ServerCall {
        public DeleteAuthorizedPeople(Context context, long id, CustomListener.DeleteAuthorizedListener listener, long forUserId) {
            // The id goes in the path: id 15 deletes .../authorizedpeople/15.
            super("DELETE", "https://api.diary.example/api/user/authorizedpeople/" + id, null, forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    /** Edits the link when isEdit, else adds it. */
    public static class AddExternalLinks extends ServerCall {
        public AddExternalLinks(Context context, ExternalLinks links, boolean isEdit, CustomListener.AddExternalLinkListener listener, long forUserId) {
            // Adding and editing share the URL and body. Only the method differs: PUT when isEdit,
            // POST otherwise.
            super(isEdit ? "PUT" : "POST", "https://api.diary.example/api/externallinks", new Gson().toJson(links), forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class GetAllExternalLinksList extends ServerCall {
        public GetAllExternalLinksList(Context context, CustomListener.ExternalLinksListener listener, long forUserId) {
            super("GET", "https://api.diary.example/api/externallinks", null, forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class DeleteExternalLinksPeople extends ServerCall {
        public DeleteExternalLinksPeople(Context context, long id, CustomListener.DeleteExternalLinksListener listener, long forUserId) {
            super("DELETE", "https://api.diary.example/api/externallinks/" + id, null, forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class ContactUsMessage extends ServerCall {
        public ContactUsMessage(Context context, ContactUs contactUs, CustomListener.ContactUsListener listener, long forUserId) {
            // The success body is ignored and onSuccess gets true. Failures and a 401 (no handler
            // is given) both reach onError().
            super("POST", "https://api.diary.example/api/contactus", new Gson().toJson(contactUs), forUserId,
                    response -> listener.onSuccess(true), error -> listener.onError(), null);
        }
    }

    public static class SendViewMessageList extends ServerCall {
        public SendViewMessageList(Context context, ArrayList<Long> messageIds, CustomListener.SendViewMessageListener listener, long forUserId) {
            // The ids go as a JSON array, for example [11,12].
            super("POST", "https://api.diary.example/api/channelMessages/views", new Gson().toJson(messageIds), forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class GetMessgaeViewedList extends ServerCall {
        public GetMessgaeViewedList(Context context, String messageId, CustomListener.GetMessageViewListener listener, long forUserId) {
            // The id goes in the path: "42" asks for .../channelMessages/42/views.
            super("GET", "https://api.diary.example/api/channelMessages/" + messageId + "/views", null, forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }
    }

    public static class SubmitRatingTask extends ServerCall {
        public SubmitRatingTask(Context context, String orderId, String ratingId, String rating, String note, ArrayList<String> selected,
                                CustomListener.SubmitRatingListener listener, long forUserId) {
            // Sent to the store host, with the order id in the path.
            super("POST", "https://int.store-backend.example/api/store/orders/" + orderId + "/rating", ratingBody(ratingId, rating, note, selected), forUserId,
                    listener::onSuccess, listener::onError, listener::onUnauthorized);
        }

        /**
         * Builds {"id":..., "rating":..., "note":..., "reasons":[...]}. Each selected reason
         * becomes one string in the array, in list order.
         */
        private static String ratingBody(String ratingId, String rating, String note, ArrayList<String> selected) {
            JsonObject body = new JsonObject();
            body.addProperty("id", ratingId);
            body.addProperty("rating", rating);
            body.addProperty("note", note);
            JsonArray reasons = new JsonArray();
            for (String reason : selected) reasons.add(reason);
            body.add("reasons", reasons);
            // Logs the full rating body, note and reasons included.
            Logger.logger("SubmitRating = " + body);
            return body.toString();
        }
    }
}
