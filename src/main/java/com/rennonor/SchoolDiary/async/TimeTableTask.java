/*
 * Fetches a weekly timetable for a date range on a background thread and passes either the raw
 * response text or an error message to a StringListener. onPreExecute can show a blocking progress
 * dialog. doInBackground picks a query by grade or by child and turns the HTTP status into a
 * result object. onPostExecute closes the dialog and turns that object into exactly one listener
 * call.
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

public class TimeTableTask {

    public static class GetTimeTable extends AsyncTask<Void, Void, Object> {

        /**
         * Created only when isLoadingVisiable is true, which is why onPostExecute checks it for
         * null before dismissing.
         */
        private ProgressDialog progressDialog;
        private Context context;
        private long childId;
        private CustomListener.StringListener stringListener;
        private boolean isLoadingVisiable;
        private long gradeId;
        private String startDate;
        private String endDate;
        private long forUserId;

        public GetTimeTable(Context context, CustomListener.StringListener stringListener,
                            boolean isLoadingVisiable, long childId, long gradeId, String startDate, String endDate,
                            long forUserId)
        {
            this.context = context;
            this.stringListener = stringListener;
            this.isLoadingVisiable = isLoadingVisiable;
            this.childId = childId;
            this.context = context ;
            this.gradeId = gradeId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isLoadingVisiable)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // A non-zero gradeId wins. With gradeId 5 the gradeId query is built and childId
                // is ignored, while gradeId 0 with childId 12 builds the childId query. The dates
                // are appended as given, so they must already be in the form the server accepts.
                String url  = gradeId!=0?
                        "https://api.diary-host.example/api/weeklyplanner/daterange?gradeId="+gradeId+"&fromDate="+startDate+"&toDate="+endDate:
                        "https://api.diary-host.example/api/weeklyplanner/daterange?childId=" + childId
                                + "&fromDate=" + startDate + "&toDate=" + endDate;
                ResponseData sendHttpGetData = NetworkUtils.sendHttpGet(url, forUserId);

                // A 200, 201 or 204 returns the body, a 500 returns an ErrorMessages with the
                // server-error text, and any other code returns null. onPostExecute tells these
                // three results apart by their type.
                switch (sendHttpGetData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return sendHttpGetData.getResponse();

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
                if (isLoadingVisiable && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The ErrorMessages test must come before the last branch, or its toString would
                // be handed to onSuccess as if it were data.
                if (response instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) response).getMessage());
                } else if (response == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(response.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
