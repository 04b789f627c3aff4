/*
 * Base activity that ties each screen to the user id read when the activity object is built and
 * runs a background sync chain on every resume. onResume may finish the screen or open other
 * screens, then may request a summary. The summary callback loads wall items newer than the stored
 * cursor, then registers the device token, and that callback refreshes the current user. onPause
 * stores a timestamp that the next onResume compares with the current time. A separate chain of
 * permission requests runs through onRequestPermissionsResult, keyed by request codes 2, 1, 4 and
 * 3.
 */
package com.rennonor.SchoolDiary.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.async.VWeetTask;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ChildResponse;
import com.rennonor.SchoolDiary.pojo.NewLocation;
import com.rennonor.SchoolDiary.pojo.Summary;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAnimBaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate by casting the application context.
     */
    AppRennonor appRennonor;

    /**
     * Stays null if getSqliteHelper throws in onCreate, because the exception is only printed;
     * every later db call relies on it being set.
     */
    public SqliteHelper.DatabaseHandler db;
    /**
     * True between onResume and onPause.
     */
    boolean isVisible = true;
    /**
     * Hold values from DateUtils.getCurrentTime; onResume compares the stored background time with
     * the current time.
     */
    private int backgroundTime = 0, currentTime = 0;
    private boolean checkForNewerThan = false;
    private long lastday;
    Calendar c1;
    /**
     * Static, so these flags are shared by every instance of this class and its subclasses;
     * isBackPressed is reset to false in onCreate and onResume.
     */
    public static boolean isBackPressed, backGroundfeatureInProcess, needRefresh;

    private Context context;
    private static final int DAYCARE_CHILDREN = 1;
    /**
     * Read once when the object is constructed, before onCreate, so the whole activity works with
     * the user logged in at that moment.
     */
    private long forUserId = AppRennonor.getLoggedInUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appRennonor = (AppRennonor) getApplicationContext();
        isBackPressed = false;
        try {
            // Fetches the per-user database helper for forUserId.
            db = AppRennonor.getSqliteHelper(forUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // An unauthorized flag ends the screen at once; the return keeps the rest of onResume,
        // including sync and permission requests, from running.
        boolean unAuthorized = UserPreferenceManager.Companion.forUser(forUserId, context).getUnAuthorized();
        if (unAuthorized) {
            Toast.makeText(context, getResources().getString(R.string.please_relogin_to_schooldiary_app_again), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        long childIdInBirthday = UserPreferenceManager.Companion.forUser(forUserId, context).getBirthdayReminder();
        // A stored child id of 0 means no birthday reminder; any other id opens BirthdayActivity
        // on this resume.
        if (childIdInBirthday != 0L) {
            Intent i = new Intent();
            i.setClass(context, BirthdayActivity.class);
            i.putExtra("CHILDID", childIdInBirthday);
            context.startActivity(i);
        }

        boolean forcefullUpdate = PreferenceManagerKt.INSTANCE.getForcefullUpdate(context);
        Logger.logger("getForcefullUpdate =  "+forcefullUpdate);
        // custom_impl only stamps today's time for roles other than "user".
        if (forcefullUpdate)
            custom_impl();

        currentTime = DateUtils.getCurrentTime();
        backgroundTime = PreferenceManagerKt.INSTANCE.getBackgroundTime(NoAnimBaseActivity.this);
        // A stored background time of -1 skips the elapsed-time check and always requests the
        // summary; any other value marks needRefresh.
        if (backgroundTime != -1) {
            needRefresh = true;
            int difference = 0;
            // Absolute difference worked out by hand: stored 10 and current 16 give 6, which is
            // above 4 and triggers a refresh, while 12 gives 2 and no summary is requested.
            if (currentTime > backgroundTime) difference = currentTime - backgroundTime;
            else difference = backgroundTime - currentTime;

            if (difference > 4) {
                BaseFragmentActivity.DAYCARE_REFRESH = true;
                // Clearing the connection id together with DAYCARE_REFRESH makes later screens
                // treat the session as stale after a long pause.
                UserPreferenceManager.Companion.forUser(forUserId, context).setConnectionId(null);
                TaskExecutor.execute(new WallTask.GetSummary(summaryListener, forUserId));
            }

        } else {
            TaskExecutor.execute(new WallTask.GetSummary(summaryListener, forUserId));
        }

        lastday = UserPreferenceManager.Companion.forUser(forUserId, context).getPreviousDayTime();
        c1 = Calendar.getInstance();
        c1.setTimeInMillis(lastday);

        if (IOUtils.isConnectingToInternet(getApplicationContext())) {
            // Runs custom_impl only when online and the stored previous-day time is not today; for
            // the "user" role that time is never updated, so this runs on every online resume.
            if (!DateUtils.isSameDay(Calendar.getInstance().getTime(), c1.getTime(), false)) {
                custom_impl();

            }
        }

        isBackPressed = false;
        // From Marshmallow on, a missing camera permission starts the request chain with code 2,
        // and the child-photo check happens later in that chain. Below Marshmallow the check runs
        // here directly. When the camera permission is already granted on Marshmallow or later,
        // neither happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(NoAnimBaseActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(NoAnimBaseActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else if (!Common.INSTANCE.checkModule(context, "EURO73", forUserId)) {
            if (UserPreferenceManager.Companion.forUser(forUserId, context).getChildProfilePic()) {
                checkChildProfile();
            }
        }
    }

    /**
     * Public entry point for subclasses to restart the summary, wall and location chain.
     */
    public void summaryAPICall() {
        TaskExecutor.execute(new WallTask.GetSummary(summaryListener, forUserId));
    }

    private void checkChildProfile() {
        UserResponse user = UserPreferenceManager.Companion.forUser(forUserId, context).getCurrentUser();
        // Only the "user" role, compared without regard to case, is checked.
        if (user.getRole().equalsIgnoreCase("user")) {
            boolean noPhoto = false;
            ArrayList<ChildResponse> children = user.getChildren();
            // Prefers the children in the cached user object and falls back to the local database
            // children for this parent id.
            if (children != null) {
                for (ChildResponse response : children) {
                    // A single child without an image URL is enough to open ChildPhotoActivity
                    // once.
                    if (response.getImageUrl() == null || TextUtils.isEmpty(response.getImageUrl()))
                        noPhoto = true;
                }
            } else {
                ArrayList<Child> childrenl = db.getChildrenByParent(user.getId());
                for (Child response : childrenl) {
                    if (response.getImageUrl() == null || TextUtils.isEmpty(response.getImageUrl()))
                        noPhoto = true;
                }
            }
            if (noPhoto) {
                Intent intent = new Intent(this, ChildPhotoActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Read back by the next onResume to measure how long the app was away.
        PreferenceManagerKt.INSTANCE.setBackgroundTime(DateUtils.getCurrentTime(),context);
    }


    /**
     * First link of the sync chain: both success and error continue into loadMyWallNewerThan, so a
     * failed summary never blocks the wall sync or the device registration.
     */
    private CustomListener.ResponseListener summaryListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long forUserId) {
            try {
                // Malformed JSON is caught and printed, and the stored summary is left as it was.
                Summary summary = new Gson().fromJson(response, Summary.class);
                if (summary != null) {
                    UserPreferenceManager.Companion.forUser(forUserId, context).setSummary(summary);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            Intent i = new Intent();
            // Sent even when parsing failed, so receivers always learn that the summary call
            // ended.
            i.setAction("com.rennonor.Summary");
            NoAnimBaseActivity.this.context.sendBroadcast(i);

            loadMyWallNewerThan();
        }

        @Override
        public void onError(String response, long forUserId) {
            loadMyWallNewerThan();
        }
    };

    /**
     * Final link of the sync chain. It stores modules, permissions, children and branch from the
     * registration reply, then fetches the current user and stores the user and children again.
     * Errors at both steps are ignored.
     */
    CustomListener.ResponseListener locationUpdateListener = new CustomListener.ResponseListener() {

        @Override
        public void onSuccess(String response, long forUserId) {
            // An unparsable reply throws JsonSyntaxException here, which this method does not
            // catch.
            UserResponse userResponse = new Gson().fromJson(response, UserResponse.class);
            Logger.logger("contact 123 = "+new Gson().toJson(userResponse.getModules()));
            UserPreferenceManager.Companion.forUser(forUserId, context).setModules(userResponse.getModules());
            UserPreferenceManager.Companion.forUser(forUserId, context).setPermissions(userResponse.getPermissions());
            Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==32" + userResponse.getShowControlNumber());
            db.addChildrenFromChildResponse(userResponse.getId(), userResponse.getChildren());
            UserPreferenceManager.Companion.forUser(forUserId, context).setSchoolBranchId(userResponse.getSchoolBranchId());
            TaskExecutor.execute(new UserTask.CurrentUserTask(new CustomListener.UserListener() {
                @Override
                public void onSuccess(UserResponse response, long forUserId) {
                    db.addChildrenFromChildResponse(response.getId(), response.getChildren());
                    Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==9" + response.getShowControlNumber());
                    UserPreferenceManager.Companion.forUser(forUserId, context).setCurrentUser(response);
                }

                @Override
                public void onError() {

                }

                @Override
                public void onUnauthorized() {

                }
            }, forUserId));
        }

        @Override
        public void onError(String response, long forUserId) {
        }
    };


    private void updateUserLocation() {
        try {
            NewLocation newLocation = new NewLocation();
            // Without a registration id nothing is sent, so the user refresh in
            // locationUpdateListener does not happen either.
            if (PreferenceManagerKt.INSTANCE.getRegId(context) == null) {
                return;
            }
            newLocation.setDeviceToken(PreferenceManagerKt.INSTANCE.getRegId(context));
            // The unique device id is only set when IOUtils returns one; token, OS version and
            // type "android" are always sent.
            if (IOUtils.getDeviceId(context) != null)
                newLocation.setDeviceUniqueId(IOUtils.getDeviceId(context));
            newLocation.setDeviceOsVersion(IOUtils.getDeviceOSVersion());

            newLocation.setDeviceType("android");

            String myJSON = new Gson().toJson(newLocation).toString();

            // Runs through execute3, a different executor entry than the summary's execute.
            TaskExecutor.execute3(new UserTask.UpdateUserLocationTask(myJSON, locationUpdateListener, forUserId));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadMyWallNewerThan() {
        // A stored cursor of 0 means no wall sync point yet, so the wall fetch is skipped and the
        // chain jumps to device registration.
        long newerThan = UserPreferenceManager.Companion.forUser(forUserId, context).getNewerThan();
        if (newerThan != 0) {
            WallTask.MyWallTask myWallTask = new WallTask.MyWallTask(context, myWallLoadNewerthanListener, false, WallTask.WallLoadingType.NEWER_THAN, 0, forUserId, false);

            // Passes the cursor so only items newer than it are requested; the result arrives in
            // myWallLoadNewerthanListener.
            myWallTask.execute(newerThan);
        } else {
            updateUserLocation();
        }
    }

    /**
     * Merges a newer-than wall batch into the local database, moves the stored cursors forward and
     * ends by calling updateUserLocation on both success and error.
     */
    private CustomListener.MyWallListener myWallLoadNewerthanListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(final ArrayList<Wall> walls, long oldest, long newest) {
            boolean isNewDataAdded = false;
            UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(forUserId, context);
            long olderThan = manager.getOlderThan();
            // The cursor is replaced when unset or when the batch's oldest is larger: stored 100
            // and oldest 120 give 120, while oldest 90 leaves 100.
            if (olderThan == 0 || oldest > olderThan) {
                manager.setOlderThan(oldest);
            }

            long newerThan = manager.getNewerThan();
            // The cursor only moves forward: stored 500 and newest 650 give 650, while newest 400
            // leaves 500.
            if (newerThan == 0 || newest > newerThan) {
                manager.setNewerThan(newest);
            }
            for (Wall wall : walls) {
                if (wall.isDeleted()) {
                    db.deleteWallItem(wall);
                } else {
                    // A true result with the item's thread open in WallCommentListActivity sends
                    // an immediate broadcast for that item; a true result for any other thread
                    // only sets a flag.
                    boolean idForGroup = db.addChatFromNewerThanAndPush(wall);
                    if (idForGroup && WallCommentListActivity.currentThreadId.equalsIgnoreCase("" + wall.getThreadId())) {
                        Intent i = new Intent();
                        i.setAction("com.rennonor.backgroundToForground");
                        context.sendBroadcast(i);
                    } else if (idForGroup) {
                        isNewDataAdded = true;
                    }
                }
            }
            // One wall broadcast at most per batch, however many items were added outside the open
            // thread.
            if (isNewDataAdded) {
                Intent i = new Intent();
                i.setAction("com.rennonor.backgroundToForgroundInWall");
                context.sendBroadcast(i);
            }
            updateUserLocation();
        }


        @Override
        public void onError(String response) {
            updateUserLocation();
        }
    };

    /**
     * Sends a locally stored chat message through VWeetCommentTask, choosing the branch from the
     * message type.
     */
    public void sendChatMessages(WallResponse response, Child currentChild) {
        ArrayList<WallResponse> wallResponse = db.getAllChatDetails(response.getThreadId(), null);

        // Takes the id of the first stored row in the thread whose id differs from its local id, a
        // row already given a server id, and copies it onto the outgoing response.
        for (int i = 0; i < wallResponse.size(); i++) {
            if (wallResponse.get(i).getId() != wallResponse.get(i).getLocalMsgId()) {
                response.setId(wallResponse.get(i).getId());
                break;
            }
        }

        // Text needs an exact "text/plain" match. Other types are matched by their prefix, "image"
        // or "audio", so "image/png" is sent with mime type image/jpg. Any other type is not sent.
        if (response.getMessageType().equalsIgnoreCase("text/plain")) {
            // Only the text branch passes currentChild to the task.
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, response, "text/plain", response.getText(), weetSendListener, 0, forUserId, currentChild));
        } else if (response.getMessageType().contains("image/jpg".split("/")[0])) {
            try {
                // The media file is read into a stream string; an IOException abandons the send
                // without notifying the caller.
                String stream = IOUtils.getStreamFromFilePath(response.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(stream);
                media.setMimeType("image/jpg");
                response.setMedia(media);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, response, "image/jpg", response.getMedia().getStream(), weetSendListener, 0, forUserId));
        } else if (response.getMessageType().contains("audio/mp3".split("/")[0])) {
            try {
                String stream = IOUtils.getStreamFromFilePath(response.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(stream);
                media.setMimeType("audio/mp3");
                response.setMedia(media);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, response, "audio/mp3", response.getMedia().getStream(), weetSendListener, 0, forUserId));
        }

    }

    /**
     * On success, the local row found by localId gets the server messageId and delivery state. The
     * newer-than cursor is set to messageId so the next sync starts after this message, and the
     * open thread's list is told to refresh. Send errors are ignored.
     */
    CustomListener.ChatDetailListener weetSendListener = new CustomListener.ChatDetailListener() {
        @Override
        public void onSuccess(String response, String mimeType, long localId, int recipientPos, long forUserId) {
            try {
                // The inner catch handles missing or badly typed JSON fields; the outer one
                // catches any other failure, such as a database error, so no exception leaves the
                // callback.
                try {
                    JSONObject responseObject = new JSONObject(response);
                    long messageId = responseObject.getLong("messageId");
                    boolean delivered = responseObject.getBoolean("delivered");
                    db.updateMessageId(messageId, localId, delivered, 0);
                    UserPreferenceManager.Companion.forUser(forUserId, context).setNewerThan(messageId);
                    if (WallCommentListActivity.currentThreadId.equalsIgnoreCase("" + responseObject.getLong("threadId"))) {
                        Intent i = new Intent();
                        i.setAction("com.rennonor.refreshlist");
                        i.putExtra("MESSAGE_ID", messageId);
                        context.sendBroadcast(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(long localId, int recipientPos) {

        }
    };

    public void custom_impl() {
        UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(forUserId, context);
        // Unlike checkChildProfile, this role comparison is case-sensitive.
        if (!manager.getUserRole().equals("user"))
            manager.setPreviousDayTime(Calendar.getInstance().getTimeInMillis());

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView textView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
    }

    public void setSubTitle(String title) {
        TextView textViewSubtitle = (TextView) findViewById(getResources().getIdentifier("action_bar_subtitle", "id", "android"));

        getSupportActionBar().setSubtitle("" + Html.fromHtml("<small><font color='#ffffff'>" + title + " </font></small>"));
    }

    // Converts a number of days to milliseconds.
    public long toMilliSeconds(double days) {
        // 86400000 is 24 × 60 × 60 × 1000; for example 1.5 days gives 129600000, and the cast
        // drops any fraction of a millisecond.
        return (long) (days * 86400000);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the dialog is cancelled, or a denial of the first permission
        // ends the chain at that step.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        switch (requestCode) {
            // Camera granted: requests write storage with code 1, or, if it is already granted,
            // goes straight to the code 1 step by calling itself.
            case 2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    onRequestPermissionsResult(1, permissions, grantResults);
                }
                break;

            case 1:
                // Write storage granted: creates the app's folder structure. It then asks for call
                // permission with code 4 when needed, and always loads the school logo from the
                // stored school JSON.
                FileUtils.createFileStructure();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 4);
                    // not granted

                }
                Authorization.School school = new Gson().fromJson(UserPreferenceManager.Companion.forUser(forUserId, context).getSchoolDetails(),
                        Authorization.School.class);
                IOUtils.loadSchoolLogo(school.getLogo(), school.getName(), context);
                break;
            case 4:
                // Call permission granted: runs the child-photo check, then asks for read storage
                // with code 3, which has no case of its own and so ends the chain. When call
                // permission was already granted, this step is never reached.
                if (!Common.INSTANCE.checkModule(context, "EURO73", forUserId)) {
                    if (UserPreferenceManager.Companion.forUser(forUserId, context).getChildProfilePic()) {
                        checkChildProfile();
                    }
                }

                if (ContextCompat.checkSelfPermission(NoAnimBaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NoAnimBaseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
                break;
            default:
                break;
        }
    }

}
