/*
 * Lists people in a RecyclerView, first from the copy saved in the user's preferences and then
 * from the server. onResume runs fetchPeople, which shows the saved list at once and starts
 * GetAuthorizedPeople. Its listener passes the response through fetched and shows the result
 * again. Subclasses change the screen through showTitle, fetchPeople, fetched and clickEvent.
 * clickEvent must be set before this onCreate runs, because the adapter and the menu read it.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.SelectDatesForEventActivity;
import com.rennonor.SchoolDiary.adapter.AuthorizedPeopleAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;

/**
 * A parent's people authorized to pick up their children: fetched from the server and kept in the user's
 * preferences ("authorized_people"), so that the last list shows when the fetch fails. Tapping a person's photo
 * opens it; unless the list is only shown (clickEvent), tapping a person opens their form, a long press deletes
 * them, and the add item opens an empty form.
 */
public class AuthorizedPeopleListActivity extends BaseActivity {

    private Context context;
    private RecyclerView authorizedPeopleList;
    private ArrayList<AuthorizedGaurdian> people = new ArrayList<>();
    /**
     * False here, so the list is editable and the add item shows.
     */
    protected boolean clickEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.recycler_view_layout);
        context = this;
        showTitle();
        authorizedPeopleList = findViewById(R.id.recyclerViewList);
        authorizedPeopleList.setLayoutManager(new LinearLayoutManager(context));
    }

    protected void showTitle() {
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.settings_authorized_people), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume shows changes made on screens opened from this list.
        fetchPeople();
    }

    /** Shows the kept list, then fetches the current one. */
    protected void fetchPeople() {
        showPeople(savedPeople());
        TaskExecutor.execute(new UserTask.GetAuthorizedPeople(authorizedPeopleListener, loggedInUserId));
    }

    /**
     * Gives an empty list when nothing is saved, so the adapter never gets null.
     */
    private ArrayList<AuthorizedGaurdian> savedPeople() {
        ArrayList<AuthorizedGaurdian> saved = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getAuthorizedPeople();
        return saved != null ? saved : new ArrayList<AuthorizedGaurdian>();
    }

    /** The fetched people, kept for the next time. */
    protected ArrayList<AuthorizedGaurdian> fetched(String response, long userId) {
        // The raw response is stored and then read back as a list, so the screen shows what the
        // next start will find saved.
        UserPreferenceManager.Companion.forUser(userId, context).setAuthorizedPeople(response);
        return savedPeople();
    }

    private void showPeople(ArrayList<AuthorizedGaurdian> people) {
        // A new adapter is set on each call; people holds the list currently shown.
        this.people = people;
        authorizedPeopleList.setAdapter(new AuthorizedPeopleAdapter(context, people, clickEvent, 0, loggedInUserId));
    }

    CustomListener.StringListener authorizedPeopleListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            showPeople(fetched(response, userId));
            // Checked after showing, so an empty server answer replaces the saved list with an
            // empty one and the user is told.
            if (people.isEmpty()) {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String error) {
            // Falls back to a generic message when the error has no text.
            Toast.makeText(context, error != null ? error : getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!clickEvent) getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_add) {
            // Starts SelectDatesForEventActivity with no extras.
            startActivity(new Intent(context, SelectDatesForEventActivity.class));
        }
        return true;
    }
}
