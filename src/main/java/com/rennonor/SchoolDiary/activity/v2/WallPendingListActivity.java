/*
 * Shows the wall posts of one thread and broadcast that are still awaiting a decision. Like the
 * approve list, it clears all notifications and the stored push details on opening. It then
 * queries up to 200 items with no status, titles the screen after the first item's author and
 * binds the result through a fresh adapter. The ids and the full result are written to the log for
 * tracing.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.MyWallPendingListAdapter;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WallPendingListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ListView listMessages;

    private MyWallPendingListAdapter myWallPendingListAdapter;
    private ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout_2.wall_pending_list_activity);

        context = this;
        actionBar = Common.INSTANCE.showActionBar(this, "", null);
        actionBar.setHomeButtonEnabled(true);
        // Has to run before setTheList below, because it looks up the ListView that the adapter is
        // attached to.
        init();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setPushDetails(null);

        // A missing threadId or broadcastId extra defaults to 0, which is passed straight to the
        // query.
        long threadId = getIntent().getLongExtra("threadId", 0l);
        Logger.logger("threadId = " + threadId);
        long broadcastId = getIntent().getLongExtra("broadcastId", 0l);
        Logger.logger("broadcastId = " + broadcastId);

        // Passes null where the approve list passes "approved" or "rejected"; the 200 caps how
        // many items are requested.
        List<Wall> wallNew = db.getAllPendingDetailWallItems(null, 200, threadId, broadcastId);
        // Serialises the whole result with Gson so the log shows every field of each fetched item.
        Logger.logger("wallNew in Pending = " + new Gson().toJson(wallNew));
        if (!wallNew.isEmpty()) {
            setTitle(wallNew.get(0).getCreatedBy().getFirstName() + " " + wallNew.get(0).getCreatedBy().getLastName());
        }

        setTheList((ArrayList<Wall>) wallNew);

    }

    protected void setTheList(ArrayList<Wall> wallNews) {

        // The adapter gets this activity as its context and the logged-in user's id.
        myWallPendingListAdapter = new MyWallPendingListAdapter(WallPendingListActivity.this, wallNews, loggedInUserId);

        listMessages.setAdapter(myWallPendingListAdapter);
        myWallPendingListAdapter.notifyDataSetChanged();

    }

    private void init() {
        listMessages = (ListView) findViewById(R.id.listMessages);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow closes the screen, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
