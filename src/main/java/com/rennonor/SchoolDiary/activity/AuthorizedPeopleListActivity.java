package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parent's people authorized to pick up their children: fetched from the server and kept in the user's
 * preferences ("authorized_people"), so that the last list shows when the fetch fails. Tapping a person with a
 * photo opens the photo.
 */
public class AuthorizedPeopleListActivity extends BaseActivity {

    private Context context;
    private ListView authorizedPeopleList;
    private ArrayList<AuthorizedGaurdian> people = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.list_view_layout);
        context = this;
        showTitle();
        authorizedPeopleList = findViewById(R.id.authorizedPeopleList);
        authorizedPeopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = people.get(position).getImageUrl();
                if (imageUrl != null) {
                    Intent intent = new Intent(context, ImageZomentActivity.class);
                    intent.putExtra("authorizedPeopleImage", imageUrl);
                    startActivity(intent);
                }
            }
        });
    }

    protected void showTitle() {
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.settings_authorized_people), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchPeople();
    }

    /** Shows the kept list, then fetches the current one. */
    protected void fetchPeople() {
        showPeople(savedPeople());
        TaskExecutor.execute(new UserTask.GetAuthorizedPeople(authorizedPeopleListener, loggedInUserId));
    }

    private ArrayList<AuthorizedGaurdian> savedPeople() {
        ArrayList<AuthorizedGaurdian> saved = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getAuthorizedPeople();
        return saved != null ? saved : new ArrayList<AuthorizedGaurdian>();
    }

    /** The fetched people, kept for the next time. */
    protected ArrayList<AuthorizedGaurdian> fetched(String response, long userId) {
        UserPreferenceManager.Companion.forUser(userId, context).setAuthorizedPeople(response);
        return savedPeople();
    }

    private void showPeople(ArrayList<AuthorizedGaurdian> people) {
        this.people = people;
        List<Map<String, String>> rows = new ArrayList<>();
        for (AuthorizedGaurdian person : people) {
            Map<String, String> row = new HashMap<>();
            row.put("name", person.getFirstName() + " " + person.getLastName());
            row.put("relation", person.getRelation() != null ? person.getRelation() : "");
            rows.add(row);
        }
        authorizedPeopleList.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "relation"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    CustomListener.StringListener authorizedPeopleListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            showPeople(fetched(response, userId));
            if (people.isEmpty()) {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String error) {
            Toast.makeText(context, error != null ? error : getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
