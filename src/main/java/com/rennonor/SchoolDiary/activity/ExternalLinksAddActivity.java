/*
 * Lets a user create or edit a single external link, made of a description and a URL, and saves it
 * to the server in the background. init picks the mode: any intent extras mean edit mode, where
 * the passed ExternalLinks object fills the two fields and supplies the id to keep. The action-bar
 * update item runs addExternalLinks, which validates the input, normalises the URL and runs a
 * UserTask.AddExternalLinks. The result comes back through addExternalLinkListener. A successful
 * save closes the screen, while a failure only shows a toast and leaves the form as typed.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rey.material.widget.EditText;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.IOUtils;

public class ExternalLinksAddActivity extends BaseActivity {

    private EditText description;
    private EditText link;
    /**
     * Set only in init when extras exist. It selects an update request (existing id, true flag)
     * over an add request (id 0).
     */
    private boolean isUpdate;
    /**
     * The link being edited, read from the "external_intent_edit" extra. It stays null when
     * adding.
     */
    private ExternalLinks externalLinks;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.external_links_add);
        context = this;
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.add_school_link), null);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_update:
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
        // Leaves the screen when the stored session for loggedInUserId has no current user, so no
        // request can be made without one.
        if (userPreferenceManager.getCurrentUser() == null) {
            finish();
        }
    }

    private void init() {
        description = (EditText) findViewById(R.id.description);
        link = (EditText) findViewById(R.id.link);
        // Any extras at all switch to edit mode, and the value under "external_intent_edit" is
        // then cast to ExternalLinks.
        if (getIntent().getExtras() != null) {
            isUpdate = true;
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.update_school_link), null);
            externalLinks = (ExternalLinks) getIntent().getExtras().getSerializable("external_intent_edit");
            description.setText(externalLinks.getDescription());
            link.setText(externalLinks.getLink());
        }
    }

    CustomListener.AddExternalLinkListener addExternalLinkListener = new CustomListener.AddExternalLinkListener() {

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String responseString) {
            // Closing the form returns to the previous screen. ExternalLinksListActivity reloads
            // in onResume, so the saved link appears there.
            onBackPressed();
        }

        @Override
        public void onError(String errorMsg) {
            // Prefers the server's message and falls back to the generic error text when none is
            // given.
            if (errorMsg !=null){
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Checks run in order and stop at the first failure: an empty description, an empty link, then
     * a true result from IOUtils.validateUrl. Each failure shows its own toast, and nothing is
     * sent.
     */
    public void addExternalLinks() {

        if (TextUtils.isEmpty(description.getText().toString())) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_description), Toast.LENGTH_SHORT)
                    .show();

        } else if (TextUtils.isEmpty(link.getText().toString())) {

            Toast.makeText(context, getResources().getString(R.string.please_enter_link), Toast.LENGTH_SHORT)
                    .show();
        }else if (IOUtils.validateUrl(link.getText().toString())) {

            Toast.makeText(context, getResources().getString(R.string.please_enter_valid_link), Toast.LENGTH_SHORT)
                    .show();
        } else {
            String url_sring = "";
            if (link.getText().toString().contains("http")) {
                url_sring = link.getText().toString();
            } else {
                url_sring = "http://" + link.getText().toString();
            }
            // Edit mode keeps the original id and passes true to the task, marking the request as
            // an update of that record.
            if (isUpdate) {
                ExternalLinks externalLinksAdd = new ExternalLinks(externalLinks.getId(), description.getText()
                        .toString(), url_sring,false);
                TaskExecutor
                        .execute(new UserTask.AddExternalLinks(context, externalLinksAdd, true, addExternalLinkListener,loggedInUserId));
            } else {
                // New links are sent with id 0L and the flag false.
                ExternalLinks externalLinksAdd = new ExternalLinks(0L, description.getText().toString(), url_sring,false);
                TaskExecutor
                        .execute(new UserTask.AddExternalLinks(context, externalLinksAdd, false, addExternalLinkListener,loggedInUserId));
            }
        }
    }


}
