/*
 * The home screen's parts come together in onCreate: the header fragment, the module grid from the
 * filtered menu XML, an empty notification list, the background service and a receiver for the
 * summary broadcast. Each onResume then refreshes things in turn: it updates the user's location,
 * calls the summary API, fetches the notifications and shows any waiting rating request. A summary
 * broadcast only redraws the grid, and the notification response replaces the list's adapter. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly as long as
 * the activity.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.BackgroundService;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserAuthHandler;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WordADayActivity;
import com.rennonor.SchoolDiary.activity.v3.BirthdayListActivity;
import com.rennonor.SchoolDiary.adapter.NewHomeAdapter;
import com.rennonor.SchoolDiary.adapter.NotificationListAdapter;
import com.rennonor.SchoolDiary.async.NotificationTask;
import com.rennonor.SchoolDiary.fragments.HeaderFragment;
import com.rennonor.SchoolDiary.fragments.RatingSheetDialogFragments;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.util.Common;

import org.json.JSONObject;

import java.util.List;

/*
 * The hub after sign-in and setting up: the profile header, the module grid (Common.parseXml of
 * R.menu.home_modules, filtered by the user's modules and permissions; NewHomeAdapter starts each
 * tile's screen by role), the latest notifications, and a menu to settings, the children's birthdays,
 * the word a day, switching user and logout. BaseActivity brings the update prompt, membership check and child-photo request.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Set in onCreate before the receiver is registered, because onReceive dereferences it.
     */
    private NewHomeAdapter homeAdapter;
    private RecyclerView notificationsRecyclerView;

    /**
     * Any "com.rennonor.Summary" broadcast redraws every tile with the data the adapter already
     * holds; nothing is reloaded here.
     */
    private final BroadcastReceiver summaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            homeAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(getString(R.string.app_name));

        // replace rather than add, so a recreated activity swaps out the restored header instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeHeaderContainer, new HeaderFragment()).commit();

        // loggedInUserId is inherited from BaseActivity; parseXml uses it to pick which tiles of
        // R.menu.home_modules appear.
        homeAdapter = new NewHomeAdapter(this, Common.INSTANCE.parseXml(this, R.menu.home_modules, loggedInUserId), loggedInUserId);
        RecyclerView modules = findViewById(R.id.homeModulesRecyclerView);
        // Three tiles per row.
        modules.setLayoutManager(new GridLayoutManager(this, 3));
        modules.setAdapter(homeAdapter);

        // Only the layout manager is set here; the list gets its adapter when the first
        // notification response arrives.
        notificationsRecyclerView = findViewById(R.id.homeNotificationsRecyclerView);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Started on every onCreate with the current user's id.
        startService(BackgroundService.getIntent(this, loggedInUserId));
        // The summary is broadcast by the app itself; from Android 13 the receiver says it is not exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(summaryReceiver, new IntentFilter("com.rennonor.Summary"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(summaryReceiver, new IntentFilter("com.rennonor.Summary"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the activity is finishing, none of the refresh calls below are started.
        if (isFinishing()) return;
        updateUserLocation(loggedInUserId);
        summaryAPICall();
        // Each resume fetches the notifications again, and notificationListener swaps in a fresh
        // adapter.
        new NotificationTask.GetAllNotificationTask(this, notificationListener, false, loggedInUserId).execute();
        showRatingSheet();
    }

    // A store rating request from a push waits in ratingUrl until home is shown
    private void showRatingSheet() {
        // The rating fields are stored per user, so the sheet reads them for the same user.
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, this);
        String ratingUrl = prefs.getRatingUrl();
        // The URL needs a literal "&orderId=", so orderId must come after another parameter:
        // "...?ratingId=7&orderId=42" passes, but "...?orderId=42" alone does not.
        if (ratingUrl == null || !ratingUrl.contains("&orderId=")) return;
        Uri uri = Uri.parse(ratingUrl);
        prefs.setRatingOrderID(uri.getQueryParameter("orderId"));
        prefs.setRatingId(uri.getQueryParameter("ratingId"));
        prefs.setProductName(uri.getQueryParameter("productName"));
        prefs.setProductUrl(uri.getQueryParameter("productUrl"));
        String productSize = uri.getQueryParameter("productSize");
        // A URL without productSize stores "1".
        prefs.setProductSize(productSize == null ? "1" : productSize);
        new RatingSheetDialogFragments().show(getSupportFragmentManager(), "rating");
    }

    private final CustomListener.StringListener notificationListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            try {
                // The "notifications" array is turned back into a string so Gson can map it to the
                // list type; any failure, such as a missing key or bad JSON, is only printed and
                // the list stays as it was.
                String array = new JSONObject(response).getJSONArray("notifications").toString();
                List<Notifications> notifications = new Gson().fromJson(array, new TypeToken<List<Notifications>>() {
                }.getType());
                notificationsRecyclerView.setAdapter(new NotificationListAdapter(HomeActivity.this, notifications, loggedInUserId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors and unauthorized responses leave the list unchanged.
        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_home_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.action_home_birthdays) {
            startActivity(new Intent(this, BirthdayListActivity.class));
        } else if (id == R.id.action_home_word_a_day) {
            startActivity(new Intent(this, WordADayActivity.class));
        } else if (id == R.id.action_home_switch_user) {
            // With no user chosen, the users list stays open for another pick
            AppRennonor.setLoggedInUserId(0);
            UserAuthHandler.INSTANCE.handleNavigation(this);
        } else if (id == R.id.action_home_logout) {
            // The unauthorized flag must be set first, because handleNavigation routes by it.
            PreferenceManagerKt.INSTANCE.setUnAuthorized(true, this);
            UserAuthHandler.INSTANCE.handleNavigation(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(summaryReceiver);
        super.onDestroy();
    }
}
