/*
 * Loads the fee data for one child with a background HTTP GET and reports the body or an error
 * message to a ResponseListener. doInBackground turns the status code into either the response
 * string or an ErrorMessages holder, and onPostExecute unpacks that on the UI thread. No progress
 * dialog is shown, and forUserId is passed back on both the error and the success paths.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

public class FeesTask {

    public static class FeesFetch extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener listener;
        private long childId;
        private Context context;
        private long forUserId;

        public FeesFetch(Context context, CustomListener.ResponseListener listener, long childId, long forUserId) {
            this.listener = listener;
            this.childId = childId;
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
                // Example: childId 7 yields .../api/fees/child/7.
                String url = "https://api.diary-service.example/api/" + "fees/child/" + childId;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                int responseCode = responseData.getResponseCode();
                // 401 gets its own authorization message here. Codes with no case, such as 403 or
                // 404, leave the switch, and the task returns null.
                switch (responseCode) {

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return new ErrorMessages(context.getResources().getString(R.string.authorization_required));

                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }

            } catch (Exception e) {
                e.printStackTrace();

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                // A null result means an unmapped status code and is reported as onError(null,
                // forUserId).
                if (object instanceof ErrorMessages)
                    listener.onError(((ErrorMessages) object).getMessage(), forUserId);
                else if (object == null)
                    listener.onError(null, forUserId);
                else
                    listener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After a cancel, onPostExecute is skipped, so the user sees a connectivity toast and
            // the listener still gets an error callback.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            listener.onError(null, forUserId);
        }
    }


}
