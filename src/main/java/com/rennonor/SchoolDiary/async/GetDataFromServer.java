/*
 * Runs HTTP requests on AsyncTask threads in two styles. GetDataFromServer is a wrapper: the
 * constructor fixes the callback, a request number and the HTTP method, setLoader can ask for a
 * progress dialog, and InitialiseRequest stores the URL and payload and starts a non-static inner
 * task. That task reads the outer fields as it runs and passes the whole ResponseData to an
 * IAsyncTaskCompleteListener. The static nested tasks each call one channel-message endpoint, turn
 * the status code into the body or an ErrorMessages holder, dismiss their dialog and report to a
 * StringListener on the UI thread.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;

public class GetDataFromServer {
    private Context context;
    private String url=null;
    private String payload;




    /**
     * Passed back on every callback so one listener can tell which request finished. The
     * constructor always replaces the initial value.
     */
    private int webServiceNumber = 1;
    /**
     * onPreExecute reads this, so setLoader must be called before InitialiseRequest to have any
     * effect. It defaults to false, meaning no dialog.
     */
    private boolean needLoader;

    /**
     * Holds only the most recent task, because each InitialiseRequest call replaces it.
     */
    private GetDataInAsyncTaskClass getDataInAsyncTask=null;

    private IAsyncTaskCompleteListener<ResponseData> callBack;

    /**
     * Selects the HTTP verb in doInBackground. A value outside 1 to 4 sends nothing, and the
     * callback receives OnTaskError with a null result.
     */
    private int method;

    /**
     * type is stored as method. cl and webServiceNumber are used on every completion.
     */
    public GetDataFromServer(IAsyncTaskCompleteListener<ResponseData> cl, int webServiceNumber, int type) {

        this.callBack = cl;
        this.webServiceNumber = webServiceNumber;
        this.method = type;
    }


    public void setLoader(boolean needLoader) {
        this.needLoader = needLoader;
    }

    /**
     * Starts the task on THREAD_POOL_EXECUTOR, so requests from different instances can run in
     * parallel rather than one after another. The inner task reads url, payload and method from
     * this instance when it runs, so they must stay unchanged until it completes. Only forUserId
     * is copied into the task.
     */
    public void InitialiseRequest(Context context, String  url, String payload, long forUserId) {

        this.url=url;
        this.context = context;
        this.payload = payload;
        getDataInAsyncTask = new GetDataInAsyncTaskClass(forUserId);
        getDataInAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static so it can read the outer request fields and the callback. It holds a reference to
     * the outer instance for its whole lifetime.
     */
    public class GetDataInAsyncTaskClass extends AsyncTask<String, Void, ResponseData> {
        private ProgressDialog mProgressDialog;
       /**
        * Passed to every NetworkUtils call and not otherwise used here.
        */
       private long forUserId;

        public GetDataInAsyncTaskClass(long forUserId) {

            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            // Needs context, which InitialiseRequest sets before starting the task.
            if (needLoader)
                mProgressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        // method: 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE
        protected ResponseData doInBackground(String... uri) {
            // Stays null if method matches no case, and onPostExecute treats that as an error.
            ResponseData responseData = null;
            try {
                switch (method) {
                    case 1: {
                           responseData = NetworkUtils.sendHttpGet(url,forUserId);

                    }
                    break;

                    case 2: {

                           // POST, PUT and DELETE send the payload string as given. GET does not
                           // use it.
                           responseData = NetworkUtils.sendHttpPost(url,payload,forUserId);

                    }
                    break;

                    case 3: {

                           responseData = NetworkUtils.sendHttpPut(url, payload,forUserId);

                    }
                    break;
                    case 4: {

                           responseData = NetworkUtils.sendHttpDelete(url, payload, forUserId);

                    }
                    break;

                }
                return responseData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        protected void onPostExecute(ResponseData result) {
            // Cancels whichever task the outer field currently holds. For a single request that is
            // this task, whose work is already done, so onCancelled is not triggered.
            getDataInAsyncTask.cancel(true);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Only a non-null result carries a status code to inspect.
            if (result != null) {

                int responseType = result.getResponseCode();

                // 200, 204 and 201 count as success. Every other code, including 401, 408 and 500,
                // goes to OnTaskError with the full ResponseData so the caller can read the code
                // and body itself. For example, a 404 result calls OnTaskError(result,
                // webServiceNumber).
                switch (responseType) {


                    case HttpURLConnection.HTTP_OK:

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_CREATED:


                    callBack.OnTaskSuccess(result, webServiceNumber);
                    break;

                    default:

                        callBack.OnTaskError(result, webServiceNumber);
                        break;




                }
            } else
                callBack.OnTaskError(result, webServiceNumber);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Reached instead of onPostExecute after a cancel during the request. It reports
            // OnTaskError with null, the same as a failed request.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            callBack.OnTaskError(null, webServiceNumber);
        }
    }


    /**
     * Posts a rejection for one channel message, showing a dialog throughout. It overrides no
     * onCancelled, so a cancelled run reports nothing to the listener.
     */
    public static class ChannelRejectTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private long messageId;
        private String reasonText;
        private long forUserId;

        /**
         * The listener and text parameters are stored as pendingApprovalListener and reasonText.
         */
        public ChannelRejectTask(Context context, CustomListener.StringListener studentPerformanceListener, long messageId, String replyText, long forUserId) {
            this.pendingApprovalListener = studentPerformanceListener;
            this.context = context;

            this.messageId = messageId;

            this.reasonText = replyText;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {

                // Gson serializes this to a JSON object with id and reason. For example, id 15 and
                // reason Spam become {"id":15,"reason":"Spam"}.
                JsonObject object = new JsonObject();
                object.addProperty("id", messageId);
                object.addProperty("reason", reasonText);

                String url = "https://api.diary-service.example/api/ChannelMessages/Reject";
                ResponseData responseData = NetworkUtils.sendHttpPost(url, object.toString(), forUserId);
                Logger.logger("ChannelRejectTask Url = " + url);
                Logger.logger("ChannelRejectTask Approval Response Data  : " + responseData.getResponse());

                int responseCode = responseData.getResponseCode();
                // 200, 204 and 201 return the body, and 408 and 500 map to user messages. Anything
                // else falls through to the null return.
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

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                // This task always creates progressDialog in onPreExecute, so it is dismissed
                // without a null check.
                progressDialog.dismiss();

                // A null result here means a status code with no case, such as 404, and it reaches
                // onError(null).
                if (object instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) object).getMessage());
                else if (object == null)
                    pendingApprovalListener.onError(null);
                else
                    pendingApprovalListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lists approved or rejected channel messages, optionally only those newer than a given id.
     */
    public static class AllApprovalRejectTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private boolean isApproval;
        private boolean isNewerThan;
        /**
         * Boxed, so it can be null. It is read only when isNewerThan is true, and a null value
         * would be concatenated as the text null.
         */
        private Long newerThanId;
        private long forUserId;

        public AllApprovalRejectTask(Context context, CustomListener.StringListener studentPerformanceListener, boolean isApproval, boolean isNewerThan, Long newerThanId, long forUserId) {
            this.pendingApprovalListener = studentPerformanceListener;
            this.context = context;
            this.isApproval = isApproval;
            this.isNewerThan = isNewerThan;
            this.newerThanId = newerThanId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url;
                // Chooses between four URLs: isApproval picks Approved or Rejected, and
                // isNewerThan switches to the form ending in the id and a fixed 50. Example:
                // isApproval false, isNewerThan true and newerThanId 300 give
                // .../Rejected/ChannelMessages/All/newerThan/300/50.
                if (isApproval) {
                    url = "https://api.diary-service.example/api/ChannelMessages/Approved/";

                    if (isNewerThan)
                        url = "https://api.diary-service.example/api/ChannelMessages/Approved/ChannelMessages/All/newerThan/" + newerThanId+"/50";
                } else {
                    url = "https://api.diary-service.example/api/ChannelMessages/Rejected/";
                    if (isNewerThan)
                        url = "https://api.diary-service.example/api/ChannelMessages/Rejected/ChannelMessages/All/newerThan/" + newerThanId+"/50";
                }


                // Logs neither the URL nor the response, unlike the sibling tasks.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);


                int responseCode = responseData.getResponseCode();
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

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                progressDialog.dismiss();

                if (object instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) object).getMessage());
                else if (object == null)
                    pendingApprovalListener.onError(null);
                else
                    pendingApprovalListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Approves one channel message by posting to a URL that ends in its id.
     */
    public static class ChannelApprovalTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private long messageId;
        private long forUserId;

        public ChannelApprovalTask(Context context, CustomListener.StringListener studentPerformanceListener, long messageId, long forUserId) {
            this.pendingApprovalListener = studentPerformanceListener;
            this.context = context;
            this.messageId = messageId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Example: messageId 88 gives .../ChannelMessages/Approve/88.
                String url = "https://api.diary-service.example/api/ChannelMessages/Approve/" + messageId;

                // The id travels in the path, so null is passed as the body.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);
                Logger.logger("ChannelApprovalTask Url = " + url);
                Logger.logger("ChannelApprovalTask Approval Response Data  : " + responseData.getResponse());

                int responseCode = responseData.getResponseCode();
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

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                progressDialog.dismiss();

                if (object instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) object).getMessage());
                else if (object == null)
                    pendingApprovalListener.onError(null);
                else
                    pendingApprovalListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends edited text for one channel message to the Edit endpoint as JSON with id and text.
     */
    public static class ChannelEditApprovalTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private long messageId;
        private String editText;
        private long forUserId;

        /**
         * replyText is stored as editText and sent as the text property.
         */
        public ChannelEditApprovalTask(Context context, CustomListener.StringListener studentPerformanceListener, long messageId, String replyText, long forUserId) {
            this.pendingApprovalListener = studentPerformanceListener;
            this.context = context;
            this.messageId = messageId;
            this.editText = replyText;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses a fixed English loading string rather than the loading_please_wait resource.
            progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonObject object = new JsonObject();
                object.addProperty("id", messageId);
                object.addProperty("text", editText);
                String url = "https://api.diary-service.example/api/ChannelMessages/Edit";

                ResponseData responseData = NetworkUtils.sendHttpPost(url, object.toString(), forUserId);
                Logger.logger("ChannelEditApprovalTask Url = " + url);
                Logger.logger("ChannelEditApprovalTask Approval Response Data  : " + responseData.getResponse());

                int responseCode = responseData.getResponseCode();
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

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                progressDialog.dismiss();

                if (object instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) object).getMessage());
                else if (object == null)
                    pendingApprovalListener.onError(null);
                else
                    pendingApprovalListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads pending channel messages, or all messages newer than an id, with an optional dialog.
     */
    public static class PendingApprovalTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private Context context;
        private boolean isNewerThan;
        private Long newerThanId;
        private boolean isLoading;
        private long forUserId;

        public PendingApprovalTask(Context context, CustomListener.StringListener studentPerformanceListener, boolean isNewerThan, Long newerThanId, boolean isLoading, long forUserId) {
            this.pendingApprovalListener = studentPerformanceListener;
            this.context = context;
            this.isNewerThan = isNewerThan;
            this.newerThanId = newerThanId;
            this.isLoading = isLoading;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When isLoading is false, progressDialog stays null, which is why onPostExecute
            // checks it before dismissing.
            if(isLoading)
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url;
                // This URL has no page-size suffix. Example: newerThanId 120 gives
                // .../ChannelMessages/All/newerThan/120.
                if (isNewerThan) {
                    url = "https://api.diary-service.example/api/ChannelMessages/All/newerThan/" + newerThanId;
                } else {
                    url = "https://api.diary-service.example/api/ChannelMessages/Pending/";
                }

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("Pending Url = " + url);
                int responseCode = responseData.getResponseCode();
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

                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();

                // Mapped error codes pass their message to onError. An unmapped code such as 404
                // passes a null string.
                if (object instanceof ErrorMessages)
                    pendingApprovalListener.onError(((ErrorMessages) object).getMessage());
                else if (object == null)
                    pendingApprovalListener.onError(null);
                else
                    pendingApprovalListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
