package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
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
            children = db.getChildrenByParent(loggedInUserId);
            listView.setAdapter(new ChildProfileAdapter(this, children, loggedInUserId));
        } else {
            String contactId = getIntent().getStringExtra("CONTACT_ID");
            profiles = keepSelectedChildOnTop(IOUtils.getProfileByID(this, db.getContact(contactId), db),
                    getIntent().getStringExtra("CHILD_ID"));
            boolean isStaff = !UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole().equalsIgnoreCase("user");
            listView.setAdapter(new ContactDetailAdapter(this, profiles, isStaff, loggedInUserId));
        }
    }

    /** Moves the selected child right after the parent profile and labels each profile with its type. */
    private ArrayList<ProfileData> keepSelectedChildOnTop(ArrayList<ProfileData> ps, String childIdText) {
        if (childIdText != null && !TextUtils.isEmpty(childIdText)) {
            for (int i = 0; i < ps.size(); i++) {
                if (ps.get(i).getId() == Long.parseLong(childIdText)) {
                    ProfileData selected = ps.remove(i);
                    ps.add(1, selected);
                }
            }
            for (int i = 0; i < ps.size(); i++) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
