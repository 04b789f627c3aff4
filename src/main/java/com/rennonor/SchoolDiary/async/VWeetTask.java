/*
 * Posts a reply to a message on a background thread and reports the outcome to a
 * ChatDetailListener, along with the local id and list index of the pending reply. doInBackground
 * copies the message id, text and media from the given WallResponse into a ReplyRequest,
 * serializes it with Gson and posts it. onPostExecute turns the result into one onSuccess or
 * onError call. localMsgId is read in the background step and used only afterwards, so the
 * callbacks can match the response to the reply shown locally.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ReplyRequest;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Objects;

import org.json.JSONObject;

public class VWeetTask {

    public static class VWeetCommentTask extends AsyncTask<Object, Void, Object> {
            private String TAG = "VWeet Comment";
            private Context context;
            private WallResponse
            wallResponse;
            private CustomListener.ChatDetailListener weetSendListener;
            private String msgType;
            private long forUserId ;
            private long localMsgId;
            long childid = 0;
            private int lastindex;
        private Child selectedChild;


        public VWeetCommentTask(Context context , WallResponse
                wallResponse , String msgType , String mPassword ,
                                CustomListener.ChatDetailListener weetSendListener, int lastindex, long forUserId)
            {
            this.wallResponse = wallResponse;
            this.weetSendListener = weetSendListener;
            this.msgType = msgType;
            this.lastindex = lastindex;
            this.forUserId = forUserId;
        }

        /**
         * This constructor also takes the child whose id may be added to the payload. With the
         * other constructor selectedChild stays null and no childId is sent.
         */
        public VWeetCommentTask(Context context , WallResponse
            wallResponse , String msgType , String mPassword ,
                                CustomListener.ChatDetailListener weetSendListener, int lastindex, long forUserId, Child selectedChild)
        {
            this.wallResponse = wallResponse;
            this.weetSendListener = weetSendListener;
            this.msgType = msgType;
            this.lastindex = lastindex;
            this.forUserId = forUserId;
            this.selectedChild = selectedChild;
        }


        @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            @Override
            protected Object doInBackground(Object... objects)
            {
                try {
                    String url = "https://api.diary-host.example/api/" + "message/reply";
                    // Read before wallResponse is cleared below, because both callbacks still need
                    // it after the request finishes.
                    localMsgId = wallResponse.getLocalMsgId();
                    ReplyRequest payload = new ReplyRequest();
                    payload.setMessageId(wallResponse.getId());
                    payload.setText(wallResponse.getText());
                    payload.setMedia(wallResponse.getMedia());

                    // childId is set only when a child is given and its id is neither null nor 0.
                    // A child with id 0 sends the reply without childId.
                    if (selectedChild != null && !Objects.isNull(selectedChild.getId()) && selectedChild.getId() != 0) {
                        payload.setChildId(String.valueOf(selectedChild.getId()));
                    }
                    payload.setUserId(String.valueOf(forUserId));

                    Gson gson = new Gson();
                    // The Gson output is parsed into a JSONObject and turned back into text, so
                    // the posted body carries the payload's fields as JSON.
                    JSONObject jsonObject = new JSONObject(gson.toJson(payload));
                    Logger.logger(TAG, "Payload :" + gson.toJson(payload));

                    ResponseData sendHttpPostData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);
                    wallResponse = null;

                    // Only 200 and 201 count as success. A 500, any other status and any caught
                    // exception all end as null, which onPostExecute reports through onError.
                    switch (sendHttpPostData.getResponseCode())
                    {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            return sendHttpPostData.getResponse();

                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            return null;

                        default:
                            return null;
                    }
                }catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
                    catch (Exception e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object response)
            {
                super.onPostExecute(response);
                try {

                    if (response != null) {
                        // A non-null result can only be the response string from doInBackground,
                        // so the cast holds. msgType plays no part in the request and only travels
                        // to this callback.
                        weetSendListener.onSuccess((String) response, msgType, localMsgId, lastindex, forUserId);
                    } else {
                        weetSendListener.onError(localMsgId, lastindex);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
