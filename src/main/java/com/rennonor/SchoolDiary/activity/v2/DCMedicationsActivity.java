/*
 * Shows and saves one child's daycare medication or nap rows for a single day. The "WhichScreen"
 * intent extra picks the screen: "Nap" gives the nap list and any other value gives the medication
 * list. init reads the day's stored field entries from the local db, groups them by correlation id
 * into MediNap rows and hands them to MediNapAdapter, while a footer view appends blank rows. The
 * update menu item goes through DayCareHelper.checkForSuccess, and onSuccess then posts new
 * entries or updates the loaded group through DaycareTask. The isBusy LiveData swaps the menu item
 * for a progress view while a request runs, and the activity finishes once the server reports
 * success.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.MediNapAdapter;
import com.rennonor.SchoolDiary.daycare.DayCareHelper;
import com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment;
import com.rennonor.SchoolDiary.listener.IDayCareHelper;
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.pojo.MediNap;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Implements IDayCareHelper: its getters expose the child-selection fragment and this activity,
 * and onSuccess is the entry point that starts a save.
 */
public class DCMedicationsActivity extends BaseActivity implements IDayCareHelper {

    private ListView listView;
    private ViewFlipper viewFlipper;
    private MediNapAdapter adapter;
    private TextView tvTotalDuration;
    private DayCareMultipleSelectChildFragment multipleChildFragment;
    /**
     * Rows backing the list; on the medication screen each row holds a Medication, on the nap
     * screen a NapTime.
     */
    private ArrayList<MediNap> mediNapList;
    private String screen;
    /**
     * Children to save for, refreshed from the selection fragment in onResume and sent with
     * non-split saves.
     */
    private ArrayList<Long> childIds;
    /**
     * groupId stays 0 unless init finds stored entries; the update menu passes 0 on as a null
     * group.
     */
    private long childId, groupId = 0;
    private Context context;
    private Calendar dateTime;
    /**
     * isUpdating turns true only when stored entries existed for the day, and makes onSuccess
     * update instead of post.
     */
    private boolean isMedication, isUpdating = false;
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    /**
     * Stored entries bucketed by correlation id; each bucket becomes at most one row.
     */
    private HashMap<Integer, ArrayList<FieldEntry>> fieldHash;
    private ArrayList<FieldEntry> fields;
    /**
     * Header key used for db reads and for requests; init overwrites it for the chosen screen, and
     * being static the latest value is shared by every instance.
     */
    private static String SCREEN_HEADER_KEY = "ba0a08";
    private ProgressView progressView;
    private MenuItem menuUpdate;
    /**
     * Busy flag observed in onCreate; true while a save request is in flight.
     */
    private MutableLiveData<Boolean> isBusy = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_medications_activity);
        context = this;
        // True starts and shows the spinner and hides the update item, false reverses both; values
        // arrive through postValue from onSuccess and the request callbacks, so the observer runs
        // on the main thread.
        isBusy.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    progressView.start();
                    progressView.setVisibility(View.VISIBLE);
                    menuUpdate.setVisible(false);
                } else {
                    progressView.stop();
                    progressView.setVisibility(View.GONE);
                    menuUpdate.setVisible(true);
                }
            }
        });
        // init runs after the observer is attached, so the list is built once the busy handling is
        // in place.
        init();
    }

    private void init() {

        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);

        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());

        // A missing "DateIntent" extra yields 0, so the calendar falls to the epoch and the db
        // lookups use that day.
        long timeMilli = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(timeMilli);

        multipleChildFragment = (DayCareMultipleSelectChildFragment) getSupportFragmentManager().findFragmentById(R.id.multipleChildFragment);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        screen = getIntent().getStringExtra("WhichScreen");
        // The nap branch flips the ViewFlipper to its next child and looks up the total-duration
        // view; on the medication screen tvTotalDuration stays null and is passed to the adapter
        // as null.
        if (screen.equalsIgnoreCase("Nap")) {
            isMedication = false;
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.nap), null);
            tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
            viewFlipper.showNext();
            listView = (ListView) findViewById(R.id.listNap);
        } else {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.medications), null);
            listView = (ListView) findViewById(R.id.listMedication);
            isMedication = true;
        }
        childId = getIntent().getLongExtra("child_details", 0);

        // The footer is added before any setAdapter call, the order ListView required on older
        // Android releases.
        listView.addFooterView(getTextViewAddMore());

        mediNapList = new ArrayList<>();
        if (isMedication) {

            SCREEN_HEADER_KEY = "ba0a08";

            // Loads only this child's entries for this screen key and this daycare date.
            fields = db.getAllFieldEntries(childId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime));

            fieldHash = IOUtils.getHashMapWithCorrelationID(fields);

            if (fieldHash.size() > 0) {

                Set<Integer> key = fieldHash.keySet();

                ArrayList<Integer> list = new ArrayList<Integer>();
                list.addAll(key);
                // Sorting the correlation ids makes rows come out in stored order, for example
                // 100, 101, 102, before the medication list is re-sorted by time.
                Collections.sort(list);

                for (int child : list) {

                    ArrayList<FieldEntry> entries = fieldHash.get(child);

                    if (entries.size() > 0) {

                        MediNap mediNap = new MediNap();

                        MediNap.Medication medication = new MediNap.Medication();

                        // Each entry fills one Medication field by its key; entries with any other
                        // key are skipped, and fields with no entry keep MediNap.Medication's
                        // defaults.
                        for (FieldEntry entry : entries) {

                            if (entry.getKey().equals("0be69a")) {

                                medication.setTime(entry.getValue());

                            } else if (entry.getKey().equals("13c161")) {

                                medication.setMedicine(entry.getValue());

                            } else if ((entry != null ? entry.getKey() : "").equals("b0c0e4")) {

                                medication.setDosage(entry.getValue());
                            }
                        }

                        medication.setCorrelationId(child);
                        mediNap.setMedication(medication);
                        mediNapList.add(mediNap);
                    }
                }

                Logger.logger("mediNapList =" + new Gson().toJson(mediNapList));

                // Orders medication rows by their clock time; see sortListByTime for how
                // unparseable times are placed.
                sortListByTime(mediNapList);

                // The group id is read from the first entry of whichever bucket the HashMap yields
                // first.
                groupId = fieldHash.values().iterator().next().iterator().next().getGroupId();

                Logger.logger("Madi_groupId = " + groupId);
                Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));

                // Preselects the children that belong to the loaded group so an update targets the
                // same set.
                multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
                isUpdating = true;

                adapter = new MediNapAdapter(context, R.layout_2.dipercloth_list_item, mediNapList, isMedication, tvTotalDuration);
                listView.setAdapter(adapter);

            } else {

                // No stored entries: the loop runs once and seeds a single blank row with the time
                // placeholder string and empty medicine and dosage, leaving isUpdating false so
                // the save posts new entries.
                for (int i = 0; i < 1; i++) {

                    MediNap mediNap = new MediNap();
                    mediNap.setIsMedication(isMedication);
                    MediNap.Medication medication = new MediNap.Medication();
                    medication.setTime(getResources().getString(R.string.time));
                    medication.setMedicine("");
                    medication.setDosage("");
                    mediNap.setMedication(medication);
                    mediNap.setNapTime(null);
                    mediNapList.add(mediNap);
                    adapter = new MediNapAdapter(context, R.layout_2.dipercloth_list_item, mediNapList, isMedication, tvTotalDuration);
                    listView.setAdapter(adapter);
                }
            }

        } else {

            SCREEN_HEADER_KEY = "a3dca6";

            fields = db.getAllFieldEntries(childId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime));

            fieldHash = IOUtils.getHashMapWithCorrelationID(fields);

            if (fieldHash.size() > 0) {

                Set<Integer> key = fieldHash.keySet();

                ArrayList<Integer> list = new ArrayList<Integer>();
                list.addAll(key);
                Collections.sort(list);

                for (int child : list) {

                    ArrayList<FieldEntry> entries = fieldHash.get(child);

                    // A bucket holding only the total-duration entry is not a nap row; its value
                    // goes to tvTotalDuration instead. For example {total} only sets the text,
                    // {from, to} becomes a row, and {from, to, total} becomes a row with the total
                    // skipped by the inner loop.
                    if (entries.size() > 0 && !(entries.size() == 1 && entries.get(0).getKey().equals("d2f22b"))) {

                        MediNap mediNap = new MediNap();

                        MediNap.NapTime napTime = new MediNap.NapTime();

                        for (FieldEntry entry : entries) {

                            if (entry.getKey().equals("14f35b")) {

                                napTime.setFromTime(entry.getValue());

                            } else if (entry.getKey().equals("8ffcf7")) {

                                napTime.setToTime(entry.getValue());
                            }
                        }

                        napTime.setCorrelationId(child);
                        mediNap.setNapTime(napTime);
                        mediNapList.add(mediNap);

                    } else if (entries.size() == 1) {

                        FieldEntry entry = entries.get(0);

                        if (entry.getKey().equals("d2f22b")) {
                            tvTotalDuration.setText(entry.getValue());
                        }
                    }
                }

                groupId = fieldHash.values().iterator().next().iterator().next().getGroupId();

                Logger.logger("Nap_groupId = " + groupId);
                Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));

                multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
                isUpdating = true;

                adapter = new MediNapAdapter(context, R.layout_2.dipercloth_list_item, mediNapList, isMedication, tvTotalDuration);
                listView.setAdapter(adapter);

            } else {

                // Seeds one blank nap row whose from and to hold the placeholder resource strings.
                for (int i = 0; i < 1; i++) {

                    MediNap mediNap = new MediNap();

                    mediNap.setIsMedication(isMedication);

                    MediNap.NapTime napTime = new MediNap.NapTime();

                    napTime.setFromTime(getResources().getString(R.string.from));
                    napTime.setToTime(getResources().getString(R.string.to));

                    mediNap.setNapTime(napTime);
                    mediNap.setMedication(null);
                    mediNapList.add(mediNap);
                    adapter = new MediNapAdapter(context, R.layout_2.dipercloth_list_item, mediNapList, isMedication, tvTotalDuration);
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logger("getSelectedChildIds() =" + new Gson().toJson(multipleChildFragment.getSelectedChildIds()));
        // Re-read on every resume so the ids reflect the fragment's current selection.
        childIds = multipleChildFragment.getSelectedChildIds();
    }

    /**
     * Sorts in place by parsing each row's medication time as "hh:mm a" in English. For example
     * "09:30 AM" sorts before "01:15 PM". A placeholder or any other unparseable time, or a row
     * with no Medication, makes parseTime return null, and such rows go after all parsed ones.
     */
    private void sortListByTime(ArrayList<MediNap> target) {

        Collections.sort(target, new Comparator<MediNap>() {

            SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            private Date parseTime(MediNap item) {
                try {
                    return f.parse(item.getMedication().getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public int compare(MediNap lhs, MediNap rhs) {

                Date l = parseTime(lhs);
                Date r = parseTime(rhs);
                if (l == null || r == null) {
                    // A null left side returns 1 so it sorts later, a null right side returns -1,
                    // and two nulls compare equal; Collections.sort is stable, so rows that both
                    // fail to parse keep their load order.
                    return l == null ? (r == null ? 0 : 1) : -1;
                }
                return l.compareTo(r);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_loader, menu);

        menuUpdate = menu.findItem(R.id.action_update);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_update:

                // A groupId of 0 means nothing was loaded, so checkForSuccess gets null instead.
                DayCareHelper.INSTANCE.checkForSuccess(this, groupId != 0 ? groupId : null);

                break;

            case android.R.id.home:

                finish();

                break;
        }

        return true;
    }

    /**
     * Builds the bold centred "add more" footer; each tap adds one blank row of the current
     * screen's type through the adapter and redraws the list.
     */
    private TextView getTextViewAddMore() {

        TextView tvAddMore = new TextView(context);
        tvAddMore.setText(getResources().getString(R.string.add_more));
        tvAddMore.setClickable(true);
        tvAddMore.setBackgroundResource(R.drawable.daycare_border);
        tvAddMore.setGravity(Gravity.CENTER);
        tvAddMore.setTypeface(Typeface.DEFAULT_BOLD);

        tvAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediNap mediNap = new MediNap();

                mediNap.setIsMedication(isMedication);

                if (isMedication) {
                    MediNap.Medication medication = new MediNap.Medication();
                    medication.setTime(getResources().getString(R.string.time));
                    medication.setMedicine("");
                    medication.setDosage("");
                    mediNap.setMedication(medication);
                    mediNap.setNapTime(null);

                } else {
                    MediNap.NapTime napTime = new MediNap.NapTime();
                    napTime.setFromTime(getResources().getString(R.string.from));
                    napTime.setToTime(getResources().getString(R.string.to));
                    mediNap.setNapTime(napTime);
                    mediNap.setMedication(null);
                }

                adapter.add(mediNap);
                adapter.notifyDataSetChanged();
            }
        });

        return tvAddMore;
    }

    /**
     * Rebuilds every entry from mediNapList, renumbering correlation ids from 100 in list order
     * and writing them back into the rows, then sends them as an update of groupId. For example
     * three rows become 100, 101 and 102, whatever ids they were loaded with.
     */
    private void updateDataToServer(boolean split) {

        FieldEntry filed;

        int correlationId;

        fields = new ArrayList<>();

        if (isMedication) {

            // With no rows, placeholder entries are built at correlation id 100, but their values
            // are "Time" or empty, so the filter below removes them all and the request carries no
            // entries.
            if (mediNapList.size() == 0) {

                filed = FieldEntry.getField("0be69a", "Time", childId, 100, dateTime);
                fields.add(filed);

                filed = FieldEntry.getField("b0c0e4", "", childId, 100, dateTime);
                fields.add(filed);

                filed = FieldEntry.getField("13c161", "", childId, 100, dateTime);
                fields.add(filed);

            } else {
                for (int i = 0; i < mediNapList.size(); i++) {

                    MediNap.Medication medication = mediNapList.get(i).getMedication();

                    correlationId = i + 100;

                    medication.setCorrelationId(correlationId);
                    mediNapList.get(i).getMedication().setCorrelationId(correlationId);

                    filed = FieldEntry.getField("0be69a", medication.getTime(), childId, correlationId, dateTime);
                    fields.add(filed);

                    filed = FieldEntry.getField("b0c0e4", medication.getDosage(), childId, correlationId, dateTime);
                    fields.add(filed);

                    filed = FieldEntry.getField("13c161", medication.getMedicine(), childId, correlationId, dateTime);
                    fields.add(filed);
                }
            }

        } else {

            if (mediNapList.size() == 0) {

                filed = FieldEntry.getField("14f35b", "From", childId, 100, dateTime);
                fields.add(filed);

                filed = FieldEntry.getField("8ffcf7", "To", childId, 100, dateTime);
                fields.add(filed);

            } else {

                for (int i = 0; i < mediNapList.size(); i++) {

                    MediNap.NapTime napTime = mediNapList.get(i).getNapTime();

                    correlationId = i + 100;

                    napTime.setCorrelationId(correlationId);
                    mediNapList.get(i).getNapTime().setCorrelationId(correlationId);

                    // A from or to time still equal to the literal "From" or "To", or null, is
                    // sent as an empty value, which the filter then drops.
                    if ((napTime.getFromTime() != null) && !(napTime.getFromTime()).equals("From")) {

                        filed = FieldEntry.getField("14f35b", napTime.getFromTime(), childId, correlationId, dateTime);
                        fields.add(filed);

                    } else {

                        filed = FieldEntry.getField("14f35b", "", childId, correlationId, dateTime);
                        fields.add(filed);
                    }

                    if ((napTime.getToTime() != null) && !(napTime.getToTime()).equals("To")) {

                        filed = FieldEntry.getField("8ffcf7", napTime.getToTime(), childId, correlationId, dateTime);
                        fields.add(filed);

                    } else {

                        filed = FieldEntry.getField("8ffcf7", "", childId, correlationId, dateTime);
                        fields.add(filed);
                    }
                }
            }
        }

        // Drops null entries, null or empty values, "Time" in any letter case, and the exact
        // strings "From" and "To", so placeholder rows and blank fields never reach the server.
        for (final Iterator<FieldEntry> iterator = fields.iterator(); iterator.hasNext(); ) {

            FieldEntry entry = iterator.next();

            if (entry == null ||
                    entry.getValue() == null ||
                    TextUtils.isEmpty(entry.getValue()) ||
                    entry.getValue().equalsIgnoreCase("Time") ||
                    entry.getValue().equals("From") || entry.getValue().equals("To")) {
                iterator.remove();
            }
        }

        FieldEntryRequest request = new FieldEntryRequest();

        // Clears the busy state whatever the outcome; only a successful response closes the
        // activity, so on failure the screen stays open with its rows intact.
        Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit> onFinish = response -> {

            isBusy.postValue(false);

            if (response.isSuccess()) {

                finish();
            }

            return Unit.INSTANCE;
        };

        // A plain update sends the selected children; a split sends only this child's id through
        // splitFieldEntries against the same group.
        if (!split) {

            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);

            daycareTask.postFieldEntries(request, loggedInUserId, groupId, onFinish);

        } else {

            // This local list shadows the childIds field, so the split request never includes the
            // other selected children.
            ArrayList<Long> childIds = new ArrayList<>();
            childIds.add(childId);

            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);

            daycareTask.splitFieldEntries(request, loggedInUserId, groupId, onFinish);
        }
    }

    /**
     * Builds entries for a day with no stored group and posts them as new. Correlation ids run
     * from 100 in list order like the update path but are not written back into the rows. The same
     * placeholder filter runs before sending.
     */
    private void postDataToServer() {

        fields = new ArrayList<>();

        int correlationId;

        FieldEntry filed;

        // Compared case-sensitively against "Nap", so the branch chosen here follows the exact
        // extra value.
        if (screen.equals("Nap")) {

            for (int i = 0; i < mediNapList.size(); i++) {

                MediNap.NapTime napTime = mediNapList.get(i).getNapTime();

                correlationId = i + 100;

                if ((napTime.getFromTime() != null) && !(napTime.getFromTime()).equals("From")) {

                    filed = FieldEntry.getField("14f35b", napTime.getFromTime(), childId, correlationId, dateTime);
                    fields.add(filed);

                } else {

                    filed = FieldEntry.getField("14f35b", "", childId, correlationId, dateTime);
                    fields.add(filed);
                }

                if ((napTime.getToTime() != null) && !(napTime.getToTime()).equals("To")) {

                    filed = FieldEntry.getField("8ffcf7", napTime.getToTime(), childId, correlationId, dateTime);
                    fields.add(filed);

                } else {

                    filed = FieldEntry.getField("8ffcf7", "", childId, correlationId, dateTime);
                    fields.add(filed);
                }
            }

        } else {

            for (int i = 0; i < mediNapList.size(); i++) {
                MediNap mediNap = mediNapList.get(i);
                correlationId = i + 100;
                // Medication entries are added in time, medicine, dosage order for each row; empty
                // medicine or dosage values are removed by the filter below.
                fields.add(FieldEntry.getField("0be69a", mediNap.getMedication().getTime(), childId, correlationId, dateTime));
                fields.add(FieldEntry.getField("13c161", mediNap.getMedication().getMedicine(), childId, correlationId, dateTime));
                fields.add(FieldEntry.getField("b0c0e4", mediNap.getMedication().getDosage(), childId, correlationId, dateTime));
            }
        }

        for (final Iterator<FieldEntry> iterator = fields.iterator(); iterator.hasNext(); ) {

            FieldEntry entry = iterator.next();

            if (entry == null ||
                    entry.getValue() == null ||
                    TextUtils.isEmpty(entry.getValue()) ||
                    entry.getValue().equalsIgnoreCase("Time") ||
                    entry.getValue().equals("From") || entry.getValue().equals("To")) {
                iterator.remove();
            }
        }

        FieldEntryRequest request = new FieldEntryRequest();

        request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);

        // No group id is passed because none was loaded for this day.
        daycareTask.postFieldEntries(request, loggedInUserId, null, response -> {

            isBusy.postValue(false);

            if (response.isSuccess()) {

                finish();
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public void onSuccess(boolean split) {

        if (!split) {

            isBusy.postValue(true);

            if (isUpdating) {

                updateDataToServer(split);

            } else {

                postDataToServer();
            }

        } else if (isUpdating) {

            isBusy.postValue(true);

            updateDataToServer(split);
        }
    }

    @Override
    public DayCareMultipleSelectChildFragment getMultipleChildrenSelectFragment() {

        // Returns the fragment found in init; before init runs this is null.
        return multipleChildFragment;
    }

    @NotNull
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}
