/*
 * Starts GcmMessageHandler with push messages of each type it handles and checks the outcome: the
 * notification posted under that type's id, the screen its content intent opens, the broadcasts
 * sent and the values written per user. Before each test the app is marked signed in with a
 * migrated token, and users 101 (teacher) and 201 (user) each get a current user. Messages go
 * through push, which builds the extras, and receive, which starts a new handler once. The helper
 * opens unwraps the target screen from behind SettingUpActivity.
 */
package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.activity.v2.VaccinationListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A push message of each kind the handler knows shows its notification, opening its screen through setting up, or changes what is stored. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageHandlerTest extends StandInTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so the handler posts full notifications;
        // signedOutUserGetsOnlyAPlainNoticeToSignIn sets it back to true.
        PreferenceManagerKt.INSTANCE.setUnAuthorized(false, app);
        PreferenceManagerKt.INSTANCE.setHasMigratedToken(true, app);
        for (long id : new long[]{101, 201}) {
            // A current user holding only its id, parsed from JSON, for each of the two users.
            UserPreferenceManager.Companion.forUser(id, app).setCurrentUser(new Gson().fromJson("{\"id\":" + id + "}", UserResponse.class));
            UserPreferenceManager.Companion.forUser(id, app).setUserRole(id == 101 ? "teacher" : "user");
        }
    }

    /**
     * Builds the handler's intent: "type" picks the kind, "message" is the shown text, and "meta"
     * is JSON with forUserId and the ids that kind needs.
     */
    private Intent push(String type, String message, String meta) {
        Bundle data = new Bundle();
        data.putString("from", "school");
        data.putString("type", type);
        data.putString("message", message);
        data.putString("meta", meta);
        return new Intent(app, GcmMessageHandler.class).putExtras(data);
    }

    private void receive(String type, String message, String meta) {
        // A fresh service for each message, started once with start id 1.
        Robolectric.buildService(GcmMessageHandler.class, push(type, message, meta)).create().startCommand(0, 1);
    }

    private static String text(Notification n) {
        // The notification's single-line body text.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The screen the notification opens: the intent that setting up hands on, or the one opened directly. */
    private static Intent opens(Notification n) {
        // The content intent may hold a stack of intents; the last one is the screen on top.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        Intent first = intents[intents.length - 1];
        // When that screen is SettingUpActivity, the real target rides in its EXTRA_INTENT;
        // otherwise the last intent is the target itself.
        return first.getComponent().getClassName().equals(SettingUpActivity.class.getName()) ? first.getParcelableExtra(Intent.EXTRA_INTENT) : first;
    }

    @Test
    public void remindersOpenTheirScreen() {
        receive("FeeReminder", "Term 2 fees are due", "{\"forUserId\":201,\"childId\":301}");
        Notification fees = shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_FEES);
        assertEquals("Term 2 fees are due", text(fees));
        assertEquals(FeesActivity.class.getName(), opens(fees).getComponent().getClassName());
        // The fee screen gets the meta's childId as the long extra CHILDID.
        assertEquals(301L, opens(fees).getLongExtra("CHILDID", 0));

        receive("Event", "Annual day", "{\"forUserId\":201,\"timestamp\":\"2026-12-20T10:30:00\"}");
        Intent agenda = opens(shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_EVENT));
        assertEquals(EventsAgendaActivity.class.getName(), agenda.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        // DateIntent holds millis; the timestamp's 10:30 is dropped, so the hour of day is 0 on
        // day 20.
        day.setTimeInMillis(agenda.getLongExtra("DateIntent", 0));
        assertEquals(20, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));

        receive("ImmunizationReminder", "MMR is due", "{\"forUserId\":201,\"childId\":301,\"immunizationScheduleId\":61}");
        Intent vaccination = opens(shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_IMMUNIZATION));
        assertEquals(VaccinationListActivity.class.getName(), vaccination.getComponent().getClassName());
        // The meta's immunizationScheduleId, 61, arrives as the long extra immunizationId.
        assertEquals(61L, vaccination.getLongExtra("immunizationId", 0));
    }

    /** A placed order's push opens that order: a stored one at once, another after the orders are fetched, also on the handler of an earlier push. */
    @Test
    public void eachPlacedOrdersPushOpensItsOwnOrder() throws Exception {
        UserPreferenceManager.Companion.forUser(201, app).setSetupComplete(true); // so the stored orders are read
        // Order 700 is stored for child 301; order 801 is not.
        UserPreferenceManager.Companion.forUser(201, app).setMyOrders("[{\"orderId\":700}]", 301);
        ServiceController<GcmMessageHandler> handler = Robolectric.buildService(GcmMessageHandler.class,
                push("StoreOrderPlaced", "Order 700 placed", "{\"forUserId\":201,\"childId\":301,\"orderId\":700}")).create();
        handler.startCommand(0, 1);
        // Checked without waiting: a stored order opens from the first start.
        assertEquals(700, orderOpened());
        // Same service instance, second intent with start id 2, for an order that is not stored.
        handler.withIntent(push("StoreOrderPlaced", "Order 801 placed", "{\"forUserId\":201,\"childId\":301,\"orderId\":801}")).startCommand(0, 2);
        // Order 801 has to be fetched first, so the notification is polled until it carries that
        // order.
        waitFor(() -> orderOpened() == 801);
    }

    private long orderOpened() {
        Notification store = shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_STORE);
        // The order rides as the serializable extra tag_ids of the opened screen.
        return ((MyOrders) opens(store).getSerializableExtra("tag_ids")).getOrderId();
    }

    /** A message broadcast to the old GCM client's receiver is handed through GCMIntentService to the handler. */
    @Test
    public void gcmBroadcastReachesTheHandler() {
        // The broadcast names no package or component; the manifest's receiver for this action
        // takes it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "FeeReminder")
                .putExtra("message", "Term 2 fees are due").putExtra("meta", "{\"forUserId\":201,\"childId\":301}"));
        // Runs the main looper so the receiver handles the broadcast and starts GCMIntentService.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent gcm = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
        // GCMIntentService must in turn start the handler, whose intent is then started here by
        // hand.
        Intent handler = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmMessageHandler.class, handler).create().startCommand(0, 1);
        assertEquals("Term 2 fees are due", text(shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_FEES)));
    }

    @Test
    public void tripMessageRefreshesTheTracker() {
        // A stored connection id that the Trip message must clear.
        UserPreferenceManager.Companion.forUser(201, app).setConnectionId("hub-1");
        receive("Trip", "The bus has left school", "{\"forUserId\":201}");
        Notification trip = shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_TRANSPORRT);
        assertEquals(TrackerActivity.class.getName(), opens(trip).getComponent().getClassName());
        // The message leaves the connection id null.
        assertNull(UserPreferenceManager.Companion.forUser(201, app).getConnectionId());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The tracker refresh goes out as a broadcast with this action.
        assertTrue(broadcasts.stream().anyMatch(i -> "com.rennonor.refreshtracker".equals(i.getAction())));
    }

    @Test
    public void chatMessageIsFetchedAndShownFromItsSender() throws Exception {
        WallCommentListActivity.currentThreadId = ""; // no chat open, as in a new process (an earlier test's chat stays open)
        UserPreferenceManager.Companion.forUser(201, app).setSetupComplete(true); // so the fetched message is stored
        AppRennonor.setLoggedInUserId(201);
        receive("text", "New message", "{\"forUserId\":201,\"id\":\"811\",\"threadId\":\"702\",\"status\":\"approved\"}"); // any message of the wall
        // The message is fetched by its id before the notification is posted, so this polls for
        // it.
        waitFor(() -> shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID) != null);
        Notification chat = shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
        // The first inbox line is the sender's name, a colon and the fetched text, not the push's
        // "New message".
        assertEquals("Asha Teacher: Please sign the reading diary.", chat.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        Intent thread = opens(chat);
        assertEquals(WallCommentListActivity.class.getName(), thread.getComponent().getClassName());
        // The thread to open comes from the meta's threadId.
        assertEquals("702", thread.getStringExtra("THREAD_ID"));
        // A broadcast whose action ends in the user id 201 announces the push.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.rennonor.pushnotification_201".equals(i.getAction())));
        // the thread opens from it with the message
        android.widget.ListView list = Robolectric.buildActivity(WallCommentListActivity.class, thread).setup().get().findViewById(R.id.listMessages);
        // The thread screen built from that intent shows the pushed message first.
        assertEquals("Please sign the reading diary.", ((WallResponse) list.getAdapter().getItem(0)).getText());
        waitFor(() -> list.getAdapter().getCount() == 2); // and the thread's other messages, fetched
        // The thread's other message comes second, once fetched.
        assertEquals("Signed page 12.", ((WallResponse) list.getAdapter().getItem(1)).getText());
    }

    @Test
    public void signedOutUserGetsOnlyAPlainNoticeToSignIn() {
        PreferenceManagerKt.INSTANCE.setUnAuthorized(true, app);
        receive("FeeReminder", "Term 2 fees are due", "{\"forUserId\":201,\"childId\":301}");
        // The plain notice is posted under id 0.
        Notification notice = shadowOf(notifications).getNotification(0);
        assertEquals("You have received a new notification", text(notice));
        assertEquals(LoginActivity.class.getName(), opens(notice).getComponent().getClassName());
        // No fee notification is posted at all while signed out.
        assertNull(shadowOf(notifications).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID_FEES));
    }

    @Test
    public void silentMessagesUpdateWhatIsStored() throws Exception {
        receive("SchoolInfoUpdated", "", "{\"forUserId\":201}");
        // School details are fetched in the background, so this polls until they are stored.
        waitFor(() -> UserPreferenceManager.Companion.forUser(201, app).getSchoolDetails() != null);
        assertTrue(UserPreferenceManager.Companion.forUser(201, app).getSchoolDetails().contains("Green Valley School"));

        receive("StoreRating", "", "{\"forUserId\":201,\"ratingUrl\":\"https://rate.school.example/?vendor=1&orderId=801\"}");
        // The rating address is stored at once, with no waiting.
        assertEquals("https://rate.school.example/?vendor=1&orderId=801", UserPreferenceManager.Companion.forUser(201, app).getRatingUrl());
        // Neither silent type posts any notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
