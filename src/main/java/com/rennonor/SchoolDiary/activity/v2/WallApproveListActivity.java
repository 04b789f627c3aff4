/*
 * Lists the wall posts of one thread and broadcast that have already been decided, either approved
 * or rejected. It first clears all notifications and the user's stored push details. The intent
 * supplies threadId, broadcastId and a boolean under "tag_ids" that picks the status. Up to 200
 * matching items come from the database, the first item's author becomes the title, and setTheList
 * binds the items to the ListView through a fresh adapter.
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

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.MyWallApproveListAdapter;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.List;

public class WallApproveListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ListView listMessages;

    private MyWallApproveListAdapter myWallApproveListAdapter;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout_2.wall_approve_list_activity);

        context = this;

        actionBar = Common.INSTANCE.showActionBar(this, "", null);
        actionBar.setHomeButtonEnabled(true);

        // Opening this screen dismisses every notification the app has posted, not just the wall
        // one, and clears the saved push details for the logged-in user.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setPushDetails(null);

        listMessages = (ListView) findViewById(R.id.listMessages);

        long threadId = getIntent().getLongExtra("threadId", 0l);
        // Defaults to true, so an intent without this extra shows approved items.
        boolean approveStatus = getIntent().getBooleanExtra("tag_ids", true);
        long broadcastId = getIntent().getLongExtra("broadcastId", 0l);

        // The query result replaces this list in either branch. The size check that follows leaves
        // the title unchanged when nothing matches.
        List<Wall> wallNew = new ArrayList<>();
        if (approveStatus){
            wallNew = db.getAllPendingDetailWallItems("approved", 200, threadId, broadcastId);
        }else {
            wallNew = db.getAllPendingDetailWallItems("rejected", 200, threadId, broadcastId);
        }if (wallNew.size() > 0){
            setTitle(wallNew.get(0).getCreatedBy().getFirstName()+ " " +wallNew.get(0).getCreatedBy().getLastName());
        }
        setTheList((ArrayList<Wall>) wallNew);

    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so the list shows
     * exactly the items passed in.
     */
    protected void setTheList(ArrayList<Wall> wallNews) {

        myWallApproveListAdapter = new MyWallApproveListAdapter(context, wallNews, loggedInUserId);

        listMessages.setAdapter(myWallApproveListAdapter);
        myWallApproveListAdapter.notifyDataSetChanged();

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

        // The home arrow closes the screen. Other items are consumed as well, since true is always
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
