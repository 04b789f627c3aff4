/*
 * Fetches a child's sub-term performance report with one HTTP GET off the main thread and hands
 * the body back through a StringListener. onPreExecute can show a blocking progress dialog.
 * doInBackground builds the URL from childId and maps the status code to either the raw response
 * string or an ErrorMessages holder. onPostExecute, or onCancelled if the task was cancelled, then
 * closes the dialog and reports to the listener on the UI thread, echoing forUserId back on
 * success.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;

public class ExamReportTask {

    /**
     * Like any AsyncTask, an instance can be executed only once, so build a new one for each
     * request.
     */
    public static class getExamReportTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener stringListener;
        private Context context;
        private boolean isLoadingVisiable;
        private long childId;
        private long forUserId;

        public getExamReportTask(Context context, CustomListener.StringListener stringListener, boolean isLoadingVisiable, long childId, long forUserId) {
            this.stringListener = stringListener;
            this.context = context;
            this.isLoadingVisiable = isLoadingVisiable;
            this.childId = childId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog stays null when isLoadingVisiable is false, which is why the later
            // dismiss checks test it first.
            if (isLoadingVisiable)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // childId is the last path segment, so childId 42 gives
                // .../PerformanceReport/SubTerms/42.
                String url = "https://api.diary-service.example/api/PerformanceReport/SubTerms/" + childId;



                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("ExamReport Url = " + url);
                Logger.logger("ExamReport Response Data  : " + responseData.getResponse());

                int responseCode = responseData.getResponseCode();
                // 200, 204 and 201 all fall through to returning the body. Any other code, such as
                // 401 or 404, matches no case and reaches the null return below.
                switch (responseCode) {

                    case HttpURLConnection.HTTP_OK:

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_CREATED:


                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while sending or reading is shown to the user as a connectivity
                // problem instead of being rethrown.
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
                 try {
                     if (isLoadingVisiable && progressDialog != null && progressDialog.isShowing())
                         progressDialog.dismiss();

                     // ErrorMessages lets errors travel through the same Object result as the
                     // body. A null result means an unmapped status code and is passed on as
                     // onError(null).
                     if (object instanceof ErrorMessages)
                         stringListener.onError(((ErrorMessages) object).getMessage());
                      else if (object == null)
                         stringListener.onError(null);
                      else
                         stringListener.onSuccess(object.toString(), forUserId);
                } catch (Exception e) {
                     e.printStackTrace();
                 }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isLoadingVisiable && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // The framework calls this instead of onPostExecute after a cancel, so it must close
            // the dialog and notify the listener itself.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            stringListener.onError(null);
        }
    }

}
