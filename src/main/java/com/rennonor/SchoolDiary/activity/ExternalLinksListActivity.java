/*
 * Shows the school's external links, fetched from the server, and lets a branch admin open the add
 * screen. onResume starts a UserTask.GetAllExternalLinksList each time the screen comes to the
 * front. externalLinksListener then parses the JSON reply with Gson and installs a fresh
 * ExternalLinksAdapter. The user role from UserPreferenceManager is checked in two places: the
 * menu, to show or hide the add item, and the adapter, whose boolean flag is true only for
 * "branchAdmin". onStart closes the screen when no user is stored.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.ExternalLinksAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ExternalLinksListActivity extends BaseActivity {
    private Context context;

    private ListView externalLinksListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.list_view_layout);

        context = this;
        // The Euro_Daycarez flavor gets its own title, and every other flavor uses the generic
        // school-links title.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.eurokids_daycare), null);
        } else {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.all_school_links), null);
        }

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user comes back,
        // including after adding or editing a link.
        getAllExternalLinksList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        MenuItem itemUpdate = menu.findItem(R.id.action_add);

        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        String userRole = userPreferenceManager.getUserRole();
        // The comparison ignores case, so "BranchAdmin" also shows the add item. Every other role
        // hides it.
        if (userRole.equalsIgnoreCase("branchAdmin")) {
            itemUpdate.setVisible(true);
        } else {
            itemUpdate.setVisible(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                addExternalLinks();
                break;

            case android.R.id.home:
                finish();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (userPreferenceManager.getCurrentUser() == null) {
            finish();
        }
    }

    private void init() {
        // The list view is found under the id used by the shared list layout.
        externalLinksListView = (ListView) findViewById(R.id.authorizedPeopleList);
    }

    private void getAllExternalLinksList() {
        TaskExecutor.execute(new UserTask.GetAllExternalLinksList(context,
                externalLinksListener, loggedInUserId));
    }

    CustomListener.ExternalLinksListener externalLinksListener = new CustomListener.ExternalLinksListener() {

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String responseString) {
          Gson gson = new Gson();
            // The reply must be a JSON array of ExternalLinks objects. The anonymous TypeToken
            // subclass keeps the generic element type that Gson needs.
            ArrayList<ExternalLinks> externalLinkList = gson.fromJson(responseString,
                    new TypeToken<List<ExternalLinks>>() {
                    }.getType());

            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            String userRole = userPreferenceManager.getUserRole();
            // The adapter's third argument is true only for branch admins, the same rule that
            // shows the add menu item.
            if (userRole.equalsIgnoreCase("branchAdmin")) {

                ExternalLinksAdapter externalLinksAdapter2 = new ExternalLinksAdapter(context, externalLinkList, true,loggedInUserId);
                externalLinksListView.setAdapter(externalLinksAdapter2);
            } else {
                ExternalLinksAdapter externalLinksAdapter = new ExternalLinksAdapter(context, externalLinkList, false,loggedInUserId);
                externalLinksListView.setAdapter(externalLinksAdapter);

            }

        }

        @Override
        public void onError(String errorMsg) {
            // Shows the server message when present, otherwise the no-data text.
            if (errorMsg !=null){
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }

        }
    };

    public void addExternalLinks() {

        // Starts the add screen without extras, so it opens in create mode.
        Intent i2 = new Intent(this, ExternalLinksAddActivity.class);
        startActivityForResult(i2, 1);

    }


}
