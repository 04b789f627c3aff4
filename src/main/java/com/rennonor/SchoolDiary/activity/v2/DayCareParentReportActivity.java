/*
 * Shows a parent one child's daycare report for a single day, lets them move to an earlier day
 * through a calendar dialog, and sends a star rating for the viewed day. The flow runs from
 * onCreate to init, which reads the child, flag and date from the intent, then on every onResume
 * through fetchData to the GetDaycareParent task. Its reply lands in daycareParentListener, which
 * parses the entries, stores the pending-rating dates and fills the list. The OK button goes
 * through postDataToServer and getDaycareHeaderObject to daycareTask.postFieldEntries. The shared
 * fields dateTime, flag/childId and dates tie these steps together.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.DayCareParentReportAdapter;
import com.rennonor.SchoolDiary.async.DayCareTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCareParentResponse;
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse;
import com.rennonor.SchoolDiary.pojo.DaycareNewParentResponse;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * This class is used to show the Daycare report to Parents
 */
public class DayCareParentReportActivity extends BaseActivity {
    /**
     * Passed as the screen header key when the rating request is built in getDaycareHeaderObject.
     */
    private static final String SCREEN_HEADER_KEY = "r3jw8z";
    /**
     * Formats the toolbar subtitle as day and short month, so the fifth of March shows as "05
     * Mar".
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
    private RecyclerView recyclerView;
    private ProgressView progressView;
    private CaldroidFragment dialogCaldroidFragment;
    private Child child;
    private Context context;
    private Calendar dateTime;
    private DayCareParentReportAdapter dayCareParentReportAdapter;
    private DaycareNewParentResponse parentResponses;
    private LinearLayout ratingView;
    private TextView txtFeedback;
    /**
     * Star count rounded from the rating bar; 0 blocks submission.
     */
    private int rating;
    private Button btnOk;
    private RatingBar ratingBar;
    /**
     * Text form of rating that becomes the value of the posted rating field.
     */
    private String selectedRating;
    private View timeLineView;
    private TextView txtNoData;
    /**
     * Pending-rating dates from the latest fetch; stays null until the first successful response,
     * and a successful post removes the viewed day from it.
     */
    private ArrayList<Date> dates;
    /**
     * Resolved from the application's data component when the activity is constructed; used only
     * for posting the rating.
     */
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    private HashMap<String, FieldEntry> childFields;
    /**
     * flag is true when the intent supplies child_id and attendance_date; it then picks childId
     * over child.getId() for both fetch and post, and hides the date-picker menu item. existStar
     * chooses whether the rating value comes from childFields.
     */
    private boolean flag = false, existStar;
    /**
     * Keeps the pending-ratings screen to at most one launch per activity instance, even though
     * fetchData runs on every resume.
     */
    private boolean pendingRatingsShown = false;
    /**
     * Only read when flag is true; 0 makes postDataToServer send nothing.
     */
    private long childId = 0;
    private ArrayList<FieldEntry> fields;
    /**
     * triggers on date is tapped in Calendar Fragment
     **/
    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {

            // A future date is rejected by comparing it with the current instant; today's date
            // still passes because the picked date falls earlier than now.
            if (date.compareTo(Calendar.getInstance().getTime()) > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_select_current_or_previous_date),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The order matters: dateTime is updated first so the subtitle, the stored
                // preference and the re-fetch below all use the new day.
                dateTime.setTime(date);

                setSubTitle(formatter.format(date));
                // Stores the Date's toString form, not a formatted string.
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareDateTime(String.valueOf(date));
                dialogCaldroidFragment.dismiss();
                fetchData(child);
            }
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
    CustomListener.DaycareListener daycareParentListener = new CustomListener.DaycareListener() {
        @Override
        public void onSuccess(String response, String apiTag) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // TypeToken gives Gson the full target type for parsing the raw JSON body.
            Type type = new TypeToken<DaycareNewParentResponse>() {
            }.getType();
            parentResponses = new Gson().fromJson(response, type);

            // Calls getEntries().size() before the null check on the next lines, so the parsed
            // response and its entry list must be non-null here.
            Logger.logger("parentResponses = " + child.getId() + " * " + parentResponses.getEntries().size());
            dates = parentResponses.getPendingRating();
            UserPreferenceManager.Companion.forUser(loggedInUserId, context).setPendingRatingsList(parentResponses.getPendingRating());
            // The pending-ratings screen is offered only while today's report is shown, not when
            // browsing past days.
            boolean isSameDate = DateUtils.isSameDay(dateTime.getTime(), Calendar.getInstance().getTime(), true);
            if (parentResponses != null && parentResponses.getPendingRating().size() > 0 && isSameDate && !pendingRatingsShown) {
                pendingRatingsShown = true;
                Intent i = new Intent(DayCareParentReportActivity.this, DaycarePendingRatingsListActivity.class);
                i.putExtra("child_details", child);
                startActivity(i);
            }
            ArrayList<DayCareParentResponse> parentResponseList = new ArrayList<>();
            // Entries under the header that matches the rating string are kept out of the list,
            // and they hide the rating panel because that day already carries a rating.
            if (parentResponses.getEntries().size() > 0) {
                ratingView.setVisibility(View.VISIBLE);
                timeLineView.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                if (parentResponses != null && parentResponses.getEntries().size() > 0) {
                    for (DayCareParentResponse pc : parentResponses.getEntries()) {
                        if (!pc.getHeaderName().equals(context.getResources().getString(R.string.rating))) {
                            parentResponseList.add(pc);
                        } else {
                            ratingView.setVisibility(View.GONE);
                        }
                    }
                }
                Logger.logger("ListData = " + new Gson().toJson(parentResponseList));
                // A fresh adapter is built on each response rather than updating the old one.
                dayCareParentReportAdapter = new DayCareParentReportAdapter(context, parentResponseList);
                recyclerView.setAdapter(dayCareParentReportAdapter);
                dayCareParentReportAdapter.notifyDataSetChanged();
            } else {
                // An empty adapter is still installed so a previous day's entries do not stay on
                // screen.
                dayCareParentReportAdapter = new DayCareParentReportAdapter(context, parentResponseList);
                recyclerView.setAdapter(dayCareParentReportAdapter);
                dayCareParentReportAdapter.notifyDataSetChanged();
                ratingView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
                timeLineView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(String error) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // Falls back to the network-check message when the error text is null.
            Toast.makeText(context, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Zoment) {
            setTheme(R.style.RatingBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_parent_report_activity);
        context = this;
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under this fixed id.
        nMgr.cancel(455341);
        init();

    }

    private void init() {

        // This local shadows the field. The child comes from the "tag_ids" extra, otherwise it is
        // looked up by the CHILDID extra, defaulting to 0.
        Child child;
        Intent intent = getIntent();
        child = (Child) intent.getSerializableExtra("tag_ids");

        if (child == null) {
            long childId = intent.getLongExtra("CHILDID", 0);
            child = db.getChildByID(childId);
        }
        this.child = child;

        flag = intent.getBooleanExtra("flag", false);

        // With flag set, the attendance_date extra must hold a Calendar, because dateTime is used
        // right after.
        if (flag) {
            childId = intent.getLongExtra("child_id", 0);
            this.dateTime = (Calendar) intent.getSerializableExtra("attendance_date");
        } else {
            this.dateTime = Calendar.getInstance();
            this.dateTime.setTimeZone(TimeZone.getDefault());
        }
        dateTime.setTimeInMillis(dateTime.getTime().getTime());
        // Built only for the log, as year/month/day with the month shifted to 1-based.
        String date = dateTime.get(Calendar.YEAR) + "/" + (dateTime.get(Calendar.MONTH) + 1) + "/" + dateTime.get(Calendar.DAY_OF_MONTH);
        Logger.logger("Intents received = " + flag + " * " + date + "*" + childId);
        Toolbar toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(this.child.getFullName());
        toolbar.setSubtitle(formatter.format(this.dateTime.getTime()));
        Calendar mcurrentTime = Calendar.getInstance();
        // Stores the current time, not dateTime, so the stored value is today even when another
        // date came in the intent.
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareDateTime(String.valueOf(mcurrentTime.getTime()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        ratingView = (LinearLayout) findViewById(R.id.ratingView);
        btnOk = (Button) findViewById(R.id.btnOk);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        txtFeedback = (TextView) findViewById(R.id.txtFeedback);
        txtNoData = (TextView) findViewById(com.rennonor.R.id.txtNoData);
        recyclerView = (RecyclerView) findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        // An empty placeholder so parentResponses is non-null before the first fetch returns.
        parentResponses = new DaycareNewParentResponse(new ArrayList<DayCareParentResponse>(), new ArrayList<Date>());
        timeLineView = findViewById(R.id.timeLineView);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logger("tag", ratingBar.getRating() + "");
                // Rounds the bar value, so 3.5 becomes 4 and 0.4 becomes 0, which is then
                // rejected.
                rating = Math.round(ratingBar.getRating());
                selectedRating = rating + "";
                if (rating == 0) {
                    Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_star), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the same id choice as fetchData so the rating goes to the child whose
                    // report is shown.
                    if (flag) {
                        postDataToServer(childId);
                    } else {
                        postDataToServer(DayCareParentReportActivity.this.child.getId());
                    }
                    // Hidden to stop repeat taps while the post is in flight; the failure branch
                    // of the callback shows it again.
                    btnOk.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching on every resume reloads the report after returning from the pending-ratings
        // screen.
        fetchData(child);
    }

    private void fetchData(Child child) {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        if (flag) {
            TaskExecutor.execute(new DayCareTask.GetDaycareParent(context, daycareParentListener, childId, dateTime, loggedInUserId));
        } else {
            TaskExecutor.execute(new DayCareTask.GetDaycareParent(context, daycareParentListener, child.getId(), dateTime, loggedInUserId));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rating, menu);
        // The icon is mutated before tinting so the white filter does not spread to other users of
        // the same drawable.
        Drawable drawable = menu.findItem(R.id.action_feedback).getIcon();
        if (drawable != null) {
            // If we don't mutate the drawable, then all drawable's with this id will have a color
            // filter applied to it.
            drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        MenuItem menuItemupdate = menu.findItem(R.id.action_update);
        MenuItem menuItemfeedback = menu.findItem(R.id.action_feedback);
        // The date picker is offered only when no fixed date came in the intent.
        if (!flag) {
            menuItemupdate.setVisible(true);
        } else {
            menuItemupdate.setVisible(false);
        }
        // The feedback item is hidden in every case.
        menuItemfeedback.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up button just closes this screen.
                finish();
                break;
            case R.id.action_update:
                showCalendar();
                break;
            default:
                break;
        }

        return true;
    }

    private void showCalendar() {
        // A new dialog fragment is made on each open; the field keeps it so onSelectDate can
        // dismiss it.
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setCaldroidListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString(CaldroidFragment.DIALOG_TITLE,
                getResources().getString(R.string.select_a_date));
        dialogCaldroidFragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        dialogCaldroidFragment.show(manager, "CALDROID_DIALOG_FRAGMENT");
    }

    private void postDataToServer(long childId) {
        fields = new ArrayList<>();
        // Id 0 means no child was resolved, and the method then returns without feedback.
        if (childId != 0) {
            FieldEntryRequest entryReq = getDaycareHeaderObject(childId);
            if (entryReq != null) {
                Logger.logger("entryReq = " + new Gson().toJson(entryReq));
                progressView.start();
                progressView.setVisibility(View.VISIBLE);
                // Copies the first header's fields, so the built request must hold at least one
                // header.
                fields.addAll(entryReq.getHeaders().get(0).getFields());
                // On success the viewed day is removed from the pending dates, the shortened list
                // is saved and the screen closes. On failure the user is told and the OK button
                // comes back.
                daycareTask.postFieldEntries(entryReq, loggedInUserId, null, new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                    @Override
                    public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> daycareFieldsGroupResponseStringRetrofitResponse) {
                        if (daycareFieldsGroupResponseStringRetrofitResponse.isSuccess()) {
                            progressView.stop();
                            progressView.setVisibility(View.GONE);
                            // Removal goes through the iterator so the list can shrink while it is
                            // walked; dates must have been set by an earlier successful fetch.
                            Iterator<Date> dateIterator = dates.iterator();
                            while (dateIterator.hasNext()) {
                                if (DateUtils.isSameDay(dateIterator.next(), dateTime.getTime(), true)) {
                                    dateIterator.remove();
                                }
                            }
                            UserPreferenceManager.Companion.forUser(loggedInUserId, context).setPendingRatingsList(dates);
                            finish();
                        } else {
                            progressView.stop();
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(context, getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
                            btnOk.setVisibility(View.VISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                });
            } else {
                // Reached when getDaycareHeaderObject returned null because the rating value was
                // empty.
                Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_star), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the request from one rating field for the viewed day and drops any entry whose value
     * is null or empty. For example, a selectedRating of "4" is kept and sent for this child under
     * SCREEN_HEADER_KEY, while an empty value leaves no entries and returns null.
     */
    private FieldEntryRequest getDaycareHeaderObject(long id) {
        ArrayList<FieldEntry> entries = new ArrayList<>();
        entries.add(existStar ? getAppropriateFieldEntry(id, "n36a21", selectedRating, dateTime)
                : FieldEntry.getField("n36a21", selectedRating, id, dateTime));
        Iterator<FieldEntry> it = entries.iterator();
        while (it.hasNext()) {
            FieldEntry fieldEntry = it.next();
            if (fieldEntry.getValue() != null && !TextUtils.isEmpty(fieldEntry.getValue())) {
                fieldEntry.setValue(fieldEntry.getValue());
            } else {
                it.remove();
            }
        }
        FieldEntryRequest entryReq = new FieldEntryRequest();
        if (entries.size() > 0) {

            ArrayList<Long> studentId = new ArrayList<>();
            studentId.add(id);
            // The date goes through DateUtils.getDaycareDate, and the student list holds only this
            // one id.
            entryReq.setFieldEntries(entries, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), studentId);
            return entryReq;
        } else {
            return null;
        }
    }

    /**
     * Looks up childFields by the child id followed by the field key, so id 12 gives "12" plus the
     * key. It keeps a stored non-empty value and otherwise uses defVal, always for the given child
     * and calendar.
     */
    private FieldEntry getAppropriateFieldEntry(long childId, String fieldKey,
                                                String defVal, Calendar calendar) {
        FieldEntry fieldEntry = childFields.get(childId + fieldKey);
        if (fieldEntry == null || fieldEntry.getValue() == null || TextUtils.isEmpty(fieldEntry.getValue())) {
            return FieldEntry.getField(fieldKey, defVal, childId, calendar);
        } else {
            return FieldEntry.getField(fieldKey, fieldEntry.getValue(), childId, calendar);
        }
    }
}
