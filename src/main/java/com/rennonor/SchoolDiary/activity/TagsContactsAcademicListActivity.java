package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.fragments.ContactFragment;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The recipients screen of a parent when the school routes messages to its academic staff: the staff
 * of the Academics category only, no broadcast lists. Extras: "child_details" (the child the message
 * is about), "forword" (a message to forward).
 */
public class TagsContactsAcademicListActivity extends BaseFragmentActivity {

    private ContactFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.tags_contacts_activity);

        Child selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        WallResponse wallResponse = (WallResponse) getIntent().getSerializableExtra("forword");

        Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.recipients));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        TabLayout tabLayout = findViewById(com.rennonor.R.id.tabs);
        tabLayout.setVisibility(View.GONE);

        ArrayList<ContactItem> contacts = IOUtils.getContactItemsFromContact(db.getAllContacts("SELECT  * FROM UserInfo WHERE role != 'user'"));
        Collections.sort(contacts, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        contactFragment = new ContactFragment(this, true, wallResponse, contacts, selectedChild, new ArrayList<>(), loggedInUserId);

        ViewPager viewPager = findViewById(com.rennonor.R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(contactFragment, getResources().getString(R.string.recipients));
        viewPager.setAdapter(adapter);

        EditText searchBar = findViewById(com.rennonor.R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactFragment.RefreshList(s.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
