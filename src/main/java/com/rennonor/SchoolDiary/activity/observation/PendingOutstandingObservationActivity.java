/*
 * Lists the outstanding observations for the child of the app-wide current entry
 * (`AppRennonor.eyfsEntry`). `init` sets up the toolbar, the per-user database handle and the
 * `RecyclerView`, then calls `getAllObservation`. That method loads the child's observations, lets
 * `getSortedList` build each entry's title from its learning-outcome headers, and hands the list
 * to an `ObservationOutstandingAdapter`. Both the system back key and the toolbar home button
 * reopen `EYFSDetailListActivity` for the same child and finish this screen.
 */
package com.rennonor.SchoolDiary.activity.observation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ObservationOutstandingAdapter;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;

import java.util.ArrayList;
import java.util.List;

public class PendingOutstandingObservationActivity extends BaseActivity {
   private TextView tvNoObservation;
    /**
     * Set once in `init` from the logged-in user's helper; `getAllObservation`, `getSortedList`
     * and `onBackPressed` all read it.
     */
    public SqliteHelper.DatabaseHandler db;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressView progressView;
    private AppRennonor appRennonor;
    private List<EYFSEntry> entryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_ouststanding_observation);
        init();
    }

    public void init() {
        appRennonor = (AppRennonor) getApplicationContext();
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        tvNoObservation=(TextView)findViewById(R.id.tvNoObservation);
        toolbar.setTitle(getResources().getString(R.string.outstanding_observations));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        try {
            // If the lookup throws, the exception is only printed and `init` carries on.
            db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = (RecyclerView) findViewById(com.rennonor.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(PendingOutstandingObservationActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // Must come last: it needs `db`, the views and the layout manager set above.
        getAllObservation();
    }

    public void getAllObservation() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // Queries by the child id of the app-wide entry; `getSortedList` keeps the query's order
        // and only adds titles.
        entryList = getSortedList(db.getObservationsByChild(AppRennonor.eyfsEntry.getChildId(),0, true,appRennonor.eyfsEntry));
        // The empty message is only ever shown here, never hidden again, because the list is
        // loaded once per `onCreate`.
        if(entryList.size()==0){
            tvNoObservation.setVisibility(View.VISIBLE);
        }
        ObservationOutstandingAdapter adapter = new ObservationOutstandingAdapter(PendingOutstandingObservationActivity.this, entryList, loggedInUserId);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The progress view starts and stops within this one call, since the load above runs
        // inline.
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Mutates each entry in place and copies it into a new list in the same order. Headers "A" and
     * "B" give the title "A, B, " with its trailing separator, and an entry with no outcome fields
     * gets "".
     */
    public List<EYFSEntry> getSortedList(List<EYFSEntry> entryLists) {
        List<EYFSEntry> tempList = new ArrayList<>();
        for (EYFSEntry entry : entryLists) {
            String title = "";
            for (EYFSEntry.LearningOutcomeFields sObject : entry.getLearningOutcomeFields()) {
                title = title + db.getHeaderTextOfLeraningOutcomes(sObject) + ", ";
            }
            entry.setTitle(title);
            tempList.add(entry);
        }
        return tempList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        appRennonor = (AppRennonor) getApplicationContext();
        inflater.inflate(R.menu.menu_observation, menu);
        MenuItem menuItem = menu.findItem(R.id.action_update);
        // The update action from the shared observation menu does nothing on this screen, so it is
        // hidden.
        menuItem.setVisible(false);
        return true;
    }


    @Override
    public void onBackPressed() {
        // The default handling runs first; the detail screen is then opened explicitly with the
        // child looked up again by id.
        super.onBackPressed();
        Intent intent = new Intent(this, EYFSDetailListActivity.class);
        intent.putExtra("child_details", db.getChildByID(AppRennonor.eyfsEntry.getChildId()));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
