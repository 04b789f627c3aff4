/*
 * Runs the contact and child-record requests off the main thread, with one AsyncTask subclass per
 * endpoint, all built the same way. doInBackground sends one request through NetworkUtils for
 * forUserId and turns the result into the body, an ErrorMessages, or null. onPostExecute then runs
 * on the main thread and reports to the task's listener along with the same forUserId.
 * ContactFetch stores the server's requestDateTime in that user's preferences, and
 * ContactUpdateFetch sends it back as newerThan, so an incremental fetch depends on an earlier
 * full fetch. If a task is cancelled, it shows a network toast and reports an error with a null
 * message.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state itself; each nested task carries its own listener, payload and user id.
 */
public class ContactHandlerTask {

    /**
     * Full download of contacts and tags. On success it also records the time the server reported,
     * which later incremental fetches start from.
     */
    public static class ContactFetch extends AsyncTask<Void, Void, Object> {

        /**
         * Receives either the parsed lists or an error message, always together with forUserId,
         * and is called on the main thread.
         */
        private CustomListener.ContactFetchListener contactFetchListener;
        /**
         * Identifies whose request this is; it goes to NetworkUtils, selects the preferences
         * entry, and is echoed back in every callback.
         */
        private long forUserId;

        public ContactFetch(CustomListener.ContactFetchListener contactFetchListener,long forUserId) {
            this.contactFetchListener = contactFetchListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Lowers the priority of the worker thread running this request.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                ResponseData responseData = NetworkUtils.sendHttpGet("https://backend.example/api/contact", forUserId);

                Logger.logger("responseData = "+responseData.getResponseCode());

                // 200, 201 and 204 pass the body through, and 408 and 500 become user-facing
                // messages. Any other code, such as 401 or 404, returns null, which onPostExecute
                // reports as an error with no message.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // Three outcomes reach the listener. An ErrorMessages passes on its text, a null
                // or exactly empty body gives a null message, and a parsable body gives the two
                // lists.
                if (response instanceof ErrorMessages) {
                    contactFetchListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    if (response == null || response.toString().equals("")) {
                        contactFetchListener.onError(null, forUserId);
                    } else {

                        ArrayList<MyContact> contacts = new ArrayList<>();
                        ArrayList<Tag> tags = new ArrayList<>();

                        Gson gson = new Gson();

                        // The body must be an object with "contacts" and "tags" arrays and a
                        // "requestDateTime" string. If any is missing or malformed, the JSON or
                        // Gson call throws and the catch below reports onError with null.
                        JSONObject jsonObject = new JSONObject(response.toString());

                        JSONArray contactsArray = jsonObject.getJSONArray("contacts");
                        JSONArray tagArray = jsonObject.getJSONArray("tags");

                        String requestDateTime = jsonObject.getString("requestDateTime");

                        // Each element is turned back into text and parsed by Gson, so field names
                        // in the JSON must match MyContact's and Tag's fields.
                        for(int i=0; i<contactsArray.length(); i++){
                            contacts.add(gson.fromJson(contactsArray.getJSONObject(i).toString(), MyContact.class));
                        }

                        for(int i=0; i<tagArray.length(); i++){
                            tags.add(gson.fromJson(tagArray.getJSONObject(i).toString(), Tag.class));
                        }

                        // Saved only after both arrays have parsed, so a failed parse leaves the
                        // earlier time in place. It is also saved before onSuccess, so the
                        // listener can already read the new time.
                        UserPreferenceManager.Companion.forUser(forUserId, AppRennonor.getAppContext()).setContctTimeNewerThan(requestDateTime);

                        contactFetchListener.onSuccess(contacts, tags, forUserId);
                    }
                }
            } catch (Exception e) {
                // Covers parse failures and exceptions thrown inside the listener's own onSuccess;
                // either way the listener then gets onError with null.
                e.printStackTrace();
                contactFetchListener.onError(null, forUserId);
            }
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so the listener still gets a
         * single callback.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            contactFetchListener.onError(null, forUserId);
        }
    }

    /**
     * Incremental contact fetch that asks only for contacts and tags newer than the time
     * ContactFetch saved for this user.
     */
    public static class ContactUpdateFetch extends AsyncTask<Void, Void, Object> {

        private CustomListener.ContactFetchListener contactFetchListener;
        private long forUserId;

        public ContactUpdateFetch(CustomListener.ContactFetchListener contactFetchListener, long forUserId) {
            this.contactFetchListener = contactFetchListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                // The saved time is read when the request is sent and appended as the newerThan
                // query value. This task never stores a new time, so until another full fetch,
                // each call asks from the same point.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://backend.example/api/contact/updated" + "?newerThan=" + UserPreferenceManager.Companion.forUser(forUserId).getContctTimeNewerThan(), forUserId);
                // Status codes map the same way as in the full fetch.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            Logger.logger("Newer Than API = " + response);
            try {
                if (response instanceof ErrorMessages) {
                    contactFetchListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // The body is trimmed here, so one made only of whitespace counts as empty,
                    // unlike in ContactFetch.
                    if (response == null || response.toString().trim().equals("")) {
                        contactFetchListener.onError(null, forUserId);
                    } else {

                        ArrayList<MyContact> contacts = new ArrayList<>();
                        ArrayList<Tag> tags = new ArrayList<>();

                        Gson gson = new Gson();
                        if (response != null && !response.toString().trim().equals("")) {

                            Logger.logger("response ContactUpdateFetch = "+response.toString());

                            JSONObject jsonObject = new JSONObject(response.toString());

                            // Expects the same "contacts" and "tags" layout as the full fetch, but
                            // no "requestDateTime" is read.
                            JSONArray contactsArray = jsonObject.getJSONArray("contacts");
                            for (int i = 0; i < contactsArray.length(); i++) {
                                contacts.add(gson.fromJson(contactsArray.getJSONObject(i).toString(), MyContact.class));
                            }

                            JSONArray tagArray = jsonObject.getJSONArray("tags");

                            for (int i = 0; i < tagArray.length(); i++) {
                                tags.add(gson.fromJson(tagArray.getJSONObject(i).toString(), Tag.class));
                            }

                            // Reported through the same listener type as the full fetch, so the
                            // receiver cannot tell from the call which kind of fetch produced the
                            // lists.
                            contactFetchListener.onSuccess(contacts, tags, forUserId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                contactFetchListener.onError(null, forUserId);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            contactFetchListener.onError(null, forUserId);
        }
    }

    /**
     * Sends the payload as a PUT to the contact endpoint and passes the raw response text to the
     * listener without parsing it.
     */
    public static class ContactUpdate extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener responseListener;
        /**
         * Request body, sent as is; its format is set by the caller.
         */
        String payload;
        private long forUserId;

        public ContactUpdate(CustomListener.ResponseListener listener, String payload, long forUserId) {
            this.responseListener = listener;
            this.payload = payload;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String urlStr = "https://backend.example/api/" + "contact";

                ResponseData responseData = NetworkUtils.sendHttpPut("https://backend.example/api/contact", payload, forUserId);

                // 200, 201 and 204 pass the body on, 408 and 500 become messages, and any other
                // code becomes null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // Only null is an error here. Any non-null body, even an empty one, goes to
                    // onSuccess as text.
                    if (response == null) {
                        responseListener.onError(null, forUserId);
                    } else {
                        responseListener.onSuccess(response.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                // An exception thrown by the listener is only printed, and no error callback
                // follows.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }


    /**
     * Creates a child with POST or updates one with PUT, both to the same child endpoint, while a
     * progress dialog is shown.
     */
    public static class AddAndUpdateNewChild extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener responseListener;
        String payload;
        private ProgressDialog progressDialog;
        /**
         * Must be able to show a dialog, because onPreExecute uses it for the progress dialog. It
         * also supplies the error strings, even on the worker thread.
         */
        private Context context;
        /**
         * True selects POST to create the child; false selects PUT to update it.
         */
        private boolean isNewChild;
        private long forUserId;

        public AddAndUpdateNewChild(Context context, CustomListener.ResponseListener listener, String payload, boolean isNewChild, long forUserId) {
            this.responseListener = listener;
            this.payload = payload;
            this.context = context;
            this.isNewChild = isNewChild;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts. It is dismissed in onPostExecute
            // or onCancelled, whichever one runs.
            progressDialog= ProgressDialog.show(context,"",context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            Logger.logger("AddAndUpdateNewChild payload ="+payload);
            try {
                ResponseData responseData;
                if(isNewChild) {
                    responseData = NetworkUtils.sendHttpPost("https://backend.example/api/child", payload,forUserId);
                } else {
                    responseData = NetworkUtils.sendHttpPut("https://backend.example/api/child", payload,forUserId);
                }

                // Unlike the other tasks, 302 is also treated as success here and its body is
                // passed on.
                switch(responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case 302:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // The dialog is closed before the listener is called, both on success and on
                // error.
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // A status outside the handled set reaches this point as null and gives
                    // onError with no message.
                    if (response == null) {
                        responseListener.onError(null, forUserId);
                    } else {
                        responseListener.onSuccess(response.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling also closes the dialog, so it does not stay on screen.
            if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }


    /**
     * Sends the payload as a PUT to the child route endpoint. Success passes the response text
     * through unparsed.
     */
    public static class updateRouteChild extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener responseListener;
        String payload;
        private Context context;
        private long forUserId;

        public updateRouteChild(Context context, CustomListener.ResponseListener listener, String payload, long forUserId) {
            this.responseListener = listener;
            this.payload = payload;
            this.context = context;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData = NetworkUtils.sendHttpPut("https://backend.example/api/child/Route", payload, forUserId);

                // Same mapping as the other child tasks, except that 302 is not accepted here and
                // ends as a null result.
                switch(responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // The raw result, or null, is logged before it is checked.
                    Logger.logger("response = "+response);

                    if (response == null) {
                        responseListener.onError(null, forUserId);
                    } else {
                        responseListener.onSuccess(response.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }




    /**
     * Fetches the enrollment number with a GET while a progress dialog is shown. The listener
     * receives the raw response text.
     */
    public static class GetEnrollmentNumber extends AsyncTask<Void, Void, Object> {
        private CustomListener.EnrollmentNumberListener responseListener;
        private ProgressDialog progressDialog;
        private Context context;
        private long forUserId;

        public GetEnrollmentNumber(Context context,CustomListener.EnrollmentNumberListener listener,long forUserId) {
            this.responseListener = listener;
            this.context = context;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= ProgressDialog.show(context,"",context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                // Messages here come from the application context, while the dialog uses the
                // context passed in.
                ResponseData responseData =  NetworkUtils.sendHttpGet("https://backend.example/api/EnrollmentNumber", forUserId);
                Logger.logger("responseData = "+responseData.getResponseCode());
                switch(responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // A status outside 200, 201, 204, 408 and 500 ends here as onError with a null
                    // message, after the dialog has closed.
                    if (response == null) {
                        responseListener.onError(null, forUserId);
                    } else {
                        responseListener.onSuccess(response.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }

    /**
     * Sends the payload as a PUT to the child daycare endpoint. Responses map and reach the
     * listener in the same way as in updateRouteChild.
     */
    public static class updateDayCareChild extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener responseListener;
        String payload;
        private Context context;
        private long forUserId;

        public updateDayCareChild(Context context, CustomListener.ResponseListener listener, String payload,long forUserId) {
            this.responseListener = listener;
            this.payload = payload;
            this.context = context;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Unlike the contact tasks, this one leaves the worker thread's priority
                // unchanged.
                ResponseData responseData = NetworkUtils.sendHttpPut("https://backend.example/api/child/daycare", payload, forUserId);
                switch(responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    Logger.logger("response = "+response);

                    if (response == null) {
                        responseListener.onError(null, forUserId);
                    } else {
                        responseListener.onSuccess(response.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                // An exception thrown by the listener is only printed, so the caller gets no
                // second callback.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }
}
