/*
 * Shows an event's details as a list, choosing the kind from the title passed in. A title
 * containing "Grade" makes the "OBJECT" JSON extra parse as a GradeEvent whose grades fill a
 * GradesAdapter. Any other title parses it as a ParentEvent whose parents fill a
 * RecipientsAdapter. The title also labels the action bar, and a helper builds an OK/Cancel alert
 * with the given text.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.GradesAdapter;
import com.rennonor.SchoolDiary.adapter.RecipientsAdapter;
import com.rennonor.SchoolDiary.pojo.EventDetails;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class EventDetailActivity extends BaseActivity {
    private ListView listview;
    private GradesAdapter gradeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.eventdetails_screen);
        Logger.logger("onCreate EventDetailActivity");

        listview = (ListView) findViewById(com.rennonor.R.id.list);

        // The "TITLE" extra is required; it is used both as the heading and to pick the list type.
        String title = getIntent().getStringExtra("TITLE");
        Common.INSTANCE.showActionBar(this, title, null);

        // The match is case-sensitive, so "Grade 5 Outing" shows grades while "grade list" falls
        // to the parents branch.
        if (title.contains("Grade")) {
            String objList = getIntent().getStringExtra("OBJECT");
            // The JSON must match the GradeEvent shape; Gson leaves missing fields null, so
            // getGrades can return null.
            EventDetails.GradeEvent evtDtls = new Gson().fromJson(objList, EventDetails.GradeEvent.class);
            ArrayList<Grade> gradesList = evtDtls.getGrades();

            gradeAdapter = new GradesAdapter(EventDetailActivity.this, R.layout_2.gradeorchild_list_item, gradesList, EventDetailActivity.this, "event");
            listview.setAdapter(gradeAdapter);
        } else {
            String objList = getIntent().getStringExtra("OBJECT");
            EventDetails.ParentEvent evtDtls = new Gson().fromJson(objList, EventDetails.ParentEvent.class);
            ArrayList<MyContact> contacts = evtDtls.getParents();

            // Passed a new empty list as its second contact list and false, with no selection
            // carried over.
            RecipientsAdapter recipientsAdapter = new RecipientsAdapter(EventDetailActivity.this, R.layout_2.contact_list_item, contacts, new ArrayList<MyContact>(), false);
            listview.setAdapter(recipientsAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Unknown items are also reported as handled.
        return true;
    }

    /**
     * Builds the dialog on the given activity but takes the button labels from this activity's
     * resources; a null title or message is left out.
     */
    public void ShowAlertDialog(Activity activity, String title, String message) {

        String ok = getResources().getString(R.string.ok);
        String cancel = getResources().getString(R.string.cancel);

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .create();
        if (title != null) {
            alertDialog.setTitle(title);
        }
        if (message != null) {
            alertDialog.setMessage(message);
        }
        alertDialog.show();
    }
}
