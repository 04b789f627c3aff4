/*
 * Lets the user pick one or several daycare children of a grade, then either returns the chosen
 * ids to the caller or opens DayCareActivity for a tapped child. init reads the mode from the
 * "tag_ids" extra and loads the grade's children from the local db. Only when none are cached does
 * it call fetchChildren, and OnTaskSuccess then stores the server list and builds the adapter. A
 * date picked in the calendar dialog is kept in dateTime and in user preferences, and is sent as
 * "DateIntent" with every child opened. The select-all checkbox and the adapter keep each other in
 * step through onSelectAllStateChanged.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ChildsFilterAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.listener.RecyclerItemClickListener;
import com.rennonor.SchoolDiary.models.DayCareActivityModel;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCareHeader;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DayCareChildSelectActivity extends BaseFragmentActivity implements TextWatcher,
        IAsyncTaskCompleteListener<ResponseData>, AdapterView.OnItemClickListener {

    private static final String TAG = "DayCareGradeChildActivity";
    /**
     * Read from the "childAge" extra; in this class it is only logged.
     */
    private int childAge;
    private CaldroidFragment dialogCaldroidFragment;
    private ProgressView progressView;
    private RecyclerView recyclerView;
    private EditText searchBar;
    private CheckBox selectAllCheckBox;
    private RelativeLayout selectAllLayout;
    /**
     * Children shown in the list, taken from the db cache in init or from the server response in
     * OnTaskSuccess.
     */
    private ArrayList<Child> children;
    private ChildsFilterAdapter childAdapter;
    private Context context;
    private MenuItem menuCalendar;
    private MenuItem navMore;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Ids preselected by the caller through "child_list" and handed to the adapter; search mode
     * replaces them with an empty list.
     */
    private ArrayList<Long> selectedChildIds;
    private boolean checkBoxEnable ;
    private ArrayList<DayCareActivityModel> _activities;
    /**
     * Both this and searchChild come from the same "tag_ids" extra, so at most one of the
     * "multiple_child" and "search_word" branches can run.
     */
    private String multipleSelectChild;
    private String searchChild;
    private long gradeId;
    /**
     * Subtitle format for the working day: 5 March becomes "05 Mar", in the default locale.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
    /**
     * Day the daycare entries are for. It starts at the current time, the calendar dialog changes
     * it, and it is sent on as epoch millis.
     */
    private Calendar dateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_childlist_activity);
        context = this;
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Only one menu is inflated, chosen by mode. findItem returns null when that menu lacks
        // the item, which is why visibleProgressBar checks menuCalendar before touching it.
        if (multipleSelectChild != null && multipleSelectChild.equals("multiple_child")) {
            menuInflater.inflate(R.menu.menu_loader, menu);
        }
        if (searchChild != null && searchChild.equals("search_word")) {
            menuInflater.inflate(R.menu.menu_daycare, menu);
        }
        menuCalendar = menu.findItem(R.id.action_calendar);
        navMore = menu.findItem(R.id.navMore);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_help:
                Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=gtddXbyI69s");
                break;
            case R.id.action_calendar:
                showCalendar();
                break;
            case R.id.action_update:
                // Returning a selection requires at least one id; otherwise a toast is shown and
                // the screen stays open.
                if (childAdapter.getSelectedChildIds().size() == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show();
                } else {
                    Intent resultIntent = new Intent();
                    // Uses the same "child_list" key the caller used for the preselection, so the
                    // ids round-trip under one name.
                    resultIntent.putExtra("child_list", childAdapter.getSelectedChildIds());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                break;

            case R.id.action_refresh:
                fetchChildren();
                break;
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Hides the calendar and more items while loading and shows them again afterwards, except for
     * the "user" role, where they always end hidden.
     */
    private void visibleProgressBar(boolean show) {
        setSupportProgressBarIndeterminateVisibility(show);
        if (menuCalendar != null) {
            menuCalendar.setVisible(!show);
            navMore.setVisible(!show);
        }
        if (menuCalendar != null && UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")) {
            menuCalendar.setVisible(false);
            navMore.setVisible(false);
        }
    }

    private void init() {
        _activities = new ArrayList<>();
        selectedChildIds = new ArrayList<>();
        if (getIntent().hasExtra("child_list")) selectedChildIds = (ArrayList<Long>) (getIntent().getSerializableExtra("child_list"));
        multipleSelectChild = getIntent().getStringExtra("tag_ids");
        searchChild = getIntent().getStringExtra("tag_ids");
        gradeId = getIntent().getLongExtra("gradeId", 0);
        childAge = getIntent().getIntExtra("childAge", 0);
        Logger.logger("childAge = " + childAge);
        Calendar calendar = Calendar.getInstance();
        // Stores the current time in Date.toString form, the same form onSelectDate writes, so
        // later readers see one format.
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareDateTime(String.valueOf(calendar.getTime()));
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_child), formatter.format(dateTime.getTime()));
        progressView = findViewById(com.rennonor.R.id.progressView);
        recyclerView = findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchBar = findViewById(com.rennonor.R.id.searchBar);
        searchBar.addTextChangedListener(this);
        selectAllCheckBox = findViewById(com.rennonor.R.id.selectAllCheckBox);
        selectAllLayout = findViewById(R.id.selectAllLayout);
        searchBar.setVisibility(View.VISIBLE);
        // A non-empty cache for this grade skips the network; an empty one starts fetchChildren,
        // and OnTaskSuccess rebuilds the adapter once the reply arrives.
        children = (ArrayList<Child>) db.getAllDaycareChildren(gradeId);
        if (children.size() <= 0) {
            fetchChildren();
        }
        {
            // Daycare headers saved in preferences are passed to every adapter built here.
            ArrayList<DayCareHeader> dayCareHeaders = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getDayCareHeaders();
            if (multipleSelectChild != null && multipleSelectChild.equals("multiple_child")) {
                selectAllLayout.setVisibility(View.VISIBLE);
                Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_children), formatter.format(dateTime.getTime()));
                // Checking select-all marks every child. Unchecking clears them only while
                // checkBoxEnable is false.
                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.logger("select all checked: " + selectAllCheckBox.isChecked());
                        if (childAdapter != null) {
                            if (selectAllCheckBox.isChecked()) {
                                childAdapter.setAllChecked(true);
                            } else {
                                if (!checkBoxEnable) {
                                    childAdapter.setAllChecked(false);
                                }
                            }
                        }
                    }
                });
                // The adapter's boolean flags differ by mode: multiple-select passes false, false,
                // true and search passes false, true, false.
                childAdapter = new ChildsFilterAdapter(context,children,false,false,true, selectedChildIds, onSelectAllStateChanged, dayCareHeaders);
            }
            if (searchChild != null && searchChild.equals("search_word")) {
                selectAllLayout.setVisibility(View.GONE);
                // Search mode starts from a fresh empty selection and drops the caller's
                // preselected ids.
                selectedChildIds = new ArrayList<>();
                childAdapter = new ChildsFilterAdapter(context,children,false,true, false, selectedChildIds, onSelectAllStateChanged, dayCareHeaders);
            }
            recyclerView.setAdapter(childAdapter);
        }
        // Row taps are wired only in search mode, so in multiple-select mode a tap never opens
        // DayCareActivity from here.
        if (searchChild != null && searchChild.equals("search_word")) {
            if (childAdapter != null)
                childAdapter.setOnItemClick(onItemClickListener);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs the adapter's filter with the full current text after every edit; clearing the field
     * filters with an empty string.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (childAdapter != null)
            childAdapter.getFilter().filter(s.toString());
    }

    /**
     * Builds a new Caldroid dialog on every call; listener handles the chosen date and dismisses
     * it.
     */
    private void showCalendar() {
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setCaldroidListener(listener);
        Bundle args = new Bundle();
        args.putString("dialogTitle", getResources().getString(R.string.select_a_date));
        dialogCaldroidFragment.setArguments(args);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Shows the spinner; the reply comes back through OnTaskSuccess or OnTaskError, which both
     * stop it.
     */
    private void fetchChildren() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        new GetDataFromServer(this, 2, 1).InitialiseRequest(context, "https://int.daycare-api.example/api/school/children/daycare", null, loggedInUserId);
    }

    /**
     * Parses the response as a JSON list of Child and caches it in the db, so the next init skips
     * the network. The adapter setup then depends on the user role.
     */
    @Override
    public void OnTaskSuccess(ResponseData responseData, int tag) {
        String responseMessage = responseData.getResponse();
        if (responseMessage != null && !TextUtils.isEmpty(responseMessage)) {
            Gson gson = new Gson();
            try {
                Type listType = new TypeToken<List<Child>>() {
                }.getType();
                children = gson.fromJson(responseMessage, listType);
                db.addDayCareChildren(children);
                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                if (multipleSelectChild != null && multipleSelectChild.equals("multiple_child")) {
                    childAdapter = new ChildsFilterAdapter(context,children,false,false,true, selectedChildIds, onSelectAllStateChanged,preferenceManager.getDayCareHeaders());
                    recyclerView.setAdapter(childAdapter);
                } else if (preferenceManager.getUserRole().equalsIgnoreCase("user")) {
                    // A "user" with exactly one child skips the list: that child's screen opens
                    // directly and this one finishes.
                    if (children.size() == 1) {
                        Child child = children.get(0);
                        Intent go_to_activity = new Intent(context, DayCareActivity.class);
                        go_to_activity.putExtra("child_details", new Gson().toJson(child).toString());
                        go_to_activity.putExtra("DateIntent", dateTime.getTime().getTime());
                        startActivity(go_to_activity);
                        finish();
                    } else {
                        childAdapter = new ChildsFilterAdapter(context, children,false,false,false, selectedChildIds, onSelectAllStateChanged,preferenceManager.getDayCareHeaders());
                        childAdapter.setOnItemClick(onItemClickListener);
                        recyclerView.setAdapter(childAdapter);
                    }
                } else {
                    // Roles other than "user" get the same flags as search mode and can tap a row
                    // to open it.
                    childAdapter = new ChildsFilterAdapter(context,children,false,true, false, selectedChildIds, onSelectAllStateChanged,preferenceManager.getDayCareHeaders());
                    childAdapter.setOnItemClick(onItemClickListener);
                    recyclerView.setAdapter(childAdapter);
                }
            } catch (Exception e) {
                // A parse failure is only printed; the adapter already set on the list stays in
                // place.
                e.printStackTrace();
            } finally {
                // Restores the menu items whether parsing succeeded or not.
                visibleProgressBar(false);
            }
        }
        // Runs even for an empty response, so the spinner never stays visible after a reply.
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void OnTaskError(ResponseData error, int tag) {
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Opens the tapped child the same way the RecyclerView listener does, with the child as JSON
     * and the selected day.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long child_id) {
        Child child = childAdapter.getItem(position);
        Intent go_to_activity = new Intent(context, DayCareActivity.class);
        go_to_activity.putExtra("child_details", new Gson().toJson(child).toString());
        go_to_activity.putExtra("DateIntent", dateTime.getTime().getTime());
        startActivity(go_to_activity);
    }

    /**
     * Opens DayCareActivity without finishing, so Back returns to this list.
     */
    RecyclerItemClickListener.OnItemClickListener onItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Child child = childAdapter.getItem(position);
            Intent go_to_activity = new Intent(context, DayCareActivity.class);
            go_to_activity.putExtra("child_details", new Gson().toJson(child).toString());
            go_to_activity.putExtra("DateIntent", dateTime.getTime().getTime());
            startActivity(go_to_activity);
        }

        @Override
        public void onItemLongPress(View childView, int position) {
        }
    };

    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            // A date after the current instant is rejected with a toast and the dialog stays open;
            // other dates update dateTime, the subtitle and the preference.
            if (date.compareTo(Calendar.getInstance().getTime()) > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_select_current_or_previous_date), Toast.LENGTH_SHORT).show();
            } else {
                dateTime.setTime(date);
                setSubTitle(formatter.format(date));
                dialogCaldroidFragment.dismiss();
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareDateTime(String.valueOf(date));
            }
        }

        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }
    };

    /**
     * The adapter calls this with the new select-all state. setChecked does not fire the
     * OnClickListener, so syncing the box here never clears or re-marks the selection. The
     * comparison avoids needless updates.
     */
    private Function1<Boolean, Unit> onSelectAllStateChanged = new Function1<Boolean, Unit>() {
        @Override
        public Unit invoke(Boolean isChecked) {
            if (selectAllCheckBox.isChecked() != isChecked)
                selectAllCheckBox.setChecked(isChecked);
            return Unit.INSTANCE;
        }
    };
}
