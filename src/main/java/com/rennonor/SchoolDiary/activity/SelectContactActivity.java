package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.RecipientsAdapter;
import com.rennonor.SchoolDiary.async.TagTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;

/**
 * The members of a new broadcast list, named by the extra "TAG_NAME" (AddTagActivity): the user's contacts, each
 * tapped one checked or unchecked; next sends the list with its members to the server and closes.
 */
public class SelectContactActivity extends BaseActivity {

    private Context context;
    private String tagName;
    private ArrayList<MyContact> contacts;
    private ArrayList<MyContact> selectedContacts = new ArrayList<>();
    private RecipientsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.contact_fragment);
        context = this;
        tagName = getIntent().getStringExtra("TAG_NAME");
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_contacts), tagName);
        contacts = db.getAllContacts(null);
        adapter = new RecipientsAdapter(context, R.layout_2.contact_list_item, contacts, selectedContacts, true);
        ListView listView = findViewById(R.id.listRecipients);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyContact contact = contacts.get(position);
                if (!selectedContacts.remove(contact)) selectedContacts.add(contact);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menu.findItem(R.id.action_update).setIcon(R.drawable.btn_header_next);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                if (selectedContacts.isEmpty()) {
                    Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_contact), Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<Long> members = new ArrayList<>();
                    for (MyContact contact : selectedContacts) members.add(contact.getId());
                    TaskExecutor.execute(new TagTask.TagAddTask(context, tagListener, tagName, members, loggedInUserId));
                }
                break;
        }
        return true;
    }

    CustomListener.TagListener tagListener = new CustomListener.TagListener() {
        @Override
        public void onSuccess(boolean success) {
            Toast.makeText(context, getResources().getString(R.string.broadcast_list_created), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onError() {
            Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    };
}
