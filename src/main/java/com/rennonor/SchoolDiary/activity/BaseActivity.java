/*
 * A shared base screen that the app's other activities extend. On every resume it checks whether
 * the user must log in again, opens a pending birthday screen, and compares the installed version
 * code with remote config to show a mandatory or optional update dialog. It also refreshes the
 * user summary and the device registration when enough time has passed since the last call. The
 * summary call's success or failure listener chains into the registration call, whose response
 * rewrites the stored user, modules, permissions and analytics identity. The class also sends
 * pending chat messages in the background and records storage and notification permission state,
 * with a settings dialog after a permanent storage denial.
 */
package com.rennonor.SchoolDiary.activity;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.FirebaseConfigs;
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
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared by every subclass instance, so a change made by one screen is seen by
 * all the others; instance fields are set up in onCreate before the lifecycle methods use them.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to false whenever any instance of this class is destroyed; it is never set to true in
     * this class.
     */
    public static boolean backGroundfeatureInProcess;
    /**
     * Set to true on resume once a summary timestamp exists; it is never reset in this class.
     */
    public static boolean needRefresh;
    /**
     * Set to true by onBackPressed, and reset to false in onCreate and again in onResume.
     */
    public static boolean isBackPressed;
    AppRennonor appRennonor;
    public SqliteHelper.DatabaseHandler db;
    boolean isVisible = true;
    /**
     * Stored by sendChatMessages and read later by weetSendListener, so the listener uses whatever
     * value the most recent send stored.
     */
    long channelMessageId = 0;
    private int backgroundTime = 0;
    /**
     * Transition animations: onCreate plays screenIn/exitIn and finish plays screenOut/exitOut. A
     * subclass can replace them before calling super.
     */
    public int screenOut = R.anim.out;
    public int screenIn = R.anim.enter;
    public int exitIn = R.anim.exit;
    public int exitOut = R.anim.exit1;
    /**
     * Toggled on each resume while write permission is missing, so the system prompt is shown on
     * every other resume rather than on every one.
     */
    private boolean permissionRequested = true;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    private AlertDialog mAlertDialog;
    private Context context;

    /**
     * Read once when the instance is constructed, before onCreate, so the activity stays bound to
     * the user who was logged in at that moment.
     */
    public long loggedInUserId = AppRennonor.getLoggedInUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the entry animation for this screen as it opens.
        overridePendingTransition(screenIn, exitIn);
        context = this;
        appRennonor = (AppRennonor) getApplicationContext();
        isBackPressed = false;
        // If the per-user helper cannot be obtained, the exception goes to Crashlytics and db
        // stays null.
        try {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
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
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // An unauthorized user gets a toast and the screen closes; the return skips every later
        // check, including the update and permission checks.
        if (userPreferenceManager.getUnAuthorized()) {
            Toast.makeText(context, getResources().getString(R.string.please_relogin_to_schooldiary_app_again), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A non-zero value is a child id, passed on as CHILDID. The reminder is not cleared here,
        // so the screen opens again on each resume until something else resets it.
        if (userPreferenceManager.getBirthdayReminder() != 0) {

            Intent intent = new Intent();
            intent.setClass(context, BirthdayActivity.class);
            intent.putExtra("CHILDID", userPreferenceManager.getBirthdayReminder());
            context.startActivity(intent);

        }

        // The three values are read before activateFetched and read again after it, and
        // checkUpdate runs again only if at least one changed. Example: mandatory 40 before and 42
        // after triggers a re-check, while identical values do not.
        mFirebaseRemoteConfig.fetch(FirebaseConfigs.INSTANCE.getCacheExpiration()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int version1 = (int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateMandatoryVersion());
                int version2 = (int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersion());
                long updateOptionalVersionPopupDelay = mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersionPopupDelay());
                mFirebaseRemoteConfig.activateFetched();
                if (version1 != (int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateMandatoryVersion()) || version2 != (int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersion()) || updateOptionalVersionPopupDelay != mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersionPopupDelay())) {
                    checkUpdate();
                }
            }
        });

        // Runs at once with the values already active, so the update check does not wait for the
        // network fetch.
        checkUpdate();

        // The home screen skips the periodic summary and registration refresh done below.
        if (!(this instanceof HomeActivity)) {
            // -1 means no summary call has been made yet; otherwise refresh once the call gap has passed
            long userSummaryCallTime = userPreferenceManager.getUserSummaryCallTime();
            long currentTime = Calendar.getInstance().getTime().getTime();
            // -1 means no summary call has been recorded yet, which goes to the else branch and
            // calls at once.
            if (userSummaryCallTime != -1) {
                needRefresh = true;
                // If the stored time is ahead of the clock (the clock was set back), duration
                // becomes exactly the gap, so the refresh still runs. Example: stored 1000, now
                // 900, so duration equals USER_SUMMARY_CALL_GAP, which passes the check below.
                long duration = currentTime > userSummaryCallTime ? currentTime - userSummaryCallTime : Constants.USER_SUMMARY_CALL_GAP;
                if (duration >= Constants.USER_SUMMARY_CALL_GAP) {
                    BaseFragmentActivity.DAYCARE_REFRESH = true;
                    // The connection id is cleared before registration is refreshed, and the
                    // daycare screens are flagged to reload.
                    userPreferenceManager.setConnectionId(null);
                    updateUserLocation(loggedInUserId);
                    // The role "user" skips the summary call but still refreshes registration.
                    // When the summary does run, its listener calls updateUserLocation again on
                    // both success and error.
                    if (!userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                        summaryAPICall();
                    }
                }
            } else {
                if (!userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                    summaryAPICall();
                }
                updateUserLocation(loggedInUserId);
            }
        }

        isBackPressed = false;

        // On Marshmallow and above, the child-photo check waits until write permission is granted,
        // in onRequestPermissionsResult. Below that, storage needs no runtime grant, so the check
        // runs here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 marks the write-storage request in onRequestPermissionsResult.
                if (permissionRequested) {
                    permissionRequested = false;
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    permissionRequested = true;
                }
            }

        } else {
            // The child-photo prompt runs only when the named module check returns false and the
            // child-profile-picture preference is on.
            if (!Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) && userPreferenceManager.getChildProfilePic()) {
                checkChildProfile();
            }
        }

        // Refreshes the stored notification permission flag on every resume, since the user can
        // change it in system settings at any time.
        fetchNotificationPermission();
    }

    /**
     * The call time is stored before the task starts, so a quick second resume sees a fresh
     * timestamp and does not call again. The error listener rewinds this value to force a retry.
     */
    public void summaryAPICall() {
        long currentTime = Calendar.getInstance().getTime().getTime();
        UserPreferenceManager userPreferences = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        userPreferences.setUserSummaryCallTime(currentTime);
        TaskExecutor.execute(new WallTask.GetSummary(summaryListener, loggedInUserId));
    }

    /**
     * Acts only for the role "user". It uses the children on the cached user when that list is not
     * null, and otherwise the children stored for the parent in the database. An empty list means
     * no prompt. The photo screen opens when any child lacks an image URL and the payment flag is
     * false.
     */
    private void checkChildProfile() {

        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        UserResponse userResponse = userPreferenceManager.getCurrentUser();

        if (userResponse.getRole().equalsIgnoreCase("user")) {
            boolean showUpload = false;
            ArrayList<ChildResponse> childResponses = userResponse.getChildren();
            if (childResponses != null) {
                for (ChildResponse childResponse : childResponses) {
                    // TextUtils.isEmpty already treats null as empty, so a null URL and a blank
                    // URL are handled the same way.
                    if (childResponse.getImageUrl() == null || TextUtils.isEmpty(childResponse.getImageUrl())) {
                        showUpload = true;
                    }
                }
            } else {
                for (Child child : db.getChildrenByParent(userResponse.getId())) {
                    if (child.getImageUrl() == null || TextUtils.isEmpty(child.getImageUrl())) {
                        showUpload = true;
                    }
                }
            }
            if (showUpload && !AppRennonor.paymentStatus) {
                Intent intent = new Intent(BaseActivity.this, ChildPhotoActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Records when the screen went to the background, as the current time from DateUtils.
        PreferenceManagerKt.INSTANCE.setBackgroundTime(DateUtils.getCurrentTime(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the permission explanation dialog when the screen stops, so it is not left
        // attached to a window that is going away.
        if (mAlertDialog != null) mAlertDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        // The cancelled result and the exit animation from finish apply to every back press on
        // subclasses that do not override this method.
        setResult(RESULT_CANCELED); // Set result as cancelled when user presses back
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backGroundfeatureInProcess = false;
    }

    /**
     * Parses the summary JSON and stores it. Invalid JSON is only printed, yet the broadcast is
     * still sent, so receivers reload whatever summary is already stored. The registration call
     * follows.
     */
    private CustomListener.ResponseListener summaryListener = new CustomListener.ResponseListener() {

        @Override
        public void onSuccess(String response, long loggedInUserId) {
            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            try {
                Gson gson = new Gson();
                Summary summary = gson.fromJson(response, Summary.class);
                // A null parse result leaves the previously stored summary untouched.
                if (summary != null)
                    userPreferenceManager.setSummary(summary);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setAction("com.rennonor.Summary");
            // An implicit broadcast with the action com.rennonor.Summary, which listening screens
            // use to reload summary data.
            context.sendBroadcast(intent);
            updateUserLocation(loggedInUserId);
        }

        @Override
        public void onError(String sError, long loggedInUserId) {
            long currentTime = Calendar.getInstance().getTime().getTime();
            // Sets the timestamp to now minus the gap, so the next resume treats the summary as
            // due. Example: failure at time T stores T−GAP; a resume at T+5 gives a duration of
            // GAP+5, so the call is made again.
            UserPreferenceManager
                    .Companion.forUser(loggedInUserId, context).setUserSummaryCallTime(currentTime - Constants.USER_SUMMARY_CALL_GAP);
            updateUserLocation(loggedInUserId);
        }
    };

    /**
     * Handles the registration response, which carries the full user record: membership status,
     * children, modules, permissions, branch, time zone offset and role.
     */
    CustomListener.ResponseListener locationUpdateListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long loggedInUserId) {

            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            Gson gson = new Gson();
            UserResponse userResponse = gson.fromJson(response, UserResponse.class);
            Logger.logger("getMembershipStatus" + userResponse.getMembershipStatus());
            // A pending membership opens the payment page unless the payment flag is already set.
            // The user's own id is passed under the key child_id.
            if (userResponse.getMembershipStatus().equalsIgnoreCase(getResources().getString(R.string.pending))) {
                if (!AppRennonor.paymentStatus) {
                    Intent intent = new Intent(BaseActivity.this, PaymentWebViewActivity.class);
                    intent.putExtra("child_id", userResponse.getId());
                    startActivity(intent);
                }
            }

            // Children are written to the database first, so the database fallback in
            // checkChildProfile can find them on later resumes.
            db.addChildrenFromChildResponse(userResponse.getId(), userResponse.getChildren());

            userPreferenceManager.setCurrentUser(userResponse);
            userPreferenceManager.setModules(userResponse.getModules());
            userPreferenceManager.setPermissions(userResponse.getPermissions());
            userPreferenceManager.setShowControlNumber(userResponse.getShowControlNumber());
            userPreferenceManager.setSchoolBranchId(userResponse.getSchoolBranchId());
            userPreferenceManager.setTimeZoneOffset(userResponse.getTimeZoneOffset());
            Logger.logger("Map max zoom: " + userResponse.getMapMaxZoomLevel());
            // All analytics and Crashlytics identity updates are wrapped in catching Throwable, so
            // a failure there is reported and does not stop the stored user data above.
            try {
                FirebaseAnalytics firebaseAnalytics = AppRennonor.getFirebaseAnalytics();
                String userId = "u_" + userResponse.getId();
                firebaseAnalytics.setUserId(userId);
                firebaseAnalytics.setUserProperty("user_role", userResponse.getRole());
                long branchId = userResponse.getSchoolBranchId();
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setSchoolBranchId(branchId);
                Log.d("BASEACTIVITY", "branchID===" + branchId);
                // The branch property is set only for a positive branch id; zero or a negative
                // value leaves any earlier value in place.
                if (branchId > 0) {
                    firebaseAnalytics.setUserProperty("school_branch_id", "s_" + branchId);
                }
                firebaseAnalytics.setUserProperty("UserId", "u_" + userResponse.getId());
                FirebaseCrashlytics.getInstance().setUserId("u_" + userResponse.getId());
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }

        @Override
        public void onError(String sError, long loggedInUserId) {
            long currentTime = Calendar.getInstance().getTime().getTime();
            // Uses the same rewind as the summary error, so the next resume outside the home
            // screen retries the summary (for non-"user" roles) and the registration.
            UserPreferenceManager
                    .Companion.forUser(loggedInUserId, context).setUserSummaryCallTime(currentTime - Constants.USER_SUMMARY_CALL_GAP);
        }
    };

    /**
     * this method call API USER/LOCATION.
     */
    public void updateUserLocation(long loggedInUserId) {
        // Builds the device registration payload (push token, device id, OS version, type
        // "android"), serializes it with Gson and sends it in the background;
        // locationUpdateListener receives the result.
        try {
            NewLocation location = new NewLocation();
            String regId = PreferenceManagerKt.INSTANCE.getRegId(context);
            // Without a stored push registration id, nothing is sent, and no listener is called.
            if (regId == null) return;

            location.setDeviceToken(regId);
            // The device unique id is left unset when IOUtils returns null for it.
            if (IOUtils.getDeviceId(context) != null)
                location.setDeviceUniqueId(IOUtils.getDeviceId(context));
            location.setDeviceOsVersion(IOUtils.getDeviceOSVersion());
            location.setDeviceType("android");
            Gson gson = new Gson();
            final String fiftyGson = gson.toJson(location);
            TaskExecutor.execute3(new UserTask.UpdateUserLocationTask(fiftyGson.toString(), locationUpdateListener, loggedInUserId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the server's reply to a sent chat message: it links the local row to the server
     * message id, advances the newer-than marker, and refreshes the open thread.
     */
    CustomListener.ChatDetailListener weetSendListener = new CustomListener.ChatDetailListener() {
        @Override
        public void onSuccess(String jsonObject, String threadId, long senderId, int oldMessageIndex, long loggedInUserId) {
            try {
                try {
                    JSONObject sentweet = new JSONObject(jsonObject);
                    // messageId, delivered and threadId must all be present; a missing key throws
                    // JSONException, which is printed, and nothing later in the block runs.
                    long messageId = sentweet.getLong("messageId");
                    boolean delivered = sentweet.getBoolean("delivered");
                    // channelMessageId comes from the last sendChatMessages call on this instance,
                    // not from the reply.
                    db.updateMessageId(messageId, senderId, delivered, channelMessageId);

                    // Moves the per-user newer-than marker to the server id of the sent message.
                    UserPreferenceManager.Companion.forUser(loggedInUserId, context).setNewerThan(messageId);

                    // The thread id from the reply is turned into a string and compared with the
                    // open comment thread; the list refresh is broadcast only when they match.
                    if (WallCommentListActivity.currentThreadId.equalsIgnoreCase(sentweet.getLong("threadId") + "")) {
                        Intent intent = new Intent();
                        intent.setAction("com.rennonor.refreshlist");
                        intent.putExtra("MESSAGE_ID", messageId);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(long messageId, int channelId) {

        }
    };

    /**
     * Sends a pending chat message (text, image or audio) of the given thread.
     */
    public void sendChatMessages(WallResponse wallResponse, Child child, long channelMessageId) {
        // Searches the stored messages of the thread for the first whose server id differs from
        // its local id, and copies that id onto the outgoing message. If none is found, the id
        // stays as it is.
        this.channelMessageId = channelMessageId;
        ArrayList<WallResponse> olddetails = db.getAllChatDetails(wallResponse.getThreadId(), null);
        for (int j = 0; j < olddetails.size(); j++) {
            if (olddetails.get(j).getId() != olddetails.get(j).getLocalMsgId()) {
                wallResponse.setId(olddetails.get(j).getId());
                break;
            }
        }

        // Text must match text/plain, ignoring case. Any other type that matches none of the three
        // branches is not sent.
        if (wallResponse.getMessageType().equalsIgnoreCase("text/plain")) {
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, wallResponse, "text/plain", wallResponse.getText(), weetSendListener, 0, loggedInUserId, child));
        } else if (wallResponse.getMessageType().contains("image/jpg".split("/")[0])) {
            try {
                // The media file is read into a string stream. If the read fails, the method
                // returns without sending, and the listener is never called.
                String bitmapString = IOUtils.getStreamFromFilePath(wallResponse.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(bitmapString);
                media.setMimeType("image/jpg");
                wallResponse.setMedia(media);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, wallResponse, "image/jpg", wallResponse.getMedia().getStream(), weetSendListener, 0, loggedInUserId));
        } else if (wallResponse.getMessageType().contains("audio/mp3".split("/")[0])) {
            try {
                String bitmapString = IOUtils.getStreamFromFilePath(wallResponse.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(bitmapString);
                media.setMimeType("audio/mp3");
                wallResponse.setMedia(media);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, wallResponse, "audio/mp3", wallResponse.getMedia().getStream(), weetSendListener, 0, loggedInUserId));
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button opens the app store URL. Because
     * checkUpdate runs on every resume, the dialog comes back each time the user returns while the
     * installed version is still below the mandatory one.
     */
    private void forceUpdate(final Activity context, String title, String message) {
        String update = getResources().getString(R.string.upgrade_now);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(update, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                        startActivity(intent);
                    }
                }).create();
        alertDialog.setCancelable(false);
        if (title != null) {
            alertDialog.setTitle(title);
        }
        if (message != null) {
            alertDialog.setMessage(message);
        }
        alertDialog.show();


    }

    /**
     * Shows the optional update dialog. The remind time is stamped in GMT as soon as it is shown,
     * and again by "later"; "upgrade" clears it. checkUpdate measures its popup delay from that
     * stamp.
     */
    public void ShowAlertDialog(String header, String msg) {


        PreferenceManagerKt.INSTANCE.setRemindTime(DateUtils.localToGMT(Calendar.getInstance().getTime()), context);

        String update = getResources().getString(R.string.upgrade_now);
        String later = getResources().getString(R.string.later);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(update, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        PreferenceManagerKt.INSTANCE.setRemindTime(null, context);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                        startActivity(intent);
                    }
                }).setNegativeButton(later, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        PreferenceManagerKt.INSTANCE.setRemindTime(DateUtils.localToGMT(Calendar.getInstance().getTime()), context);
                    }
                }).create();
        if (header != null) {
            alertDialog.setTitle(header);
        }
        if (msg != null) {
            alertDialog.setMessage(msg);
        }
        alertDialog.show();

    }

    /**
     * A plain information dialog whose OK button only closes it.
     */
    public void ShowAlertMeesage(String header, String msg) {
        String ok = context.getResources().getString(R.string.ok);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                }).create();
        if (header != null) {
            alertDialog.setTitle(header);
        }
        if (msg != null) {
            alertDialog.setMessage(msg);
        }
        alertDialog.show();

    }

    /**
     * One day is 86,400,000 ms, and the cast drops fractions of a millisecond. Example: 1.5 days
     * gives 129,600,000.
     */
    public long toMilliSeconds(double days) {
        double secondsInMilli = 24 * 60 * 60 * 1000;
        return (long) (days * secondsInMilli);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        int titleId = getResources().getIdentifier("action_bar_title", "id",
                "android");
        TextView actionBarTitle = (TextView) findViewById(titleId);
    }

    public void setSubTitle(String subtiltle) {
        // The subtitle text is placed inside a small white-font HTML fragment before it is set on
        // the support action bar.
        getSupportActionBar().setSubtitle("" + Html.fromHtml("<small><font color='#ffffff'>" + subtiltle + " </font></small>"));
    }

    @Override
    public void finish() {
        super.finish();
        // Applying the transition after super.finish makes the exit animation play on every
        // finish, including the one from onBackPressed.
        overridePendingTransition(screenOut, exitOut);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Logger.logger("on_resume_result");
        // An empty result array, as when the request is interrupted, is ignored. Only the first
        // permission's result is checked.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After write access is granted, the app folders are created, the school logo is
                // loaded from the stored school JSON, and the child-photo check runs. Read access
                // is then requested with code 3, and that result returns here.
                if (requestCode == 1) {
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    FileUtils.createFileStructure();
                    Gson gson = new Gson();
                    Authorization.School school = gson.fromJson(userPreferenceManager.getSchoolDetails(), Authorization.School.class);
                    IOUtils.loadSchoolLogo(school.getLogo(), school.getName(), context);
                    if (!Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) && userPreferenceManager.getChildProfilePic()) {
                        checkChildProfile();
                    }
                    if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 3);
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If the rationale can still be shown, the flag is set so the next resume asks
                // again. Otherwise the user chose not to be asked again, and the settings dialog
                // is shown. This test always checks write access, even for the code 3 result.
                if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                    permissionRequested = true;
                } else {
                    showPermissionExplanationDialog();
                }
            }
        }
    }


    /**
     * Compares the installed version code with the active remote values. A mandatory version above
     * it forces the upgrade dialog; otherwise an optional version above it shows the optional
     * dialog, unless it was shown too recently.
     */
    private void checkUpdate() {
        int version;

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;

            if (PreferenceManagerKt.INSTANCE.getRemindTime(context) != null) {

                Logger.logger(DateUtils.getDuration(PreferenceManagerKt.INSTANCE.getRemindTime(context)));
            }

            // The force flag and the cleared remind time are stored before the dialog appears, so
            // other code can read the forced state.
            if ((int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateMandatoryVersion()) > version) {

                PreferenceManagerKt.INSTANCE.setForcefullUpdate(true, context);
                PreferenceManagerKt.INSTANCE.setRemindTime(null, context);
                forceUpdate(this, getResources().getString(R.string.app_name), getResources().getString(R.string.message_version_upgrade_force));

            } else {

                PreferenceManagerKt.INSTANCE.setForcefullUpdate(false, context);

                if ((int) mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersion()) > version) {
                    String remainderTime = PreferenceManagerKt.INSTANCE.getRemindTime(context);
                    // A remind time longer than one character is parsed as GMT, converted to local
                    // time, and turned into whole minutes from now.
                    if (remainderTime != null && remainderTime.trim().length() > 1) {

                        Date date = DateUtils.GMTtoLocal(DateUtils.getValidDate(remainderTime));


                        // Math.abs means a remind time in the future also counts by its distance
                        // from now.
                        long diffInMinutes = Math.abs(Calendar.getInstance(TimeZone.getDefault()).getTime().getTime() - date.getTime()) / (60 * 1000);

                        // The dialog is suppressed while the minutes passed are below the delay.
                        // Example: shown at 10:00 with a delay of 60; at 10:45, 45 < 60 returns,
                        // and at 11:05, 65 ≥ 60 shows it again.
                        if (diffInMinutes
                                < mFirebaseRemoteConfig.getLong(FirebaseConfigs.FirebaseRemoteConfig.INSTANCE.getUpdateOptionalVersionPopupDelay())) {

                            return;
                        }
                    }

                    ShowAlertDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.message_version_upgrade));

                } else {

                    // No optional update is pending, so any leftover reminder is cleared.
                    PreferenceManagerKt.INSTANCE.setRemindTime(null, context);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * The positive button is built with no listener, which would dismiss the dialog by default. In
     * onShow it is replaced with one that opens this app's system settings page and then dismisses
     * the dialog itself.
     */
    private void showPermissionExplanationDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.settings).toUpperCase(), null);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.storage_permission_explanation));

        // Kept in a field so onStop can dismiss it.
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is showing, which is why the
                // colour and listener are set in onShow.
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(getColor(R.color.colorPrimary));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri packageName = Uri.fromParts("package", BaseActivity.this.getPackageName(), null);
                        intent.setData(packageName);
                        startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
        mAlertDialog.show();


    }

    private void fetchNotificationPermission() {
        UserPreferenceManager userPreferences = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // Below Android 13, posting notifications needs no runtime grant, so the flag is stored as
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                userPreferences.setNotificationPermission(false);
            } else {
                userPreferences.setNotificationPermission(true);
            }
        } else {
            userPreferences.setNotificationPermission(true);
        }
    }

}
