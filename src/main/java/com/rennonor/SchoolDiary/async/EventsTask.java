/*
 * Wraps each event operation (create, delete, list, pending-approval list, approve and reject) in
 * its own single-use AsyncTask. Each one sends one authenticated HTTP request for forUserId on a
 * background thread and reduces the HTTP status to a response body, an ErrorMessages or null.
 * onPostExecute then routes that value to a ResponseListener or a StringListener on the main
 * thread. Statuses 200, 201 and 204 count as success, 408 and 500 carry a localized message, and
 * every other status gives a message-less error. CreateEvent and PendingApprovalTask can also show
 * a ProgressDialog, which they close before calling the listener or on cancellation.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

/**
 * Holds no state of its own; each nested task carries everything it needs through its constructor.
 */
public class EventsTask {

    /**
     * Posts a JSON payload to the events endpoint plus an optional path suffix, optionally behind
     * a loading dialog.
     */
    public static class CreateEvent extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener eventsListener;
        /**
         * Set only when showProgressDialog is true, so every later use checks it for null first.
         */
        private ProgressDialog progressDialog;
        private String suffix;
        private String payload;
        private long forUserId;
        private boolean showProgressDialog;
        private Context context;

        /**
         * The Context is used only to build the dialog; result and error strings come from the
         * application context, which AppRennonor provides.
         */
        public CreateEvent(Context context, CustomListener.ResponseListener eventsListener, String suffix, String payload, long forUserId, boolean showProgressDialog) {
            this.eventsListener = eventsListener;
            this.suffix = suffix;
            this.payload = payload;
            this.forUserId = forUserId;
            this.context = context;
            this.showProgressDialog = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(true) lets the user close the dialog with Back, but no cancel listener
            // is set, so the request keeps running and the listener is still called later.
            if (showProgressDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
                progressDialog.setCancelable(true);
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // The suffix is joined with no separator: "/5" posts to .../events/5, "?x=1" adds
                // a query, and an empty suffix posts to .../events itself.
                responseData = NetworkUtils.sendHttpPost("https://api.service.example/api/events" + suffix, payload, forUserId);

                // The order of the labels does not matter to Java, so 408 and 500 still reach
                // their cases even though default is listed above them.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        // The message is read from the application context, which keeps the
                        // strings available even if the caller's Context is no longer shown.
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // The dialog is closed before the listener runs, so a listener that opens new UI
                // does not find the dialog still on top; the isShowing check also covers the case
                // where the user already closed it.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // ResponseListener callbacks always get forUserId back, so one listener can tell
                // apart replies made for different users.
                if (response instanceof ErrorMessages)
                    eventsListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                else if (response == null)
                    eventsListener.onError(null, forUserId);
                else {
                    eventsListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        /**
         * Runs instead of onPostExecute after cancel(); it shows a toast, reports onError(null,
         * forUserId), and then closes the dialog if it is still open.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Deletes one event by id; it takes no Context and shows no dialog, and it uses the
     * application context for messages and the toast.
     */
    public static class DeleteEvent extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener eventsListener;
        private long id;
        private long forUserId;

        public DeleteEvent(CustomListener.ResponseListener eventsListener, long id, long forUserId) {
            this.eventsListener = eventsListener;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // The id is placed straight after /events/, so the request targets a single event
                // resource.
                responseData = NetworkUtils.sendHttpDelete("https://api.service.example/api/events/" + id, forUserId);

                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        // A 204 reply counts as success just like 200; what it returns is whatever
                        // ResponseData.getResponse() gives for that reply.
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages)
                    eventsListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                else if (response == null)
                    eventsListener.onError(null, forUserId);
                else {
                    eventsListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches events with a GET on the events endpoint plus the caller's suffix, which is joined
     * with no separator in the same way as CreateEvent, for example a query string or a sub-path.
     */
    public static class GetEvents extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener eventsListener;
        private String suffix;
        private long forUserId;

        public GetEvents(CustomListener.ResponseListener eventsListener, String suffix, long forUserId) {
            this.eventsListener = eventsListener;
            this.suffix = suffix;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                responseData = NetworkUtils.sendHttpGet("https://api.service.example/api/events" + suffix, forUserId);

                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages)
                    eventsListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                else if (response == null)
                    eventsListener.onError(null, forUserId);
                else {
                    // As in the other ResponseListener tasks, success passes the body as text with
                    // forUserId, and the caller parses it.
                    eventsListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);
        }
    }

    /**
     * Loads items waiting for approval, either those newer than a given id or those for a selected
     * date, and reports them through a StringListener.
     */
    public static class PendingApprovalTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private ProgressDialog progressDialog;
        /**
         * isNewerThan picks which endpoint to call, and isLoading decides whether a blocking
         * loading dialog is shown.
         */
        private boolean isNewerThan, isLoading;
        /**
         * The id is boxed and joined as text, so a null value appears as the word null in the
         * path.
         */
        private Long newerThanId;
        private String selectedDate;
        private long forUserId;

        public PendingApprovalTask(Context context, CustomListener.StringListener pendingApprovalListener, boolean isNewerThan, Long newerThanId, boolean isLoading, String selectedDate, long forUserId) {
            this.pendingApprovalListener = pendingApprovalListener;
            this.context = context;
            this.isNewerThan = isNewerThan;
            this.newerThanId = newerThanId;
            this.isLoading = isLoading;
            this.selectedDate = selectedDate;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The three-argument ProgressDialog.show creates a dialog that Back cannot close, so
            // it stays up until onPostExecute or onCancelled closes it.
            if (isLoading) {
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // With isNewerThan true the request goes to the ChannelMessages newerThan path
                // with the id; otherwise selectedDate is appended to the pending-events path as
                // given, with no formatting here.
                responseData = NetworkUtils.sendHttpGet(isNewerThan ?
                                "https://api.service.example/api/ChannelMessages/All/newerThan/" + newerThanId :
                                "https://api.service.example/api/events/pending//" + selectedDate

                        , forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // The dialog is closed first so that it goes away on every outcome, including one
                // where the listener later throws.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // StringListener errors carry only the message, while success also passes
                // forUserId.
                if (response instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    pendingApprovalListener.onError(null);
                else {
                    pendingApprovalListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        /**
         * Shows the connection toast, gives the listener onError(null), and closes the dialog so a
         * cancelled load does not leave the screen blocked.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context,
                    context.getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            pendingApprovalListener.onError(null);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Approves one event by id with a POST that has no body, and reports the reply through a
     * StringListener.
     */
    public static class ApprovedEvent extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener eventsListener;
        private long eventId;
        private Context context;
        private long forUserId;

        public ApprovedEvent(Context context, CustomListener.StringListener eventsListener, long eventId, long forUserId) {
            this.eventsListener = eventsListener;
            this.eventId = eventId;
            this.context = context;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // The event id is part of the path and the payload is null, so whether a body is
                // sent at all depends on NetworkUtils.sendHttpPost.
                responseData = NetworkUtils.sendHttpPost("https://api.service.example/api/events/approve/" + eventId, null, forUserId);

                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        // Unlike CreateEvent, messages here come from the Context given by the
                        // caller.
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages)
                    eventsListener.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    eventsListener.onError(null);
                else {
                    // A successful reply is passed on as text with forUserId; an empty but
                    // successful reply still goes to onSuccess if getResponse() returned a
                    // non-null value.
                    eventsListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context,
                    context.getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            eventsListener.onError(null);
        }
    }

    /**
     * Rejects one event, sending the event id and a reason in a JSON body; messages and the toast
     * use the application context.
     */
    public static class RejectedEvent extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener eventsListener;
        private long eventId;
        private long forUserId;
        private String reason;

        public RejectedEvent(Context context, CustomListener.StringListener eventsListener, long eventId, String reason, long forUserId) {
            this.eventsListener = eventsListener;
            this.eventId = eventId;
            this.reason = reason;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // Gson builds the body, so the reason text is escaped for JSON; the id goes in as
                // a number property, not in the URL.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", eventId);
                jsonObject.addProperty("reason", reason);
                // The endpoint ends with a slash and carries no id, because the event to reject is
                // named only in the JSON body.
                responseData = NetworkUtils.sendHttpPost("https://api.service.example/api/events/reject/",
                        jsonObject.toString(),
                        forUserId);

                // Follows the same status mapping as every other task in this file, so callers can
                // handle the errors from rejecting and approving in the same way.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        return null;
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }

            } catch (Exception exp) {
                exp.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages)
                    eventsListener.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    eventsListener.onError(null);
                else {
                    // On success the listener gets the server text and forUserId, which keeps the
                    // result in the same shape as ApprovedEvent.
                    eventsListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        /**
         * Runs in place of onPostExecute after cancel(); the listener still gets exactly one
         * onError(null).
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            eventsListener.onError(null);
        }
    }
}
