/*
 * Base activity that ties screen transitions, a per-user database handle and session upkeep into
 * the lifecycle of every screen that extends it. onResume closes the screen when the stored user
 * is flagged unauthorized and opens the birthday greeting when a reminder is pending. It also
 * starts a throttled summary fetch: on success the summary is stored and broadcast, then device
 * details are posted, and that reply refreshes the cached user, modules and children. Both failure
 * handlers rewind the stored call time so the next resume fetches again. Storage permission is
 * requested from onResume and handled in onRequestPermissionsResult.
 */
package com.rennonor.SchoolDiary.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends AppCompatActivity {

    boolean isVisible = true;
    /**
     * Static, so the value is shared by all screens; in this class it is only reset, in onDestroy
     * of any instance.
     */
    public static boolean backGroundfeatureInProcess = false;
    /**
     * Static; onResume sets it to true whenever an earlier summary call time exists, and this
     * class never clears it.
     */
    public static boolean needRefresh = false;
    /**
     * Static; set to true only when onResume finds that the summary gap has elapsed.
     */
    public static boolean DAYCARE_REFRESH = false;
    private long lastday;
    private int backgroundTime = 0 ;
    private Context context;
    public SqliteHelper.DatabaseHandler db;
    public int screenOut = R.anim.out;
    public int screenIn = R.anim.enter;
    public int exitIn = R.anim.exit;
    public int exitOut = R.anim.exit1;
    public static boolean isBackPressed = false;
    private AlertDialog mAlertDialog;
    /**
     * While write permission is missing, this flips on each onResume, so the system prompt is
     * shown on every other resume. The resume that follows the prompt closing therefore does not
     * ask again at once.
     */
    private boolean permissionRequested = true;
    public long loggedInUserId;
    /**
     * The user id is read when the instance is constructed, before onCreate, and every preference,
     * database and task call below is keyed on it.
     */
    public BaseFragmentActivity(){
        loggedInUserId = AppRennonor.getLoggedInUserId();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState) ;
        // Plays the enter animation pair; finish plays the matching exit pair.
        overridePendingTransition(screenIn, exitIn);
        context = BaseFragmentActivity.this;
        isBackPressed = false;
        try {
            // If opening the helper throws, the exception is only printed and db stays null for
            // the rest of the lifecycle.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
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
        // Relies on context, which onCreate assigns before the first onResume.
        UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        // Finishing returns before any reminder, summary or permission step runs.
        if(preferenceManager.getUnAuthorized()) {
            Toast.makeText(context, getResources().getString(R.string.please_relogin_to_schooldiary_app_again), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        long birthday_reminder = preferenceManager.getBirthdayReminder();
        // A nonzero value is a child id. BirthdayActivity resets it to 0 during its own onCreate,
        // so the greeting opens once per reminder.
        if(birthday_reminder!=0){
            Intent intent = new Intent();
            intent.setClass(context, BirthdayActivity.class) ;
            intent.putExtra("CHILDID",birthday_reminder);
            context.startActivity(intent);
        }
        Logger.logger("getForcefullUpdate =  "+PreferenceManagerKt.INSTANCE.getForcefullUpdate(context));

        long lastUserSummaryCallTime = preferenceManager.getUserSummaryCallTime();
        long currentTimeMillis = Calendar.getInstance().getTime().getTime();
        // A stored -1 means no summary call has been recorded, so the else branch fetches at once.
        if(lastUserSummaryCallTime != -1) {
            // If the clock is at or behind the stored time, diff is forced to the gap so a fetch
            // still happens. Example with gap G: a last call at now minus G/2 gives diff G/2 and
            // no fetch; a last call at now minus 2G gives 2G and a fetch.
            long diff = currentTimeMillis > lastUserSummaryCallTime ? currentTimeMillis - lastUserSummaryCallTime :
                    Constants.USER_SUMMARY_CALL_GAP;
            needRefresh = true;
            if (diff >= Constants.USER_SUMMARY_CALL_GAP) {
                DAYCARE_REFRESH = true;
                preferenceManager.setConnectionId(null);
                // The call time is saved before the task runs, so another resume while it is in
                // flight does not start a second fetch; the error handlers rewind it.
                preferenceManager.setUserSummaryCallTime(currentTimeMillis);
                TaskExecutor.execute(new WallTask.GetSummary(summaryListener,loggedInUserId) );
            }
        }else{
            preferenceManager.setUserSummaryCallTime(currentTimeMillis);
            TaskExecutor.execute(new WallTask.GetSummary(summaryListener,loggedInUserId) );
        }
        isBackPressed = false;
        // On Android 6.0 and above, the child photo check runs only from the grant path of
        // onRequestPermissionsResult; below 6.0 it runs on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissionRequested) {
                    permissionRequested = false;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    permissionRequested = true;
                }
            }
        } else {
            // The photo check is skipped when checkModule returns true for this module code;
            // otherwise it also needs the child profile picture preference to be set.
            if(!Common.INSTANCE.checkModule(context,"EURO73",loggedInUserId)){
                if(preferenceManager.getChildProfilePic()){
                    checkChildProfile();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mAlertDialog!=null){
            mAlertDialog.dismiss();
        }

    }

    /**
     * Acts only for the "user" role. It opens ChildPhotoActivity if at least one child has a null
     * or empty image URL. Children come from the stored user, or from the database by parent id
     * when that list is null; an empty list starts nothing.
     */
    private void checkChildProfile() {
        UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        UserResponse currentUser = preferenceManager.getCurrentUser();
        if(currentUser.getRole().equalsIgnoreCase("user")) {
            boolean makeCall = false;
            ArrayList<ChildResponse> children = currentUser.getChildren();
            if (children!=null) {
                for (ChildResponse child : children) {
                    if (child.getImageUrl() == null || TextUtils.isEmpty(child.getImageUrl())) {
                        makeCall = true;

                    }
                }
            }else{
                List<Child> childList = db.getChildrenByParent(currentUser.getId());
                for(Child child : childList){
                    if (child.getImageUrl() == null || TextUtils.isEmpty(child.getImageUrl())) {
                        makeCall = true;
                    }
                }
            }
            if (makeCall) {
                Intent intent = new Intent(this, ChildPhotoActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false ;
        UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        // Records when the screen left the foreground.
        preferenceManager.setBackgroundTime(DateUtils.getCurrentTime());
    }

    @Override
    public void onBackPressed() {
        // The static flag is cleared again by onCreate and onResume of the next screen shown.
        isBackPressed = true;
        setResult(Activity.RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag whenever any screen extending this class is destroyed.
        backGroundfeatureInProcess = false;
    }

    /**
     * Gives the outgoing message the id of the first stored record in its thread whose id differs
     * from its local id, then sends it by type. A type matching none of the three branches sends
     * nothing.
     */
    public void sendChatMessages(final WallResponse mWallobj, Child child) {
        ArrayList<WallResponse> mChatObjectList = db.getAllChatDetails(mWallobj.getThreadId(),null);
        for (int k = 0; k < mChatObjectList.size(); k++) {
            if (mChatObjectList.get(k).getId() != mChatObjectList.get(k).getLocalMsgId()) {
                mWallobj.setId(mChatObjectList.get(k).getId());
                break;
            }
        }
        // Text is matched ignoring case. The later checks use contains on the part before the
        // slash, so "image/png" takes the image branch and is sent as image/jpg, and "audio/wav"
        // is sent as audio/mp3.
        if (mWallobj.getMessageType().equalsIgnoreCase("text/plain")) {
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, mWallobj, "text/plain", mWallobj.getText(),
                    weetSendListener, 0,loggedInUserId,child));
        }else if (mWallobj.getMessageType().contains("image/jpg".split("/")[0])) {
            try {
                // The media file is read into a string stream; if reading fails, the message is
                // not sent.
                String encodedString = IOUtils.getStreamFromFilePath(mWallobj.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(encodedString);
                media.setMimeType("image/jpg");
                mWallobj.setMedia(media);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                return;
            }
            // Unlike the text branch, the image and audio tasks are built without the child
            // argument.
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, mWallobj, "image/jpg",
                    mWallobj.getMedia().getStream(), weetSendListener, 0,loggedInUserId));
        }else if (mWallobj.getMessageType().contains("audio/mp3".split("/")[0])) {
            try {
                String encodedString = IOUtils.getStreamFromFilePath(mWallobj.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(encodedString);
                media.setMimeType("audio/mp3");
                mWallobj.setMedia(media);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                return;
            }
            TaskExecutor.execute4(new VWeetTask.VWeetCommentTask(context, mWallobj, "audio/mp3",
                    mWallobj.getMedia().getStream(), weetSendListener, 0,loggedInUserId));
        }

    }

    /**
     * Handles a send reply. It replaces the local message id with the server id in the database,
     * records that id as the newest seen, and asks an open thread list to refresh. onError does
     * nothing.
     */
    CustomListener.ChatDetailListener weetSendListener = new CustomListener.ChatDetailListener() {
        @Override
        public void onSuccess(String response, String sentTo, long localMsgId, int position,long loggedInUserId) {
            try{
                UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
                try {
                    JSONObject json = new JSONObject(response);
                    long mMessageId = json.getLong("messageId");
                    boolean mDelivery = json.getBoolean("delivered");
                    db.updateMessageId(mMessageId, localMsgId, mDelivery, 0L);
                    preferenceManager.setNewerThan(mMessageId);
                    // The refresh broadcast goes out only when the open comment thread's id equals
                    // the reply's threadId, compared as strings. A reply missing any of the three
                    // keys throws JSONException at that key, skipping every step after it.
                    if(WallCommentListActivity.currentThreadId.equalsIgnoreCase(""+json.getLong("threadId"))) {
                        Intent intent = new Intent();
                        intent.setAction("com.rennonor.refreshlist");
                        intent.putExtra("MESSAGE_ID", mMessageId);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        @Override
        public void onError(long localId,int id) {

        }
    };

    private CustomListener.ResponseListener summaryListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response,long loggedInUserId) {
            UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
            Summary summary = null;
            // Gson returns null for an empty response, so nothing is stored then. A malformed
            // response is caught, and the broadcast below still goes out.
            try {
                summary = new Gson().fromJson(response, Summary.class);
                if(summary != null) {
                    preferenceManager.setSummary(summary);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent() ;
            intent.setAction("com.rennonor.Summary");
            context.sendBroadcast(intent);
            // The device update runs after both success and failure of the summary call.
            updateUserLocation();
        }

        @Override
        public void onError(String reason,long loggedInUserId) {
            long currentTimeMillis = Calendar.getInstance().getTime().getTime();
            UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
            // Storing now minus the gap makes the next onResume compute a diff of at least the gap
            // and fetch again. Example: gap G and a failure at time T store T − G; a resume at T +
            // 5 ms gives diff G + 5.
            long callTime = currentTimeMillis - Constants.USER_SUMMARY_CALL_GAP;
            preferenceManager.setUserSummaryCallTime(callTime);
            updateUserLocation();
        }
    };


    /**
     * Posts the push registration token, the device id when available, the OS version and the
     * device type "android" as JSON. Without a registration token nothing is sent, and any
     * exception is printed and dropped.
     */
    private void updateUserLocation(){
        try {
            NewLocation location = new NewLocation();
            String deviceRegistrationId = PreferenceManagerKt.INSTANCE.getRegId(context);
            if(deviceRegistrationId == null){
                return;
            }
            location.setDeviceToken(deviceRegistrationId);
            if(IOUtils.getDeviceId(context) != null){
                location.setDeviceUniqueId(IOUtils.getDeviceId(context));
            }
            location.setDeviceOsVersion(IOUtils.getDeviceOSVersion());
            location.setDeviceType("android");
            String payload =  new Gson().toJson(location).toString();
            TaskExecutor.execute3(new UserTask.UpdateUserLocationTask(payload,locationUpdateListener,loggedInUserId));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the returned user into preferences and its children into the database. The failure
     * path rewinds the summary call time the same way summaryListener does.
     */
    CustomListener.ResponseListener locationUpdateListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response,long loggedInUserId) {
            UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
            UserResponse userResponse = new Gson().fromJson(response, UserResponse.class);
            preferenceManager.setModules(userResponse.getModules());
            db.addChildrenFromChildResponse(userResponse.getId(),userResponse.getChildren());
            preferenceManager.setCurrentUser(userResponse);
            preferenceManager.setPermissions(userResponse.getPermissions());
            preferenceManager.setShowControlNumber(userResponse.getShowControlNumber());
            preferenceManager.setSchoolBranchId(userResponse.getSchoolBranchId());
            Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==35" + userResponse.getShowControlNumber() );
            preferenceManager.setTimeZoneOffset(userResponse.getTimeZoneOffset());

        }

        @Override
        public void onError(String reason,long loggedInUserId) {
            long currentTimeMillis = Calendar.getInstance().getTime().getTime();
            UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
            long callTime = currentTimeMillis - Constants.USER_SUMMARY_CALL_GAP;
            preferenceManager.setUserSummaryCallTime(callTime);
        }
    };

    Calendar lastDayCal;

    /**
     * Multiplies by 86,400,000 ms per day and truncates toward zero; 1.5 days gives 129,600,000
     * and 0.00000001 gives 0.
     */
    public long toMilliSeconds(double durationInDays) {
        return (long) (86400000.0 * durationInDays);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView ab_title=(TextView) findViewById(this.getResources().getIdentifier("action_bar_title", "id", "android"));

    }

    /**
     * The subtitle is wrapped in small white font markup and passed through Html.fromHtml before
     * being set on the support action bar.
     */
    public void setSubTitle(String subTitle){
        String title = "";
        TextView ab_title = (TextView) findViewById(this.getResources().getIdentifier("action_bar_subtitle", "id", "android"));
        getSupportActionBar().setSubtitle(title + (Html.fromHtml("<small><font color='#ffffff'>"+subTitle+" </font></small>")));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(screenOut, exitOut);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the write request from onResume. On a write grant this builds
                // the app folders, loads the school logo from the stored school JSON, runs the
                // photo check, then asks for read permission with code 3 if it is still missing.
                if(requestCode == 1) {
                    FileUtils.createFileStructure();
                    UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
                    Authorization.School school= new Gson().fromJson(preferenceManager.getSchoolDetails(),
                            Authorization.School.class);
                    IOUtils.loadSchoolLogo(school.getLogo(), school.getName(), context);
                    if(!Common.INSTANCE.checkModule(context,"EURO73",loggedInUserId)){
                        if(preferenceManager.getChildProfilePic()){
                            checkChildProfile();
                        }
                    }
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                3);
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionRequested = true;
                } else {
                    showPermissionExplanationDialog();
                }
            }
        }
    }

    /**
     * The positive button has no listener at build time and gets one in onShow, so a click opens
     * this app's settings page and dismisses the dialog explicitly. The dialog cannot be cancelled
     * with the back key, and onStop dismisses it through mAlertDialog.
     */
    private void showPermissionExplanationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.settings).toUpperCase(), null);
        alertDialog.setMessage(context.getResources().getString(R.string.storage_permission_explanation));
        mAlertDialog = alertDialog.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getColor(R.color.colorPrimary));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

}
