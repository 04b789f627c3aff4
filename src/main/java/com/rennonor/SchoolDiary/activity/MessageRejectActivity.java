/*
 * Lists the wall messages stored locally with status "rejected", keeping one row per non-zero
 * broadcast id and ordering rows with the wall date comparator. On creation it draws the list from
 * the database, then starts a server fetch if a newer-than cursor is stored for the logged-in
 * user. Pull-to-refresh and the refresh menu item start the same fetch. On success the listener
 * moves the stored cursors forward and writes deletions and new items into the inherited db. It
 * then sends broadcasts for new items, re-reads the database and stops the spinner.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.MessageApproveListAdapter;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageRejectActivity extends BaseActivity {

    private Context context;
    private ListView listView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Deduplicated, sorted rows given to the adapter; a new list is built on every non-empty
     * database read.
     */
    private List<Wall> wallResponsesNew;
    private ActionBar actionBar;
    /**
     * Rejected rows reuse MessageApproveListAdapter, told apart by the false flag passed when it
     * is built.
     */
    private MessageApproveListAdapter messageRejectListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.pending_approval_fragment);
        context = this;

        // Only the presence of this extra is checked; its value is not read here.
        if (getIntent().hasExtra("MESSAGE_ID")) {
            // opened from a notification: dismiss all notifications
            NotificationManager nowMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nowMgr.cancelAll();
        }

        actionBar = Common.INSTANCE.showActionBar(MessageRejectActivity.this, context.getResources().getString(R.string.rejected_messages), null);
        actionBar.setHomeButtonEnabled(true);
        listView = (ListView) findViewById(R.id.listView);
        noData = (TextView) findViewById(R.id.noData);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.theme_blue), Color.YELLOW, context.getResources().getColor(R.color.light_blue));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Cached rows are drawn before the fetch starts, so the screen has content while the
        // request runs.
        getPendingMessagesFromDB();
        loadNewerThanFromServer();
    }

    public void getPendingMessagesFromDB() {
        // The 100-row cap applies before duplicates are dropped, so fewer rows may be shown.
        List<Wall> wallResponses = db.getAllPendingWallItems("rejected", 100);
        if (wallResponses != null && wallResponses.size() > 0) {
            noData.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            wallResponsesNew = new ArrayList<Wall>();
            for (Wall wall : wallResponses) {
                // Broadcast id 0 rows are all kept; for a non-zero id only the first row met
                // survives. Example: ids [3, 3, 0, 0] become [3, 0, 0].
                if (wall.getBroadcastId() != 0) {
                    if (wallResponsesNew.size() == 0) {
                        wallResponsesNew.add(wall);
                    } else {
                        boolean isExist = false;
                        for (int i = 0; i < wallResponsesNew.size(); i++) {
                            Wall wallnew = wallResponsesNew.get(i);
                            isExist = onCompareToBroadcast(wallnew, wall);
                            if (isExist)
                                break;
                        }
                        if (!isExist) {
                            wallResponsesNew.add(wall);
                        }
                    }
                } else {
                    wallResponsesNew.add(wall);
                }
            }
            // Sorting happens after deduplication, so the kept row of a broadcast follows database
            // order, not date.
            Collections.sort(wallResponsesNew, new DateUtils.DateComparatorWall());
            messageRejectListAdapter = new MessageApproveListAdapter(wallResponsesNew, context, false);
            listView.setAdapter(messageRejectListAdapter);
            messageRejectListAdapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(null);
            noData.setVisibility(View.VISIBLE);
            UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            // The refresh area is hidden only while no cursor is stored (0), since a refresh could
            // not start a fetch then.
            if (upm.getNewerThan() == 0) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    public void loadNewerThanFromServer() {
        UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // A zero cursor means no task is created and neither listener callback runs.
        if (upm.getNewerThan() != 0) {
            new WallTask.MyWallTask(context, myWallLoadNewerthanListener, false, WallTask.WallLoadingType.NEWER_THAN, 0, loggedInUserId, false).execute(upm.getNewerThan());
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadNewerThanFromServer();
        }
    };

    private CustomListener.MyWallListener myWallLoadNewerthanListener = new CustomListener.MyWallListener() {
        @Override
        public void onSuccess(ArrayList<Wall> wallResponse, long olderThan, long newerThan) {
            UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            long oldNewerThan;
            // A cursor is replaced when the stored one is 0 or the new one is larger. Example:
            // stored 500, response 700, so 700 is saved.
            if (upm.getOlderThan() == 0 || olderThan > upm.getOlderThan())
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setOlderThan(olderThan);
            // The stored value is read once into oldNewerThan, and that same value is used in both
            // tests.
            if ((oldNewerThan = upm.getNewerThan()) == 0 || newerThan > oldNewerThan)
                upm.setNewerThan(newerThan);
            Logger.logger("wallItems = " + new Gson().toJson(wallResponse));
            boolean isLoadNew = false;
            // Deleted items are removed; for the rest, addChatFromNewerThanAndPush returns whether
            // the row was new.
            for (Wall wallResponseItem : wallResponse) {
                if (wallResponseItem.isDeleted()) {
                    db.deleteWallItem(wallResponseItem);
                } else {
                    boolean isNewData = db.addChatFromNewerThanAndPush(wallResponseItem);
                    // Each new item in the thread currently open in WallCommentListActivity sends
                    // its own broadcast, matched as text ignoring case.
                    if (isNewData && WallCommentListActivity.currentThreadId.equalsIgnoreCase(wallResponseItem.getThreadId() + "")) {
                        Intent i = new Intent();
                        i.setAction("com.rennonor.backgroundToForground");
                        context.sendBroadcast(i);
                    } else if (isNewData) {
                        isLoadNew = true;
                    }
                }
            }
            // All other new items share a single wall broadcast sent after the loop.
            if (isLoadNew) {
                Intent i = new Intent();
                i.setAction("com.rennonor.backgroundToForgroundInWall");
                context.sendBroadcast(i);
            }

            // The list is rebuilt from the database, not from the response, so deletions and
            // deduplication show up.
            getPendingMessagesFromDB();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(String error) {
            // Errors only stop the spinner; the message is not shown to the user.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * True when both rows carry the same broadcast id; the caller only uses it for rows with a
     * non-zero id.
     */
    private boolean onCompareToBroadcast(Wall wall, Wall model) {
        if (wall.getBroadcastId() == model.getBroadcastId()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                loadNewerThanFromServer();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every selection is reported as handled, including ids that match no case.
        return true;
    }
}
