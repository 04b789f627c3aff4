/*
 * Runs one daycare lookup off the main thread and reports the result to a DaycareListener on the
 * main thread. It has three AsyncTask variants: one for a whole grade, one for a single child, and
 * one for a child's timeline. Each variant takes the year, month and day from the caller's
 * Calendar, sends an authenticated GET for forUserId, and turns the HTTP status into a response
 * body, an ErrorMessages or null. onPostExecute then calls onSuccess with the body and a date from
 * DateUtils, or onError with either the message or null. Each task is run once by the caller with
 * execute().
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.util.Calendar;

/**
 * Only a namespace for the three task classes; it holds no state of its own.
 */
public class DayCareTask {

    /**
     * Loads the daycare data for a whole grade on the chosen day; the grade id goes in the request
     * path before the date.
     */
    public static class GetDaycare extends AsyncTask<Void, Void, Object> {
        private Context context;
        private long gradeId;
        private Calendar dateTime;
        private CustomListener.DaycareListener daycareResponse;
        private long forUserId;

        /**
         * Only stores the arguments. dateTime is kept as given and read again in onPostExecute, so
         * changing that Calendar before the task finishes changes both the URL date and the date
         * passed to onSuccess.
         */
        public GetDaycare(Context context, CustomListener.DaycareListener daycareResponse, long gradeId, Calendar dateTime, long forUserId) {
            this.daycareResponse = daycareResponse;
            this.dateTime = dateTime;
            this.context = context;
            this.gradeId = gradeId;
            this.forUserId = forUserId;
        }

        /**
         * Does no setup; this task shows no progress UI.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            ResponseData responseData;
            try {
                // Calendar.MONTH counts from zero, hence the +1, and no field is zero-padded: a
                // Calendar whose MONTH is 0 and DAY_OF_MONTH is 7 gives year/1/7.
                final String date = dateTime.get(Calendar.YEAR)
                        + "/" + (dateTime.get(Calendar.MONTH) + 1)
                        + "/" + dateTime.get(Calendar.DAY_OF_MONTH);
                // forUserId is handed to NetworkUtils with the request; the URL itself carries
                // only the grade and the date.
                responseData = NetworkUtils.sendHttpGet("https://api.service.example/api/daycare/grade/" + gradeId + "/" + date, forUserId);
                // Java matches switch labels by value, so the default placed above 408 and 500
                // still leaves those two codes to their own cases.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    default:
                        // Any other status, such as 401 or 404, comes back as null, which
                        // onPostExecute reports as onError(null) with no message.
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
                // The ErrorMessages check comes before the null check, so a failure with a message
                // is never mistaken for a plain failure.
                if (response instanceof ErrorMessages)
                    daycareResponse.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    daycareResponse.onError(null);
                else {
                    // Any non-null, non-error result is passed on as its toString() value,
                    // together with the Calendar formatted by DateUtils.getDaycareDate.
                    daycareResponse.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel(), so a cancelled task shows
         * a connection toast and still gives the listener one onError(null).
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context,
                    context.getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            daycareResponse.onError(null);
        }
    }

    /**
     * Same flow and result handling as GetDaycare, but it asks for one child's daycare data on the
     * chosen day.
     */
    public static class GetDaycareChild extends AsyncTask<Void, Void, Object> {

        private Context context;
        private long childId;
        private Calendar dateTime;
        private CustomListener.DaycareListener daycareResponse;
        private long forUserId;

        public GetDaycareChild(Context context, CustomListener.DaycareListener daycareResponse, long childId, Calendar dateTime, long forUserId) {
            this.daycareResponse = daycareResponse;
            this.dateTime = dateTime;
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
            ResponseData responseData;
            try {
                final String date = dateTime.get(Calendar.YEAR)
                        + "/" + (dateTime.get(Calendar.MONTH) + 1)
                        + "/" + dateTime.get(Calendar.DAY_OF_MONTH);
                // Here the date is part of the path and the child id is sent as the ids query
                // value, for example children/year/1/7?ids=42.
                responseData = NetworkUtils.sendHttpGet("https://api.service.example/api/daycare/children/" + date + "?ids=" + childId, forUserId);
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
                if (response instanceof ErrorMessages)
                    daycareResponse.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    daycareResponse.onError(null);
                else {
                    // Uses the same success contract as the grade lookup, so one DaycareListener
                    // implementation can serve both.
                    daycareResponse.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));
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
            daycareResponse.onError(null);
        }
    }

    /**
     * Same flow as the other two tasks, but it requests the daycare timeline for one child; the
     * child id comes before the date in the path.
     */
    public static class GetDaycareParent extends AsyncTask<Void, Void, Object> {

        private Context context;
        private long childId;
        private Calendar dateTime;
        private CustomListener.DaycareListener daycareResponse;
        private long forUserId;

        public GetDaycareParent(Context context, CustomListener.DaycareListener daycareResponse, long childId, Calendar dateTime, long forUserId) {
            this.daycareResponse = daycareResponse;
            this.dateTime = dateTime;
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
            ResponseData responseData;
            try {
                final String date = dateTime.get(Calendar.YEAR)
                        + "/" + (dateTime.get(Calendar.MONTH) + 1)
                        + "/" + dateTime.get(Calendar.DAY_OF_MONTH);
                // The child id and date are joined into the path with no encoding, in the same
                // unpadded year/month/day form.
                responseData = NetworkUtils.sendHttpGet("https://api.service.example/api/daycare/timeline/child/" + childId + "/" + date, forUserId);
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
                if (response instanceof ErrorMessages)
                    daycareResponse.onError(((ErrorMessages) response).getMessage());
                else if (response == null)
                    daycareResponse.onError(null);
                else {
                    daycareResponse.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));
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
            daycareResponse.onError(null);
        }
    }

}
