/*
 * Shows the rejected wall posts of one thread. Instead of asking the database for that thread, it
 * loads up to 200 rejected items of all threads and filters them in memory by the threadId extra.
 * The broadcastId extra is logged but takes no part in the filtering. The remaining items are
 * shown through the same adapter class the approve list uses.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.MyWallApproveListAdapter;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WallRejectListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ListView listMessages;

    private MyWallApproveListAdapter myWallRejectedListAdapter;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout_2.wall_reject_list_activity);

        context = this;

        actionBar = Common.INSTANCE.showActionBar(this, "", null);
        actionBar.setHomeButtonEnabled(true);

        listMessages = (ListView) findViewById(R.id.listMessages);

        long threadId = getIntent().getLongExtra("threadId", 0l);
        Logger.logger("threadId = " + threadId);
        long broadcastId = getIntent().getLongExtra("broadcastId", 0l);
        Logger.logger("broadcastId = " + broadcastId);

        // Unlike the other wall lists, this query takes no thread or broadcast id, so the thread
        // filtering happens in the loop below.
        List<Wall> wallNew = db.getAllPendingWallItems("rejected", 200);
        List<Wall> realList = new ArrayList<>();

        // keep only the rejected items of this thread
        for (int i = 0 ; i < wallNew.size(); i++){
            // Example: with threadId 7 and items from threads 7, 9 and 7, two items are kept, in
            // the order the query returned them.
            if (wallNew.get(i).getThreadId() == threadId){
                realList.add(wallNew.get(i));
            }
        }
        // The title is set only when at least one item matched; otherwise the title passed to
        // showActionBar stays.
        if (!realList.isEmpty() && realList.get(0) != null) {
            setTitle(realList.get(0).getCreatedBy().getFirstName() + " " + realList.get(0).getCreatedBy().getLastName());
        }
        setTheList((ArrayList<Wall>) realList);

    }

    protected void setTheList(ArrayList<Wall> wallNews) {

        // Rejected items are drawn by the approve list adapter.
        myWallRejectedListAdapter = new MyWallApproveListAdapter(context, wallNews, loggedInUserId);

        listMessages.setAdapter(myWallRejectedListAdapter);
        myWallRejectedListAdapter.notifyDataSetChanged();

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

        // The home arrow closes the screen; true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
