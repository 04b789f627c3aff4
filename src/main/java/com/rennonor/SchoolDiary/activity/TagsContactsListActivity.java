/*
 * Lets the user pick who receives a wall message, either from a contact list or from tags shown as
 * a broadcast list, for a message forwarded from inside the app through the "forword" extra or
 * shared in from another app. onCreate sets up the toolbar, tabs and search field, then turns the
 * incoming intent into a WallResponse. Users whose role is neither branchAdmin nor teacher get
 * that message filled in here; for those two roles the shared URIs go to
 * ExternalShareChannelListActivity and this activity finishes. TagsTask then loads recipients and
 * tags from the local database, adds one ContactFragment and one TagFragment to the pager adapter,
 * and attaches the adapter once loading is done. Each edit in the search field is passed on to
 * whichever of the two fragments is on screen.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ExternalShareChannelListActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.ContactFragment;
import com.rennonor.SchoolDiary.fragments.TagFragment;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Act as EntryPoint Activity for the Contact and tags
 */
public class TagsContactsListActivity extends BaseFragmentActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private EditText searchBar;
    /**
     * True when the user's role equals "user", ignoring case; it hides the tab bar and the add-tag
     * menu.
     */
    private boolean isParent;
    /**
     * The message being sent, handed to both fragments; it stays null when there is no forwarded
     * message and the intent action is not one of those handled in onCreate.
     */
    private WallResponse wallResponse;
    private ProgressDialog progressDialog;
    /**
     * File paths for a multi-item share; it starts empty and is replaced by getPaths1FromUri only
     * for ACTION_SEND_MULTIPLE, then passed to both fragments.
     */
    private ArrayList<String> paths;
    private Child selectedChild;
    private ArrayList<Fragment> fragments;
    private Context context;
    /**
     * Roles whose items are dropped from the recipient list built in loadRecipientFromLocal.
     */
    List<String> ignoreRoleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.tags_contacts_activity);
        context = this;
        // Preferences are scoped to loggedInUserId, so the role and ignore-role list are those of
        // the signed-in account.
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        isParent = userPreferenceManager.getUserRole().equalsIgnoreCase("user");
        ignoreRoleList = userPreferenceManager.getCurrentUser().getIgnoreRoles();

        // Starting with an empty list means the fragments still get a list when nothing was
        // multi-shared.
        paths = new ArrayList<>();

        //check selected child instance
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("child_details")) {
            selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        }

        //Toolbar
        toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.recipients));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        //View Pager and tab layout
        viewPager = findViewById(com.rennonor.R.id.viewPager);
        tabLayout = findViewById(com.rennonor.R.id.tabs);
        // The tab bar is linked before any adapter exists; its tab titles appear only once
        // onPostExecute sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        // The adapter starts empty; TagsTask adds its two pages in the background.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        setupViewPager(viewPager);

        //search edit text
        searchBar = findViewById(com.rennonor.R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null && viewPager != null) {
                    // The page index maps to a fragment by the order TagsTask adds them: 0 is the
                    // ContactFragment and 1 is the TagFragment, which is why any other page is
                    // cast to TagFragment.
                    Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof ContactFragment) {
                        ((ContactFragment) fragment).RefreshList(s.toString());
                    } else {
                        ((TagFragment) fragment).RefreshList(s.toString());
                    }
                }
            }
        });

        Intent intent = getIntent();
        // A message forwarded from inside the app; when present, all share-intent parsing below is
        // skipped.
        wallResponse = (WallResponse) intent.getSerializableExtra("forword");

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("child_details")) {
            selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        }

        if (wallResponse == null) {
            String action = intent.getAction();
            String type = intent.getType();
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (action != null && action.equals(Intent.ACTION_SEND)) {

                // Only roles other than branchAdmin and teacher build the message here; those two
                // roles take the else branch and hand the share off.
                if (!userPreferenceManager.getUserRole().equalsIgnoreCase("branchAdmin") && !userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
                    wallResponse = new WallResponse();

                    // Types are matched by prefix in this order, so "text/plain" is caught here
                    // and its content is read from EXTRA_TEXT, not from the stream URI.
                    if (type.startsWith("text/")) {
                        String path = intent.getStringExtra(Intent.EXTRA_TEXT);
                        wallResponse.setText(path);
                        wallResponse.setMessageType("text/plain");
                    } else if (type.startsWith("image/")) {
                        // The image is compressed and the resulting path stored; the message type
                        // is always "image/jpg" whatever the source format, such as image/png.
                        String path = BitmapUtils.compressImage(uri.toString(), this);
                        wallResponse.setMediaPath(path);
                        wallResponse.setMessageType("image/jpg");
                    } else if (type.startsWith("application/pdf")) {
                        // On API 24 and above the content URI is resolved to a file path through
                        // FileUtils; older versions use the URI's own path part.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(FileUtils.getPath(context, uri));
                            wallResponse.setMediaPath(String.valueOf(file.getPath()));
                        } else {
                            wallResponse.setMediaPath(uri.getPath());
                        }
                        wallResponse.setMessageType("application/pdf");

                    } else if (type.startsWith("audio/")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(FileUtils.getPath(context, uri));
                            wallResponse.setMediaPath(String.valueOf(file.getPath()));
                        } else {
                            wallResponse.setMediaPath(uri.getPath());
                        }
                        // Every audio subtype is labelled "audio/mp3".
                        wallResponse.setMessageType("audio/mp3");
                    } else if (type.startsWith("application/vnd.ms-excel") || type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(FileUtils.getPath(context, uri));
                            wallResponse.setMediaPath(String.valueOf(file.getPath()));
                        } else {
                            wallResponse.setMediaPath(uri.getPath());
                        }

                        // Both the legacy and the OOXML spreadsheet types are stored under the one
                        // legacy Excel type, and the same holds for the slide and document
                        // branches below.
                        wallResponse.setMessageType("application/vnd.ms-excel");
                    } else if (type.startsWith("application/vnd.ms-powerpoint") || type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        File file;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            file = new File(FileUtils.getPath(context, uri));
                            wallResponse.setMediaPath(String.valueOf(file.getPath()));
                        } else {
                            wallResponse.setMediaPath(uri.getPath());
                        }
                        wallResponse.setMessageType("application/vnd.ms-powerpoint");
                    } else if (type.startsWith("application/msword") || type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        File file;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            file = new File(FileUtils.getPath(context, uri));
                            wallResponse.setMediaPath(String.valueOf(file.getPath()));
                        } else {
                            wallResponse.setMediaPath(uri.getPath());
                        }
                        wallResponse.setMessageType("application/msword");
                    }

                } else {
                    // Each branch passes the URI as a string under a key naming its kind, such as
                    // "PDF" or "Image". CLEAR_TOP with SINGLE_TOP reuses a running instance of the
                    // target activity, and finish() removes this screen from the back stack.
                    if (type.startsWith("application/pdf")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("PDF", uri.toString()));
                        finish();
                    } else if (type.startsWith("image/")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("Image", uri.toString()));
                        finish();
                    } else if (type.startsWith("audio/")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("Audio", uri.toString()));
                        finish();
                    } else if (type.startsWith("application/msword") || type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("doc", uri.toString()));
                        finish();
                    } else if (type.startsWith("application/vnd.ms-powerpoint") || type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("ppt", uri.toString()));
                        finish();
                    } else if (type.startsWith("application/vnd.ms-excel") || type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("xls", uri.toString()));
                        finish();
                    } else if (type.startsWith("text/plain") && uri != null) {
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("text", uri.toString()));
                        finish();
                    }
                }

            } else if (action != null && action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                if (!userPreferenceManager.getUserRole().equalsIgnoreCase("branchAdmin") && !userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
                    // For a multi-item share the media goes into paths, and wallResponse carries
                    // only the message type.
                    wallResponse = new WallResponse();
                    if (type.startsWith("image/")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("image/jpg");
                    } else if (type.startsWith("application/pdf")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("application/pdf");
                    } else if (type.startsWith("audio/")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("audio/mp3");
                    } else if (type.startsWith("application/msword") || type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("application/msword");
                    } else if (type.startsWith("application/vnd.ms-powerpoint") || type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("application/vnd.ms-powerpoint");
                    } else if (type.startsWith("application/vnd.ms-excel") || type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("application/vnd.ms-excel");
                    } else if (type.startsWith("text/plain")) {
                        paths = getPaths1FromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("text/plain");
                    }
                } else {
                    // The raw URI list is passed unchanged under a plural key for its kind, such
                    // as "multiplePdfs".
                    if (type.startsWith("application/pdf")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multiplePdfs", uriList));
                        finish();
                    } else if (type.startsWith("image/")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleImages", uriList));
                        finish();
                    } else if (type.startsWith("audio/")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleAudios", uriList));
                        finish();
                    } else if (type.startsWith("application/msword") || type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleDoc", uriList));
                        finish();
                    } else if (type.startsWith("application/vnd.ms-powerpoint") || type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multiplePpt", uriList));
                        finish();
                    } else if (type.startsWith("application/vnd.ms-excel") || type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleXls", uriList));
                        finish();
                    } else if (type.startsWith("text/plain")) {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleTxt", uriList));
                        finish();
                    }
                }

            } else if (action != null && action.equals(Intent.ACTION_MAIN)) {
                // Opening from the launcher gives an empty message, so the fragments still receive
                // a WallResponse object.
                wallResponse = new WallResponse();
            }
        }

        // This runs even after a hand-off has called finish(), because finish() does not end
        // onCreate; onPreExecute then skips the progress dialog.
        TaskExecutor.execute(new TagsTask(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the tabs if the current user is a parent
     */
    private void setupViewPager(ViewPager viewPager) {
        // Parents see only the content of the current page, with no tab bar to switch between
        // contacts and tags.
        if (isParent) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    //Build the recipient list from the local database
    private ArrayList<ContactItem> loadRecipientFromLocal() {
        // Children come first, for users whose role is not "user", followed by contacts. Each
        // block is sorted on its own, so the two never mix: children Zoe and Adam plus contact Bob
        // give Adam, Zoe, Bob.
        ArrayList<ContactItem> itemList = new ArrayList<>();
        ArrayList<ContactItem> contactItemsFilterList = new ArrayList<>();
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        if (!userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            ArrayList<ContactItem> child = IOUtils.getContactItemsFromChild(db.getAllChildren());
            sortArrayList(child);
            itemList.addAll(child);
        }

        // The query leaves out rows whose role is 'user', so only non-user contacts are listed.
        ArrayList<ContactItem> contacts = IOUtils.getContactItemsFromContact(db.getAllContacts("SELECT  * FROM UserInfo WHERE role != 'user'"));
        sortArrayList(contacts);
        itemList.addAll(contacts);

        Logger.logger("Contact show List = " + itemList.size());
        // An item is kept when the ignore list is empty or when its role is not on that list.
        for (ContactItem item : itemList) {
            if (ignoreRoleList.isEmpty()) {
                contactItemsFilterList.add(item);
            } else {
                if (!checkIgnoreRoleList(item)) {
                    contactItemsFilterList.add(item);
                }
            }
        }

        return contactItemsFilterList;
    }

    /**
     * Sorts in place by name, ignoring case, so "alice" comes before "Bob".
     */
    protected void sortArrayList(ArrayList<ContactItem> items) {
        //order by contact name
        Collections.sort(items, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem o1, ContactItem o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only non-parents get the add-tag menu; returning true lets the menu be shown.
        if (!isParent) getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    //back button onclick
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen and action_add opens AddTagActivity; returning true marks every
        // item as handled.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add) {
            startActivity(new Intent(context, AddTagActivity.class));
        }
        return true;
    }

    public boolean checkIgnoreRoleList(ContactItem currentItem) {
        // Linear scan with exact, case-sensitive equals, so role "Teacher" does not match
        // "teacher"; a null or empty list yields false.
        boolean contain = false;
        if (ignoreRoleList != null && ignoreRoleList.size() > 0 && ignoreRoleList.size() > 0) {
            for (int i = 0; i < ignoreRoleList.size(); i++) {
                if (currentItem.getRole().equals(ignoreRoleList.get(i))) {
                    contain = true;
                    break;
                }
            }
        }
        return contain;
    }

    //convert uris to file paths
    private ArrayList<String> getPaths1FromUri(ArrayList<Uri> uriList) {
        // Each URI is resolved on its own. On API 24 and above a failed lookup is caught and that
        // URI skipped, so the result can be shorter than the input: three URIs with one failure
        // give two paths. Older versions use each URI's path part directly.
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < uriList.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    File file = new File(FileUtils.getPath(context, uriList.get(i)));
                    paths.add(String.valueOf(file.getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                paths.add(uriList.get(i).getPath());
            }
        }
        return paths;
    }

    //Async Task
    public class TagsTask extends AsyncTask<Void, Void, Object> {
        /**
         * Reads recipients and tags in doInBackground and attaches the adapter on the main thread
         * in onPostExecute. The constructor argument is not kept; the activity's context field is
         * used instead.
         */
        public TagsTask(Context context) {
        }

        //first show a progress
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is shown once the activity is finishing, as after a hand-off to the share
            // channel list.
            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
            }
        }

        // loading contacts and tags list
        @Override
        protected Object doInBackground(Void... params) {
            // Runs the recipient loading, sorting and ignore-role filtering shown above.
            ArrayList<ContactItem> contactItemList = loadRecipientFromLocal();
            List<Tag> tagsList = db.getAllTag();
            //Default Fragment
            adapter.addFragment(new ContactFragment(TagsContactsListActivity.this, false, wallResponse, contactItemList, selectedChild, paths, loggedInUserId), getResources().getString(R.string.recipients));
            adapter.addFragment(new TagFragment(TagsContactsListActivity.this, wallResponse, tagsList, paths, selectedChild), getResources().getString(R.string.broadcast_list));
            return null;
        }

        // dismisses the progress and  set up view pager adapter
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Setting the adapter also fills the linked TabLayout with the two page titles.
            viewPager.setAdapter(adapter);
            // The dialog can be null when onPreExecute skipped it, hence the check before
            // dismissing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
