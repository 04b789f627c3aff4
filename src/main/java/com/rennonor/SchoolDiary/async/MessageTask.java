/*
 * Groups AsyncTask subclasses that each make one HTTP call to the diary service for a given user
 * id off the main thread, then report back through a CustomListener callback on the main thread.
 * Each follows the same path: an optional ProgressDialog in onPreExecute, then a NetworkUtils
 * request and a switch on the status code in doInBackground that turns the outcome into a result
 * object or null, then onPostExecute, which closes any dialog and sends null to onError and other
 * results to onSuccess. The wall task shares paging state with UserPreferenceManager. It reads the
 * stored older-than timestamp for its query and writes back the timestamps the server returns, so
 * successive runs reach further back. Exceptions are caught in the background and become null
 * results, or ErrorMessages for network failures in the wall task.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.NewMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a holder for the static nested task classes; it has no state of its own, so each task is
 * built and executed on its own, and as an AsyncTask each instance can be executed once.
 */
public class MessageTask {
    /**
     * Loads older wall entries for one user. The value handed from the worker thread is an
     * ArrayList<Wall> on 200, 201 or 204, an ErrorMessages on a server or network failure, or null
     * otherwise, and onPostExecute dispatches on which of these it gets.
     */
    public static class MyWallOlderMessTask extends AsyncTask<Long, Void, Object> {

        /**
         * Paging cursors parsed from the response in doInBackground and passed to onSuccess; they
         * stay 0 when the body lacks them. AsyncTask makes writes in doInBackground visible to
         * onPostExecute, so no extra synchronisation is used.
         */
        private long olderThanId;
        private long newerThanId;
        /**
         * Held strongly and used on the main thread for the dialog and on the worker thread for
         * string resources.
         */
        private Context context;
        private CustomListener.MyWallListener myWallListener;
        private ProgressDialog progressDialog;
        private String TAG = "MessageTask";
        /**
         * When false, progressDialog stays null, which onPostExecute checks before dismissing.
         */
        private boolean showProgressDialog;
        /**
         * Selects whose preferences and credentials the request uses; the same id goes to
         * UserPreferenceManager and to NetworkUtils.
         */
        private long forUserId;

        public MyWallOlderMessTask(Context context, CustomListener.MyWallListener myWallListener, boolean showProgressDialog, long forUserId) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.showProgressDialog = showProgressDialog;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so the dialog covers the whole
            // request.
            if (showProgressDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected Object doInBackground(Long... params) {
            try {
                // the first parameter must be present even though its value is not used
                params[0].longValue();

                // The timestamp read for the query and the ones written back below all go through
                // this one per-user instance.
                UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(forUserId, context);
                // The stored olderThanDateTime is the only query parameter; it is replaced below
                // from the response, so each successful run asks for entries older than the
                // previous page.
                String url = "https://int.diary-service.example/api/wall?olderThanDateTime=" +

                        prefs.getOlderThanDateTime();

                // Created before the request so the 200 and 204 paths can both return it, empty
                // when nothing is parsed.
                ArrayList<Wall> weetList = new ArrayList<Wall>();

                ResponseData response = NetworkUtils.sendHttpGet(url,forUserId);
                // 201 falls through to the 200 handling, so both are treated alike.
                switch (response.getResponseCode()) {

                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_OK://200
                        // A null body still returns the empty list, so onSuccess runs with no
                        // entries and zero cursors.
                        if (response.getResponse() != null) {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            // Each element of wallResponses is turned back into a string and read
                            // into a Wall by Gson; without the key the list stays empty but the
                            // cursor fields below are still read.
                            if (jsonObject.has("wallResponses")) {
                                Gson gson = new Gson();
                                JSONArray jsonArray = jsonObject.getJSONArray("wallResponses");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    weetList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), Wall.class));
                                }
                            }
                            // A missing olderThanId is only logged, and the field keeps 0.
                            if (jsonObject.has("olderThanId")) {
                                olderThanId = jsonObject.getLong("olderThanId");
                            } else {
                                Log.e("tes", "No olderthan id");
                            }
                            if (jsonObject.has("newerThanId")) {
                                newerThanId = jsonObject.getLong("newerThanId");
                            }
                            // requestDateTime becomes the stored newer-than timestamp, and
                            // olderThanDateTime replaces the value read at the top, so the next
                            // run of this task continues from this page.
                            if (jsonObject.has("requestDateTime")) {
                                 prefs.setNewerThanDateTime(jsonObject.getString("requestDateTime"));
                            }
                            if (jsonObject.has("olderThanDateTime")) {
                                 prefs.setOlderThanDateTime(jsonObject.getString("olderThanDateTime"));
                            }
                        }
                        return weetList;
                    // No content is reported as success with an empty list, not as an error.
                    case HttpURLConnection.HTTP_NO_CONTENT: //204
                        return weetList;
                    // A 500 becomes an ErrorMessages with user-facing text, which onPostExecute
                    // passes to onError.
                    case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                        ErrorMessages error = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        return error;
                    // The user is flagged unauthorized only once token migration is recorded;
                    // either way null is returned, which reaches onError(null).
                    case HttpURLConnection.HTTP_UNAUTHORIZED://401
                        if(PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext())) {
                            prefs.setUnAuthorized(true);
                        }
                        return null;
                    // Any other status, for example 404, also ends as onError(null).
                    default:
                        return null;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                ErrorMessages error = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return error;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                ErrorMessages error = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return error;
            } catch (ConnectException e) {
                e.printStackTrace();
                ErrorMessages error = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return error;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                ErrorMessages error = new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                return error;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // progressDialog is null when showProgressDialog was false, hence the check.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // ErrorMessages is checked first, then null, and any other value is cast to
                // ArrayList<Wall>; this matches the three kinds of value doInBackground returns.
                if (response instanceof ErrorMessages) {
                    myWallListener.onError(((ErrorMessages) response).getMessage());
                } else if (response == null) {
                    myWallListener.onError(null);
                } else {
                    myWallListener.onSuccess((ArrayList<Wall>) response, olderThanId, newerThanId);// call interface to get the response here.
                }
            } catch (Exception e) {
                // If a listener callback throws, this catch calls onError(null), so a failing
                // onSuccess is followed by an onError call.
                e.printStackTrace();
                myWallListener.onError(null);// call interface with null value to send custom error message
            }
        }
    }

    /**
     * Fetches one message by id and hands the raw body string to the listener, or calls onError
     * with the user id on any status other than 200 or 201, on a null body, or on an exception.
     */
    public static class GetMessageTask extends AsyncTask<Void, Void, Object> {

        private long forUserId;
        private CustomListener.NewMessageSendListener weetSendListener;
        private ProgressDialog progressDialog;
        private boolean needLoader;
        /**
         * The WeakReference lets the Context be collected while the request runs. The dialog is
         * shown only if the Context is still present in onPreExecute, and its text comes from the
         * application context.
         */
        private WeakReference<Context> contextRef;
        private long id;

        public GetMessageTask(WeakReference<Context> contextRef, CustomListener.NewMessageSendListener weetSendListener, long id, boolean needLoader, long forUserId) {
            this.forUserId = forUserId;
            this.weetSendListener = weetSendListener;
            this.id = id;
            this.needLoader = needLoader;
            this.contextRef =contextRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needLoader) {
                Context context= contextRef.get();
                if (context!=null) {
                    progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.sending_please_wait));
                }
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // id is a long, so the path ends in its decimal form; for example 42 gives a path
                // ending in message/42.
                String url = "https://int.diary-service.example/api/message/" + id;
                ResponseData response = NetworkUtils.sendHttpGet(url,forUserId);


                switch (response.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_OK://200

                        // The body is returned as the unparsed String; if it is null,
                        // onPostExecute treats it as an error.
                        return response.getResponse();
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            // Dismissal has its own try block, so a failure there still lets the listener call
            // below run.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (response == null) {
                    weetSendListener.onError(forUserId);
                } else {
                    weetSendListener.onSuccess(response.toString(),forUserId);// call interface to get the response here.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a new message built from the given NewMessage plus the childId and category passed to
     * the constructor. It reports the parsed list of MessageResponse entries, together with
     * localId, lastIndex and the message type, or calls onError(localId) on failure. No dialog is
     * shown.
     */
    public static class NewMessageTask1 extends AsyncTask<Void, Void, Object> {

        private long forUserId;
        private NewMessage newMessage;
        private CustomListener.NewMessageSendListener1 weetSendListener;
        /**
         * localId and lastIndex are not sent to the server; they are only handed back to the
         * listener as given.
         */
        private String localId;
        private int lastIndex;
        private Long childId;
        private String category;

        public NewMessageTask1(Context context, NewMessage newMessage, CustomListener.NewMessageSendListener1 weetSendListener, String localId, int lastIndex, Long childId, String category, long forUserId) {
            this.newMessage = newMessage;
            this.weetSendListener = weetSendListener;
            this.localId = localId;
            this.lastIndex = lastIndex;
            this.childId = childId;
            this.category = category;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://int.diary-service.example/api/" + "message";

                String oldMessageType = newMessage.getMessageType();
                // Building a fresh object means only the fields copied below are set in the
                // request body, and the caller's object is left as it was.
                NewMessage newM = new NewMessage();
                newM.setText(newMessage.getText());
                newM.setSchedule(newMessage.getSchedule());
                newM.setMedia(newMessage.getMedia());
                newM.setChildId(childId);
                newM.setCategory(category);
                newM.setChannelMessageId(newMessage.getChannelMessageId());
                // Recipients and tags are exclusive: when tags is null the recipients are sent,
                // otherwise the tags are sent and recipients stay unset.
                if (newMessage.getTags() == null) {
                    newM.setRecipients(newMessage.getRecipients());
                } else {
                    newM.setTags(newMessage.getTags());
                }
                Gson gson = new Gson();
                // The Gson output is parsed into a JSONObject and written out again, so malformed
                // output throws JSONException and the task returns null.
                JSONObject jsonObject = new JSONObject(gson.toJson(newM));
                newMessage.setMessageType(oldMessageType);

                ResponseData response = NetworkUtils.sendHttpPost(url, jsonObject.toString(),forUserId);
                // The TypeToken keeps the generic element type that erasure would lose, so Gson
                // builds MessageResponse objects and not generic maps.
                Type listType = new TypeToken<List<MessageResponse>>() {
                }.getType();
                // The body is parsed before the status check, so any parse exception, whatever the
                // status, is caught below and returns null, the same result as the default branch.
                ArrayList<MessageResponse> resArr = gson.fromJson(response.getResponse(), listType);


                switch (response.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_OK://200
                        return resArr;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response == null) {
                    weetSendListener.onError(localId);
                } else {
                    // The message type is read from the caller's object at this point, after the
                    // request has finished.
                    weetSendListener.onSuccess((ArrayList<MessageResponse>) response, localId, lastIndex, newMessage.getMessageType());// call interface to get the response here.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a reply with PUT when newMessage has an id, or a new message with POST otherwise, with
     * a dialog shown throughout. The PUT branch returns Boolean true, so onSuccess receives the
     * string "true", while the POST branch returns the response body.
     */
    public static class ReplyMessageTask extends AsyncTask<Void, Void, Object> {

        private Context context;
        private long forUserId;
        private NewMessage newMessage;
        private CustomListener.NewMessageSendListener weetSendListener;
        private ProgressDialog progressDialog;

        public ReplyMessageTask(Context context, NewMessage newMessage, CustomListener.NewMessageSendListener weetSendListener, long forUserId) {
            this.context = context;
            this.newMessage = newMessage;
            this.forUserId = forUserId;
            this.weetSendListener = weetSendListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other tasks, the dialog is always shown, using the strongly held context.
            progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.sending_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://int.diary-service.example/api/" + "message";
                ResponseData response = null;
                String oldMessageType = newMessage.getMessageType();
                // messageType is cleared before serialising, so Gson leaves this null field out of
                // the body, and is set back on the caller's object once the JSON is built.
                newMessage.setMessageType(null);
                if (newMessage.getId() != null) {
                    // For example id 7 gives a path ending in message/7/Reply, sent as PUT.
                    url += "/" + newMessage.getId() + "/Reply";
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(newMessage));
                    newMessage.setMessageType(oldMessageType);
                    response = NetworkUtils.sendHttpPut(url, jsonObject.toString(),forUserId);
                    switch (response.getResponseCode()) {
                        case HttpURLConnection.HTTP_CREATED://201
                        case HttpURLConnection.HTTP_OK://200
                            return true;
                        default:
                            return null;
                    }
                } else {
                    // Without an id the whole object is POSTed to the message endpoint.
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(newMessage));
                    response = NetworkUtils.sendHttpPost(url, jsonObject.toString(),forUserId);
                    newMessage.setMessageType(oldMessageType);
                    switch (response.getResponseCode()) {
                        case HttpURLConnection.HTTP_CREATED://201
                        case HttpURLConnection.HTTP_OK://200
                            return response.getResponse();
                        default:
                            return null;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // progressDialog is always assigned in onPreExecute, so it is dismissed without a
                // null check; any exception thrown here skips the listener call below.
                progressDialog.dismiss();
                if (response == null) {
                    weetSendListener.onError(forUserId);
                } else {
                    weetSendListener.onSuccess(response.toString(),forUserId);// call interface to get the response here.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks one message as read by PUTting a fixed JSON body to its message-state resource; on
     * success the listener receives the string "true".
     */
    public static class MessageReadTask extends AsyncTask<Void, Void, Object> {

        private CustomListener.MessageReadListener listener;
        private String messageId;
        private long forUserId;

        public MessageReadTask(Context context, String messageId, CustomListener.MessageReadListener listener, long forUserId) {
            this.listener = listener;
            this.messageId = messageId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://int.diary-service.example/api/messagestate/" + messageId;
                // A constant body that sets only the read flag.
                String json = "{ \"read\": true }";
                ResponseData response = NetworkUtils.sendHttpPut(url, json,forUserId);
                switch (response.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return true;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response == null) {
                    // messageId must parse as a long; otherwise parseLong throws
                    // NumberFormatException, the catch logs it and neither callback runs.
                    listener.onError(Long.parseLong(messageId),forUserId);
                } else {
                    listener.onSuccess(response.toString(), Long.parseLong(messageId),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the status of several messages in one GET and hands the raw body string to the
     * listener.
     */
    public static class MessageStatusTask extends AsyncTask<Void, Void, Object> {

        private ArrayList<String> messageIds;
        private CustomListener.MessageStatusTaskListener messageStatusTaskListener;
        private long forUserId;

        public MessageStatusTask(Context context, ArrayList<String> messageIds, CustomListener.MessageStatusTaskListener messageStatusTaskListener, long forUserId) {
            this.messageIds = messageIds;
            this.messageStatusTaskListener = messageStatusTaskListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://int.diary-service.example/api/" + "messagestatus?ids=";
                // Joins the ids with commas and skips the comma after the last one: ["5","9","12"]
                // gives ids=5,9,12, while an empty list leaves ids= with no values.
                for (int i = 0; i < messageIds.size(); i++) {
                    url += messageIds.get(i);
                    if (messageIds.size() - 1 != i) {
                        url += ",";
                    }
                }

                ResponseData response = NetworkUtils.sendHttpGet(url,forUserId);
                switch (response.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_OK://200
                        return response.getResponse();
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response == null) {
                    messageStatusTaskListener.onError();
                } else {
                    messageStatusTaskListener.onSuccess(response.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the content at a URL into a byte array for one user, with a loading dialog shown
     * when the Context is still available.
     */
    public static class FetchAttachMent extends AsyncTask<Object, Void, byte[]> {

        private CustomListener.GetRecordedVWeetListener userListener;
        private ProgressDialog progressDialog;
        private WeakReference<Context> contextRef;
        private String TAG = "FetchAttachMent";
        private long forUserId;
        String url;


        public FetchAttachMent( WeakReference<Context> contextRef,CustomListener.GetRecordedVWeetListener userListener, String url, long forUserId) {
            this.forUserId = forUserId;
            this.userListener = userListener;
            this.url = url;
            this.contextRef = contextRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context= contextRef.get();
            // The Context may already be collected; then no dialog is shown and progressDialog
            // stays null, which onPostExecute checks.
            if (context!=null) {
                progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected byte[] doInBackground(Object... params) {
            try {

                // This task gets the raw connection and not a ResponseData, so it reads the stream
                // itself and must close the stream and the connection.
                HttpURLConnection conn = NetworkUtils.getHttpMedia(url,forUserId);
                try {
                switch (conn.getResponseCode()) {
                    // A 500 returns null, the same result as the default branch.
                    case 500:
                        return null;

                    case HttpURLConnection.HTTP_CREATED://201
                    case HttpURLConnection.HTTP_OK://200

                        InputStream inputStream =  conn.getInputStream();
                        try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Reads in 1024-byte chunks and writes only bytesRead each time, so a
                        // short last read is not padded; for example 2500 bytes may come as 1024,
                        // 1024 and 452 before read returns -1.
                        byte[] bufferArray = new byte[1024];
                        int bytesRead = 0;
                        while ((bytesRead = inputStream.read(bufferArray)) != -1)
                        {
                            bos.write(bufferArray, 0, bytesRead);
                        }
                        // Closing a ByteArrayOutputStream has no effect on its contents, so
                        // toByteArray still works after it.
                        bos.close();
                        byte[] data = bos.toByteArray();
                        Logger.logger(TAG, "***DATA:" + data.length);

                        return data;
                        } finally {
                            // The inner finally closes the stream and the outer one then
                            // disconnects, so both run even when reading throws, and the data
                            // returned from the case is kept.
                            inputStream.close();
                        }
                    default:
                        return null;
                }
                } finally {
                    conn.disconnect();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] response) {
            super.onPostExecute(response);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A zero-length download is an empty array, not null, so it still reaches
                // onSuccess.
                if (response == null) {
                    userListener.onError();
                } else {
                    userListener.onSuccess(response,forUserId);
                }
            } catch (Exception e) {
                // If onSuccess throws, onError is called as well.
                e.printStackTrace();
                userListener.onError();
            }
        }
    }
}
