/*
 * Sends the app's requests for the backend's wall, thread, message, summary and media endpoints.
 * Each nested AsyncTask sends one request from doInBackground and passes the outcome to a
 * CustomListener callback from onPostExecute on the main thread. Most background methods return
 * one of three things: a success value (a parsed object, a list of Wall items, a byte array or the
 * raw response text), an ErrorMessages holding a localized message for a 500 reply or a network
 * failure, or null for the remaining outcomes. onPostExecute routes these by instanceof and null
 * checks. The two wall list tasks also copy paging ids from the reply into fields for the
 * callback, and save the server's request time in the per-user UserPreferenceManager so a later
 * NEWER_THAN load can send it back. Several tasks show a ProgressDialog, or the static
 * WallListActivity.progressView, in onPreExecute and hide it again in onPostExecute.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.WallListActivity;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own and only groups the tasks; what the nested tasks do share is the
 * per-user UserPreferenceManager and the static WallListActivity.progressView.
 */
public class WallTask {

    /**
     * Chooses the paging query of MyWallTask and MyWallRepliesTask: OLDER_THAN sends the last
     * loaded item id, NEWER_THAN sends the request time saved after the previous load, and
     * FIRST_TIME, like any case whose condition fails, can at most add a limit.
     */
    public enum WallLoadingType{
        FIRST_TIME, OLDER_THAN, NEWER_THAN
    }

    /**
     * Fetches the details of a single wall thread.
     */
    public static class WallResponseTask extends AsyncTask<Object, Void, Object>{

        /**
         * Hosts the ProgressDialog that onPreExecute shows unconditionally and supplies the error
         * strings, so it has to be a Context that can display a dialog, such as an Activity.
         */
        private Context context;
        private ProgressDialog progressDialog;
        /**
         * Receives the outcome in onPostExecute: onSuccess with the parsed ChatMessage, or onError
         * with a message or null.
         */
        private CustomListener.MyWallDetailsListener myWallListener;
        /**
         * Selects the account for the request; NetworkUtils.sendHttpGet receives it together with
         * the URL.
         */
        private long forUserId;
        /**
         * Appended as the last path segment of the thread URL; doInBackground ignores its own
         * params and uses this value instead.
         */
        private long threadId;

        private Child selectedChild;

        /**
         * An AsyncTask instance can be executed only once, so a fresh WallResponseTask has to be
         * built for each fetch.
         */
        public WallResponseTask(Context context, CustomListener.MyWallDetailsListener myWallListener, long forUserId, long threadId, Child selectedChild) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.forUserId = forUserId;
            this.threadId = threadId;
            this.selectedChild = selectedChild;
        }

        /**
         * Same as the other constructor except that selectedChild stays null.
         */
        public WallResponseTask(Context context, CustomListener.MyWallDetailsListener myWallListener, long forUserId, long threadId) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.forUserId = forUserId;
            this.threadId = threadId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and dismissed in onPostExecute; setCancelable
            // lets the user close it with Back, which hides the dialog but leaves the request and
            // the later listener callback running.
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
            progressDialog.setCancelable(true);
        }

        /**
         * Runs off the main thread and returns one of three shapes: a ChatMessage on success, an
         * ErrorMessages whose text onPostExecute forwards to onError, or null, which becomes
         * onError(null).
         */
        @Override
        protected Object doInBackground(Object... params) {

            // Starts as null so that a 204, a 200 or 201 without a body, and any exception that is
            // only logged all end with null coming back from the last return.
            ChatMessage myWallResponse = null;
            try {
                String url = "https://api.diary.example/api/thread";
                // For thread id 42 the request goes to the thread endpoint with /42 appended.
                url += "/" + threadId;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                // 200 and 201 are both treated as success; 204 leaves through the final return,
                // 500 gets a server error message, and every other code returns null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        if (responseData.getResponse() != null){
                            // Parsing into a JSONObject first means a body that is not a JSON
                            // object throws JSONException here, which the catch-all turns into a
                            // null result; the object is then re-serialized for Gson to map onto
                            // ChatMessage.
                            JSONObject jsonObject = new JSONObject(responseData.getResponse());
                            Gson gson = new Gson();
                            myWallResponse = gson.fromJson(jsonObject.toString(), ChatMessage.class);
                        }
                        // Returns null when the body was null, which onPostExecute reports as
                        // onError(null).
                        return myWallResponse;

                    // Breaking out instead of returning makes 204 reach the final return, which
                    // hands back the still null result.
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // No content
                        break;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // onPostExecute passes this text to onError, so the screen can show a
                        // server error instead of a generic failure.
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        // Covers codes such as 401, 403 or 404; the listener gets onError(null)
                        // and cannot tell them apart.
                        return null;
                }
            } catch (UnknownHostException e) {
                // A failed host lookup and a socket timeout are both reported with the same
                // ask-to-check-the-network message.
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;

            } catch (Exception e) {
                // Every other exception, including JSON and Gson parse errors, is only logged, and
                // the method falls through to return null.
                e.printStackTrace();
            }

            return myWallResponse;
        }

        @Override
        protected void onPostExecute(Object fetchData) {
            super.onPostExecute(fetchData);

            try{
                // progressDialog is non-null here because onPreExecute creates it unconditionally;
                // the isShowing check skips a dialog the user already cancelled.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // ErrorMessages is tested first because every remaining non-null value is cast to
                // ChatMessage.
                if (fetchData instanceof ErrorMessages){
                    myWallListener.onError(((ErrorMessages) fetchData).getMessage());

                }else if (fetchData == null){
                    myWallListener.onError(null);

                }else{
                    myWallListener.onSuccess((ChatMessage) fetchData);
                }
            }catch (Exception e){
                // Also reached when the listener's own onSuccess or onError throws, in which case
                // the listener receives onError(null) after the callback that failed.
                e.printStackTrace();
                myWallListener.onError(null);
            }
        }
    }

    /**
     * Loads one page of the user's wall and hands the listener the Wall list together with the
     * olderThanId and newerThanId cursors taken from the reply.
     */
    public static class MyWallTask extends AsyncTask<Long, Void, Object> {

        /**
         * When true a ProgressDialog is shown; when false, isfromWallList decides whether the
         * shared progress view in WallListActivity is started instead.
         */
        private boolean showProgressDialog;
        private Context context;
        private ProgressDialog progressDialog;
        private CustomListener.MyWallListener myWallListener;
        /**
         * Together with the id passed to execute and limit, selects the single query parameter
         * added to the URL.
         */
        private WallLoadingType type;
        private String TAG = "MyWallTask";
        /**
         * Sent only when larger than 10, and only when neither the older-than nor the newer-than
         * branch applies.
         */
        private int limit;
        private long forUserId;
        /**
         * Paging cursors copied from the reply in doInBackground and read in onPostExecute, where
         * AsyncTask makes the background writes visible. They stay 0 when the reply omits them,
         * since each task instance runs once.
         */
        private long olderThanId;
        private long newerThanId;
        /**
         * A boxed Boolean that onPreExecute unboxes when showProgressDialog is false, so it must
         * not be null in that case.
         */
        private Boolean isfromWallList;


        /**
         * limit has no effect unless it is above 10; forUserId picks both the account for the
         * request and the preference store holding the newer-than time.
         */
        public MyWallTask(Context context, CustomListener.MyWallListener  myWallListener,
                          boolean showProgressDialog, WallLoadingType type,
                          int limit, long forUserId, Boolean isfromWallList) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.showProgressDialog = showProgressDialog;
            this.type = type;
            this.limit = limit;
            this.forUserId = forUserId;
            this.isfromWallList = isfromWallList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // At most one indicator is started: the dialog when requested, otherwise
            // WallListActivity.progressView when the call comes from the wall list; that static
            // view must already be set, as it is used without a null check.
            if (showProgressDialog){
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
            }else if (isfromWallList){
                WallListActivity.progressView.setVisibility(View.VISIBLE);
                WallListActivity.progressView.start();
            }
        }

        /**
         * The first execute argument is the id of the last loaded item, 0 when there is none; the
         * result is an ArrayList of Wall, an ErrorMessages, or null.
         */
        @Override
        protected Object doInBackground(Long... params) {

            try {
                // Unboxing happens inside the try, so calling execute with no value or with null
                // ends in the catch-all and a null result rather than a crash.
                long lastItemId = params[0];
                String wallForUserUrl = "https://api.diary.example/api/wall";
                // Preferences scoped to forUserId hold the newer-than and older-than times that
                // this task reads and rewrites.
                UserPreferenceManager appPreferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);
                // The branches are exclusive, so at most one query parameter is added. With last
                // id 57 and OLDER_THAN the URL ends in ?olderThan=57; with NEWER_THAN and a saved
                // time T it ends in ?newerThanDateTime=T; a last id of 0, FIRST_TIME, or
                // NEWER_THAN with no saved time gives ?limit=20 for a limit of 20 and no query at
                // all for a limit of 10.
                if (lastItemId != 0 && type == WallLoadingType.OLDER_THAN) {
                    wallForUserUrl += "?olderThan=" + lastItemId;
                }else if (lastItemId != 0 && type == WallLoadingType.NEWER_THAN && appPreferenceManager.getNewerThanDateTime() != null) {
                    // The saved time is the requestDateTime stored by an earlier successful load
                    // of this user's wall.
                    wallForUserUrl += "?newerThanDateTime=" + appPreferenceManager.getNewerThanDateTime();
                }else if (limit > 10){
                    wallForUserUrl += "?limit=" + limit;
                }

                // Stays empty on a 204 and on a 200 without a wallResponses array, so those cases
                // reach onSuccess with an empty list rather than onError.
                ArrayList<Wall> listWall = new ArrayList<>();
                ResponseData responseData = NetworkUtils.sendHttpGet(wallForUserUrl, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        if (responseData.getResponse() !=  null){
                            String wallResponse = responseData.getResponse();
                            JSONObject jsonObject = new JSONObject(wallResponse);
                            // Each array element is turned back into text and decoded by Gson into
                            // a Wall, keeping the server's order in the list.
                            if (jsonObject.has("wallResponses")) {
                                Gson gson = new Gson();
                                JSONArray jsonArray = jsonObject.getJSONArray("wallResponses");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String wallObject = jsonArray.getJSONObject(i).toString();

                                    Wall wall = gson.fromJson(wallObject, Wall.class);
                                    listWall.add(wall);
                                }
                            }
                            // A missing olderThanId is only logged; the field keeps 0, and that
                            // value is what onSuccess receives.
                            if (jsonObject.has("olderThanId")) {
                                olderThanId = jsonObject.getLong("olderThanId");
                            } else {
                                Log.e("tes","No olderthan id");
                            }
                            if (jsonObject.has("newerThanId")) {
                                newerThanId = jsonObject.getLong("newerThanId");
                            }
                            // Saved on every successful reply that carries it, whatever the
                            // loading type, so the next NEWER_THAN call uses the time of the most
                            // recent reply of any kind.
                            if (jsonObject.has("requestDateTime")) {
                                String requestDateTime = jsonObject.getString("requestDateTime");
                                appPreferenceManager.setNewerThanDateTime(requestDateTime);
                            }
                            // Of the two wall list tasks, only this one stores an older-than time;
                            // the replies task keeps just the newer-than time.
                            if (jsonObject.has("olderThanDateTime")) {
                                String olderDateTime = jsonObject.getString("olderThanDateTime");
                                appPreferenceManager.setOlderThanDateTime(olderDateTime);
                            }

                        }

                        // A 200 or 201 with a null body also returns the empty list, so it counts
                        // as success.
                        return listWall;

                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return listWall;
                    // The user is flagged as unauthorized only when the app-wide migrated-token
                    // preference is set; either way the listener gets onError(null).
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext()))
                            appPreferenceManager.setUnAuthorized(true);
                        return null;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default: // fall out
                        // Any status not listed above yields null and therefore onError(null).
                        return null;
                }
            } catch (UnknownHostException e) {
                // Four kinds of connection failure, from host lookup through refused connection
                // and timeouts, share one check-the-network message.
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (ConnectException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (Exception e) {
                // Parse errors and anything else not caught above are only logged and produce
                // null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                // progressDialog is null when showProgressDialog was false.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Hides the shared view for every MyWallTask, whatever isfromWallList was,
                // provided the view exists and reports itself activated.
                if (WallListActivity.progressView != null && WallListActivity.progressView.isActivated()){
                    WallListActivity.progressView.stop();
                    WallListActivity.progressView.setVisibility(View.GONE);
                }

                // The cast assumes any other non-null result is the ArrayList built in
                // doInBackground; olderThanId and newerThanId go along with it.
                if (result instanceof ErrorMessages) {
                    myWallListener.onError(((ErrorMessages) result).getMessage());
                }else if (result == null){
                    myWallListener.onError(null);
                }else
                    myWallListener.onSuccess((ArrayList<Wall>) result, olderThanId, newerThanId);

            } catch (Exception e) {
                // Also catches exceptions thrown by the listener, which then receives
                // onError(null) as well.
                e.printStackTrace();
                myWallListener.onError(null);
            }
        }
    }//MyWallTask

    /**
     * Same paging flow as MyWallTask, but for the replies under one channel message: the URL
     * carries the channel message id, the newer-than time is saved per channel message, and the
     * Context is held through a WeakReference.
     */
    public static class  MyWallRepliesTask extends AsyncTask<Long, Void, Object> {

        private boolean showProgressDialog;
        /**
         * Read with get() at each use, so the referent has to still exist when the dialog or the
         * error strings are needed.
         */
        private WeakReference<Context> context;
        private ProgressDialog progressDialog;
        private CustomListener.MyWallListener myWallListener;
        private WallLoadingType type;
        private String TAG = "MyWallTask";
        private int limit;
        private long forUserId;
        /**
         * Added as a path segment and used as the key for the saved newer-than time, so each reply
         * thread keeps its own paging time.
         */
        private long channelMessageId;
        private long olderThanId;
        private long newerThanId;
        private Boolean isfromWallList;


        /**
         * Takes the same arguments as MyWallTask plus channelMessageId, with the context passed in
         * already wrapped by the caller.
         */
        public MyWallRepliesTask(WeakReference<Context> context, CustomListener.MyWallListener  myWallListener,
                          boolean showProgressDialog, WallLoadingType type,
                          int limit, long forUserId, long channelMessageId, Boolean isfromWallList) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.showProgressDialog = showProgressDialog;
            this.type = type;
            this.limit = limit;
            this.forUserId = forUserId;
            this.channelMessageId = channelMessageId;
            this.isfromWallList = isfromWallList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressDialog){
                // Cancelable as in WallResponseTask, so closing the dialog does not stop the
                // request.
                progressDialog = ProgressDialog.show(context.get(), "", context.get().getResources().getString(R.string.loading_please_wait));
                progressDialog.setCancelable(true);
            }else if (isfromWallList){
                WallListActivity.progressView.start();
                WallListActivity.progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Long... params) {

            try {
                // Same unboxing rule as MyWallTask: a missing or null first argument ends in the
                // catch-all and a null result.
                long lastItemId = params[0];
                Logger.logger(TAG,"lastItemId :" +lastItemId + " Type" +type );
                // For channel message 12 the path ends in /channelMessageId/12, and the query
                // parameter chosen below is appended after it.
                String wallForUserUrl = "https://api.diary.example/api/wall" +"/channelMessageId/" +channelMessageId;

                UserPreferenceManager appPreferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context.get());
                // Branch order as in MyWallTask; with last id 80 and OLDER_THAN the path ends in
                // /channelMessageId/12?olderThan=80.
                if (lastItemId != 0 && type == WallLoadingType.OLDER_THAN) {
                    wallForUserUrl += "?olderThan=" + lastItemId;
                }else if (lastItemId != 0 && type == WallLoadingType.NEWER_THAN && appPreferenceManager.getRepliesNewerThanDateTime(channelMessageId) != null) {
                    // The saved time is looked up twice, once for the check and once for the URL,
                    // both by channelMessageId.
                    wallForUserUrl += "?newerThanDateTime=" + appPreferenceManager.getRepliesNewerThanDateTime(channelMessageId);
                }else if (limit > 10){
                    wallForUserUrl += "?limit=" + limit;
                }

                // Empty on a 204 or when wallResponses is absent, which the listener receives as
                // an empty success.
                ArrayList<Wall> listWall = new ArrayList<>();
                ResponseData responseData = NetworkUtils.sendHttpGet(wallForUserUrl, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        if (responseData.getResponse() !=  null){
                            String wallResponse = responseData.getResponse();
                            JSONObject jsonObject = new JSONObject(wallResponse);
                            if (jsonObject.has("wallResponses")) {
                                Gson gson = new Gson();
                                JSONArray jsonArray = jsonObject.getJSONArray("wallResponses");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String wallObject = jsonArray.getJSONObject(i).toString();

                                    Wall wall = gson.fromJson(wallObject, Wall.class);
                                    listWall.add(wall);
                                }
                            }
                            // As in MyWallTask, a missing olderThanId is only logged and the
                            // listener receives 0.
                            if (jsonObject.has("olderThanId")) {
                                olderThanId = jsonObject.getLong("olderThanId");
                            } else {
                                Log.e("tes","No olderthan id");
                            }
                            if (jsonObject.has("newerThanId")) {
                                newerThanId = jsonObject.getLong("newerThanId");
                            }
                            // Stored under this channel message's key, which is the key the
                            // NEWER_THAN branch above reads.
                            if (jsonObject.has("requestDateTime")) {
                                String requestDateTime = jsonObject.getString("requestDateTime");
                                appPreferenceManager.setRepliesNewerThanDateTime(channelMessageId, requestDateTime);
                            }

                        }

                        return listWall;

                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return listWall;
                    // Same unauthorized handling as MyWallTask; the listener gets onError(null).
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext()))
                            appPreferenceManager.setUnAuthorized(true);
                        return null;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.get().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    default: // fall out
                        return null;
                }
            } catch (UnknownHostException e) {
                // Host lookup failures, refused connections and timeouts all produce the same
                // check-the-network message.
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (ConnectException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                ErrorMessages errorMessages = new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
                return errorMessages;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {

                // Both indicators are hidden before the listener runs, so the callback sees the
                // screen without a spinner.
                if (WallListActivity.progressView != null && WallListActivity.progressView.isActivated()){
                    WallListActivity.progressView.stop();
                    WallListActivity.progressView.setVisibility(View.GONE);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // ErrorMessages first, then null, and any remaining value is cast to the Wall
                // list.
                if (result instanceof ErrorMessages) {
                    myWallListener.onError(((ErrorMessages) result).getMessage());
                }else if (result == null){
                    myWallListener.onError(null);
                }else
                    myWallListener.onSuccess((ArrayList<Wall>) result, olderThanId, newerThanId);

            } catch (Exception e) {
                e.printStackTrace();
                myWallListener.onError(null);
            }
        }
    }//MyWallRepliesTask

    /**
     * Downloads the media of one message into memory and returns the raw bytes; failures carry no
     * message and reach the listener as onError().
     */
    public static class VWeetGetRecorded extends AsyncTask<Object, Void, byte[]> {

        /**
         * The dialog is shown only if the referent still exists when onPreExecute runs.
         */
        private WeakReference<Context> contextRef;
        private ProgressDialog progressDialog;
        private CustomListener.GetRecordedVWeetListener userListener;
        private String TAG = "GET RECOREDED VWEET";
        String messageType;
        private long forUserId;

        public VWeetGetRecorded(WeakReference<Context> context, CustomListener.GetRecordedVWeetListener userListener, String messageType, long forUserId) {
            this.userListener = userListener;
            this.messageType = messageType;
            this.forUserId = forUserId;
            this.contextRef = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading_please_wait));
            }
        }

        /**
         * params[0] must be a Long message id: the (long) cast unboxes it, so an Integer throws
         * ClassCastException, which the catch-all turns into null.
         */
        @Override
        protected byte[] doInBackground(Object... params) {

            try {

                String url = "https://api.diary.example/api/media/message/" + (long) params[0];
                // Opens a connection to specified URL.
                HttpURLConnection urlConnection = NetworkUtils.getHttpMedia(url, forUserId);
                // getResponseCode waits for the server's status; an IOException from it goes to
                // the IOException catch and the result is null.
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        // The whole body is buffered in memory, so the file has to fit in the
                        // heap.
                        InputStream is = urlConnection.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            // Each read fills at most 1024 bytes and returns -1 at end of stream;
                            // a 2500-byte body needs at least three reads, for instance 1024, 1024
                            // and 452.
                            byte[] buf = new byte[1024];
                            int len;
                            while (-1 != (len = is.read(buf))) {
                                bos.write(buf, 0, len);
                            }
                        } finally {
                            // The finally closes the stream and disconnects even when a read
                            // fails; that IOException then reaches the catch below and the method
                            // returns null.
                            is.close();
                            urlConnection.disconnect();
                        }
                        // Closing a ByteArrayOutputStream leaves its contents intact, so
                        // toByteArray still returns every byte written.
                        bos.close();
                        byte[] file = bos.toByteArray();
                        Logger.logger(TAG, "***DATA:" + file.length);
                        return file;

                    // Breaking out sends a 204 to the final return null, so it is reported like
                    // any failure.
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                    default: // fall out
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);

            try {
                progressDialog.dismiss();

                // Null covers 204, 500, every other status and every exception, and all of them
                // become the same onError() with no detail.
                if (bytes == null) {
                    userListener.onError();
                    return;
                }
                // The forUserId used for the request is passed back with the bytes.
                userListener.onSuccess(bytes, forUserId);
            } catch (Exception e) {
                // Also reached if onSuccess throws, after which onError() is called too.
                e.printStackTrace();
                userListener.onError();
            }
        }
    }

    /**
     * Like VWeetGetRecorded, but execute accepts either a complete URL as a String or a Long
     * message id, and only 200 or 201 produce bytes.
     */
    public static class FetchAttachMent extends AsyncTask<Object, Void, byte[]> {

        private ProgressDialog progressDialog;
        private CustomListener.GetRecordedVWeetListener userListener;
        private String TAG = "FetchAttachMent";
        private long forUserId;
        private WeakReference<Context> contextRef;

        public FetchAttachMent(WeakReference<Context> context, CustomListener.GetRecordedVWeetListener userListener, long forUserId) {
            this.userListener = userListener;
            this.forUserId = forUserId;
            this.contextRef = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                // The text comes from the application context, while the dialog itself is attached
                // to the weak-referenced context.
                progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected byte[] doInBackground(Object... params) {

            try {

                String url;
                // A String argument is used as the URL unchanged; anything else must be a Long,
                // which becomes the message media URL, so id 7 gives a path ending in /message/7.
                if (params[0] instanceof String)
                    url = (String) params[0];
                else {
                    long Id = (long) params[0];
                    url = "https://api.diary.example/api/media/message/" + Id;
                    Logger.logger(TAG, "***DATA:URL =" + url +"id = "+Id);
                }

                // Opens a connection to specified URL.
                HttpURLConnection urlConnection = NetworkUtils.getHttpMedia(url, forUserId);
                // Every status other than 200 and 201, including 204, returns null.
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        // Same 1024-byte copy loop as VWeetGetRecorded; the connection is
                        // disconnected in the finally whether or not reading succeeded.
                        InputStream is = urlConnection.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            byte[] buf = new byte[1024];
                            int len;
                            while (-1 != (len = is.read(buf))) {
                                bos.write(buf, 0, len);
                            }
                        } finally {
                            is.close();
                            urlConnection.disconnect();
                        }
                        bos.close();
                        byte[] file = bos.toByteArray();
                        Logger.logger(TAG, "***DATA:" + file.length);
                        return file;

                    default: // fall out
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);

            try {
                // The null check covers the case where the context was already gone in
                // onPreExecute and no dialog was created.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }


                // Null stands for any failure status or exception, reported as onError() without
                // detail.
                if (bytes == null) {
                    userListener.onError();
                    return;
                }
                userListener.onSuccess(bytes, forUserId);
            } catch (Exception e) {
                e.printStackTrace();
                userListener.onError();
            }
        }
    }

    /**
     * Fetches the summary for the date taken when the task was built, and calls the listener with
     * the raw reply text or an error, passing forUserId each time.
     */
    public static class GetSummary extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener summaryListener;
        private long forUserId;
        /**
         * Year-month-day text built once in the constructor and used as the last path segment.
         */
        private String date;
        private Calendar calendar;

        public GetSummary(CustomListener.ResponseListener summaryListener, long forUserId) {
            this.summaryListener = summaryListener;
            this.forUserId = forUserId;
            calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded, so the ninth
            // day of the first month prints month and day as 1 and 9, not 01 and 09. The date is
            // fixed here, not when the task runs, so a task built before midnight and executed
            // after it still asks for the earlier day.
            date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                String url = "https://api.diary.example/api/summary" + "/" + date;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                switch (responseData.getResponseCode()) {
                    // 204 is grouped with success and returns whatever the response holds; if that
                    // is null, onPostExecute reports onError(null, forUserId).
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // Uses the application context, since this task receives no Context.
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                // Any exception, network failures included, gives null, so no check-the-network
                // message is produced here.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Both error paths return early, so onSuccess runs only for a non-null result that
                // is not an ErrorMessages.
                if (object instanceof ErrorMessages) {
                    summaryListener.onError(((ErrorMessages) object).getMessage(), forUserId);
                    return;
                } else if (object == null) {
                    summaryListener.onError(null, forUserId);
                    return;
                }

                // The success value is the response String, so toString returns it unchanged.
                String string = object.toString();

                summaryListener.onSuccess(string, forUserId);

            } catch (Exception e) {
                // Exceptions thrown by the listener are only logged; no fallback onError is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Approves one thread with a POST that has no body and passes the server's raw reply text to
     * the listener.
     */
    public static class ThreadApprovalTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.ApprovalListener approvalListener;
        /**
         * Used only for the server error string in doInBackground.
         */
        private Context context;
        private long broadcastId;
        private long threadId;
        private long forUserId;

        public ThreadApprovalTask(CustomListener.ApprovalListener approvalListener, Context context, long threadId, long forUserId) {
            this.approvalListener = approvalListener;
            this.context = context;
            this.threadId = threadId;
            this.broadcastId = broadcastId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // For thread 42 the path ends in /thread/approve/42.
                String url = "https://api.diary.example/api/thread/approve" +"/" + threadId;

                // The body argument is null; the thread id travels only in the path.
                ResponseData responseData = NetworkUtils.sendHttpPost(url,null, forUserId);
                // The URL and the response text are logged before the status is examined.
                Logger.logger("Approval Url = " + url);
                Logger.logger("ThreadApproval Response Data  : " + responseData.getResponse());
                // 204, 200 and 201 all count as success; a 204 hands back whatever the response
                // holds, and a null there is reported as onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                // Any exception, network failures included, ends as null and so as onError(null).
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Exactly one listener call is made per result; exceptions from the listener are
                // only logged.
                if (object instanceof ErrorMessages) {
                    approvalListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    approvalListener.onError(null);
                }else {

                    String string = object.toString();

                    approvalListener.onSuccess(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects a thread with a reason, posting both as JSON, and passes the raw reply text to the
     * listener.
     */
    public static class ThreadRejectTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.RejectListener rejectListener;
        private Context context;
        private long broadcastId;
        private long threadId;
        /**
         * Sent as the reason property of the request body.
         */
        private String reason;
        private long forUserId;

        public ThreadRejectTask(CustomListener.RejectListener rejectListener, Context context, long threadId, String reason, long forUserId) {
            this.rejectListener = rejectListener;
            this.context = context;
            this.threadId = threadId;
            this.broadcastId = broadcastId;
            this.reason = reason;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // With thread 42 and reason "spam" the body is {"id":42,"reason":"spam"}; for this
                // call the id travels in the body, not in the URL.
                JsonObject json = new JsonObject();
                json.addProperty("id",threadId);
                json.addProperty("reason",reason);

                String url = "https://api.diary.example/api/thread/reject/";

                // The request is sent before the logging lines, so the logged JSON is the body
                // that was posted.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, json.toString(), forUserId);
                Logger.logger("json data = " + json.toString());
                Logger.logger("Reject Url = " + url);
                Logger.logger("ThreadReject Response Data  : " + responseData.getResponse());
                // Same status mapping as the approval task: 204, 200 and 201 succeed, 500 gets the
                // server message, anything else is null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // ErrorMessages goes to onError with its text, null to onError(null), and any
                // other result to onSuccess as text.
                if (object instanceof ErrorMessages) {
                    rejectListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {

                    rejectListener.onError(null);

                } else {

                    String string = object.toString();
                    rejectListener.onSuccess(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // MESSAGE Approve Task
    public static class MessageApproveTask extends AsyncTask<Void, Void, Object> {

        /**
         * Reports through StringListener, whose success callback also receives forUserId.
         */
        private CustomListener.StringListener stringListener;
        private long id;
        private long forUserId;

        /**
         * id is the message to approve and goes into the URL path.
         */
        public MessageApproveTask(CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For message 9 the path ends in /message/approve/9.
                String url = "https://api.diary.example/api/message/approve" + "/" + id;

                // A POST without a body, like the thread approval.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);
                Logger.logger("MessageApprove Url = " + url);
                Logger.logger("MessageApprove Response Data  : " + responseData.getResponse());
                // 204, 200 and 201 return the response text; 500 becomes an ErrorMessages, other
                // codes null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // The unbraced else governs the onSuccess call that follows the blank line, so
                // exactly one of the three callbacks runs for each result.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else

                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                // Exceptions from the listener are only printed.
                e.printStackTrace();
            }
        }
    }

    // MESSAGE Reject Task
    public static class MessageRejectTask extends AsyncTask<Void, Void, Object> {

        /**
         * Same listener contract as MessageApproveTask.
         */
        private CustomListener.StringListener stringListener;
        private long forUserId;
        private long id;
        private String reason;

        public MessageRejectTask(CustomListener.StringListener stringListener, long id, String reason, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For message 9 with reason "off topic" the body is {"id":9,"reason":"off topic"},
                // posted to the fixed message reject URL.
                JsonObject json = new JsonObject();
                json.addProperty("id",id);
                json.addProperty("reason", reason);

                String url = "https://api.diary.example/api/message/reject/";

                ResponseData responseData = NetworkUtils.sendHttpPost(url, json.toString(), forUserId);
                Logger.logger("MessageReject Url = " + url);
                Logger.logger("MessageReject Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // The onSuccess call after the unbraced else runs only when the result is neither
                // an ErrorMessages nor null.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else
                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Message Edit Task
    public static class MessageEditTask extends AsyncTask<Void, Void, Object> {

        /**
         * Replaces the text of one message and reports the server's raw reply.
         */
        private CustomListener.StringListener stringListener;
        private long forUserId;
        private long id;
        private String text;

        /**
         * Arguments come in the order id, text, forUserId.
         */
        public MessageEditTask(CustomListener.StringListener stringListener, long id, String text, long forUserId ) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {


                // The body carries the message id and the new text, for example
                // {"id":9,"text":"See you at 8"}.
                JsonObject json = new JsonObject();
                json.addProperty("id",id);
                json.addProperty("text", text);

                String url = "https://api.diary.example/api/message/edit/";

                // The reply text is passed to onSuccess as returned, for 204 as well as 200 and
                // 201.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, json.toString(), forUserId);
                Logger.logger("MessageEdit Url = " + url);
                Logger.logger("MessageEdit Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Same three-way dispatch as the other message tasks, with the unbraced else
                // covering onSuccess.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else

                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Message Broadcast Edit Task
    public static class MessageBroadcastEditTask extends AsyncTask<Void, Void, Object> {

        /**
         * Edits the text of a broadcast identified by broadcastId rather than a single message id.
         */
        private CustomListener.StringListener stringListener;
        private long forUserId;
        private long broadcastId;
        private String text;

        public MessageBroadcastEditTask(CustomListener.StringListener stringListener, long broadcastId, String text, long forUserId ) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.broadcastId = broadcastId;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {


                // The id goes under the broadcastId property, not id, for example
                // {"broadcastId":3,"text":"Updated"}.
                JsonObject object = new JsonObject();
                object.addProperty("broadcastId",broadcastId);
                object.addProperty("text", text);

                String url = "https://api.diary.example/api/message/broadcast/edit/";

                ResponseData responseData = NetworkUtils.sendHttpPost(url,object.toString(), forUserId);
                Logger.logger("MessageBroadcastEdit Url = " + url);
                Logger.logger("MessageBroadcastEdit Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Same three-way dispatch; listener exceptions are only printed.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else

                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // MESSAGE Approve BroadCast Task
    public static class MessageBroadcastApproveTask extends AsyncTask<Void, Void, Object> {

        /**
         * Appended to the approve path; no body is sent.
         */
        private CustomListener.StringListener stringListener;
        private long broadcastId;
        private long forUserId;

        public MessageBroadcastApproveTask(CustomListener.StringListener stringListener, long broadcastId, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.broadcastId = broadcastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For broadcast 3 the path ends in /message/broadcast/approve/3.
                String url = "https://api.diary.example/api/message/broadcast/approve" +"/" + broadcastId;

                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);
                Logger.logger("Thread/MessageBroadcastApprove Url = " + url);
                Logger.logger("Thread/MessageBroadcastApprove Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Same three-way dispatch as the other StringListener tasks.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else

                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // MESSAGE Reject BroadCast Task
    public static class MessageBroadcastRejectTask extends AsyncTask<Void, Void, Object> {

        /**
         * Posted with the reason as JSON, for example {"broadcastId":3,"reason":"duplicate"}.
         */
        private CustomListener.StringListener stringListener;
        private long broadcastId;
        private long forUserId;
        private String reason;

        /**
         * reason comes before forUserId in this constructor.
         */
        public MessageBroadcastRejectTask(CustomListener.StringListener stringListener, long broadcastId, String reason,long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.broadcastId = broadcastId;
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                JsonObject object = new JsonObject();
                object.addProperty("broadcastId", broadcastId);
                object.addProperty("reason", reason);

                String url = "https://api.diary.example/api/message/broadcast/reject/";

                ResponseData responseData = NetworkUtils.sendHttpPost(url, object.toString(), forUserId);
                Logger.logger("Thread/MessageBroadcastReject Url = " + url);
                Logger.logger("Thread/MessageBroadcastReject Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Same three-way dispatch; listener exceptions are only printed.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else

                stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Thread Close Task
    public static class CloseThreadTask extends AsyncTask<Void, Void, Object> {

        /**
         * Closes a thread with a POST that has no body, using a path that ends in the thread id.
         */
        private CustomListener.StringListener stringListener;
        private long id;
        private long forUserId;

        public CloseThreadTask(CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For thread 42 the path ends in /thread/close/42.
                String url = "https://api.diary.example/api/thread/close" + "/" + id;

                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);
                Logger.logger("ClosedThread = " + url);
                Logger.logger("ClosedThread Response : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Same three-way dispatch as the other StringListener tasks.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else

                    stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the raw reply of the approved newer-than endpoint for the given id, showing a dialog
     * while it runs.
     */
    public static class MessageApproveListNewerThanTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener stringListener;
        private long id;
        private long forUserId;
        private ProgressDialog progressDialog;
        private WeakReference<Context> contextRef;

        /**
         * The context arrives already wrapped in a WeakReference, so the task does not keep it
         * alive.
         */
        public MessageApproveListNewerThanTask(WeakReference<Context> contextRef, CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.contextRef = contextRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                // The loading text here is a fixed English string rather than a string resource.
                progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
            }
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For id 100 the path ends in /wall/approved/newerThan/100.
                String url = "https://api.diary.example/api/wall/approved/newerThan" + "/" + id;

                // A GET, unlike the approve and reject tasks, which POST.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("NewerThanApproveList Url = " + url);
                Logger.logger("NewerThanApproveList Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {
                // The dialog is dismissed before the listener runs, and only if one was created.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // ErrorMessages, then null, then success with the raw text and forUserId.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else

                    stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as MessageApproveListNewerThanTask, but for the rejected newer-than endpoint.
     */
    public static class MessageRejectedListNewerThanTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener stringListener;
        private long id;
        private long forUserId;
        private ProgressDialog progressDialog;
        private WeakReference<Context> contextRef;

        public MessageRejectedListNewerThanTask(WeakReference<Context> contextRef, CustomListener.StringListener stringListener, Context context, long id, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.contextRef = contextRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
            }
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // For id 100 the path ends in /wall/rejected/newerThan/100.
                String url = "https://api.diary.example/api/wall/rejected/newerThan" + "/" + id;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("NewerThanRejectedList Url = " + url);
                Logger.logger("NewerThanRejectedList Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // Dismissed outside the try, before the listener is called.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                }else

                    stringListener.onSuccess(object.toString(), forUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the raw reply of the all-entries newer-than endpoint and passes it to
     * NewerThanPendingApprovalListener, optionally under a progress dialog.
     */
    public static class NewerThanPendingApprovalTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.NewerThanPendingApprovalListener newerThanPendingApprovalListener ;
        private Context context;
        private long id;
        /**
         * Requests a dialog; onPreExecute shows one only when this is true and context is
         * non-null.
         */
        private boolean isProgressDialogEnable;
        private long forUserId;
        private ProgressDialog progressDialog;

        public NewerThanPendingApprovalTask(CustomListener.NewerThanPendingApprovalListener newerThanPendingApprovalListener, long id, boolean isProgressDialogEnable,
                                            long forUserId) {
            this.newerThanPendingApprovalListener = newerThanPendingApprovalListener;
            this.context = context;
            this.isProgressDialogEnable = isProgressDialogEnable;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressDialogEnable && context != null){
                progressDialog = ProgressDialog.show(context,"",context.getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {

                // The id is followed by a fixed /10 path segment, so for id 100 the path ends in
                // /wall/all/newerThan/100/10.
                String url = "https://api.diary.example/api/wall/all/newerThan" +"/" + id + "/10";

                // A GET whose URL and reply are logged before the status is examined.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("NewerThan Url = " + url);
                Logger.logger("NewerThan Pending Approval Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        return responseData.getResponse();

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    default: // fall out
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Dismissed only if onPreExecute created a dialog.
                if (progressDialog !=  null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Same three-way dispatch as the other tasks; listener exceptions are only logged.
                if (object instanceof ErrorMessages) {
                    newerThanPendingApprovalListener.onError(((ErrorMessages) object).getMessage());

                } else if (object == null) {

                    newerThanPendingApprovalListener.onError(null);

                } else {

                    String string = object.toString();
                    newerThanPendingApprovalListener.onSuccess(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
