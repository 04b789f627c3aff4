/*
 * Picks one of two lists by the "childprofile" extra: the logged-in user's children, or the
 * profiles built from one contact. For a contact, IOUtils.getProfileByID gives the profiles, and
 * keepSelectedChildOnTop moves the child named by CHILD_ID to second place and labels them. The
 * adapter is also told whether the user is staff. The edit item appears only for staff viewing a
 * contact, and it passes the ids on as longs.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.AdmitNewChildActivity;
import com.rennonor.SchoolDiary.adapter.ChildProfileAdapter;
import com.rennonor.SchoolDiary.adapter.ContactDetailAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

/**
 * A contact's details: the parent (CONTACT_ID) with their children, the tapped child (CHILD_ID) right after the
 * parent; or, with "childprofile", the logged-in parent's own children. The title is the "tag_ids" extra.
 */
public class ContactDetailActivity extends BaseActivity {

    public String imageFilePath;
    private ArrayList<ProfileData> profiles;
    private ArrayList<Child> children;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("tag_ids"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.listView);
        if (getIntent().getBooleanExtra("childprofile", false)) {
            // The logged-in user's id serves as the parent id here.
            children = db.getChildrenByParent(loggedInUserId);
            listView.setAdapter(new ChildProfileAdapter(this, children, loggedInUserId));
        } else {
            String contactId = getIntent().getStringExtra("CONTACT_ID");
            profiles = keepSelectedChildOnTop(IOUtils.getProfileByID(this, db.getContact(contactId), db),
                    getIntent().getStringExtra("CHILD_ID"));
            // Any role other than "user", compared without case, counts as staff.
            boolean isStaff = !UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole().equalsIgnoreCase("user");
            listView.setAdapter(new ContactDetailAdapter(this, profiles, isStaff, loggedInUserId));
        }
    }

    /** Moves the selected child right after the parent profile and labels each profile with its type. */
    private ArrayList<ProfileData> keepSelectedChildOnTop(ArrayList<ProfileData> ps, String childIdText) {
        // Without a CHILD_ID, the order and the labels are left as they came.
        if (childIdText != null && !TextUtils.isEmpty(childIdText)) {
            for (int i = 0; i < ps.size(); i++) {
                // CHILD_ID must be numeric text, or parseLong throws NumberFormatException.
                // Profiles [parent, A, B, C] with C's id become [parent, C, A, B].
                if (ps.get(i).getId() == Long.parseLong(childIdText)) {
                    ProfileData selected = ps.remove(i);
                    ps.add(1, selected);
                }
            }
            for (int i = 0; i < ps.size(); i++) {
                // In that example the parent gets the parent label and C the child label, and A
                // and B each get C's first name followed by "'s sibling".
                switch (i) {
                    case 0:
                        ps.get(i).setTextProfileType(getResources().getString(R.string.parent_profile));
                        break;
                    case 1:
                        ps.get(i).setTextProfileType(getResources().getString(R.string.children_profile));
                        break;
                    default:
                        ps.get(i).setTextProfileType(ps.get(1).getFirstName() + "'s sibling");
                        break;
                }
            }
        }
        return ps;
    }

    /** Staff edit a contact's details and children (AdmitNewChildActivity). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!getIntent().getBooleanExtra("childprofile", false)
                && !UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole().equalsIgnoreCase("user")) {
            getMenuInflater().inflate(R.menu.menu_contact_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_edit_contact) {
            String childId = getIntent().getStringExtra("CHILD_ID");
            startActivity(new Intent(this, AdmitNewChildActivity.class)
                    .putExtra("CONTACT_ID", Long.parseLong(getIntent().getStringExtra("CONTACT_ID")))
                    .putExtra("CHILD_ID", childId != null ? Long.parseLong(childId) : 0L)
                    .putExtra("tag_ids", getIntent().getStringExtra("tag_ids")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
