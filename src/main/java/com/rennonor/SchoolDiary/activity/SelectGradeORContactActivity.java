/*
 * Lets the user pick who an event is for: the whole school, grades, parents or staff. It then
 * hands the chosen ids to CreateEventActivity. onCreate reads the extras and builds the views in
 * init(), and loadFriends() fills the in-memory lists from the database. After that, tab clicks go
 * through switchList, typing goes through RefreshList, and the select-all checkbox rebuilds the
 * adapter from the same lists. SELECTED_BUTTON is the shared mode that each of these reads, and
 * each of them replaces the adapter rather than changing it. The next menu action calls goNext,
 * and a successful result from CreateEventActivity closes this screen with RESULT_OK.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.CreateEventActivity;
import com.rennonor.SchoolDiary.adapter.GradeOrParentAdapter;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class SelectGradeORContactActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Container of the tab buttons; its weight sum is set to the number of visible tabs.
     */
    private LinearLayout listSwitcher;
    private GradeOrParentAdapter adapter;
    private ListView listSelectFriends;
    /**
     * Contacts whose role is "user" go here; contacts whose role is "teacher" go to allTeachers.
     * Both are filled once, in loadFriends.
     */
    private ArrayList<MyContact> allParents = new ArrayList<>();
    private ArrayList<MyContact> allTeachers = new ArrayList<>();
    private ArrayList<Grade> grades;
    /**
     * Unfiltered rows of the current mode; RefreshList filters them into finalItems.
     */
    private ArrayList<Object> items;
    private EditText searchBar;
    private ArrayList<MyContact> allContacts;
    /**
     * Rows matching the last search, or empty after a tab switch; select-all uses these rows when
     * there are any.
     */
    private ArrayList<Object> finalItems;
    private Context context;
    private SqliteHelper.DatabaseHandler db;
    private Button btnParent;
    private Button btnGrade;
    private Button btnSchool, btnStaffGroup;
    private TextView tv_select;

    private CheckBox selectAll;

    public static final int BUTTON_SCHOOL = 1;
    public static final int BUTTON_GRADE = 2;
    public static final int BUTTON_PARENT = 3;
    public static final int BUTTON_STAFF = 4;
    private long startDateTime;
    private long endDateTime;
    long dateTime;
    /**
     * Current mode, one of the BUTTON_ constants. It starts as school and init may change it by
     * role.
     */
    private int SELECTED_BUTTON = BUTTON_SCHOOL;
    /**
     * Passed to every adapter built here; when invoked, it forwards its boolean to
     * selectAll(boolean).
     */
    CustomListener.CheckedSelcetionListener checkedSelcetionListener = this::selectAll;
    private MenuItem menuUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init(), which finds views. init() must run before
        // loadFriends(), which needs db and listSelectFriends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.select_grade_contact_activity);
        context = this;
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_contacts), null);
        init();
        loadFriends();
    }

    private void selectAll(boolean allChecked) {
        // setChecked with a changed value also runs the change listener set up in init, so
        // unchecking here triggers switchList.
        selectAll.setChecked(allChecked);
    }

    private void init() {

         // The start and end values are later forwarded unchanged to CreateEventActivity; a
         // missing extra reads as 0.
         startDateTime = getIntent().getLongExtra("start_date", 0);
         endDateTime = getIntent().getLongExtra("end_date", 0);
         dateTime = getIntent().getLongExtra("DATE", 0);
        listSelectFriends = (ListView) findViewById(com.rennonor.R.id.listRecipients);
        listSelectFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {

                CheckedTextView txtName = (CheckedTextView) arg1.findViewById(R.id.txtName);
                // Tapping a row passes that row's CheckedTextView and position to the adapter,
                // which handles checking and unchecking.
                adapter.setCheckItem(txtName, pos);
            }
        });
        db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
        selectAll = (CheckBox) findViewById(com.rennonor.R.id.selectAll);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks every visible row by passing all their ids as the adapter's
                // selected list, the same slot RefreshList fills from getCheckedItemPositions.
                if (isChecked) {

                    // When a search has matched rows, only those are selected; otherwise the whole
                    // list of the current mode is used.
                    if (finalItems != null && finalItems.size() > 0) {

                        ArrayList<Long> positionLsit = new ArrayList<>();
                        // School mode has no case here, so its id list stays empty; the checkbox
                        // is hidden in that mode anyway.
                        switch (SELECTED_BUTTON) {
                            case BUTTON_GRADE:
                                // The raw cast is needed because finalItems is typed as Object;
                                // each mode stores only its own row type.
                                for (Grade obj : (ArrayList<Grade>) (ArrayList) finalItems) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                            case BUTTON_PARENT:
                                for (MyContact obj : (ArrayList<MyContact>) (ArrayList) finalItems) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                            case BUTTON_STAFF:
                                for (MyContact obj : (ArrayList<MyContact>) (ArrayList) finalItems) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                        }

                        adapter = new GradeOrParentAdapter(context, R.layout_2.contact_list_item, finalItems, positionLsit, SELECTED_BUTTON, checkedSelcetionListener, loggedInUserId);
                        listSelectFriends.setAdapter(adapter);
                    } else {
                        // items is rebuilt from the source list so the select-all view and the
                        // later search both start from the full category.
                        items = new ArrayList<>();
                        ArrayList<Long> positionLsit = new ArrayList<>();
                        switch (SELECTED_BUTTON) {
                            case BUTTON_GRADE:
                                items.addAll(grades);
                                for (Grade obj : grades) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                            case BUTTON_PARENT:
                                items.addAll(allParents);
                                for (MyContact obj : allParents) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                            case BUTTON_STAFF:
                                items.addAll(allTeachers);
                                for (MyContact obj : allTeachers) {
                                    positionLsit.add(obj.getId());
                                }
                                break;
                        }

                        adapter = new GradeOrParentAdapter(context, R.layout_2.contact_list_item, items, positionLsit, SELECTED_BUTTON, checkedSelcetionListener, loggedInUserId);
                        listSelectFriends.setAdapter(adapter);
                    }
                } else {
                    // Unchecking rebuilds the current mode with an empty selection, so every row
                    // gets cleared, not just the visible ones.
                    switchList(SELECTED_BUTTON);
                }
            }
        });
        searchBar = (EditText) findViewById(com.rennonor.R.id.searchBar);
        // Each edit in the search field ends in afterTextChanged, which refilters the list.
        searchBar.addTextChangedListener(this);
        btnParent = (Button) findViewById(R.id.btnSelectRecipints);
        btnGrade = (Button) findViewById(R.id.btnSelectGroup);
        btnSchool = (Button) findViewById(R.id.btnSchool);
        btnStaffGroup = (Button) findViewById(R.id.btnStaffGroup);
        tv_select = (TextView) findViewById(com.rennonor.R.id.tv_selectrecipients);
        listSwitcher = (LinearLayout) findViewById(R.id.listSwitcher);
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        String userRole = userPreferenceManager.getUserRole();
        // Only branchAdmin (any case) keeps the school and staff tabs, and the mode starts at
        // school. Other roles start on grades with two tabs. A coordinator gets the staff tab
        // back, making three.
        if (!userRole.equalsIgnoreCase("branchAdmin")) {
            btnSchool.setVisibility(View.GONE);
            btnStaffGroup.setVisibility(View.GONE);
            listSwitcher.setWeightSum(2);
            SELECTED_BUTTON = BUTTON_GRADE;
            if (userRole.equalsIgnoreCase("coordinator")) {
                btnStaffGroup.setVisibility(View.VISIBLE);
                listSwitcher.setWeightSum(3);
            }
            // Highlights the grade tab and shows select-all to match the mode just chosen.
            changeTextColor(btnGrade);
            selectAll.setVisibility(View.VISIBLE);
            tv_select.setText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menuUpdate = menu.findItem(R.id.action_update);
        // The update item is shown with the next-arrow icon and acts as the proceed button.
        menuUpdate.setIcon(R.drawable.btn_header_next);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                // School events need confirmation; code 5 makes the dialog call goNext("school").
                // The other modes go straight to goNext with their type string.
                switch (SELECTED_BUTTON) {
                    case BUTTON_SCHOOL:
                        ShowAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.a_school_event_will_be_created), 5);
                        break;
                    case BUTTON_GRADE:
                        goNext("grade");
                        break;
                    case BUTTON_PARENT:

                        goNext("parent");
                        break;
                    case BUTTON_STAFF:
                        goNext("staff");
                        break;
                }
                break;
        }
        // Returns true for every item, including items not handled above.
        return true;
    }

    private void loadFriends() {

        // Contacts are sorted by exact, case-sensitive role; roles other than "user" and "teacher"
        // are dropped.
        allContacts = db.getAllContacts(null);
        for (MyContact contact : allContacts) {

            Logger.logger("contact  = " + new Gson().toJson(contact));
            if (contact.getRole().equals("user")) {
                allParents.add(contact);
            } else if (contact.getRole().equals("teacher")) {
                allTeachers.add(contact);
            }
        }
        grades = db.getAllGrades();
        items = new ArrayList<>();
        // The first list shown always holds the grades, whatever mode init chose, and nothing is
        // selected yet.
        items.addAll(grades);
        adapter = new GradeOrParentAdapter(context, R.layout_2.contact_list_item, items, new ArrayList<Long>(), SELECTED_BUTTON, checkedSelcetionListener, loggedInUserId);
        listSelectFriends.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refilters on every change to the text, so clearing the field restores the full list,
        // because contains("") is always true.
        RefreshList(s.toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSchool:
                // Switching with rows already checked asks first, because switchList discards the
                // selection. With nothing checked, it unchecks select-all and switches at once.
                if (adapter.getCheckedItemPositions().size() > 0) {
                    ShowAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.your_previous_selection_would_be_discarded), BUTTON_SCHOOL);
                } else {
                    selectAll.setChecked(false);
                    switchList(BUTTON_SCHOOL);
                }

                break;
            case R.id.btnSelectGroup:

                if (adapter.getCheckedItemPositions().size() > 0) {
                    ShowAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.your_previous_selection_would_be_discarded), BUTTON_GRADE);
                } else {
                    selectAll.setChecked(false);
                    switchList(BUTTON_GRADE);
                }
                break;
            case R.id.btnSelectRecipints:

                if (adapter.getCheckedItemPositions().size() > 0) {
                    ShowAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.your_previous_selection_would_be_discarded), BUTTON_PARENT);
                } else {
                    selectAll.setChecked(false);
                    switchList(BUTTON_PARENT);
                }
                break;
            case R.id.btnStaffGroup:

                if (adapter.getCheckedItemPositions().size() > 0) {
                    ShowAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.your_previous_selection_would_be_discarded), BUTTON_STAFF);
                } else {
                    selectAll.setChecked(false);
                    switchList(BUTTON_STAFF);
                }
                break;
        }

    }

    private void goNext(String type) {
        // Reads the selected ids straight from the adapter; with "school", this list is replaced
        // by the single id of the current user.
        ArrayList<Long> positionSelectedList = adapter.getCheckedItemPositions();

        if (type.contains("school")) {
            positionSelectedList.clear();
            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            positionSelectedList.add(userPreferenceManager.getCurrentUser().getId());
        }
        // For example, checked ids 12 and 40 become IDS = {12, 40}, with EVENT_TYPE "parent", sent
        // with request code 100.
        if (positionSelectedList.size() > 0) {
            Intent intent = new Intent(context, CreateEventActivity.class);
            intent.putExtra("start_date", startDateTime);
            intent.putExtra("end_date", endDateTime);

            intent.putExtra("EVENT_TYPE", type);

            long[] array = new long[positionSelectedList.size()];
            for (int i = 0; i < positionSelectedList.size(); i++) {
                array[i] = positionSelectedList.get(i);
            }

            intent.putExtra("IDS", array);
            startActivityForResult(intent, 100);
        } else if (type.contains("grade")) {
            Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_grade), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_contact), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request-100 launch closes this screen, and it passes
        // RESULT_OK to its own caller. Cancelling there leaves this screen open with its
        // selection.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void switchList(int buttonSchool) {

        // Sets the mode first, because the adapter below and later searches read SELECTED_BUTTON.
        SELECTED_BUTTON = buttonSchool;
        items = new ArrayList<>();
        // Emptying finalItems makes select-all use the full category until the next search.
        finalItems = new ArrayList<>();
        switch (SELECTED_BUTTON) {
            // School mode loads no rows and hides select-all; its label text is changed instead.
            case BUTTON_SCHOOL:
                changeTextColor(btnSchool);
                selectAll.setVisibility(View.GONE);
                tv_select.setText(getResources().getString(R.string.school_event));
                break;
            case BUTTON_GRADE:
                changeTextColor(btnGrade);
                items.addAll(grades);
                selectAll.setVisibility(View.VISIBLE);
                tv_select.setText(getResources().getString(R.string.select_all));
                break;
            case BUTTON_PARENT:
                changeTextColor(btnParent);
                items.addAll(allParents);
                selectAll.setVisibility(View.VISIBLE);
                tv_select.setText(getResources().getString(R.string.select_all));
                break;
            case BUTTON_STAFF:
                changeTextColor(btnStaffGroup);
                items.addAll(allTeachers);
                Logger.logger("allTeachers size = " + items.size());
                selectAll.setVisibility(View.VISIBLE);
                tv_select.setText(getResources().getString(R.string.select_all));
                break;
        }
        // A new adapter with an empty id list is how the previous selection is discarded.
        adapter = new GradeOrParentAdapter(context, R.layout_2.contact_list_item, items, new ArrayList<Long>(), SELECTED_BUTTON, checkedSelcetionListener, loggedInUserId);
        listSelectFriends.setAdapter(adapter);
        listSelectFriends.invalidate();
        adapter.notifyDataSetChanged();
    }

    private void changeTextColor(Button btn) {
        // Every tab is reset to the inactive color and has its underline removed before the chosen
        // one is styled. Without this, the previous tab would stay highlighted.
        btnGrade.setTextColor(Color.parseColor("#B0E0E6"));
        btnParent.setTextColor(Color.parseColor("#B0E0E6"));
        btnSchool.setTextColor(Color.parseColor("#B0E0E6"));
        btnStaffGroup.setTextColor(Color.parseColor("#B0E0E6"));
        btnParent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnGrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnSchool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnStaffGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The active tab gets a bottom-line drawable and white text.
        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bottom_white_line);
        btn.setTextColor(Color.parseColor("#ffffff"));

    }

    private void RefreshList(String query) {

        // Rebuilt on every search, so the result reflects only the current query.
        finalItems = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {

                // School mode matches no case, so a search there always yields an empty list.
                switch (SELECTED_BUTTON) {
                    case BUTTON_GRADE:
                        Grade grade = (Grade) items.get(i);
                        {
                            // Matching is a case-insensitive substring test on "name section";
                            // grade "5" section "B" gives "5 b", which query "5 B" matches.
                            String name = grade.getName() + " " + grade.getSectionName();
                            if (name.toLowerCase().contains(query.toLowerCase())) {
                                finalItems.add(items.get(i));
                            }
                        }
                        break;
                    case BUTTON_PARENT:
                        MyContact parent = (MyContact) items.get(i);
                        {
                            String name = parent.getFirstName() + " " + parent.getLastName();
                            // Parents also match on their children details when present, so a
                            // parent can be found by a child's name.
                            if (parent.getChildrenDetails() != null)
                                name += (" " + parent.getChildrenDetails());
                            if (name.toLowerCase().contains(query.toLowerCase())) {
                                finalItems.add(items.get(i));
                            }
                        }
                        break;

                    case BUTTON_STAFF:
                        MyContact staffContact = (MyContact) items.get(i);
                        {
                            String name = staffContact.getFirstName() + " " + staffContact.getLastName();
                            if (staffContact.getChildrenDetails() != null)
                                name += (" " + staffContact.getChildrenDetails());
                            if (name.toLowerCase().contains(query.toLowerCase())) {
                                finalItems.add(items.get(i));
                            }
                        }
                        break;
                }

            }
        }
        // The new adapter keeps the old adapter's checked ids, so filtering does not lose the
        // selection.
        adapter = new GradeOrParentAdapter(context, R.layout_2.contact_list_item, finalItems, adapter.getCheckedItemPositions(), SELECTED_BUTTON, checkedSelcetionListener, loggedInUserId);
        listSelectFriends.setAdapter(adapter);
        listSelectFriends.invalidate();
        adapter.notifyDataSetChanged();
    }

    // buttonNumber 5 confirms creating a school event; other values switch to that list
    public void ShowAlertDialog(Activity context, String title, String message, final int buttonNumber) {

        // Code 5 relabels the positive button to the proceed text; all other codes keep OK.
        String ok = getResources().getString(R.string.ok);
        String cancel = getResources().getString(R.string.cancel);
        if (buttonNumber == 5) {
            ok = getResources().getString(R.string.proceed);
        }
        android.app.AlertDialog b = new android.app.AlertDialog.Builder(context)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming code 5 creates the school event. Any other code clears
                        // select-all and switches to that mode, discarding the selection.
                        if (buttonNumber == 5) {
                            goNext("school");
                        } else {
                            selectAll.setChecked(false);
                            switchList(buttonNumber);
                        }
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Null title or message is skipped, so the dialog shows without that part.
        if (title != null)
            b.setTitle(title);
        if (message != null)
            b.setMessage(message);
        b.show();
    }
}
