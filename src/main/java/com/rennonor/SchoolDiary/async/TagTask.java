/*
 * Four AsyncTask subclasses manage tags on the server: they replace a tag's member list, delete a
 * tag, create a tag from a name and members, and fetch all tags. The three write tasks reduce the
 * outcome to a Boolean that is true on 200, 201 or 204 and null on any other status or exception.
 * Because that Boolean is never false, their onPostExecute tests only for null. The fetch task
 * parses the returned JSON array into Tag objects with Gson and hands the list to its listener.
 * Each task passes the user id to its network call.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Tag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagTask {
    /**
     * The tag id is not a constructor argument: it comes from execute(tagId) as params[0], while
     * the new member list comes from contactIds.
     */
    public static class UpdateTag extends AsyncTask<Long, Void, Boolean> {
        private CustomListener.TagListener TagListener;
        private ArrayList<Long> contactIds;
        private long forUserId;

        public UpdateTag(Context context, ArrayList<Long> contactIds, CustomListener.TagListener listener, long forUserId) {
            this.TagListener = listener;
            this.contactIds = contactIds;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            try {
                // Sets the worker thread to the platform's more-favorable priority step, just
                // above default, before the request.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                // Calling execute() with no argument makes params[0] throw; that is caught below
                // and ends in onError.
                long tagId = params[0];
                String path = "https://api.diaryservice.example/api/tag/";
                String url = path + tagId;

                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // execute(5L) with contactIds [1, 2] sends a body whose members array is [1,2] by
                // PUT to tag/5. A null contactIds throws here and also ends in onError.
                Iterator i = contactIds.iterator();
                while (i.hasNext()) {
                    jsonArray.put(i.next());
                }
                json.put("members", jsonArray);
                ResponseData respData = NetworkUtils.sendHttpPut(url, json.toString(), forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // Only true is ever returned; failure is signalled by null.
                        return true;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // null means a non-success status or an exception in doInBackground.
            if (success == null) {
                TagListener.onError();
            } else {
                try {
                    // If the listener throws while handling success, onError is called as well, so
                    // a listener can receive both callbacks for one run.
                    TagListener.onSuccess(success);
                } catch (Exception e) {
                    e.printStackTrace();
                    TagListener.onError();
                }
            }
        }
    }

    /**
     * Takes the tag id through execute(id) as any object whose toString parses as a long, and
     * keeps it in tagId so onSuccess can report which tag was removed.
     */
    public static class DeleteTag extends AsyncTask<Object, Void, Boolean> {
        private CustomListener.TagDeleteListener deleteListener;
        private long tagId;
        private long forUserId;

        public DeleteTag(Context context, CustomListener.TagDeleteListener deleteListener, long forUserId) {
            this.deleteListener = deleteListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                String path = "https://api.diaryservice.example/api/tag/";
                String strId = params[0].toString();
                // Parsing happens before the request, so a non-numeric id such as "abc" throws
                // NumberFormatException and no DELETE is sent. execute(12L) deletes tag/12 and
                // later calls onSuccess(12).
                tagId = Long.parseLong(strId);
                String url = path + strId;
                ResponseData respData = NetworkUtils.sendHttpDelete(url, forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return true;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every exception path only prints and falls through to here, so the listener sees
            // onError.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            try {
                if (success == null) {
                    deleteListener.onError();
                } else {
                    // tagId was written on the worker thread in doInBackground; AsyncTask makes
                    // that write visible in onPostExecute.
                    deleteListener.onSuccess(tagId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteListener.onError();
            }
        }
    }

    /**
     * Creates a tag; execute() takes no arguments, and the name and member ids come from the
     * constructor.
     */
    public static class TagAddTask extends AsyncTask<Object, Void, Boolean> {
        private CustomListener.TagListener addNewTagsListener;
        private long forUserId;
        String tagName;
        ArrayList<Long> members;
        private Tag tag;

        public TagAddTask(Context context, CustomListener.TagListener addNewTagsListener, String tagName, ArrayList<Long> members, long forUserId) {
            this.addNewTagsListener = addNewTagsListener;
            this.tagName = tagName;
            this.members = members;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                String url = "https://api.diaryservice.example/api/tag";
                JSONObject json = new JSONObject();

                // A name of "Group A" with members [3, 4] posts a JSON object whose name is "Group
                // A" and whose members array is [3,4].
                json.put("name", tagName);
                JSONArray jsonArray = new JSONArray();

                Iterator i = members.iterator();
                while (i.hasNext()) {
                    jsonArray.put(i.next());
                }
                json.put("members", jsonArray);

                ResponseData respData = NetworkUtils.sendHttpPost(url, json.toString(), forUserId);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // The response body, including anything the server returns about the new
                        // tag, is discarded; the listener only receives true.
                        return true;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in DeleteTag, each catch block falls through to this null, which becomes onError.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success == null) {
                addNewTagsListener.onError();
            } else {
                try {
                    // As in UpdateTag, a throwing onSuccess is followed by onError.
                    addNewTagsListener.onSuccess(success);
                } catch (Exception e) {
                    e.printStackTrace();
                    addNewTagsListener.onError();
                }
            }
        }


    }

    /**
     * Downloads all tags for the user and returns them as an ArrayList<Tag>, or null on any
     * failure.
     */
    public static class TagsSyncTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.TagsSyncListener tagsSyncListener;
        private long forUserid;

        public TagsSyncTask(Context context, SqliteHelper.DatabaseHandler db, CustomListener.TagsSyncListener tagsSyncListener, long forUserId) {
            this.tagsSyncListener = tagsSyncListener;
            this.forUserid = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://api.diaryservice.example/api/tag";
                ResponseData respData = NetworkUtils.sendHttpGet(url, forUserid);
                int responseCode = respData.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        ArrayList<Tag> tags = new ArrayList<>();

                        // A success with a null body yields an empty list, which reaches onSuccess
                        // rather than onError.
                        if (respData.getResponse() != null) {
                            Gson gson = new Gson();
                            // The body must be a top-level JSON array; each element is
                            // re-serialized and read by Gson into a Tag, so a malformed body
                            // throws and the task returns null.
                            JSONArray jsonArray = new JSONArray(respData.getResponse());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Tag tag = gson.fromJson(jsonArray.getJSONObject(i).toString(), Tag.class);
                                tags.add(tag);
                            }
                        }

                        return tags;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // A 500 and any unlisted status are treated alike: null, leading to
                        // onError.
                        return null;
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            try {

                if (success == null) {
                    tagsSyncListener.onError();
                } else {
                    // The unchecked cast holds because doInBackground only returns an
                    // ArrayList<Tag> or null.
                    tagsSyncListener.onSuccess((ArrayList<Tag>) success);
                }
            } catch (Exception e) {
                // If the listener throws during success handling, onError follows.
                e.printStackTrace();
                tagsSyncListener.onError();
            }
        }
    }
}
