/*
 * Handles push messages for a signed-in user: it reads the user id and type-specific fields from
 * the JSON "meta" extra, then either updates local storage silently or posts a system notification
 * whose tap opens the matching screen. onMessageReceived dispatches on the push type and stores
 * values such as message, type, childId, channelId, status and the order in instance fields, which
 * the display methods and the asynchronous callbacks read later. Chat pushes fetch the full
 * message first and continue in messageSendListener, which groups pending pushes per thread into
 * one notification. Platforms below KITKAT use the generateNotification overloads and newer ones
 * use displayNotification. After dispatch, when the user's setup is complete, the notification
 * list is resynced from the server and a count-refresh broadcast is sent.
 */
package com.rennonor.SchoolDiary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.activity.BirthdayActivity;
import com.rennonor.SchoolDiary.activity.TcFlowActivity;
import com.rennonor.SchoolDiary.activity.TimeTableTabActivity;
import com.rennonor.SchoolDiary.activity.WallListActivity;
import com.rennonor.SchoolDiary.activity.store.OrderDetailsActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelApprovalPendingActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelApprovalRejectActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareParentReportActivity;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.activity.v2.VaccinationListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallApproveListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallPendingListActivity;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.MessageTask;
import com.rennonor.SchoolDiary.async.NotificationTask;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.db.SqliteHelper.DatabaseHandler;
import com.rennonor.SchoolDiary.gcm.CommonUtilities;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MessageDetails;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.pojo.PushDetails;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push listener service. Each handled push writes shared fields before any notification is built,
 * so the display methods always read the values of the most recently dispatched push rather than
 * taking them as arguments.
 */
public class GcmMessageHandler extends GcmListenerService {
    /**
     * Fixed id for every chat notification from the newer display path, so each chat push replaces
     * the previous one instead of stacking.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    public static final int MESSAGE_NOTIFICATION_ID_STORE = 435344;
    /**
     * Initial id in the type-based displayNotification; the Daycare branch never overrides it, so
     * daycare notifications post under this id.
     */
    public static final int MESSAGE_NOTIFICATION_ID_DAYCARE = 455341;
    public static final int MESSAGE_NOTIFICATION_ID_EVENT = 43536;
    public static final int MESSAGE_NOTIFICATION_ID_TRANSPORRT = 43537;
    public static final int MESSAGE_NOTIFICATION_ID_CHANNEL = 43538;
    public static final int MESSAGE_NOTIFICATION_ID_ATTENDANCE = 43539;
    public static final int MESSAGE_NOTIFICATION_ID_FEES = 43540;
    public static final int MESSAGE_NOTIFICATION_ID_BIRTHDAY = 43541;
    public static final int MESSAGE_NOTIFICATION_ID_WORD_A_DAY = 43542;
    public static final int MESSAGE_NOTIFICATION_ID_TIME_TABLE = 43543;
    public static final int MESSAGE_NOTIFICATION_ID_IMMUNIZATION = 46531;
    public static final int MESSAGE_NOTIFICATION_ID_CHANNEL_PENDING_APPROVAL = 445341;
    public static final int MESSAGE_NOTIFICATION_ID_CHANNEL_APPROVED = 445342;
    public static final int MESSAGE_NOTIFICATION_ID_CHANNEL_REJECTED = 445343;
    /**
     * Set from getBaseContext at the start of onMessageReceived; the listeners below use it when
     * they fire, so it must be assigned before any asynchronous task is started.
     */
    private Context context;
    /**
     * Text of the current push. Callbacks read this field when they run, so they show the value
     * current at that moment, not the value at request time.
     */
    private String message;
    /**
     * Push type string that selects the branch in onMessageReceived and the target screen and
     * request code in the display methods; if a push has no "type" extra, the value from an
     * earlier push on this instance remains.
     */
    private String type;
    private long count;
    /**
     * Channel id and channel type taken from a Channel push's meta and passed as "CHANNELID" and
     * "TYPE" extras.
     */
    private long channelId;
    private String channelType;
    /**
     * Child id for Attendance, FeeReminder, Birthday, Store, Daycare and Immunization pushes; it
     * is read from the "id" key for Attendance and from "childId" for the others.
     */
    private long childId;
    /**
     * Order id from a StoreOrderPlaced push, matched against cached or freshly fetched orders to
     * find myOrder.
     */
    private long store_orderId;
    /**
     * Static so it survives across service instances. It is compared with
     * WallCommentListActivity.currentThreadId to suppress notifications for an open thread, and it
     * is parsed with Long.parseLong for approval routing, so it must hold a numeric string; the
     * initial "-1" parses to -1.
     */
    private static String threadId = "-1";
    private static String messageId;
    private static long broadcastId;
    private static Long gradeId_time_table;
    /**
     * Holds the "id" extra, overwritten with the message id for chat pushes; the chat
     * generateNotification parses it as a long to derive the notification id.
     */
    private String id;
    /**
     * Approval state of a chat or channel item; set only when the module check passes, otherwise
     * null. The values "pendingApproval" and "rejected" send the tap to approval screens instead
     * of the normal view.
     */
    private String status = null;
    /**
     * Matching order for a store push, sent as the "tag_ids" extra; it is reset to null at the
     * start of each StoreOrderPlaced push so that a match from an earlier order is not reused.
     */
    private MyOrders myOrder = null;
    /**
     * Schedule id from an ImmunizationReminder push, sent with the "immunizationId" extra.
     */
    private long immunizationId = 0;

    /**
     * Receives the full chat message fetched by MessageTask.GetMessageTask. It parses it into
     * MessageDetails, stores it in the user's chat table when setup is complete, refreshes the
     * static thread, message and broadcast ids, and then builds the grouped chat notification. Any
     * parse failure falls back to a plain notification without details.
     */
    CustomListener.NewMessageSendListener messageSendListener = new CustomListener.NewMessageSendListener() {
        @Override
        public void onSuccess(String response, long userId) {
            Gson gson = new Gson();
            try {
                // Preferences are per user, so every read and write uses the user id carried
                // through the async task.
                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
                Logger.logger("response GCM object = " + response);
                JSONObject jsonObject = new JSONObject(response);

                MessageDetails details = gson.fromJson(jsonObject.toString(), MessageDetails.class);
                // The stored-message cursor is moved only when the insert succeeded, and only if
                // it already holds a non-zero value; a cursor at zero is left at zero.
                if (preferenceManager.isSetupComplete()
                        && AppRennonor.getSqliteHelper(userId).mOpenHelper.addChatDetailsToDB(details, false)) {
                    if (preferenceManager.getNewerThan() != 0)
                        preferenceManager.setNewerThan(details.getId());
                }
                // These static fields must be refreshed before display, because both display paths
                // build intents and broadcasts from them rather than from details.
                threadId = details.getThreadId() + "";
                messageId = details.getId() + "";
                broadcastId = details.getBroadcastId();

                Logger.logger("Message status = " + status);
                // Below KITKAT, the message is also passed to CommonUtilities.displayMessage, and
                // the legacy builder is used.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    CommonUtilities.displayMessage(context, message);
                    generateNotification(context, message, type, details, status, userId);
                } else {
                    displayNotification(message, type, details, status, userId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logger("PUSH FAILED while parsing message");
                // With null details the chat generateNotification skips grouping and opens the
                // wall list or an approval screen based on status. This fallback uses the legacy
                // builder on every platform version.
                generateNotification(context, message, type, null, null, userId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger("PUSH FAILED while parsing message");
                generateNotification(context, message, type, null, null, userId);
            }
        }

        @Override
        public void onError(long userId) {
            // When the fetch fails, the push text is still shown, using the same detail-less path
            // as a parse failure.
            Logger.logger("PUSH FAILED while fetching message details");
            generateNotification(context, message, type, null, null, userId);
        }
    };

    /**
     * Handles an incoming push and shows or records it according to its type.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Captured here for the listeners and display methods, which run after this method and
        // read the field.
        context = getBaseContext();

        JSONObject meta = null;
        Logger.logger("GSM_Data = " + data);

        message = data.getString("message");

        // Stays 0 if there is no meta, no "forUserId" key or invalid JSON; a zero id is reported
        // to the crash reporter and the push is dropped with nothing shown or synced.
        long userId = 0;

        try {
            if (data.containsKey("meta"))
                meta = new JSONObject(data.getString("meta"));
            if (meta != null)
                userId = meta.getLong("forUserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userId == 0) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("For userid cannot be 0"));
            return;
        }

        if (PreferenceManagerKt.INSTANCE.getUnAuthorized(this) ||
                !PreferenceManagerKt.INSTANCE.getHasMigratedToken(this)) {
            // unauthorized or token not migrated: only a generic notification is shown
            message = "You have received a new notification";
            // "blank" routes the tap straight to LoginActivity with the user id. A performdate of
            // 0 is passed because no date applies to this type.
            type = "blank";
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                generateNotification(context, message, type, 0L, null, userId);
            } else {
                displayNotification(message, type, 0L, null, userId);
            }

            return;
        }

        // Per-user preferences used by the branches below and by the resync at the end of the
        // method.
        UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, getBaseContext());

        Logger.logger("onMessage message = " + message);
        // A push without a "message" extra ends here, before any type handling or notification
        // resync.
        if (message == null) {
            return;
        }
        if (data.containsKey("type")) {
            type = data.getString("type");
            Logger.logger("onMessage type=" + type);
        }

        if (data.containsKey("id")) {
            id = data.getString("id");

        }
        if (data.containsKey("meta"))
            Logger.logger("onMessage= meta=" + data.getString("meta"));
        // Stays null when the user's setup is incomplete or the helper lookup throws; branches
        // that write to the database check it first, so a push for an unset-up user still shows
        // its notification.
        DatabaseHandler mOpenHelper = null;
        try {
            if (UserPreferenceManager.Companion.forUser(userId, context).isSetupComplete())
                mOpenHelper = AppRennonor.getSqliteHelper(userId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delivery receipts are recognised by their text, not by type, and are tested first so
        // they never reach the type branches. They only mark the message delivered in the local
        // chat table and post no notification.
        if (message.contains("Text School Diary has been delivered.") ||
                message.contains("Photo School Diary has been delivered.") ||
                message.contains("Voice School Diary has been delivered.")) {

            if (mOpenHelper != null) {
                if (data.containsKey("meta")) {
                    String meta1 = data.getString("meta");

                    try {
                        JSONObject jsonObject = new JSONObject(meta1);
                        // These locals shadow the static fields, so a receipt does not change the
                        // thread and message ids used by later chat notifications.
                        String id = jsonObject.getString("id");
                        String threadId = jsonObject.getString("threadId");
                        mOpenHelper.updateMessageAsDeliverInChat(threadId, id);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("vweet") || type.equalsIgnoreCase("photo") ||
                type.equalsIgnoreCase("File")) {

            if (data.containsKey("meta")) {
                String meta1 = data.getString("meta");

                try {
                    JSONObject jsonObject = new JSONObject(meta1);
                    messageId = jsonObject.getString("id");
                    threadId = jsonObject.getString("threadId");
                    // The chat generateNotification derives its notification id from this field,
                    // so it must equal the message id, matching the id that createPushText stores
                    // for the push.
                    id = messageId;
                    if (Common.INSTANCE.checkModule(context, "G7W64J", userId))
                        status = jsonObject.getString("status");
                    else
                        status = null;
                    // Long.parseLong throws NumberFormatException if the meta id is not numeric,
                    // which the JSONException catch does not handle.
                    new MessageTask.GetMessageTask(new WeakReference<>(context), messageSendListener,
                            Long.parseLong(messageId), false, userId).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equalsIgnoreCase("messageRead")) {
            String meta1 = data.getString("meta");
            try {
                JSONObject jsonObject = new JSONObject(meta1);
                String id = jsonObject.getString("id");
                String threadId = jsonObject.getString("threadId");
                if(preferenceManager.isSetupComplete()) {
                    DatabaseHandler databaseHandler = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                    databaseHandler.updateMessageAsSeen(threadId, id);
                }
                context.sendBroadcast(new Intent("com.rennonor.seenAction").putExtra("THREAD_ID", threadId).putExtra("MESSAGE_ID", id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("Event")) {

            // Falls back to the current time, but that fallback is only logged; a notification is
            // posted only when the meta timestamp parses.
            long performdate = Calendar.getInstance().getTimeInMillis();

            if (data.containsKey("meta")) {

                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    String dateString = jsonObject.getString("timestamp");

                    Date date1 = DateUtils.getDetailDateFromString(dateString);

                    // The event time is truncated to local midnight so the agenda opens on that
                    // day. For example, a timestamp at 15:42:10.500 becomes 00:00:00.000 of the
                    // same day in the device time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date1);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    performdate = calendar.getTimeInMillis();

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                        generateNotification(context, message, type, performdate, null, userId);
                    } else {
                        displayNotification(message, type, performdate, null, userId);
                    }
                    Logger.logger("DATETIME before:" + performdate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Logger.logger("DATETIME after:" + performdate);
            // Unlike the other types, Event calls displayMessage on every platform version and
            // even when no notification was posted.
            CommonUtilities.displayMessage(context, message);

        } else if (type.equalsIgnoreCase("Trip")) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }
            // Cleared after the notification is built; the broadcast below tells the tracker to
            // refresh its state.
            preferenceManager.setConnectionId(null);
            Intent intent = new Intent();
            intent.setAction("com.rennonor.refreshtracker");
            context.sendBroadcast(intent);
        } else if (type.equalsIgnoreCase("TransferCertificate")) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }
        } else if (type.equalsIgnoreCase("Channel")) {
            if (data.containsKey("meta")) {
                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    channelId = jsonObject.getLong("channelId");

                    channelType = jsonObject.getString("type");
                    if (Common.INSTANCE.checkModule(context, "G7W64J", userId))
                        status = jsonObject.getString("status");
                    else
                        status = null;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.logger("statusFromGCM = " + status);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), status, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), status, userId);
            }
        } else if (type.equalsIgnoreCase("Attendance")) {

            // Attendance reads the child id from the meta key "id", not "childId" as the other
            // child-based types do.
            if (data.containsKey("meta")) {

                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    childId = jsonObject.getLong("id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }

        } else if (type.equalsIgnoreCase("FeeReminder")) {

            if (data.containsKey("meta")) {
                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    childId = jsonObject.getLong("childId");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }

        } else if (type.equalsIgnoreCase("BirthdayReminder")) {

            String childName = "";
            if (data.containsKey("meta")) {
                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    childId = jsonObject.getLong("childId");
                    if (mOpenHelper != null) {
                        // getChildByID may return null if the child is not stored; its fields are
                        // then dereferenced, which throws outside the JSONException catch.
                        Child child = mOpenHelper.getChildByID(childId);
                        childName = child.getFirstName() + " " + child.getLastName();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message + " " + childName);
                generateNotification(context, message + " " + childName, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message + " " + childName, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }

        } else if (type.equalsIgnoreCase("dropped")) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }

        } else if (type.equalsIgnoreCase("TimeTableSilent")) {
            String msg = data.getString("meta");
            try {
                JSONObject jsonObject = new JSONObject(msg);
                Long gradeId = jsonObject.getLong("gradeId");
                if (mOpenHelper != null)
                    mOpenHelper.deleteAllGradeTimeTable(gradeId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("StoreRating")) {

            String msg = data.getString("meta");
            Logger.logger("StoreRatingSilent==" + msg);

            try {
                JSONObject jsonObject = new JSONObject(msg);
                String ratingUrl = jsonObject.getString("ratingUrl");
                Log.d("HomeActivity", "ratingUrl===2=" + ratingUrl);

                if (ratingUrl.contains("&orderId=")) {
                    preferenceManager.setRatingUrl(ratingUrl);
                } else {
                    preferenceManager.setRatingUrl(ratingUrl);
                    // Read back through preferences and then cleared, so an immediately opened
                    // link does not remain stored.
                    Uri ratingUri = Uri.parse(preferenceManager.getRatingUrl());
                    preferenceManager.setRatingUrl("");
                    if (isWebUri(ratingUri)) {
                        Intent intentOpenBrowser = new Intent(Intent.ACTION_VIEW, ratingUri);
                        intentOpenBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
                        // started from a service, so a new task is required
                        intentOpenBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentOpenBrowser);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("TimeTable")) {
            String msg = data.getString("meta");
            try {
                JSONObject jsonObject = new JSONObject(msg);
                gradeId_time_table = jsonObject.getLong("gradeId");

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                } else {
                    displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("SchoolInfoUpdated")) {
            // The refreshed school info is handled by schoolInfoListener, which saves it and
            // reloads the logo.
            new UserTask.GetSchoolInfo(schoolInfoListener, userId).execute();
        } else if (type.equalsIgnoreCase("StoreOrderPlaced")) {

            if (data.containsKey("meta")) {

                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    store_orderId = jsonObject.getLong("orderId");
                    // Reset so that an order matched for an earlier push is never attached to this
                    // one.
                    myOrder = null;
                    childId = jsonObject.getLong("childId");

                    if (childId != 0) {
                        if (mOpenHelper != null) {
                            String myOrders = preferenceManager.getMyOrders(childId);
                            Type collectionType = new TypeToken<List<MyOrders>>() {
                            }.getType();
                            // Gson returns null for an empty or missing cache string, which the
                            // null check below covers.
                            List<MyOrders> myOrdersList = new Gson().fromJson(myOrders, collectionType);
                            if (myOrdersList != null && myOrdersList.size() > 0) {
                                for (MyOrders myOrder1 : myOrdersList) {
                                    // The loop does not break, so if the same order id appears
                                    // twice, the last match is kept.
                                    if (myOrder1.getOrderId() == store_orderId) {
                                        myOrder = myOrder1;
                                    }
                                }
                            }

                            if (myOrder != null) {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                                    generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                                } else {
                                    displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                                }
                            } else {
                                TaskExecutor.execute(new StoreTask.GetAllMyOrdersTask(context, getAllMyOrdersListener, childId, userId));
                            }
                        } else {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                            } else {
                                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equalsIgnoreCase("Daycare")) {
            if (data.containsKey("meta")) {
                String eventString = data.getString("meta");
                try {
                    JSONObject jsonObject = new JSONObject(eventString);
                    childId = jsonObject.getLong("childId");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }
        } else if (type.equalsIgnoreCase("ImmunizationReminder")) {
            if (data.containsKey("meta")) {
                String eventString = data.getString("meta");
                try {
                    // Both keys are read in one try block, so a missing schedule id leaves
                    // immunizationId at its value from an earlier push while childId is already
                    // updated.
                    JSONObject jsonObject = new JSONObject(eventString);
                    childId = jsonObject.getLong("childId");
                    immunizationId = jsonObject.getLong("immunizationScheduleId");
                    Logger.logger("isNotification " + immunizationId + "childId" + childId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                CommonUtilities.displayMessage(context, message);
                generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            } else {
                displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
            }
        }
        // Resync after every dispatched push: a full fetch when no cursor is stored (0), otherwise
        // only notifications newer than the cursor. Each listener then broadcasts the count
        // update.
        if (preferenceManager.isSetupComplete()) {
            if (preferenceManager.getNotificationNewerThan() == 0)
                new NotificationTask.GetAllNotificationTask(context, notificationGetListener, false, userId).execute();
            else
                new NotificationTask.NewerThanNotificationTask(notificationNewerThanListener, preferenceManager.getNotificationNewerThan(), context, false, userId).execute();
        }
    }

    /**
     * Handles the full notification fetch. The response is read twice, as an object for the next
     * cursor value and as its "notifications" array for the rows; rows are stored with the
     * full-replace flag, and the cursor advances only if storage succeeds. The count broadcast
     * goes out even for an empty response.
     */
    CustomListener.StringListener notificationGetListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            Notifications notificationList = new Gson().fromJson(response, Notifications.class);
            if (response != null && !TextUtils.isEmpty(response)) {
                JSONArray notificationArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    notificationArray = jsonObject.getJSONArray("notifications");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A TypeToken is needed so that Gson builds a typed List rather than raw maps.
                Type collectionType = new TypeToken<List<Notifications>>() {
                }.getType();
                List<Notifications> notificationArrayList = new Gson().fromJson(notificationArray.toString(), collectionType);
                // Preferences and database come from the userId passed back by the task, not from
                // a field, so a late callback still writes to the right user.
                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
                if (preferenceManager.isSetupComplete()
                        && AppRennonor.getSqliteHelper(userId).mOpenHelper.addAndUpdateNotification(notificationArrayList, true)) {
                    preferenceManager.setNotificationNewerThan(notificationList.getNewerThanId());
                }
            }
            updateNotiCount();
        }

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void onError(String response) {

        }
    };

    /**
     * Handles the incremental fetch: rows are stored with the merge flag (false) and the cursor
     * advances, but only when the array is non-empty and storage succeeds; an empty page leaves
     * the cursor as it was.
     */
    CustomListener.StringListener notificationNewerThanListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            if (response != null && !TextUtils.isEmpty(response)) {
                Notifications notifications = new Gson().fromJson(response, Notifications.class);
                JSONArray notificationArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    notificationArray = jsonObject.getJSONArray("notifications");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (notificationArray.length() > 0) {
                    Type collectionType = new TypeToken<List<Notifications>>() {
                    }.getType();
                    List<Notifications> notificationList = new Gson().fromJson(notificationArray.toString(), collectionType);
                    Logger.logger("Newer_notificationList Size = " + notificationList.size());

                    UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);

                    if (preferenceManager.isSetupComplete()
                            && AppRennonor.getSqliteHelper(userId).mOpenHelper.addAndUpdateNotification(notificationList, false))
                        preferenceManager.setNotificationNewerThan(notifications.getNewerThanId());
                }
            }
            updateNotiCount();
        }

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void onError(String response) {

        }
    };

    /**
     * Stores the raw school JSON for the user, then parses it only to reload the cached logo with
     * the school name.
     */
    CustomListener.StringListener schoolInfoListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            Logger.logger("schoolLogo schoolInfoListener = " + response);
            if (response != null && !TextUtils.isEmpty(response)) {
                UserPreferenceManager.Companion.forUser(userId, context).setSchoolDetails(response);
                Authorization.School school = new Gson().fromJson(response, Authorization.School.class);
                IOUtils.loadSchoolLogo(school.getLogo(), school.getName(), context);
            }
        }

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void onError(String response) {

        }
    };

    /**
     * Newer-platform chat notification. It picks the tap target from status and context, builds
     * grouped inbox text through createPushText for other users' messages, always broadcasts the
     * push to open screens, and posts under the fixed chat id unless the thread is already open.
     * The thread and message ids come from the static fields set in messageSendListener.
     */
    protected void displayNotification(String message2, String type2, MessageDetails details, String status, long userId) {

        // Non-zero only for messages linked to a channel message; it adds the homework extras when
        // the tap opens the wall list.
        long channelMessageId = 0;
        if (details != null)
            channelMessageId = details.getChannelMessageId();
        Intent intent;
        // Creating the channel on every call is allowed; the platform keeps one channel per id and
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("com.rennonor_notifications_default", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Notification's channel for app notifications");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            Logger.logger("Created default notifications channel");
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rennonor_logo);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new NotificationCompat.Builder(this, "com.rennonor_notifications_default");
        else
            builder = new NotificationCompat.Builder(this);

        builder.setContentTitle("New Message");
        builder.setLargeIcon(largeIcon);
        builder.setColor(Color.rgb(20, 165, 185));
        builder.setTicker("New Message Alert!");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.noti);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Vibration pattern of alternating 300 ms off and on periods, starting with a delay.
        builder.setVibrate(new long[]{300, 300, 300, 300, 300});

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));

        String contentText = "";

        intent = new Intent();

        // For "messageRead" no target is set, so the wrapped intent stays empty and contentText
        // stays empty.
        if (type2 != null && !type2.equalsIgnoreCase("messageRead")) {

            if (status != null && status.equals("pendingApproval")) {
                // Parsing the static threadId throws NumberFormatException if it is not numeric.
                intent.putExtra("threadId", Long.parseLong(threadId));
                intent.setClass(context, WallPendingListActivity.class);
            } else if (status != null && status.equals("rejected")) {
                intent.putExtra("tag_ids", false);
                intent.putExtra("threadId", Long.parseLong(threadId));
                intent.setClass(context, WallApproveListActivity.class);
            } else {
                intent.setClass(context, WallCommentListActivity.class);
            }

            intent.putExtra("THREAD_ID", threadId);
            intent.putExtra("MESSAGE_ID", messageId);
            intent.putExtra("broadcastId", broadcastId);

            UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
            UserResponse currentUser = preferenceManager.getCurrentUser();
            if (details != null) {
                // Grouped text is built only for normal-status messages from someone else; the
                // user's own messages and approval states show the raw push text and are not added
                // to the pending-push list.
                if (!(status != null && (status.equals("pendingApproval") || status.equals("rejected"))) &&
                        details.getCreatedBy().getId() != currentUser.getId()) {
                    contentText = createPushText(details, message2, inboxStyle, builder, userId);
                } else {
                    contentText = message2;
                }
            } else {
                if (status != null && status.equals("pendingApproval")) {
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallPendingListActivity.class);
                } else if (status != null && status.equals("rejected")) {
                    intent.putExtra("tag_ids", false);
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallApproveListActivity.class);
                } else {
                    intent.setClass(context, WallListActivity.class);
                }
                contentText = message2;
            }
            // A multi-thread summary ("N messages from M conversations") cannot point at one
            // thread, so the tap is redirected to the wall list or the approval screens. For
            // example, pushes in threads 7 and 9 give "2 messages from 2 conversations" and open
            // the list.
            if (contentText.contains("conversations")) {
                if (status != null && status.equals("pendingApproval")) {
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallPendingListActivity.class);
                } else if (status != null && status.equals("rejected")) {
                    intent.putExtra("tag_ids", false);
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallApproveListActivity.class);
                } else {
                    if (channelMessageId != 0) {
                        intent.putExtra("channelMessageId", channelMessageId);
                        intent.putExtra("isHomeWork", true);
                        intent.setClass(context, WallListActivity.class);
                    } else {
                        intent.setClass(context, WallListActivity.class);
                    }
                }
            }
        }


        // Sent to the per-user action even when the notification is suppressed below, so an open
        // screen for that user can refresh.
        Intent intent2 = new Intent();

        intent2.putExtra("THREAD_ID", threadId);
        intent2.putExtra("MESSAGE_ID", messageId);
        intent2.setAction("com.rennonor.pushnotification_" + userId);
        context.sendBroadcast(intent2);

        // If the thread is already on screen no notification is posted; a null currentThreadId
        // never matches, so the notification is shown.
        if (threadId.equalsIgnoreCase(WallCommentListActivity.currentThreadId)) {
            // the thread is open on screen, so no notification is shown
        } else {

            inboxStyle.setSummaryText(contentText);
            // createPushText returns "" for a single pending message, so the collapsed view shows
            // a generic line while the inbox lines carry the message text.
            if (TextUtils.isEmpty(contentText))
                builder.setContentText("You've received new message.");
            else
                builder.setContentText(contentText);

            builder.setStyle(inboxStyle);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Taps go through SettingUpActivity, which receives the real target in EXTRA_INTENT
            // and the user id, rather than opening the target directly.
            Intent settingUpIntent = new Intent(context, SettingUpActivity.class);
            settingUpIntent.putExtra(Intent.EXTRA_INTENT, intent);
            settingUpIntent.putExtra("user-id", userId);
            stackBuilder.addNextIntent(settingUpIntent);

            // The request code separates pending intents by type, so FLAG_UPDATE_CURRENT replaces
            // only the extras of the same type; every chat type maps to 0.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(getNotificationTypeCode(type2), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Inbox variant. It records this message in the per-user pending-push list (once per message
     * id), groups the list by thread, adds one inbox line per pending message with the sender
     * bolded on each thread's first line, sets the badge number, and returns the summary text.
     */
    private String createPushText(MessageDetails details, String contentText, NotificationCompat.InboxStyle inboxStyle, NotificationCompat.Builder builder, long userId) {

        PushDetails pushDetails = new PushDetails();
        pushDetails.setThreadId(details.getThreadId());
        pushDetails.setMessageId(details.getId());
        // The id mirrors the chat generateNotification id. For example, message id 1234567 gives
        // 1234567 % 500000 = 234567.
        pushDetails.setNotificationId((int) (details.getId() % 500000));
        pushDetails.setFrom(details.getCreatedBy().getFirstName() + " " + details.getCreatedBy().getLastName());
        pushDetails.setNotificationText(getText(details));


        UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
        ArrayList<PushDetails> pushDetailsArrayList = preferenceManager.getPushDetails();
        boolean alReadyExists = false;
        // Deduplicates by message id, so a repeated push for the same message neither adds a line
        // nor changes the counts.
        for (PushDetails pushDetail : pushDetailsArrayList) {
            if (pushDetail.getMessageId() == pushDetails.getMessageId()) {
                alReadyExists = true;
            }
        }
        if (!alReadyExists) {
            pushDetailsArrayList.add(pushDetails);
        }
        // Saved before grouping, so the list persists and keeps growing across pushes until other
        // code clears it.
        preferenceManager.setPushDetails(pushDetailsArrayList);

        Logger.logger("PUSH:" + new Gson().toJson(pushDetailsArrayList));
        // Groups by thread id, keeping the insertion order of the list within each thread.
        Map<Long, ArrayList<PushDetails>> threadWiseDetails = new HashMap<>();
        for (PushDetails pushDetail : pushDetailsArrayList) {
            if (threadWiseDetails.containsKey(pushDetail.getThreadId())) {
                ArrayList<PushDetails> pushDetails1 = threadWiseDetails.get(pushDetail.getThreadId());
                pushDetails1.add(pushDetail);
                threadWiseDetails.put(pushDetail.getThreadId(), pushDetails1);
            } else {
                ArrayList<PushDetails> pushDetails1 = new ArrayList<>();
                pushDetails1.add(pushDetail);
                threadWiseDetails.put(pushDetail.getThreadId(), pushDetails1);
            }
        }
        Set<Long> keySet = threadWiseDetails.keySet();
        // HashMap iteration order is unspecified, so the order of threads among the inbox lines
        // can vary.
        for (Long aLong : keySet) {
            ArrayList<PushDetails> pushDetails1 = threadWiseDetails.get(aLong);
            for (int i = 0; i < pushDetails1.size(); i++) {
                PushDetails detail = pushDetails1.get(i);
                if (i == 0) {
                    Spannable wordtoSpan = new SpannableString(detail.getFrom() + ": " + detail.getNotificationText());
                    // The bold span covers only the sender's name. For "First Last: hi",
                    // characters 0 to 10 are bold.
                    wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, detail.getFrom().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inboxStyle.addLine(wordtoSpan);
                } else {
                    inboxStyle.addLine(detail.getNotificationText());
                }
            }
        }
        int numOfConv = threadWiseDetails.size();
        int numOfMsg = pushDetailsArrayList.size();
        // The badge counts every pending message across all threads.
        builder.setNumber(numOfMsg);
        // Three pushes in two threads give "3 messages from 2 conversations"; three pushes in one
        // thread give "3 messages by First Last", using this message's sender; a single pending
        // push gives "".
        if (numOfConv > 1) {
            contentText = numOfMsg + " messages from " + numOfConv + " conversations";
        } else {
            ArrayList<PushDetails> detailsArrayList = threadWiseDetails.get(details.getThreadId());
            if (detailsArrayList.size() > 1) {
                contentText = detailsArrayList.size() + " messages by " + details.getCreatedBy().getFirstName() + " " + details.getCreatedBy().getLastName();
            } else {
                contentText = "";
            }
        }
        return contentText;
    }

    /**
     * Maps a message's MIME type to notification text: the message text for "text/plain",
     * otherwise a fixed phrase chosen by the primary type ("image", "audio" or "application"), or
     * "" for anything else. For example, "image/png" gives the image phrase. "text/plain" is
     * tested first, so plain text is never treated as an attachment.
     */
    private static String getText(MessageDetails details) {
        if (details.getMessageType().contains("text/plain"))
            return details.getText();
        else if (details.getMessageType().contains("image/jpg".split("/")[0]))
            return "sent you an image.";
        else if (details.getMessageType().contains("audio/mp3".split("/")[0]))
            return "sent you a voice.";
        else if (details.getMessageType().contains("application/pdf".split("/")[0]))
            return "sent you an attachment.";
        else
            return "";
    }

    /*
     * Displays a notification based on the notification type.
     * The target screen and notification id are chosen by type.
     */
    protected void displayNotification(String message2, String type2, long performdate, String status, long userId) {
        // Type-based notification for non-chat pushes: each branch picks the target screen, its
        // extras and a notification id, then the text is shown with big-text style and the tap is
        // wrapped in SettingUpActivity, except for "blank".
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("com.rennonor_notifications_default", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Notification's channel for app notifications");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            Logger.logger("Created default notifications channel");
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rennonor_logo);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new NotificationCompat.Builder(this, "com.rennonor_notifications_default");
        else
            builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setTicker("New Message Alert!");
        builder.setSmallIcon(R.drawable.noti);
        builder.setLargeIcon(largeIcon);
        builder.setColor(Color.rgb(20, 165, 185));
        // The badge is always 1 here, because these notifications are not grouped.
        builder.setNumber(1);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Creates an expanded notification
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        // Types that set no id keep this default. TransferCertificate, dropped and unmatched types
        // use 0, so they replace each other's notifications.
        int eventId = MESSAGE_NOTIFICATION_ID_DAYCARE;

        intent = new Intent();

        // check for notification type and perform action
        if (type2 != null && type2.equalsIgnoreCase("Event")) {
            intent.setClass(context, EventsAgendaActivity.class);
            intent.putExtra("FROM_PUSH", true);
            // The midnight timestamp from onMessageReceived, used by the agenda to open the
            // event's day.
            intent.putExtra("DateIntent", performdate);
            eventId = MESSAGE_NOTIFICATION_ID_EVENT;
        } else if (type2 != null && type2.equalsIgnoreCase("Trip")) {
            intent.setClass(context, TrackerActivity.class);
            eventId = MESSAGE_NOTIFICATION_ID_TRANSPORRT;
        } else if (type2 != null && type2.equalsIgnoreCase("TransferCertificate")) {
            // Users whose role is "user" pick a child first; every other role opens the transfer
            // certificate flow directly.
            String role = UserPreferenceManager.Companion.forUser(userId, context).getUserRole();
            if (role.equalsIgnoreCase("user"))
                intent.setClass(context, SelectChildActivity.class);
            else
                intent.setClass(context, TcFlowActivity.class);
            eventId = 0;
        } else if (type2 != null && type2.equalsIgnoreCase("dropped")) {

            intent.setClass(context, TrackerActivity.class);
            eventId = 0;
        } else if (type2.equalsIgnoreCase("TimeTable")) {
            eventId = MESSAGE_NOTIFICATION_ID_TIME_TABLE;
            intent.setClass(context, TimeTableTabActivity.class);
            intent.putExtra("grade_details", gradeId_time_table);
        } else if (type2.equalsIgnoreCase("Channel")) {
            // The approval states go to their own screens and ids; a normal channel opens
            // ChannelActivity.
            if (status != null && status.equals("pendingApproval")) {
                intent.setClass(context, ChannelApprovalPendingActivity.class);
                eventId = MESSAGE_NOTIFICATION_ID_CHANNEL_PENDING_APPROVAL;
            } else if (status != null && status.equals("rejected")) {
                intent.setClass(context, ChannelApprovalRejectActivity.class);
                intent.putExtra("all_approval_reject", false);
                eventId = MESSAGE_NOTIFICATION_ID_CHANNEL_REJECTED;
            } else {
                intent.setClass(context, ChannelActivity.class);
                // If the channel is missing locally or has no type, the channel list is refetched
                // in the background; exceptions are caught so the notification is still posted.
                try {
                    if(UserPreferenceManager.Companion.forUser(userId, context).isSetupComplete()) {
                        DatabaseHandler databaseHandler = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                        Channel channelById = databaseHandler.getChannelById(channelId);
                        if (channelById == null || channelById.getType() == null) {
                            loadChannels(userId);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                eventId = MESSAGE_NOTIFICATION_ID_CHANNEL;
            }
            // Added for all three channel routes, whichever screen was chosen.
            intent.putExtra("TYPE", channelType);
            intent.putExtra("CHANNELID", channelId);
        } else if (type2.equalsIgnoreCase("Attendance")) {
            intent.setClass(context, CalendarActivity.class);
            intent.putExtra("CHILDID", childId);
            intent.putExtra("isFromAttendance", true);
            intent.putExtra("isGrade", false);
            eventId = MESSAGE_NOTIFICATION_ID_ATTENDANCE;
        } else if (type2.equalsIgnoreCase("FeeReminder")) {
            intent.setClass(context, FeesActivity.class);
            intent.putExtra("CHILDID", childId);
            eventId = MESSAGE_NOTIFICATION_ID_FEES;
        } else if (type2.equalsIgnoreCase("BirthdayReminder")) {
            intent.setClass(context, BirthdayActivity.class);
            intent.putExtra("CHILDID", childId);
            eventId = MESSAGE_NOTIFICATION_ID_BIRTHDAY;
            // Records the reminder for the child while the notification is built.
            UserPreferenceManager.Companion.forUser(userId, context).setBirthdayReminder(childId);
        } else if (type2.equalsIgnoreCase("StoreOrderPlaced")) {
            eventId = MESSAGE_NOTIFICATION_ID_STORE;
            intent.setClass(context, OrderDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("CHILDID", childId);
            // myOrder is null when the store branch notified without a database, so the screen
            // then receives a null extra.
            intent.putExtra("tag_ids", myOrder);
        } else if (type2.equalsIgnoreCase("Daycare")) {
            intent.setClass(context, DayCareParentReportActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("CHILDID", childId);

        } else if (type2.equalsIgnoreCase("ImmunizationReminder")) {
            eventId = MESSAGE_NOTIFICATION_ID_IMMUNIZATION;
            intent.setClass(context, VaccinationListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("CHILDID", childId);
            intent.putExtra("immunizationId", immunizationId);
            intent.putExtra("isNotification", true);

        } else if (type2.equalsIgnoreCase("TransferCertificate")) {
            intent.setClass(context, DayCareParentReportActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("CHILDID", childId);
        } else {
            // "blank" opens the login screen with the user id; other unmatched types get no target
            // class and notify under id 0.
            if (type2.equalsIgnoreCase("blank")) {
                intent.setClass(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("user-id", userId);
            }
            eventId = 0;
        }

        // Sets the expanded title and text
        bigStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));
        bigStyle.bigText(message2);
        builder.setContentText(message2);

        builder.setStyle(bigStyle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The blank intent is posted unwrapped, because SettingUpActivity is not part of the login
        // route.
        if (!type2.equalsIgnoreCase("blank")) {
            //add parent stack
            Intent settingUpIntent = new Intent(context, SettingUpActivity.class);
            settingUpIntent.putExtra(Intent.EXTRA_INTENT, intent);
            settingUpIntent.putExtra("user-id", userId);
            stackBuilder.addNextIntent(settingUpIntent);
        } else {
            stackBuilder.addNextIntent(intent);
        }
        PendingIntent resultPendingIntent;
        // FLAG_IMMUTABLE exists from API 23 on, so only those versions request it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            resultPendingIntent = stackBuilder.getPendingIntent(getNotificationTypeCode(type2),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            resultPendingIntent = stackBuilder.getPendingIntent(getNotificationTypeCode(type2),
                    PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing a type's id replaces that type's previous notification rather than adding
        // another.
        notificationManager.notify(eventId, builder.build());
    }

    /**
     * Accepts only http or https URIs with a non-empty host; for example, an https link with a
     * host passes, while a non-web scheme or an empty host fails.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Gives each notification type its own PendingIntent request code: Event 1, Trip 2, dropped 3,
     * TimeTable 4, Channel 5, Attendance 6, FeeReminder 7, BirthdayReminder 8, StoreOrderPlaced 9,
     * Daycare 10, ImmunizationReminder 11, blank 12. Chat and all other types return 0 and share
     * one slot, so under FLAG_UPDATE_CURRENT they overwrite each other's extras.
     */
    private int getNotificationTypeCode(String type2) {
        if (type2 != null && type2.equalsIgnoreCase("Event")) {
            return 1;
        } else if (type2 != null && type2.equalsIgnoreCase("Trip")) {
            return 2;
        } else if (type2 != null && type2.equalsIgnoreCase("dropped")) {
            return 3;

        } else if (type2.equalsIgnoreCase("TimeTable")) {
            return 4;
        } else if (type2.equalsIgnoreCase("Channel")) {
            return 5;
        } else if (type2.equalsIgnoreCase("Attendance")) {
            return 6;
        } else if (type2.equalsIgnoreCase("FeeReminder")) {
            return 7;
        } else if (type2.equalsIgnoreCase("BirthdayReminder")) {
            return 8;
        } else if (type2.equalsIgnoreCase("StoreOrderPlaced")) {
            return 9;
        } else if (type2.equalsIgnoreCase("Daycare")) {
            return 10;
        } else if (type2.equalsIgnoreCase("ImmunizationReminder")) {
            return 11;
        } else if (type2.equalsIgnoreCase("blank")) {
            return 12;
        }

        return 0;
    }

    /*
     * Builds and shows a notification on older platforms.
     */
    @SuppressWarnings("deprecation")
    private void generateNotification(Context context, String message2, String type2, long performdate, String status, long userId) {

        // Legacy type-based builder. Like displayNotification it picks the target and extras by
        // type, then posts through Notification.Builder, and any exception is swallowed, so
        // nothing is shown on failure.
        Intent intent;
        try {

            // The id comes from the clock, so each call gets a new id and notifications stack
            // instead of replacing one another; for example, 1,700,000,623,456 ms gives 123,456.
            int notificationcode = (int) (Calendar.getInstance().getTimeInMillis() % 500000);

            long when = System.currentTimeMillis();

            String appName = context.getString(R.string.app_name);
            intent = new Intent();

            // check for notification type and perform action
            if (type2 != null && type2.equalsIgnoreCase("Event")) {
                intent.setClass(context, EventsAgendaActivity.class);
                intent.putExtra("FROM_PUSH", true);
                intent.putExtra("DateIntent", performdate);
            } else if (type2 != null && type2.equalsIgnoreCase("Trip")) {
                // Types without a branch here (such as TransferCertificate and dropped) leave the
                // intent without a target class.
                intent.setClass(context, TrackerActivity.class);
            } else if (type2.equalsIgnoreCase("Channel")) {
                intent.setClass(context, ChannelActivity.class);
                intent.putExtra("TYPE", channelType);
                intent.putExtra("CHANNELID", channelId);
                if (status != null && status.equals("pendingApproval")) {
                    intent.setClass(context, ChannelApprovalPendingActivity.class);
                } else if (status != null && status.equals("rejected")) {
                    intent.setClass(context, ChannelApprovalRejectActivity.class);
                    intent.putExtra("all_approval_reject", false);
                } else {
                    intent.setClass(context, ChannelActivity.class);
                    try {
                        if(UserPreferenceManager.Companion.forUser(userId, context).isSetupComplete()) {
                            DatabaseHandler databaseHandler = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                            Channel channelById = databaseHandler.getChannelById(channelId);
                            if (channelById == null || channelById.getType() == null) {
                                loadChannels(userId);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if (type2.equalsIgnoreCase("Attendance")) {
                intent.setClass(context, CalendarActivity.class);
                intent.putExtra("CHILDID", childId);
                intent.putExtra("isFromAttendance", true);
                intent.putExtra("isGrade", false);
            } else if (type2.equalsIgnoreCase("FeeReminder")) {
                intent.setClass(context, FeesActivity.class);
                intent.putExtra("CHILDID", childId);
            } else if (type2.equalsIgnoreCase("BirthdayReminder")) {
                intent.setClass(context, BirthdayActivity.class);
                intent.putExtra("CHILDID", childId);
                UserPreferenceManager.Companion.forUser(userId, context).setBirthdayReminder(childId);
            } else if (type2.equalsIgnoreCase("TimeTable")) {
                intent.setClass(context, TimeTableTabActivity.class);
                intent.putExtra("grade_details", gradeId_time_table);
            } else if (type2.equalsIgnoreCase("StoreOrderPlaced")) {
                intent.setClass(context, OrderDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("CHILDID", childId);
                intent.putExtra("tag_ids", myOrder);
            } else if (type2.equalsIgnoreCase("Daycare")) {
                intent.setClass(context, DayCareParentReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("CHILDID", childId);
            } else if (type2.equalsIgnoreCase("ImmunizationReminder")) {
                intent.setClass(context, VaccinationListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("CHILDID", childId);
                intent.putExtra("immunizationId", immunizationId);
                intent.putExtra("isNotification", true);

            } else if (type2.equalsIgnoreCase("blank")) {
                intent.setClass(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("user-id", userId);
            }

            Intent intent2 = new Intent(context, SettingUpActivity.class);
            intent2.putExtra(Intent.EXTRA_INTENT, intent);
            intent2.putExtra("user-id", userId);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotificationTypeCode(type2), intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // "blank" bypasses the SettingUpActivity wrapper and opens login directly, as in
            // displayNotification.
            if (type2.equalsIgnoreCase("blank")) {
                pendingIntent = PendingIntent.getActivity(
                        context, getNotificationTypeCode(type2), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            }
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.rennonor_logo);

            Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.noti).setContentTitle(appName)
                    .setLargeIcon(bm).setTicker(message2).setAutoCancel(true).setContentIntent(pendingIntent).setContentText(message2)
                    .setVibrate(new long[]{300, 300, 300, 300, 300}).setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            // getNotification is the legacy build call, kept under @SuppressWarnings for older
            // platforms.
            Notification notification = builder.getNotification();

            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationmanager.notify(notificationcode, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the default channel exists on O and later, then returns a builder bound to it;
     * older versions get a builder with no channel.
     */
    private NotificationCompat.Builder getNotificationsBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("com.rennonor_notifications_default", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Notification's channel for app notifications");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            Logger.logger("Created default notifications channel");
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new NotificationCompat.Builder(this, "com.rennonor_notifications_default") : new NotificationCompat.Builder(this);
    }

    /*
     * Builds and shows a chat message notification on older platforms.
     */
    @SuppressWarnings("deprecation")
    private void generateNotification(Context context, String message2, String type2, MessageDetails details, String status, long userId) {
        // Legacy chat builder, also used as the fallback when message details are missing. It
        // chooses the thread or list target, broadcasts the push, collapses the text through the
        // short createPushText, cancels earlier chat notifications and posts one under an id
        // derived from the message id.
        Intent intent;
        try {
            // The id must parse as a long; if not, the catch below swallows the error and nothing
            // is posted. For example, id "1000042" gives 1000042 % 500000 = 42.
            int notificationcode = (int) (Long.parseLong(id) % 500000);

            long when = System.currentTimeMillis();
            String appName = context.getResources().getString(R.string.app_name);
            intent = new Intent();

            // check for notification type and perform action
            if (type2 != null && !type2.equalsIgnoreCase("messageRead")) {

                if (status != null && status.equals("pendingApproval")) {
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallPendingListActivity.class);
                } else if (status != null && status.equals("rejected")) {
                    intent.putExtra("tag_ids", false);
                    intent.putExtra("threadId", Long.parseLong(threadId));
                    intent.setClass(context, WallApproveListActivity.class);
                } else {
                    intent.setClass(context, WallCommentListActivity.class);
                }

                intent.putExtra("THREAD_ID", threadId);
                intent.putExtra("MESSAGE_ID", messageId);
                intent.putExtra("broadcastId", broadcastId);

                Intent intent2 = new Intent();

                intent2.putExtra("THREAD_ID", threadId);
                intent2.putExtra("MESSAGE_ID", messageId);
                intent2.setAction("com.rennonor.pushnotification_" + userId);
                context.sendBroadcast(intent2);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.rennonor_logo);
            String text = message2;

            Intent intent2 = new Intent(context, SettingUpActivity.class);
            intent2.putExtra(Intent.EXTRA_INTENT, intent);
            intent2.putExtra("user-id", userId);
            // FLAG_IMMUTABLE is set on every version on this path.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotificationTypeCode(type2), intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("com.rennonor_notifications_default", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription("Notification's channel for app notifications");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
                Logger.logger("Created default notifications channel");
            }
            Notification.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                    ? new Notification.Builder(this, "com.rennonor_notifications_default") : new Notification.Builder(this))
                    .setSmallIcon(R.drawable.noti)
                    .setContentTitle(appName)
                    .setLargeIcon(bm)
                    .setTicker(message2)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText(message2)
                    .setVibrate(new long[]{300, 300, 300, 300, 300})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setDefaults(Notification.DEFAULT_SOUND);

            // As in the newer path, nothing is posted while the thread is open on screen.
            if (!threadId.equalsIgnoreCase(WallCommentListActivity.currentThreadId)) {

                if (details != null) {
                    text = createPushText(details, text, userId);
                } else {
                    if (status != null && status.equals("pendingApproval")) {
                        intent.putExtra("threadId", Long.parseLong(threadId));
                        intent.setClass(context, WallPendingListActivity.class);
                    } else if (status != null && status.equals("rejected")) {
                        intent.putExtra("tag_ids", false);
                        intent.putExtra("threadId", Long.parseLong(threadId));
                        intent.setClass(context, WallApproveListActivity.class);
                    } else {
                        // Without details the tap opens the wall list unless status selects an
                        // approval screen.
                        intent.setClass(context, WallListActivity.class);
                    }
                }
                // A multi-thread summary redirects the tap from one thread to a list view.
                if (text.contains("conversations")) {
                    if (status != null && status.equals("pendingApproval")) {
                        intent.putExtra("threadId", Long.parseLong(threadId));
                        intent.setClass(context, WallPendingListActivity.class);
                    } else if (status != null && status.equals("rejected")) {
                        intent.putExtra("tag_ids", false);
                        intent.putExtra("threadId", Long.parseLong(threadId));
                        intent.setClass(context, WallApproveListActivity.class);
                    } else {
                        intent.setClass(context, WallListActivity.class);
                    }
                }
                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
                ArrayList<PushDetails> pushDetails = preferenceManager.getPushDetails();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every tracked push is cancelled by its derived id, so only the notification
                // posted next remains. The current message's own id is among them, because
                // createPushText added it just before.
                for (PushDetails pushDetail : pushDetails) {
                    mNotificationManager.cancel((int) (pushDetail.getMessageId() % 500000));
                }
                mNotificationManager.notify(notificationcode, builder.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text-only variant for the legacy path. It records and groups the pending pushes as the inbox
     * version does, but adds no inbox lines and, for a single pending push, returns the message
     * field rather than "". For example, two pushes in one thread give "2 messages by First Last".
     */
    private String createPushText(MessageDetails details, String contentText, long userId) {

        PushDetails pushDetails = new PushDetails();
        pushDetails.setThreadId(details.getThreadId());
        pushDetails.setMessageId(details.getId());
        pushDetails.setNotificationId((int) (details.getId() % 500000));
        UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(userId, context);
        ArrayList<PushDetails> pushDetailsArrayList = preferenceManager.getPushDetails();
        boolean alReadyExists = false;
        for (PushDetails pushDetail : pushDetailsArrayList) {
            if (pushDetail.getMessageId() == pushDetails.getMessageId()) {
                alReadyExists = true;
            }
        }
        if (!alReadyExists) {
            pushDetailsArrayList.add(pushDetails);
        }
        preferenceManager.setPushDetails(pushDetailsArrayList);

        Logger.logger("PUSH:" + new Gson().toJson(pushDetailsArrayList));
        Map<Long, ArrayList<PushDetails>> threadWiseDetails = new HashMap<>();
        for (PushDetails pushDetail : pushDetailsArrayList) {
            if (threadWiseDetails.containsKey(pushDetail.getThreadId())) {
                ArrayList<PushDetails> pushDetails1 = threadWiseDetails.get(pushDetail.getThreadId());
                pushDetails1.add(pushDetail);
                threadWiseDetails.put(pushDetail.getThreadId(), pushDetails1);
            } else {
                ArrayList<PushDetails> pushDetails1 = new ArrayList<>();
                pushDetails1.add(pushDetail);
                threadWiseDetails.put(pushDetail.getThreadId(), pushDetails1);
            }
        }
        int numOfConv = threadWiseDetails.size();
        int numOfMsg = pushDetailsArrayList.size();
        if (numOfConv > 1) {
            contentText = numOfMsg + " messages from " + numOfConv + " conversations";
        } else {
            ArrayList<PushDetails> detailsArrayList = threadWiseDetails.get(details.getThreadId());
            if (detailsArrayList.size() > 1) {
                contentText = detailsArrayList.size() + " messages by " + details.getCreatedBy().getFirstName() + " " + details.getCreatedBy().getLastName();
            } else {
                contentText = message;
            }
        }
        return contentText;
    }

    /**
     * Fetches the channel list and stores it for the user when setup is complete. Errors and null
     * responses are ignored, so the channel simply stays missing until a later refresh.
     */
    private void loadChannels(long forUserId){
        new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData responseData, int reqId) {
                if(responseData.getResponse()!=null){
                    Type type = new TypeToken<List<Channel>>() {
                    }.getType();
                    ArrayList<Channel> channelArrayList = new Gson().fromJson(responseData.getResponse(), type);
                    UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);
                    if(preferenceManager.isSetupComplete()) {
                        DatabaseHandler databaseHandler = AppRennonor.getSqliteHelper(forUserId).mOpenHelper;
                        databaseHandler.addChannels(channelArrayList);
                    }
                }
            }

            @Override
            public void OnTaskError(ResponseData errorResponse, int reqId) {

            }
        }, 2, 1).InitialiseRequest(context, "https://int.service.example/api/channels",null, forUserId);
    }
    /**
     * Broadcast with no extras; receivers are expected to recount notifications themselves.
     */
    public void updateNotiCount() {
        Intent intent = new Intent();
        intent.setAction("com.rennonor.NotificationCount");
        sendBroadcast(intent);
    }

    /**
     * Completes a store push whose order was not cached: it caches the fetched orders under the
     * current childId field, picks the order matching store_orderId (the last match wins) and
     * notifies only if one is found, so an unmatched order shows nothing. Unauthorized and error
     * results show a toast instead.
     */
    CustomListener.StringListener getAllMyOrdersListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            // childId is read when the callback runs, so it must still hold this push's child id.
            UserPreferenceManager.Companion.forUser(userId, context).setMyOrders(response, childId);
            Type collectionType = new TypeToken<List<MyOrders>>() {
            }.getType();
            List<MyOrders> myOrdersList = new Gson().fromJson(response, collectionType);
            if (myOrdersList != null && myOrdersList.size() > 0) {
                for (MyOrders myOrder1 : myOrdersList) {
                    if (myOrder1.getOrderId() == store_orderId) {
                        myOrder = myOrder1;
                    }
                }
            }
            if (myOrder != null) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    generateNotification(context, message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                } else {
                    displayNotification(message, type, Calendar.getInstance().getTimeInMillis(), null, userId);
                }
            }
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String response) {
            if (response != null) {
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
