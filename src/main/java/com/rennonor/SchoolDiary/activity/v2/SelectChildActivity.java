/*
 * Shows a list of children and starts another screen for the one picked, or, when FROM is
 * EVENTS_AGENDA, lists children with birthdays for a chosen time and reloads that list when the
 * month buttons or the date dialog change it. In picker mode the list comes from the local
 * database, chosen by user role and by the "activity" extra; when the database gives no children,
 * AttendanceTask.GetChilds fetches them and childsListener stores them and rebuilds the list.
 * Opened from ChannelActivity by the "user" role, it also fetches replies through
 * WallTask.MyWallRepliesTask, and myRepliesListener moves the stored replies marker forward. Each
 * reload replaces both children and childAdapter, so click handling reads the adapter's filtered
 * list.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.activity.QuestionnairesActivity;
import com.rennonor.SchoolDiary.activity.TagsContactsAcademicListActivity;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.activity.TcFlowActivity;
import com.rennonor.SchoolDiary.adapter.ChildsAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for both picker mode and birthday mode; onCreate picks the mode once from the intent,
 * and the menu, click and calendar handlers assume that choice.
 */
public class SelectChildActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context context;
    private ListView listview;
    private ChildsAdapter childAdapter;
    /**
     * children holds the list most recently loaded and is reassigned by every reload path
     * (onCreate, childsListener, setList and the date listener).
     */
    private ArrayList<Child> children, childrens;
    private TextView textView, tvMonth;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Formats a date as day and short month name in the default locale, used in the no-birthday
     * message and the date dialog subtitle.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
    /**
     * Starts at the current time; the previous and next month buttons move it and setList reads
     * it, while a date picked in the dialog leaves it unchanged.
     */
    private Calendar calendar = Calendar.getInstance();
    private RelativeLayout rlMonthSelector;
    private EditText searchBar;
    UserPreferenceManager prefs;
    /**
     * Taken from the intent, 0 when absent; this value keys the stored replies-newer-than marker,
     * while the replies task itself is given prefs.getChannelMessageId().
     */
    private long channelMessageId = 0;
    /**
     * Set only by onCreateOptionsMenu for non-user roles outside birthday mode; while it is null
     * the refresh action does nothing and visibleProgressBar skips it.
     */
    private MenuItem navMore;
    private ProgressView progressView;
    /**
     * Read from the "forword" extra and passed on under the same key to
     * TagsContactsAcademicListActivity.
     */
    private WallResponse wallResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.list_grade_child_activity);
        context = this;
        tvMonth = findViewById(R.id.tv_month);
        listview = (ListView) findViewById(R.id.listChild);
        searchBar = (EditText) findViewById(com.rennonor.R.id.searchBar);
        rlMonthSelector = (RelativeLayout) findViewById(R.id.lyHeader);
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        channelMessageId = getIntent().getLongExtra("channelMessageId", (0));
        wallResponse = (WallResponse) getIntent().getSerializableExtra("forword");
        prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // Each edit filters the adapter with the full text; childAdapter is assigned in both
        // branches below before the user can type, and the bar is hidden in birthday mode.
        searchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                childAdapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        String from = getIntent().getStringExtra("FROM");
        // Any FROM value other than EVENTS_AGENDA, including none, gives picker mode.
        if (from != null && from.equals("EVENTS_AGENDA")) {
            rlMonthSelector.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            textView = (TextView) findViewById(com.rennonor.R.id.textNoBithday);
            tvMonth.setText(DateUtils.getMonthForInt(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
            FontUtils.setFont(context, tvMonth, FontUtils.MYRIADPRO_SEMIBOLD, 0);
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.birthday), null);
            FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
            // Loaded for the calendar's current value; the empty check runs before sorting so the
            // message reflects the raw query result.
            children = DBQuerys.getAllChildrenForBirthday(db, calendar, context, loggedInUserId);
            if (children.size() == 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.no_birthday_on) + " " + formatter.format(calendar.getTime()));
            } else {
                textView.setVisibility(View.GONE);
            }
            children = IOUtils.getSortChildren(children);
            childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
            listview.setAdapter(childAdapter);
            // The loop compares each child's date of birth with this instant and selects the first
            // child on the same day.
            final Date currentDate = Calendar.getInstance().getTime();

            // scroll to the first child whose birthday is today
            for (int i = 0; i < children.size(); i++) {
                Date dateToCheck = new Date();
                // A date of birth containing "-" is parsed as a date string, otherwise as epoch
                // milliseconds; when it is null, dateToCheck stays at the current time, so the
                // check matches that child.
                if (children.get(i).getDateOfBirth() != null)
                    dateToCheck = (children.get(i).getDateOfBirth().contains("-") ? DateUtils.getDateFromString(children.get(i).getDateOfBirth()) : DateUtils.getDateFromLong(Long.valueOf(Long.parseLong(children.get(i).getDateOfBirth()))));
                if (DateUtils.isSameDay(currentDate, dateToCheck, true)) {
                    listview.setSelection(i);
                    listview.smoothScrollToPosition(i);
                    break;
                }
            }

        } else {
            searchBar.setVisibility(View.VISIBLE);
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_child), null);

            // Replies are fetched and grade children are listed only for the "user" role opened
            // from ChannelActivity with a channel grade set; without a grade the parent's own
            // children are listed.
            if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user") && getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").equalsIgnoreCase("ChannelActivity")) {
                try {
                    if (prefs.getChannelGradeId() != 0) {
                        // Only replies newer than this stored marker are requested;
                        // myRepliesListener treats 0 as no marker yet.
                        long post_newer_than_date = prefs.getRepliesNewerThan(channelMessageId);

                        new WallTask.MyWallRepliesTask(new WeakReference<Context>(context),
                                myRepliesListener, false, null,
                                0, loggedInUserId, prefs.getChannelMessageId(), false).execute(post_newer_than_date);
                        children = db.getChildrenByGradeId(prefs.getChannelGradeId());
                    } else {
                        children = db.getChildrenByParent(loggedInUserId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")) {
                children = db.getChildrenByParent(loggedInUserId);
            } else {
                children = db.getAllChildren();
            }
            // With no stored children an empty adapter is set so search and clicks have one, and
            // the server fetch then replaces it in childsListener.
            if (children.size() <= 0) {
                childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
                listview.setAdapter(childAdapter);
                TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", loggedInUserId));
            } else {
                // Outside the TC flow, a single child may start the next screen and finish this
                // one; the adapter below is still set in that case.
                if (!prefs.isTcFlow()) {
                    checkAndNavigate(children);
                }

                childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
                listview.setAdapter(childAdapter);
            }
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are looked up in the filtered list so a click after a search maps
                    // to the row actually shown.
                    UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    // db is reassigned to the helper for the logged-in user before the thread
                    // lookup.
                    db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                    // A thread id of 0 means this child has no thread for the channel message, so
                    // the new-thread extras are sent; otherwise the id goes as the THREAD_ID
                    // string.
                    long threadId = db.getThreadIdByChildId(childAdapter.getFilteredList().get(position).getId(), prefs.getChannelMessageId()).getThreadId();
                    if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").equalsIgnoreCase("ChannelActivity")) {
                        Intent intent = new Intent(SelectChildActivity.this, WallCommentListActivity.class);
                        if (threadId == 0) {
                            intent.putExtra("intentNewThread", true);
                            intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
                            intent.putExtra("isHomeWork", true);
                            intent.putExtra("channelMessageId", prefs.getChannelMessageId());
                            intent.putExtra("activity", "ChannelActivity");
                        } else {
                            intent.putExtra("THREAD_ID", String.valueOf(threadId));
                            intent.putExtra("channelMessageId", prefs.getChannelMessageId());
                            intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
                            intent.putExtra("isHomeWork", true);
                            intent.putExtra("activity", "ChannelActivity");
                        }

                        startActivity(intent);
                    } else if (getIntent().getBooleanExtra("questionnaires", false)) {
                        String type = getIntent().getStringExtra(getResources().getString(R.string.type));
                        Intent intent = new Intent(context, QuestionnairesActivity.class);
                        if (type.equalsIgnoreCase(getResources().getString(R.string.whizzard))) {
                            intent.putExtra("isWizzards", true);
                            intent.putExtra(context.getString(R.string.type), getResources().getString(R.string.whizzard));
                        } else
                            intent.putExtra(context.getString(R.string.type), type);
                        intent.putExtra("childId", childAdapter.getFilteredList().get(position).getId());
                        startActivity(intent);
                    } else {
                        // The TC flow keeps this screen on the back stack, while the academic list
                        // path finishes it after starting the next screen.
                        if (prefs.isTcFlow()) {
                            Intent intent = new Intent(context, TcFlowActivity.class);
                            intent.putExtra("user-id", loggedInUserId);
                            intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, TagsContactsAcademicListActivity.class);
                            intent.putExtra("forword", wallResponse);
                            intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            });
        }
    }

    /**
     * Refetches replies on each return only while the channel message state is "MESSAGECREATED".
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user") && getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").equalsIgnoreCase("ChannelActivity") &&
                prefs.getChannelMessage().equalsIgnoreCase("MESSAGECREATED")) {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            // The state is switched before the fetch starts, so later resumes do not fetch again;
            // the progress view shown above is hidden by myRepliesListener.
            prefs.setChannelMessage("MESSAGECREPLY");
            long post_newer_than_date = prefs.getRepliesNewerThan(channelMessageId);
            new WallTask.MyWallRepliesTask(new WeakReference<Context>(context),
                    myRepliesListener, false, null, 0,
                    loggedInUserId, prefs.getChannelMessageId(), false).execute(post_newer_than_date);
        }
    }

    /**
     * Receives replies fetched for the channel message, moves the stored marker forward and stores
     * the walls.
     */
    private CustomListener.MyWallListener myRepliesListener = new CustomListener.MyWallListener() {
        @Override
        public void onSuccess(ArrayList<Wall> wallsResponse, long prevWallId, long newestWallId) {
            UserPreferenceManager postPrefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            int entris = 0;
            if (wallsResponse != null) {
                entris = wallsResponse.size();
            }
            // The marker only moves forward: with stored 0 it takes newestWallId; with stored 500
            // a newest of 480 leaves it at 500, while 620 moves it to 620.
            long repliesNewerThanDate = postPrefs.getRepliesNewerThan(channelMessageId);
            if (repliesNewerThanDate == 0) {
                postPrefs.setRepliesNewerThan(channelMessageId, newestWallId);
            } else if (newestWallId > postPrefs.getRepliesNewerThan(channelMessageId)) {
                postPrefs.setRepliesNewerThan(channelMessageId, newestWallId);
            }

            db.addWallItems(wallsResponse, true);
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onError(String errorMessage) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // A server message is shown as is; with no message the generic error is shown unless
            // exactly one child is listed.
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (children.size() != 1) {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the children fetch started from onCreate or the refresh action; onError only hides
     * the progress indicator.
     */
    CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onError(String error, long loggedInUserId) {
            visibleProgressBar(false);
        }


        @Override
        public void onSuccess(String response, long loggedInUserId) {
            // requestDateTime is read after the children array, so a missing array skips both,
            // while a missing requestDateTime still leaves the array set and the children saved
            // without updating that value.
            if (response != null && !TextUtils.isEmpty(response)) {
                List<Child> childs = new ArrayList<>();
                JSONArray jsonArray = null;
                try {
                    final JSONObject jsonObj = new JSONObject(response);
                    jsonArray = jsonObj.getJSONArray("children");
                    String requestDateTime = jsonObj.getString("requestDateTime");
                    UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    prefs.setChildrenTimeNewerThan(requestDateTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null && !TextUtils.isEmpty(jsonArray.toString())) {
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<List<Child>>() {
                        }.getType();
                        ArrayList<Child> childsList = gson.fromJson(jsonArray.toString(), type);
                        // Children and routes are both derived from the same parsed list and saved
                        // before the list is reread from the database.
                        DBQuerys.addAllChildren(IOUtils.getChildDetails(childsList), context, loggedInUserId);
                        DBQuerys.addAllRoute(IOUtils.getRouteDetails(childsList), context, loggedInUserId);
                        // Uses the same role and channel grade rules as onCreate; the
                        // loggedInUserId parameter shadows the field, so the parent query names
                        // the activity's field explicitly.
                        children = !prefs.getUserRole().equalsIgnoreCase("user") ? db.getAllChildren()
                                : "ChannelActivity".equalsIgnoreCase(getIntent().getStringExtra("activity")) && prefs.getChannelGradeId() != 0
                                ? db.getChildrenByGradeId(prefs.getChannelGradeId()) : db.getChildrenByParent(SelectChildActivity.this.loggedInUserId);
                        childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
                        listview.setAdapter(childAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Runs for every response, including an empty one or a failed parse.
            visibleProgressBar(false);
        }
    };

    /**
     * Shows the indeterminate progress bar and hides navMore while loading; for the "user" role
     * navMore stays hidden either way, so refresh(true) then refresh(false) leaves it visible only
     * for other roles.
     */
    private void visibleProgressBar(boolean visibility) {
        setSupportProgressBarIndeterminateVisibility(visibility);
        if (navMore != null)
            navMore.setVisible(!visibility);
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")) {
            if (navMore != null)
                navMore.setVisible(false);
        }
    }

    /**
     * Acts only when exactly one child is listed; any other count leaves the screen open.
     */
    private void checkAndNavigate(ArrayList<Child> children) {
        if (children.size() == 1) {
            // The channel path sends the same extras as a click, without the "activity" extra,
            // then finishes this screen.
            if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").equalsIgnoreCase("ChannelActivity")) {
                UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                long threadId = db.getThreadIdByChildId(children.get(0).getId(), prefs.getChannelMessageId()).getThreadId();
                if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").equalsIgnoreCase("ChannelActivity")) {
                    Intent intent = new Intent(this, WallCommentListActivity.class);
                    if (threadId == 0) {
                        intent.putExtra("intentNewThread", true);
                        intent.putExtra("child_details", children.get(0));
                        intent.putExtra("isHomeWork", true);
                        intent.putExtra("channelMessageId", prefs.getChannelMessageId());
                    } else {
                        intent.putExtra("THREAD_ID", String.valueOf(threadId));
                        intent.putExtra("channelMessageId", prefs.getChannelMessageId());
                        intent.putExtra("child_details", children.get(0));
                        intent.putExtra("isHomeWork", true);
                    }

                    startActivity(intent);
                    finish();
                }
            } else {
                finish();
                Intent intent = new Intent(context, TagsContactsListActivity.class);
                intent.putExtra("child_details", children.get(0));
                startActivity(intent);
            }
        }

    }

    /**
     * Returns true for every item, including ids not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_help:
                Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=SAPTAHJ2AGk");
                break;
            case R.id.action_update:
                showCalendar();
                break;
            // Refresh is ignored while navMore is null, so it only works in non-user picker mode.
            case R.id.action_refresh:
                if (navMore != null) {
                    visibleProgressBar(true);
                    TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", loggedInUserId));
                }
                break;
        }
        return true;
    }

    /**
     * Opens the date dialog; the selection is handled by listener, which dismisses it.
     */
    private void showCalendar() {
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setCaldroidListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", getResources().getString(R.string.select_a_date));
        dialogCaldroidFragment.setArguments(bundle);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Birthday mode gets the loader menu with the update item hidden; non-user picker mode gets
     * help and refresh and stores navMore; the "user" role in picker mode gets no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String from = getIntent().getStringExtra("FROM");
        if (from != null && from.equals("EVENTS_AGENDA")) {
            getMenuInflater().inflate(R.menu.menu_loader, menu);
            MenuItem item = menu.findItem(R.id.action_update);
            item.setVisible(false);
        } else if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")) {
            getMenuInflater().inflate(R.menu.menu_help_refresh, menu);
            navMore = menu.findItem(R.id.navMore);
        }
        return true;
    }

    /**
     * Calendar.add carries across years, so going forward from December gives January of the next
     * year before setList reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                calendar.add(Calendar.MONTH, 1);
                setList();
                break;
            case R.id.btnPrevious:
                calendar.add(Calendar.MONTH, -1);
                setList();
                break;
        }
    }


    /**
     * Updates the month header at once and posts the reload to this thread's queue, so it runs
     * after the current click finishes.
     */
    private void setList() {

        tvMonth.setText(DateUtils.getMonthForInt(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        Handler h;
        h = new Handler();
        h.post(new Runnable() {
            public void run() {
                children = DBQuerys.getAllChildrenForBirthday(db, calendar, context, loggedInUserId);
                if (children.size() == 0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.no_birthday_on) + " " + formatter.format(calendar.getTime()));
                } else {
                    textView.setVisibility(View.GONE);
                }
                children = IOUtils.getSortChildren(children);
                childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
                listview.setAdapter(childAdapter);
            }
        });
    }

    /**
     * Uses its own Calendar for the picked date, so the shared calendar and the month header stay
     * unchanged; only the subtitle and the list follow the pick.
     */
    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            Calendar select = Calendar.getInstance();
            select.setTime(date);
            setSubTitle(formatter.format(date));
            dialogCaldroidFragment.dismiss();
            children = DBQuerys.getAllChildrenForBirthday(db, select, context, loggedInUserId);
            if (children.size() == 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.no_birthday_on) + " " + formatter.format(select.getTime()));
            } else {
                textView.setVisibility(View.GONE);
            }
            children = IOUtils.getSortChildren(children);
            childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
            listview.setAdapter(childAdapter);
        }

        @Override
        public void onChangeMonth(int month, int year) {

        }

        @Override
        public void onLongClickDate(Date date, View view) {


        }

        @Override
        public void onCaldroidViewCreated() {

        }

    };

    /**
     * Clears the TC flow flag so the next visit starts outside that flow, then finishes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isBackPressed = true;
        prefs.setTcFlow(false);
        finish();

    }

}
