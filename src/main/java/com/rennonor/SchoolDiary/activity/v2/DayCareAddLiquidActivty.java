/*
 * Lets a user add or edit one liquid entry (water, juice, milk or soup) for one or more daycare
 * children on a given date, and send it to the server. init() reads the intent extras, wires the
 * form, and loads pre-filled items from DaycareTask into a newest-first list adapter. The update
 * menu item passes this activity to DayCareHelper.checkForSuccess; onSuccess() then routes to
 * updateDataToServer when an existing group is being edited, or to postDataToServer for new
 * entries. The isBusy LiveData switches the progress spinner and the update menu item while a
 * request is running. The save path reads state from several fields: headerName,
 * multipleEntryTime, childIds, children and dateTime.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.DayCareAddFoodLiquidAdapter;
import com.rennonor.SchoolDiary.daycare.DayCareHelper;
import com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment;
import com.rennonor.SchoolDiary.listener.IDayCareHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.AnimUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Implements IDayCareHelper so DayCareHelper can reach the child-selection fragment and the host
 * activity and report back through onSuccess.
 */
public class DayCareAddLiquidActivty extends BaseActivity implements IDayCareHelper {

    //Water = bgd33q

    private TextView tvTimeValue;
    private EditText edtItem;
    private EditText edtUnit;
    private EditText edtQuantity;
    private Button removeTime;
    private ImageView removeItem;
    private ImageView removeQuantity;
    /**
     * Stored liquid entries read from preferences in edit mode; the entry at position is the one
     * being edited.
     */
    private ArrayList<DayCareFood> dayCareLiquidList;
    private DayCareFood dayCareFood;
    /**
     * True unless the intent opens an existing entry; passed to the adapter.
     */
    private boolean isNewEntry;
    /**
     * Index into dayCareLiquidList of the entry being edited; comes from the "position" extra.
     */
    private int position;
    /**
     * Diary date. It is set from the "DateIntent" millis extra and stamped on every field sent,
     * and onBackPressed passes it back to the list screen.
     */
    private Calendar dateTime;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Pre-filled items for this header, shown newest first in the adapter. The adapter's list is
     * the base of every new post.
     */
    private ArrayList<DayCareFood> liquids;
    DayCareAddFoodLiquidAdapter dayCareAddFoodLiquidAdapter;
    private String screen;
    /**
     * From the "Flag" extra (default true). In edit mode it locks the item name to the water or
     * milk label.
     */
    private boolean isWaterMilk;
    ProgressView progressView;
    private ToggleButton toggleButton;
    ScrollView scrollView;
    Context context;
    /**
     * The "headerName" extra chooses which field keys are built; "headerkey" is the server header
     * key.
     */
    String headerName, headerKey;
    private DayCareMultipleSelectChildFragment multipleChildFragment;
    /**
     * Child ids selected in the multiple-child fragment. They are captured in onResume and used as
     * the target of every request.
     */
    ArrayList<Long> childIds;
    private ArrayList<FieldEntry> fields;
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    /**
     * Static copies of the header name and key, set in init and used when building requests and
     * the details intent.
     */
    private static String SCREEN_HEADER = null;
    private static String SCREEN_HEADER_KEY = null;
    /**
     * Parsed from the "child_list" JSON only when childId is 0. Its size also drives the "/N"
     * filter on field values.
     */
    List<Child> children;
    String childrenStr;
    /**
     * Placeholder value; any field whose value equals it is dropped before sending.
     */
    private static String SELECT = "-- Select --";
    /**
     * Suffix removed from field values before sending, and passed to the details screen as
     * POSTFIX.
     */
    private static String UNIT = " Serve";
    /**
     * 0 means multiple-child mode; any other value posts for that single child.
     */
    long childId;
    private MenuItem menuUpdate;
    /**
     * Time label text sent as the entry timestamp. It is an empty string after the user clears the
     * time.
     */
    private String multipleEntryTime;
    /**
     * Set only in edit mode; it makes onSuccess call updateDataToServer instead of
     * postDataToServer.
     */
    private boolean isUpdating = false;
    /**
     * Existing group id from the intent; 0 means no group and is sent as null from the update
     * menu.
     */
    private long groupId = 0;
    /**
     * Last list built for posting, either the adapter snapshot or the result of
     * getLiquidListForPostData.
     */
    ArrayList<DayCareFood> postLiquidList;
    private HashMap<Long, ArrayList<FieldEntry>> fieldHash;
    private ArrayList<String> visibleEntries;
    /**
     * Busy flag observed in onCreate; posted true before a request and false when it ends or fails
     * validation.
     */
    private MutableLiveData<Boolean> isBusy = new MutableLiveData<>();


    static {

        // Process-wide AppCompat switch that lets vector drawables referenced from resources
        // inflate on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.rennonor.SchoolDiary.R.layout_2.daycare_add_liquid_activity);

        context = this;


        // While busy, the spinner shows and the update menu item is hidden, so the user cannot
        // start a second save until the callback posts false.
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

        // All view lookup and intent parsing happens here, after the layout is set.
        init();

    }

    /**
     * Runs once from onCreate. It fills state from intent extras, preferences and DaycareTask,
     * configures the form for the header, switches to edit mode when asked, then builds the sorted
     * adapter.
     */
    private void init() {

        UserPreferenceManager preference = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        Common.INSTANCE.showActionBar(this, getResources().getString(com.rennonor.SchoolDiary.R.string.add_liquid), null);
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // A missing extra gives 0, so the date falls back to the epoch.
        long dateInLongFormar=getIntent().getLongExtra("DateIntent",0);
        dateTime.setTimeInMillis(dateInLongFormar);
        screen = getIntent().getStringExtra("tag_ids");
        isWaterMilk = getIntent().getBooleanExtra("Flag", true);
        headerName = getIntent().getStringExtra("headerName");
        headerKey = getIntent().getStringExtra("headerkey");
        childId = getIntent().getLongExtra("child_id", 0);
        groupId = getIntent().getLongExtra("groupId", 0);
        Logger.logger("groupIdFood = " + groupId);
        Logger.logger("headerName = " + headerName);
        tvTimeValue = findViewById(com.rennonor.SchoolDiary.R.id.tvTimeValue);
        edtItem = findViewById(com.rennonor.SchoolDiary.R.id.edtItem);
        edtUnit = findViewById(com.rennonor.SchoolDiary.R.id.edtUnit);
        edtQuantity = findViewById(com.rennonor.SchoolDiary.R.id.edtQuantity);
        removeTime = findViewById(com.rennonor.SchoolDiary.R.id.removeTime);
        removeItem = findViewById(com.rennonor.SchoolDiary.R.id.removeItem);
        removeQuantity = findViewById(com.rennonor.SchoolDiary.R.id.removeQuantity);
        recyclerView = findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        liquids = new ArrayList<>();
        progressView = findViewById(com.rennonor.R.id.progressView);
        toggleButton = findViewById(com.rennonor.SchoolDiary.R.id.toggleButton);
        scrollView = findViewById(com.rennonor.SchoolDiary.R.id.scrollView);
        scrollView.setVisibility(View.GONE);
        // TransitionManager and AutoTransition need KITKAT or later. Older versions get the same
        // toggle without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AutoTransition expandCollapseTransition = new AutoTransition();
            expandCollapseTransition.setDuration(400);

            //By using a custom transition interpolator, we can animate the changes to the layout with a fast-out, slow-in motion
            expandCollapseTransition.setInterpolator(AnimUtils.INSTANCE.getFastOutSlowInInterpolator(context));

            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionManager.beginDelayedTransition(scrollView, expandCollapseTransition);
                    // The logic is inverted: a checked toggle collapses the form and an unchecked
                    // one expands it. The form starts hidden.
                    if (((ToggleButton) v).isChecked()) {
                        scrollView.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((ToggleButton) v).isChecked()) {
                        scrollView.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // With no single child, the child list arrives as JSON and is parsed with a Gson TypeToken
        // so the generic List<Child> type is kept.
        if (childId == 0) {
            childrenStr = getIntent().getStringExtra("child_list");
            Type childType = new TypeToken<List<Child>>() {
            }.getType();
            children = new Gson().fromJson(childrenStr, childType);
        }

        multipleChildFragment = (DayCareMultipleSelectChildFragment) getSupportFragmentManager().findFragmentById(com.rennonor.SchoolDiary.R.id.multipleChildFragment);

        if (headerName != null) {
            SCREEN_HEADER_KEY = headerKey;
            SCREEN_HEADER = headerName;
            // Pre-fill uses the last child id saved for this header key, which the success
            // callbacks write after each save.
            liquids = daycareTask.getPreFilledFoodItems(loggedInUserId, headerKey, DateUtils.getDaycareDate(dateTime), preference.getDaycareLastEnteredChildId(headerKey));

            Logger.logger("foodsList = " + new Gson().toJson(liquids));
        }
        // New entries default to the current time; multipleEntryTime mirrors the label so an
        // untouched time is still sent.
        tvTimeValue.setText(DateUtils.currentSystemTimeForDayCare(context));
        multipleEntryTime = tvTimeValue.getText().toString();

        Logger.logger("multipleEntryTime = " + multipleEntryTime);


        removeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing shows the placeholder and empties multipleEntryTime, so the entry is
                // built with an empty timestamp.
                tvTimeValue.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.day_care_selete));
                multipleEntryTime = "";
            }
        });

        // Before LOLLIPOP a bitmap cross is used; from LOLLIPOP on the vector is loaded through
        // the compat loader. One wrapped drawable instance is shared by both icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            removeItem.setImageResource(com.rennonor.SchoolDiary.R.drawable.btn_cross);
            removeQuantity.setImageResource(com.rennonor.SchoolDiary.R.drawable.btn_cross);
        } else {
            VectorDrawableCompat vectorDrawableCompat =
                    VectorDrawableCompat.create(getResources(), com.rennonor.SchoolDiary.R.drawable.vector_cross, null);
            Drawable crossDrawable = DrawableCompat.wrap(vectorDrawableCompat);
            removeItem.setImageDrawable(crossDrawable);
            removeQuantity.setImageDrawable(crossDrawable);
        }

        if (headerName != null) {
            // Water and milk have a fixed item name, so the field is locked and its clear icon
            // hidden.
            if (headerName.equals("water")) {
                edtItem.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.water));
                edtItem.setClickable(false);
                edtItem.setFocusable(false);
                removeItem.setVisibility(View.GONE);
            }
            if (headerName.equals("milk")) {
                edtItem.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.milk));
                edtItem.setClickable(false);
                edtItem.setFocusable(false);
                removeItem.setVisibility(View.GONE);
            }
        }

        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtItem.setText("");
            }
        });

        removeQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtQuantity.setText("");
            }
        });


        // Defaults for a new entry; the "WhichScreen" branch below replaces them when editing.
        isNewEntry = true;
        dayCareLiquidList = new ArrayList<>();
        dayCareFood = new DayCareFood();

        if (screen != null) {
            // Edit mode: it loads the stored list, fills the form from the chosen entry, marks
            // isUpdating, and preselects the children that belong to groupId.
            if (screen.equals("WhichScreen")) {
                isNewEntry = false;
                scrollView.setVisibility(View.VISIBLE);
                toggleButton.setChecked(false);
                position = getIntent().getIntExtra("position", 0);
                Logger.logger("ObjectPosition = " + position);
                dayCareLiquidList = preference.getDayCareLiquidData();
                dayCareFood = dayCareLiquidList.get(position);
                Logger.logger("FoodName = " + dayCareFood.getName());
                if (isWaterMilk) {
                    edtItem.setClickable(false);
                    edtItem.setFocusable(false);
                    // In edit mode the header key, not headerName, decides the locked water or
                    // milk label.
                    if (headerKey.equals("bgd33q"))
                        edtItem.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.water));
                    else if (headerKey.equals("swk1l3")) {
                        edtItem.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.milk));
                    }
                } else
                    edtItem.setText(dayCareFood.getName());
                edtUnit.setText(dayCareFood.getUnit());
                edtQuantity.setText(dayCareFood.getQuantity());
                // An empty timestamp shows the placeholder. A null timestamp falls to the else
                // branch and is set as is.
                if (dayCareFood.getTimestamp() != null && dayCareFood.getTimestamp().equals(""))
                    tvTimeValue.setText(context.getResources().getString(com.rennonor.SchoolDiary.R.string.day_care_selete));
                else
                    tvTimeValue.setText(dayCareFood.getTimestamp());

                // Keeps the sent time equal to what the label shows after editing.
                multipleEntryTime = tvTimeValue.getText().toString();

                isUpdating = true;
                Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));
                multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
            }
        }


        // Sorts ascending by time, then reverses to put the newest first. For example, 09:00 AM
        // and 02:30 PM end up as 02:30 PM then 09:00 AM. Unparsable times sort first, so after the
        // reverse they are last.
        sortListByTime(liquids);
        Collections.reverse(liquids);

        // The adapter gets the edit fields directly, so tapping a list item can fill the form.
        dayCareAddFoodLiquidAdapter = new DayCareAddFoodLiquidAdapter(context, liquids, edtItem, edtUnit, edtQuantity, headerKey, isNewEntry);
        recyclerView.setAdapter(dayCareAddFoodLiquidAdapter);
        dayCareAddFoodLiquidAdapter.notifyDataSetChanged();

        tvTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(tvTimeValue);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is read each time the screen resumes. Callbacks use this list, including
        // childIds.get(0) as the last entered child.
        childIds = multipleChildFragment.getSelectedChildIds();
    }

    /**
     * Opens a 12-hour time picker that starts at the time shown in tv. The label is converted to
     * 24-hour form before the hour and minute are read from it.
     */
    public void chooseDate(TextView tv) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                timeSetListener,
                DateUtils.getHoursORMinutes(DateUtils.format12TO24(tv.getText().toString()), 11),
                DateUtils.getHoursORMinutes(DateUtils.format12TO24(tv.getText().toString()), 12),
                false);
        timePickerDialog.show();
    }

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The chosen time is written back in 12-hour form, and multipleEntryTime follows it.
            tvTimeValue.setText(DateUtils.format24TO12(hourOfDay, minute));
            multipleEntryTime = tvTimeValue.getText().toString();
            Logger.logger("multipleEntryTime = " + multipleEntryTime);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.rennonor.SchoolDiary.R.menu.menu_loader, menu);
        // Kept so the isBusy observer can hide or show the update action.
        menuUpdate = menu.findItem(com.rennonor.SchoolDiary.R.id.action_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            // Snapshots the adapter list, then asks DayCareHelper to go on. A groupId of 0 is
            // turned into null so the helper sees no group.
            case com.rennonor.SchoolDiary.R.id.action_update:
                Logger.logger("isUpdating =" + isUpdating);
                postLiquidList = dayCareAddFoodLiquidAdapter.getDayCareFoodList();
                Logger.logger("DaycareLiquidListIsMulti =" + new Gson().toJson(postLiquidList));
                DayCareHelper dayCareHelper = DayCareHelper.INSTANCE;
                Long goupIdLong = groupId != 0 ? groupId : null;
                if(goupIdLong!=null)
                dayCareHelper.checkForSuccess(this, goupIdLong);
                else
                dayCareHelper.checkForSuccess(this, null);
                break;

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the list screen is started again with the same child
        // id, date millis and header name as "tag_ids", and this screen finishes.
        super.onBackPressed();
        Intent intent = new Intent(context, DayCareLiquidListActivity.class);
        intent.putExtra("child_id",childId);
        intent.putExtra("DateIntent",dateTime.getTime().getTime());
        intent.putExtra("tag_ids",headerName);
        startActivity(intent);
        finish();
    


    }

    /**
     * Sorts in place by "hh:mm a" time parsed with an English locale.
     */
    private void sortListByTime(ArrayList<DayCareFood> data) {
        Collections.sort(data, new Comparator<DayCareFood>() {
            // One formatter per comparator instance, used only inside this sort.
            private SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            private Date parseTime(String value) {
                try {
                    return f.parse(value);
                } catch (Exception e) {
                    // Any parse failure, including a null timestamp, gives null instead of
                    // throwing.
                    return null;
                }
            }

            @Override
            public int compare(DayCareFood m1, DayCareFood m2) {
                Date date1 = parseTime(m1.getTimestamp());
                Date date2 = parseTime(m2.getTimestamp());
                if (date1 == null || date2 == null) {
                    // Nulls go first: both null compare equal, a null first value is smaller, and
                    // a null second value makes the first larger.
                    return date1 == null ? (date2 == null ? 0 : -1) : 1;
                }
                return date1.compareTo(date2);
            }
        });
    }

    /**
     * Shared callback for the update and split paths. It always clears busy; on success it stores
     * the first selected child as the last entered child for this header and returns to the list.
     * On failure it stays on this screen.
     */
    Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit> callbackUpdate = new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
        @Override
        public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> daycareFieldsGroupResponseStringRetrofitResponse) {

            isBusy.postValue(false);
            if (daycareFieldsGroupResponseStringRetrofitResponse.isSuccess()) {
                long lastSelectedChildId = childIds.get(0);
                UserPreferenceManager preference = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                preference.setDaycareLastEnteredChildId(headerKey, lastSelectedChildId);
                onBackPressed();
            }
            return Unit.INSTANCE;
        }
    };

    /**
     * Builds fields only from the current form, not the list: header-specific keys for item,
     * quantity and time, each stamped with childId and dateTime. Without split it posts to the
     * group for all selected children; with split it sends only childId to be split out of
     * groupId.
     */
    private void updateDataToServer(boolean isSplit) {
        fields = new ArrayList<>();


        if (headerName.equals("water")) {
            fields.add(FieldEntry.getField("4gbc58", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("fbwj5p", multipleEntryTime, childId, 100, dateTime));
        } else if (headerName.equals("juice")) {
            fields.add(FieldEntry.getField("yfa3z1", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("dbhw43", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("dw33fb", multipleEntryTime, childId, 100, dateTime));
        } else if (headerName.equals("milk")) {
            fields.add(FieldEntry.getField("gr4j3u", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("sbcx2a", multipleEntryTime, childId, 100, dateTime));
        } else if (headerName.equals("soup")) {
            fields.add(FieldEntry.getField("rbs68m", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("tsq30k", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("gjy6kd", multipleEntryTime, childId, 100, dateTime));
        }
        Iterator<FieldEntry> iterator = fields.iterator();
        while (iterator.hasNext()) {
            FieldEntry field = iterator.next();
            // Drops empty-choice values (null, "NONE" or the select placeholder).
            if (field.getValue() == null || field.getValue().equals("NONE") || field.getValue().equals(SELECT)) {
                iterator.remove();
            } else {
                // In multiple-child mode, values containing "/" plus the child count are dropped.
                // With 3 children, "2/3" is removed.
                if (children != null && field.getValue().contains("/" + children.size())) {
                    iterator.remove();
                } else {
                    // Cuts the suffix and everything after it, so "2 Serve" becomes "2".
                    if (field.getValue().contains(UNIT)) {
                        int index = field.getValue().indexOf(UNIT);
                        String finalString = field.getValue().substring(0, index);
                        field.setValue(finalString);
                    } else {
                        field.setValue(field.getValue());
                    }
                }
            }
        }

        FieldEntryRequest fieldEntryRequest = new FieldEntryRequest();

        if (!isSplit) {
            fieldEntryRequest.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
            daycareTask.postFieldEntries(fieldEntryRequest, loggedInUserId, groupId, callbackUpdate);
        } else {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(childId);
            fieldEntryRequest.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), ids);
            daycareTask.splitFieldEntries(fieldEntryRequest, loggedInUserId, groupId, callbackUpdate);
        }
    }

    /**
     * New entries. For a single child it posts one request with no group, or shows a toast if
     * nothing was filled. For several children it builds a request per child and, if Common
     * accepts them, opens DCDetailsActivity with the data as JSON under request code 1. Otherwise
     * it toasts.
     */
    private void postDataToServer() {
        fields = new ArrayList<>();
        if (childId != 0) {
            FieldEntryRequest fieldEntry = getDaycareHeaderObject(childId);
            if (fieldEntry != null) {
                // Copies only the first header's fields into fields.
                fields.addAll(fieldEntry.getHeaders().get(0).getFields());
                daycareTask.postFieldEntries(fieldEntry, loggedInUserId, null, new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                    @Override
                    public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> response) {
                        isBusy.postValue(false);
                        if (response.isSuccess()) {
                            long lastSelectedChildId = childIds.get(0);
                            UserPreferenceManager preference = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                            preference.setDaycareLastEnteredChildId(headerKey, lastSelectedChildId);
                            onBackPressed();

                        }

                        return Unit.INSTANCE;
                    }
                });
            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(com.rennonor.SchoolDiary.R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }

        } else {
            ArrayList<FieldEntryRequest> daycareHeaderList = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                // Each child gets its own request built with that child's id. Children whose
                // request is null (nothing filled) are skipped.
                FieldEntryRequest fieldEntry = getDaycareHeaderObject(child.getId());
                if (fieldEntry != null) {
                    fieldEntry.setChild(child);
                    daycareHeaderList.add(fieldEntry);
                }
            }
            if (Common.INSTANCE.checkDataFieldOrNot(daycareHeaderList)) {
                ArrayList<FieldEntryRequest> data = Common.INSTANCE.manageVisibleEntries(daycareHeaderList, visibleEntries);
                Intent toy = new Intent(this, DCDetailsActivity.class);
                toy.putExtra("SCREEN_HEADER_KEY", SCREEN_HEADER_KEY);
                toy.putExtra("SCREEN_HEADER", SCREEN_HEADER);
                toy.putExtra("POSTFIX", UNIT);
                toy.putExtra("DETAILS", new Gson().toJson(data));
                toy.putExtra("child_list", new Gson().toJson(children));
                // Busy stays true until the details screen returns and onActivityResult clears it.
                startActivityForResult(toy, 1);
            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(com.rennonor.SchoolDiary.R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the details launch. Busy is cleared whatever the result code.
        if (requestCode == 1) {
            isBusy.postValue(false);
        }
    }

    /**
     * Builds one request from every item in getLiquidListForPostData: one field per header key per
     * item. The last argument is i + 100, so the first item gets 100 and the second 101. The child
     * id is stamped on each field, but the request targets childIds. An unknown headerName gives
     * no fields.
     */
    private FieldEntryRequest getDaycareHeaderObject(long childId) {
        ArrayList<FieldEntry> liquid_fields = new ArrayList<>();
        if (headerName.equals("water")) {
            postLiquidList = getLiquidListForPostData();
            for (int i = 0; i < postLiquidList.size(); i++) {
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("4gbc58", postLiquidList.get(i).getQuantity(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("fbwj5p", postLiquidList.get(i).getTimestamp(), childId, 100, dateTime, (i + 100)));
            }

        } else if (headerName.equals("juice")) {
            postLiquidList = getLiquidListForPostData();
            for (int i = 0; i < postLiquidList.size(); i++) {
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("yfa3z1", postLiquidList.get(i).getName(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("dbhw43", postLiquidList.get(i).getQuantity(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("dw33fb", postLiquidList.get(i).getTimestamp(), childId, 100, dateTime, (i + 100)));
            }
        } else if (headerName.equals("milk")) {
            postLiquidList = getLiquidListForPostData();
            for (int i = 0; i < postLiquidList.size(); i++) {
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("gr4j3u", postLiquidList.get(i).getQuantity(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("sbcx2a", postLiquidList.get(i).getTimestamp(), childId, 100, dateTime, (i + 100)));
            }
        } else if (headerName.equals("soup")) {
            postLiquidList = getLiquidListForPostData();
            for (int i = 0; i < postLiquidList.size(); i++) {
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("rbs68m", postLiquidList.get(i).getName(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("tsq30k", postLiquidList.get(i).getQuantity(), childId, 100, dateTime, (i + 100)));
                liquid_fields.add(FieldEntry.getFieldForFoodLiquid("gjy6kd", postLiquidList.get(i).getTimestamp(), childId, 100, dateTime, (i + 100)));
            }
        }
        Iterator<FieldEntry> iterator = liquid_fields.iterator();
        while (iterator.hasNext()) {
            FieldEntry field = iterator.next();
            if (field.getValue() == null || field.getValue().equals("NONE") || field.getValue().equals(SELECT)) {
                iterator.remove();
            } else {
                // Same filtering as updateDataToServer: it drops placeholders and "/N" values and
                // strips the serve suffix.
                if (children != null && field.getValue().contains("/" + children.size())) {
                    iterator.remove();
                } else {
                    if (field.getValue().contains(UNIT)) {
                        int index = field.getValue().indexOf(UNIT);
                        String finalString = field.getValue().substring(0, index);
                        field.setValue(finalString);
                    } else {
                        field.setValue(field.getValue());
                    }
                }
            }
        }

        FieldEntryRequest fieldEntryRequest = new FieldEntryRequest();

        Logger.logger("liquid_fields# = " + new Gson().toJson(liquid_fields));
        Logger.logger("liquid_fields_size# = " + liquid_fields.size());

        // An empty field list returns null, which callers treat as "please fill the data".
        if (liquid_fields.size() > 0) {
            Logger.logger("liquid_fields = " + new Gson().toJson(liquid_fields));
            Logger.logger("liquid_childIds = " + new Gson().toJson(childIds));
            fieldEntryRequest.setFieldEntries(liquid_fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
        } else {
            fieldEntryRequest = null;
        }
        return fieldEntryRequest;
    }

    /**
     * Returns a new list: the adapter's items followed by the entry typed in the form, if it has
     * content. Water and milk keys need a quantity; other headers need a name or a quantity. For
     * example, two adapter items plus a typed quantity gives three entries.
     */
    public ArrayList<DayCareFood> getLiquidListForPostData() {
        ArrayList<DayCareFood> newFoodEntryList = new ArrayList<>();

        DayCareFood dayCareFood = new DayCareFood();
        dayCareFood.setName(edtItem.getText().toString());
        dayCareFood.setQuantity(edtQuantity.getText().toString());
        dayCareFood.setTimestamp(multipleEntryTime);
        if (headerKey.equals("bgd33q") || headerKey.equals("swk1l3")) {

            // Water and milk names are fixed labels, so only the quantity shows whether the user
            // typed something.
            if (!dayCareFood.getQuantity().equals("")) {
                newFoodEntryList.add(dayCareFood);
            }
        } else {
            if (!dayCareFood.getName().equals("") || !dayCareFood.getQuantity().equals("")) {
                newFoodEntryList.add(dayCareFood);
            }
        }
        Logger.logger("newFoodEntryList.size() = " + newFoodEntryList.size());
        Logger.logger("newFoodEntryList = " + new Gson().toJson(newFoodEntryList));
        // Copying keeps the adapter's own list unchanged when the typed entry is appended.
        ArrayList<DayCareFood> postList = new ArrayList<>(dayCareAddFoodLiquidAdapter.getDayCareFoodList());
        if (newFoodEntryList.size() > 0)
            postList.addAll(newFoodEntryList);
        Logger.logger("postLiquidList.size() = " + postList.size());
        Logger.logger("postLiquidList = " + new Gson().toJson(postList));
        return postList;
    }

    @Override
    public void onSuccess(boolean isSplit) {
        if (!isSplit) {

            isBusy.postValue(true);
            if (isUpdating) {
                updateDataToServer(isSplit);
            } else {
                postDataToServer();
            }
        } else {
            if (isUpdating) {
                isBusy.postValue(true);
                updateDataToServer(isSplit);
            }
        }

    }

    @Override
    public DayCareMultipleSelectChildFragment getMultipleChildrenSelectFragment() {
        return multipleChildFragment;
    }

    @NotNull
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}
