/*
 * Three AsyncTask subclasses fetch notifications with an HTTP GET, each requesting a limit of 100:
 * those older than a given id, those newer than a given id, and a set with no id bound. Each runs
 * the request in doInBackground and folds the outcome into one Object. That Object is the raw
 * response body, an ErrorMessages wrapping a user-facing text, or null. onPostExecute, on the main
 * thread, sends it to the caller's StringListener. The user id given to the constructor is passed
 * to the network call and handed back alongside a successful body.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

public class NotificationTask {

    /**
     * Pages backwards from olderThanId; like any AsyncTask, an instance can be executed only once,
     * so a new page needs a new task.
     */
    public static class OlderThanNotificationTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener stringListener;
        private Context context;
        private long olderThanId;
        private ProgressDialog progressDialog;
        private boolean isLoadingVisiable;
        private long forUserId;

        public OlderThanNotificationTask(CustomListener.StringListener stringListener, long olderThanId, Context context, boolean isLoadingVisiable, long forUserId) {
            this.stringListener = stringListener;
            this.olderThanId = olderThanId;
            this.context = context;
            this.isLoadingVisiable = isLoadingVisiable;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The id is concatenated as a decimal long, so olderThanId 42 gives a path ending
                // in notifications/olderThan/42?limit=100.
                final String url = "https://api.diaryservice.example/api/notifications/olderThan/" + olderThanId + "?limit=100";
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                // 200, 201 and 204 all count as success and return the body as is; 500 becomes a
                // localized server-error message; every other status becomes null, which the
                // listener later sees as onError(null).
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one raised while building the request or reading the
                // response, becomes an ErrorMessages carrying the exception text. An exception
                // with no message yields an empty string rather than null, so the result still
                // takes the ErrorMessages branch.
                return new ErrorMessages(e.getMessage() != null ? e.getMessage().toString() : "");
            }
        }


        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {
                // The dialog is touched only when the loading indicator was requested; a null or
                // already hidden dialog is left alone.
                if (isLoadingVisiable) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // This check must return before the null/else branch, otherwise the error wrapper
                // would fall through and reach onSuccess through its toString.
                if (success instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                // null covers both an unhandled status code and a successful status whose body
                // came back null.
                if (success == null) {
                    stringListener.onError(null);
                } else {
                    // The body goes out as a string together with forUserId, so one listener
                    // serving several users can tell whose result this is.
                    stringListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Same flow as the older-than task but paging forward from newerThanId, so an id of 42
     * requests notifications/newerThan/42?limit=100.
     */
    public static class NewerThanNotificationTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener stringListener;
        private Context context;
        private long newerThanId;
        private ProgressDialog progressDialog;
        private boolean isLoadingVisiable;
        private long forUserId;

        public NewerThanNotificationTask(CustomListener.StringListener stringListener, long newerThanId, Context context, boolean isLoadingVisiable, long forUserId) {
            this.stringListener = stringListener;
            this.newerThanId = newerThanId;
            this.context = context;
            this.isLoadingVisiable = isLoadingVisiable;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                final String url = "https://api.diaryservice.example/api/notifications/newerThan/" + newerThanId + "?limit=100";
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                // Status handling mirrors the older-than task: the three success codes return the
                // body, 500 a server message, anything else null.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // As above, the exception text (or an empty string) is wrapped so the listener
                // gets onError with a message instead of a crash.
                return new ErrorMessages(e.getMessage() != null ? e.getMessage().toString() : "");
            }
        }


        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {
                // The dismissal is gated on isLoadingVisiable, so a task built with false never
                // touches the dialog.
                if (isLoadingVisiable) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (success instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                if (success == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Requests notifications with only the 100-item limit and no older/newer id, so it needs no
     * position to page from.
     */
    public static class GetAllNotificationTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private ProgressDialog progressDialog;
        private boolean isLoadingVisiable;
        private long forUserId;

        public GetAllNotificationTask(Context context, CustomListener.StringListener stringListener, boolean isLoadingVisiable, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.isLoadingVisiable = isLoadingVisiable;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                final String url = "https://api.diaryservice.example/api/notifications?limit=100";
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return respData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // The server-error text is read from resources on the worker thread, so
                        // context must still be usable when the request finishes.
                        ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return errorMessages;
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(e.getMessage() != null ? e.getMessage().toString() : "");
            }
        }


        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {
                if (isLoadingVisiable) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Dispatch order matches the other two tasks: error wrapper first, then null, then
                // the body.
                if (success instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) success).getMessage());
                    return;
                }
                if (success == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(success.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
