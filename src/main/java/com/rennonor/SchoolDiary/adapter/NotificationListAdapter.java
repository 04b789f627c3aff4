/*
 * Shows a list of notifications as RecyclerView rows, picking each row's icon from its type string
 * and the app flavor, and opens a matching screen when a row is tapped. Some taps need local data
 * first. Message types check the per-user SQLite thread table and otherwise fetch the message
 * through MessageTask, whose listener stores it and then opens the thread. A channel missing
 * locally is fetched by loadChannels before opening. A store order is looked up in the cached
 * orders JSON and otherwise fetched, with the details screen opened from the listener. The click
 * handler leaves selectedPosition, childId and store_orderId in fields so that these later
 * callbacks can read them, and disableClick blocks taps while the orders fetch runs.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.TcFlowActivity;
import com.rennonor.SchoolDiary.activity.TimeTableTabActivity;
import com.rennonor.SchoolDiary.activity.store.OrderDetailsActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelApprovalPendingActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelApprovalRejectActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareParentReportActivity;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.activity.v2.VaccinationListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallApproveListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallPendingListActivity;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.MessageTask;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.MessageDetails;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.Holder> {
    /**
     * Held by reference as passed in. Row positions index straight into it, and getItemCount
     * reports its size, so changes to it must be followed by the usual adapter notify calls.
     */
    List<Notifications> notificationList;
    private Context context;
    /**
     * Shared database handle. It is reassigned from AppRennonor.getSqliteHelper before most uses.
     * loadChannels' callback uses whatever handle the channel tap last set.
     */
    private SqliteHelper.DatabaseHandler db;
    /**
     * Position of the most recently tapped row. The message and channel callbacks read it after
     * their async work, because neither callback carries a position of its own.
     */
    private int selectedPosition;
    /**
     * Type string of the last tapped row, set to "" when the notification has none.
     */
    private String type;
    private long loggedInUserId;
    /**
     * Order to open for a StoreOrderPlaced tap. It is reset to null on each such tap and then
     * filled from the cache or from the fetched list; a non-null value is what triggers opening
     * the details screen.
     */
    private MyOrders myOrder = null;
    /**
     * Meta values from the last StoreOrderPlaced tap, kept so getAllMyOrdersListener can cache
     * under the same child and match the same order id.
     */
    private long childId, store_orderId;
    /**
     * True while an orders fetch started by a tap is pending; onClick returns early while it is
     * set.
     */
    private boolean disableClick = false;

    /**
     * Receives the message JSON fetched for a thread not yet stored locally. It parses the JSON
     * into MessageDetails and stores it in userId's database. Only when the insert reports success
     * does it adjust the newerThan bound and open the thread. Any parse or database exception is
     * caught and printed, and no screen opens.
     */
    CustomListener.NewMessageSendListener messageSendListener = new CustomListener.NewMessageSendListener() {
        @Override
        public void onSuccess(String message, long userId) {
            Gson gson = new Gson();
            try {
                Logger.logger("response GCM object = " + message);
                // Building a JSONObject first throws when the payload is not a JSON object, so
                // that case goes to the outer catch before Gson runs.
                JSONObject jsonObject = new JSONObject(message);
                MessageDetails messageDetails = gson.fromJson(jsonObject.toString(), MessageDetails.class);
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean dbInserted = db.addChatDetailsToDB(messageDetails, false);
                if (dbInserted) {
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    long nextPageTime = userPreferenceManager.getNewerThan();
                    // A stored bound of zero is left at zero. Any other stored value is replaced
                    // by this message's id: for example, a stored 500 becomes the fetched id even
                    // if that id is smaller.
                    if(nextPageTime!=0)
                    {
                        userPreferenceManager.setNewerThan(messageDetails.getId());
                    }
                    // Opens the row tapped before the fetch began, by way of the shared
                    // selectedPosition.
                    messageFunction(selectedPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(long userId) {
            Logger.logger("PUSH FAILED while fetching message details");
        }
    };

    /**
     * Receives a first-page wall load started from a tap on an unrecognised type. It widens the
     * stored paging bounds and writes the items into the logged-in user's wall table. No screen is
     * opened here.
     */
    CustomListener.MyWallListener myWallListener = new CustomListener.MyWallListener() {
        @Override
        public void onSuccess(ArrayList<Wall> getResult, long olderThan, long newerThan) {
            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            long nextPageTime = userPreferenceManager.getNewerThan();
            // Each bound is adopted when nothing is stored (0) or when the new value is larger.
            // For example, stored 100 with incoming 150 becomes 150, and stored 100 with incoming
            // 80 stays 100. olderThan below follows the same max rule.
            if(nextPageTime==0)
            {
                userPreferenceManager.setNewerThan(newerThan);
            }
            else
            {
                if(newerThan>nextPageTime)
                {
                    userPreferenceManager.setNewerThan(newerThan);
                }
            }

            long prevPageTime = userPreferenceManager.getOlderThan();
            if(prevPageTime==0)
            {
                userPreferenceManager.setOlderThan(olderThan);
            }
            else
            {
                if(olderThan>prevPageTime)
                {
                    userPreferenceManager.setOlderThan(olderThan);
                }
            }
            try {
                // The handle is reopened for the logged-in user so the items go into that user's
                // database.
                SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(loggedInUserId);
                db = sqliteHelper.mOpenHelper;
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.addWallItems(getResult, true);
        }

        @Override
        public void onError(String message) {

        }
    };

    /**
     * Completes a StoreOrderPlaced tap whose order was not found in the cache. It caches the fresh
     * list, searches it for store_orderId, and opens the order details screen on a match.
     */
    CustomListener.StringListener getAllMyOrdersListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String message, long userId) {
            // Taps are re-enabled before any parsing, so the list is usable again whether or not
            // an order is found.
            disableClick=false;
            // Caches the raw JSON under childId, so a later tap on the same child's order can be
            // served from the cache without a network call.
            UserPreferenceManager.Companion.forUser(userId, context).setMyOrders(message,childId);
            // The anonymous TypeToken subclass captures the generic List<MyOrders> type, which a
            // plain class literal cannot pass to Gson.
            Type type = new TypeToken<List<MyOrders>>() {
            }.getType();

            List<MyOrders> arrayList = new Gson().fromJson(message, type);
            if (arrayList != null && arrayList.size() > 0) {
                // There is no break, so if several entries share the order id, the last one wins.
                for (MyOrders myOrders : arrayList) {
                    if (myOrders.getOrderId() == store_orderId) {
                        myOrder = myOrders;
                    }
                }
            }
            // With no match, myOrder stays null from the tap and nothing opens.
            if(myOrder!=null)
            {
                Intent btn_intent = new Intent();
                btn_intent.setClass(context, OrderDetailsActivity.class);
                btn_intent.putExtra("CHILDID", childId);
                btn_intent.putExtra("tag_ids", myOrder);
                context.startActivity(btn_intent);
            }
        }

        @Override
        public void onError(String message) {
           // A failed fetch only unblocks taps.
           disableClick=false;
        }

        @Override
        public void onUnauthorized() {

        }
    };

    /**
     * No database work happens here; the handle is obtained when a tap or a callback first needs
     * it.
     */
    public NotificationListAdapter(Context context, List<Notifications> notificationList, long loggedInUserId) {
        this.context = context;
        this.notificationList = notificationList;
        this.loggedInUserId = loggedInUserId;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.notification_list_adapter, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder viewHolder, @SuppressLint("RecyclerView") final int position) {
        View v = viewHolder.itemView;

        viewHolder.txtMessage.setText(notificationList.get(position).getMessage());
        viewHolder.txtTime.setText(notificationList.get(position).getDisplayTime());
        String notificationTYpe = notificationList.get(position).getType();
        // Types are compared ignoring case, and a null type falls through to the final else. In
        // the Daycarez and Euro_Daycarez flavors every branch tints the icon with colorPrimary
        // using SRC_IN and shows a vector drawable; other flavors only set a plain drawable and
        // leave the filter alone.
        if (notificationTYpe != null && (notificationTYpe.equalsIgnoreCase("text")
                || notificationTYpe.equalsIgnoreCase("vweet")
                || notificationTYpe.equalsIgnoreCase("photo")
                || notificationTYpe.equalsIgnoreCase("File"))) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_message);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_message);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("Channel")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_assignment);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.channel);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("Event")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_event);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_calander);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("Attendance")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_attendance);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_attendance);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("FeeReminder")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_fee);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_fees);
            }
        } else if (notificationTYpe != null && (notificationTYpe.equalsIgnoreCase("Trip") || notificationTYpe.equalsIgnoreCase("dropped"))) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_transport);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_tracker);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("BirthdayReminder")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_message);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.birthday_icon);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("TimeTable")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_time_table);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_time_table);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("StoreOrderPlaced")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_store);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_store);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("LibraryBookAvailable")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_library);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_library);
            }
        } else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("Daycare")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_daycare);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_daycare_1);
            }
        }else if (notificationTYpe != null && notificationTYpe.equalsIgnoreCase("ImmunizationReminder")) {
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_health_records);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_health_records);
            }
        }else{
            // Default icon for null or unmatched types. TransferCertificate has a tap route below
            // but no icon branch, so it lands here.
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                viewHolder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.imageView.setImageResource(R.drawable.vector_message);
            }else{
                viewHolder.imageView.setImageResource(R.drawable.menu_message);
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a store orders fetch started by an earlier tap is still
                // pending.
                if (disableClick)
                    return;
                selectedPosition = position;
                type = notificationList.get(position).getType();
                // A null type becomes "" so the equalsIgnoreCase calls below cannot throw; such a
                // row falls through to the wall load at the end.
                if (type == null) type = "";
                if (type.equalsIgnoreCase("text") ||
                        type.equalsIgnoreCase("vweet") ||
                        type.equalsIgnoreCase("photo") ||
                        type.equalsIgnoreCase("File")) {
                    try {
                        SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId());
                        db = sqliteHelper.mOpenHelper;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A thread already stored locally opens at once. Otherwise the message is
                    // fetched by its meta id, and messageSendListener stores it and then opens the
                    // thread.
                    boolean isAlreadyPresent = db.isThreadItemExists(notificationList.get(position).getMeta().getThreadId());
                    if (isAlreadyPresent) {
                        messageFunction(position);
                    } else {
                        MessageTask.GetMessageTask getMsgTask = new MessageTask.GetMessageTask(new WeakReference<Context>(context), messageSendListener, notificationList.get(position).getMeta().getId(), false, AppRennonor.getLoggedInUserId());
                        getMsgTask.execute();
                    }
                } else if (type.equalsIgnoreCase("Channel")) {
                    Intent intent = new Intent();
                    intent.putExtra("TYPE", notificationList.get(position).getMeta().getType());
                    intent.putExtra("CHANNELID", notificationList.get(position).getMeta().getChannelId());
                    String statusOfChannelJoin = notificationList.get(position).getMeta().getStatus();

                    // A pendingApproval status opens the pending screen, and rejected opens the
                    // reject screen with all_approval_reject false. Any other status, including
                    // null, goes to ChannelActivity, which opens only if the local channel row has
                    // a non-zero id and a type; otherwise loadChannels fetches the channels,
                    // stores them and then opens the same screen.
                    if (statusOfChannelJoin != null && notificationList.get(position).getMeta().getStatus().equals("pendingApproval")) {
                        intent.setClass(context, ChannelApprovalPendingActivity.class);
                        context.startActivity(intent);
                    } else if (statusOfChannelJoin != null && notificationList.get(position).getMeta().getStatus().equals("rejected")) {
                        intent.setClass(context, ChannelApprovalRejectActivity.class);
                        intent.putExtra("all_approval_reject", false);
                        context.startActivity(intent);
                    } else {
                        intent.setClass(context, ChannelActivity.class);
                        try {
                            SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId());
                            db = sqliteHelper.mOpenHelper;
                            Channel channel = db.getChannelById(notificationList.get(position).getMeta().getChannelId());
                            if (channel.getChannelId() != 0 && channel.getType() != null) {
                                context.startActivity(intent);
                            } else {
                                loadChannels();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type != null && type.equalsIgnoreCase("Event")) {
                    Intent intent = new Intent();
                    intent.setClass(context, EventsAgendaActivity.class);
                    intent.putExtra("FROM_PUSH", true);
                    // The notification timestamp is parsed and truncated to local midnight. For
                    // example, 14:35:20.123 on a given day becomes 00:00:00.000 of that day, and
                    // that millisecond value is passed as DateIntent.
                    String dateString = notificationList.get(position).getTimestamp();
                    Calendar cal = Calendar.getInstance();
                    long todayMillis = cal.getTimeInMillis();
                    Date date = DateUtils.getDetailDateFromString(dateString);
                    cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    intent.putExtra("DateIntent", cal.getTimeInMillis());
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase("Attendance")) {
                    try {
                        // Attendance takes the child id from meta getId rather than getChildId.
                        // The try block turns any failure into a printed stack trace with no
                        // screen.
                        long child_id = notificationList.get(position).getMeta().getId();
                        Intent intent = new Intent();
                        intent.setClass(context, CalendarActivity.class);
                        intent.putExtra("CHILDID", child_id);
                        intent.putExtra("isGrade", false);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equalsIgnoreCase("FeeReminder")) {
                    Logger.logger("notificationList = " + new Gson().toJson(notificationList.get(position)));
                    long child_id = notificationList.get(position).getMeta().getChildId();
                    Intent intent = new Intent();
                    intent.setClass(context, FeesActivity.class);
                    intent.putExtra("CHILDID", child_id);
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase("BirthdayReminder")) {
                    // birthday reminders open nothing
                } else if (type.equalsIgnoreCase("Trip") || type.equalsIgnoreCase("dropped")) {
                    Intent intent = new Intent();
                    intent.setClass(context, TrackerActivity.class);
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase("TimeTable")) {
                    Intent i_timetable = new Intent(context, TimeTableTabActivity.class);
                    long gradeId = notificationList.get(position).getMeta().getGradeId();
                    Logger.logger("gradeId_time_table = " + gradeId);
                    i_timetable.putExtra("grade_details", gradeId);
                    context.startActivity(i_timetable);
                } else if (type.equalsIgnoreCase("TransferCertificate")) {
                    // The tcFlow flag is set before either launch. The "user" role goes through
                    // child selection first; any other role goes straight to TcFlowActivity.
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    if (userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                        Intent i = new Intent(context, SelectChildActivity.class);
                        userPreferenceManager.setTcFlow(true);
                        context.startActivity(i);
                    } else {
                        Intent tc_intent = new Intent(context, TcFlowActivity.class);
                        userPreferenceManager.setTcFlow(true);
                        context.startActivity(tc_intent);
                    }
                } else if (type.equalsIgnoreCase("StoreOrderPlaced")) {
                    // Clearing myOrder stops an order matched on an earlier tap from opening. The
                    // cache is searched only when childId is non-zero; a zero childId goes
                    // straight to the fetch.
                    myOrder = null;
                    childId = notificationList.get(position).getMeta().getChildId();
                    store_orderId = notificationList.get(position).getMeta().getOrderId();
                    Logger.logger("store_orderId =" + store_orderId);
                    Logger.logger("store_childId =" + childId);
                    if (childId != 0) {
                        String resultOfMyOrdersList = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getMyOrders(childId);
                        Type type = new TypeToken<List<MyOrders>>() {
                        }.getType();
                        // Gson returns null for a null or empty cached string, so the null check
                        // also covers a child with no cached orders.
                        List<MyOrders> arrayList = new Gson().fromJson(resultOfMyOrdersList, type);
                        if (arrayList != null && arrayList.size() > 0) {
                            for (MyOrders myOrders : arrayList) {
                                if (myOrders.getOrderId() == store_orderId) {
                                    myOrder = myOrders;
                                }
                            }
                        }
                    }

                    if (myOrder != null) {
                        Intent btn_intent = new Intent();
                        btn_intent.setClass(context, OrderDetailsActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an OrderDetailsActivity
                        // already in the task instead of stacking a new one.
                        btn_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        btn_intent.putExtra("CHILDID", childId);
                        btn_intent.putExtra("tag_ids", myOrder);
                        context.startActivity(btn_intent);
                    } else {
                        StoreTask.GetAllMyOrdersTask getAllMyOrdersTask = new StoreTask.GetAllMyOrdersTask(context, getAllMyOrdersListener, childId, loggedInUserId);
                        TaskExecutor.execute(getAllMyOrdersTask);
                        // Taps stay blocked until getAllMyOrdersListener clears this flag on
                        // success or error.
                        disableClick = true;
                    }
                } else if (type.equalsIgnoreCase("Daycare")) {
                    long child_id = notificationList.get(position).getMeta().getChildId();
                    Intent intent = new Intent();
                    intent.setClass(context, DayCareParentReportActivity.class);
                    intent.putExtra("CHILDID", child_id);
                    context.startActivity(intent);
                }else if (type.equalsIgnoreCase("ImmunizationReminder")) {
                    long child_id = notificationList.get(position).getMeta().getChildId();
                    Intent intent = new Intent();
                    intent.setClass(context, VaccinationListActivity.class);
                    intent.putExtra("CHILDID", child_id);
                    context.startActivity(intent);
                } else {
                    // Every unmatched type, including an empty one, starts a first-time wall load
                    // of 100 items. The result goes to myWallListener, which stores the items
                    // without opening a screen.
                    WallTask.MyWallTask myWall = new WallTask.MyWallTask(context, myWallListener, false, WallTask.WallLoadingType.FIRST_TIME, 100, loggedInUserId, false);
                    boolean isClickedOrNot = true;
                    Log.d("NotificationListAdapter", "CLICKEDORNOT===" + (isClickedOrNot ? "YES" : "NO"));
                    // Up to API 10 the plain execute is used. Newer versions run the task on the
                    // thread pool so it does not wait behind other AsyncTasks on the serial
                    // default executor.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        myWall.execute(new Long(0));
                    } else {
                        myWall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (long) 0);
                    }
                }
            }
        });
    }

    /**
     * Starts the same wall load as the default tap branch, but with a caller-chosen item limit;
     * results go to myWallListener.
     */
    private void loadWall(int limit) {
        boolean isClickedOrNot = true;
        WallTask.MyWallTask myWall = new WallTask.MyWallTask(context, myWallListener, false, WallTask.WallLoadingType.FIRST_TIME, limit, loggedInUserId, false);
        Log.d("NotificationListAdapter", "CLICKEDORNOT===" + (isClickedOrNot ? "YES" : "NO"));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            myWall.execute(new Long(0));
        } else {
            myWall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (long) 0);
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets values on
     * them.
     */
    public class Holder extends RecyclerView.ViewHolder {
        Context context;
        TextView txtMessage, txtTime;
        ImageView imageView;
        LinearLayout linearLayout1;

        public Holder(View view) {
            super(view);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            linearLayout1 = view.findViewById(R.id.linearLayout1);
        }
    }

    /**
     * Opens the screen for a message notification at the given position. pendingApproval goes to
     * the pending list, rejected goes to the approve list with tag_ids false, and anything else
     * goes to the comment list. It is called directly on a local hit and from messageSendListener
     * after a fetch.
     */
    public void messageFunction(int position) {
        Intent intent = new Intent();
        String statusofMessage = notificationList.get(position).getMeta().getStatus();
        Log.d("NotificationAdapter", "StatusOfMessage====" + notificationList.get(position).getMeta().getStatus() + "=" + notificationList.get(position).getMeta().getStatus());
        if (statusofMessage != null && notificationList.get(position).getMeta().getStatus().equals("pendingApproval")) {
            intent.putExtra("threadId", notificationList.get(position).getMeta().getThreadId());
            intent.setClass(context, WallPendingListActivity.class);
        } else if (statusofMessage != null && statusofMessage.equals("rejected")) {
            intent.putExtra("tag_ids", false);
            intent.putExtra("threadId", notificationList.get(position).getMeta().getThreadId());
            intent.setClass(context, WallApproveListActivity.class);
        } else {
            intent.setClass(context, WallCommentListActivity.class);
        }
        // Concatenating with "" passes the ids as Strings (thread 42 becomes "42"), so receivers
        // must read them as string extras, while broadcastId is an int extra of 0.
        intent.putExtra("THREAD_ID", "" + notificationList.get(position).getMeta().getThreadId());
        intent.putExtra("MESSAGE_ID", "" + notificationList.get(position).getMeta().getId());
        intent.putExtra("broadcastId", 0);
        Logger.logger("ThreadID = " + notificationList.get(position).getMeta().getThreadId());
        Logger.logger("MsgID = " + notificationList.get(position).getMeta().getId());
        context.startActivity(intent);
    }

    /**
     * Fetches the channel list through GetDataFromServer and, on success, stores it and opens
     * ChannelActivity for the row at selectedPosition. It relies on db having been set by the
     * channel tap that called it.
     */
    private void loadChannels() {
        new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData result, int requestId) {
                Logger.logger("result.getResponse() = " + new Gson().toJson(result.getResponse()));
                // A null response stores nothing and opens nothing, and OnTaskError likewise does
                // nothing, so a failed load leaves the tap without a visible result.
                if (result.getResponse() != null) {
                    Type collectionType = new TypeToken<List<Channel>>() {
                    }.getType();
                    // The response is parsed with a TypeToken for List<Channel>, and the whole
                    // list is written with addChannels before the screen opens, so ChannelActivity
                    // can find the channel locally.
                    ArrayList<Channel> arrayListResult = new Gson().fromJson(result.getResponse(), collectionType);
                    db.addChannels(arrayListResult);
                    Intent intent = new Intent();
                    intent.setClass(context, ChannelActivity.class);
                    intent.putExtra("TYPE", notificationList.get(selectedPosition).getMeta().getType());
                    intent.putExtra("CHANNELID", notificationList.get(selectedPosition).getMeta().getChannelId());
                    context.startActivity(intent);
                }
            }

            @Override
            public void OnTaskError(ResponseData result, int requestId) {
            }
        }, 2, 1).InitialiseRequest(context, "https://int.api.example/api/channels", null, loggedInUserId);
    }
}
