/*
 * Four AsyncTask subclasses work against the observations endpoints. They read the header list,
 * read a child's observations, and create or update an entry. The child id comes either from
 * shared application state or from the caller, and the caller-given read can be narrowed by a
 * stored timestamp. Every doInBackground returns one Object: the response body on 200/201/204, an
 * ErrorMessages with a localized text on 408, on 500 or on any exception, and null for other
 * statuses. onPostExecute turns that into onError or onSuccess on the listener. onCancelled
 * instead shows a network toast and calls onError(null).
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

public class ObservationTask {

    /**
     * Fetches the observation headers; apart from the user id it needs no input.
     */
    public static class GetAllHeaders extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener getAllHeaderListener;
        private Context context;
        private long forUserId;

        public GetAllHeaders(Context context, CustomListener.StringListener getAllHeaderListener, long forUserId) {
            this.getAllHeaderListener = getAllHeaderListener;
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
                String url = "https://api.diaryservice.example/api/observations/headers";
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                // Unlike the notification tasks, a 408 client timeout gets its own
                // network-connection message here instead of falling through to null.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        ErrorMessages errorMessages1 = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                        return errorMessages1;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, whatever its cause, is reported as the network-connection
                // message; the exception's own text is only printed, never shown.
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {

                // The error wrapper is checked and returned first so it can never reach onSuccess
                // via toString.
                if (success instanceof ErrorMessages) {
                    getAllHeaderListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                // A null result, from an unhandled status or from a null body on success, becomes
                // onError(null).
                if (success == null) {
                    getAllHeaderListener.onError(null);
                } else {
                    getAllHeaderListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls onCancelled instead of onPostExecute after cancel(), so without this
            // the listener would get no callback at all for a cancelled request; it toasts the
            // network message and then signals onError(null).
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            getAllHeaderListener.onError(null);
        }
    }


    /**
     * Lists observations for the child whose id sits in the static eyfsEntry of the application
     * class; that field must be set before the task runs.
     */
    public static class GetAllObservation extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener getAllObservationListener;
        private Context context;
        private long forUserId;

        public GetAllObservation(Context context, CustomListener.StringListener getAllObservationListener, long forUserId) {
            this.getAllObservationListener = getAllObservationListener;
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
                AppRennonor appRennonor= (AppRennonor) context.getApplicationContext();
                // The child id is read on the worker thread at run time, not at construction, so a
                // change to eyfsEntry in between changes which child is fetched. If eyfsEntry is
                // null, the NullPointerException is caught below and reported as the network
                // message.
                String url = "https://api.diaryservice.example/api/observations/child/" + AppRennonor.eyfsEntry.getChildId();
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        ErrorMessages errorMessages1 = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                        return errorMessages1;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same catch-all as the header task: any failure reads as a network problem to the
                // listener.
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {

                // Dispatch follows the same order as GetAllHeaders: wrapper, then null, then body.
                if (success instanceof ErrorMessages) {
                    getAllObservationListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                if (success == null) {
                    getAllObservationListener.onError(null);
                } else {
                    getAllObservationListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation handling matches GetAllHeaders: a short toast plus onError(null).
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            getAllObservationListener.onError(null);
        }
    }

    /**
     * Sends payload to the observations endpoint, using PUT when isEntryPut is true and POST
     * otherwise; both go to the same URL with the same unchanged payload string.
     */
    public static class AddNewEntry extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener addNewEntryListener;
        private Context context;
        private String payload;
        private boolean isEntryPut;
        private long forUserId;

        public AddNewEntry(Context context, CustomListener.StringListener addNewEntryListener, String payload, boolean isEntryPut, long forUserId) {
            this.addNewEntryListener = addNewEntryListener;
            this.context = context;
            this.payload = payload;
            this.isEntryPut = isEntryPut;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Declared before the branch so that both the PUT path and the POST path feed the
                // shared status handling below.
                ResponseData respData = null;
                if (isEntryPut) {
                    String url = "https://api.diaryservice.example/api/observations";
                    respData = NetworkUtils.sendHttpPut(url, payload, forUserId);
                } else {
                    String url = "https://api.diaryservice.example/api/observations";
                    respData = NetworkUtils.sendHttpPost(url, payload, forUserId);
                }
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // On success the server's response body, not the payload that was sent, is
                        // what the listener receives.
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        ErrorMessages errorMessages1 = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                        return errorMessages1;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure here gives no hint whether the entry reached the server; the listener
                // only gets the network message.
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {

                if (success instanceof ErrorMessages) {
                    addNewEntryListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                if (success == null) {
                    addNewEntryListener.onError(null);
                } else {
                    addNewEntryListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            addNewEntryListener.onError(null);
        }
    }

    /**
     * Fetches the observations of a caller-given child, asking only for those newer than a
     * timestamp stored per user and per child when one exists.
     */
    public static class GetAllObservationOfChild extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener getAllHeaderListener;
        private Context context;
        private long childId;
        private long forUserId;

        public GetAllObservationOfChild(Context context, CustomListener.StringListener getAllHeaderListener, long childId, long forUserId) {
            this.getAllHeaderListener = getAllHeaderListener;
            this.context = context;
            this.childId = childId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {

                // Preferences are looked up by forUserId, so each user keeps its own last-seen
                // time for the same child.
                UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);
                String timeStamp = userPreferenceManager.getObservationTimeNewerThan(childId);
                // With childId 7 and no stored time this requests observations/child/7; with a
                // stored time T it requests observations/child/7?newerThan=T. The stored time is
                // only read here, not updated.
                String url = timeStamp == null ? "https://api.diaryservice.example/api/observations/child/" + childId
                        : "https://api.diaryservice.example/api/observations/child/" + childId + "?newerThan=" + timeStamp;
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        ErrorMessages errorMessages1 = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                        return errorMessages1;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {

                // Dispatch matches the sibling tasks: wrapper, then null, then the body with
                // forUserId.
                if (success instanceof ErrorMessages) {
                    getAllHeaderListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                if (success == null) {
                    getAllHeaderListener.onError(null);
                } else {
                    getAllHeaderListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation reports the network message by toast and calls onError(null), as the
            // sibling tasks do.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            getAllHeaderListener.onError(null);
        }
    }
}
