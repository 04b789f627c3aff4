/*
 * Lets a user add or edit food entries (item, unit, quantity and time) under one meal header for a
 * daycare day, for either a single child or a list of children. init() reads the intent extras,
 * loads prefilled items from DaycareTask into a time-sorted adapter and, in edit mode, fills the
 * form from a stored DayCareFood. The update menu item hands the activity to
 * DayCareHelper.checkForSuccess; the IDayCareHelper onSuccess callback then sets isBusy and sends
 * either an update request or a new post. A successful send stores the first selected child id as
 * the header's last entered child and returns to DayCareFoodListActivity.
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
import com.rennonor.SchoolDiary.R;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class DayCareAddFoodActivty extends BaseActivity implements IDayCareHelper {

    /**
     * Placeholder value; any field whose value equals it is dropped before a request is built.
     */
    private static String SELECT = "-- Select --";
    /**
     * Suffix cut from field values before sending, so "2 Serve" is sent as "2"; it is also passed
     * to DCDetailsActivity as POSTFIX.
     */
    private static String UNIT = " Serve";

    private Context context;
    private EditText edtItem, edtUnit, edtQuantity;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * foods is the prefilled list shown by the adapter, dayCareFoodsList is the stored list read
     * from preferences in edit mode, and postfoodlist is the list last assembled for sending.
     */
    private ArrayList<DayCareFood> foods, dayCareFoodsList, postfoodlist;
    private DayCareAddFoodLiquidAdapter dayCareAddFoodLiquidAdapter;
    private ArrayList<FieldEntry> fields;
    /**
     * multipleEntryTime mirrors the time label after every change, except that clearing the time
     * sets it to "" rather than to the label text.
     */
    private String screen, headerName, headerKey, multipleEntryTime;
    /**
     * A childId of 0 selects multiple-children mode, in which children is parsed from the
     * "child_list" JSON extra.
     */
    private long childId, groupId;
    private String childrenStr;
    private Calendar dateTime;
    private ImageView removeItem, removeUnit, removeQuantity;
    private Button removeTime;
    private TextView tvTimeValue;
    private ProgressView progressView;
    private MenuItem menuUpdate;
    private ToggleButton toggleButton;
    private DayCareFood dayCareFood;
    private List<Child> children;
    /**
     * isUpdating becomes true only in edit mode and makes onSuccess call updateDataToServer
     * instead of postDataToServer; isNewEntry is passed to the adapter.
     */
    private boolean isUpdating = false, isNewEntry;
    private ArrayList<String> visibleEntries;
    private int position;
    private ScrollView scrollView;
    /**
     * Resolved from the application's data component when the instance is constructed, before
     * onCreate runs.
     */
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    /**
     * Refreshed from the child fragment's selection in every onResume; requests are sent for these
     * ids, and the first one is saved as the last entered child after a success.
     */
    private ArrayList<Long> childIds;
    /**
     * These are static, so they are shared by every instance; they are assigned only in init when
     * headerName is present and are read later by the request builders.
     */
    private static String SCREEN_HEADER_KEY;
    private static String SCREEN_HEADER;
    private DayCareMultipleSelectChildFragment multipleChildFragment;
    /**
     * Drives the progress view and the update menu item through the observer registered in
     * onCreate.
     */
    private MutableLiveData<Boolean> isBusy = new MutableLiveData<>();

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can load the
        // vector drawables this screen uses from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_add_food_activity);
        context = this;
        // Posting true starts and shows the progress view and hides the update item; posting false
        // reverses both, so a second save cannot be started while a request is running.
        isBusy.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isBusy) {
                if (isBusy) {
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
        init();
    }

    private void init() {
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.add_food), null);

        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // With no "DateIntent" extra the calendar is set to 0 ms, the epoch, and that date then
        // goes into every request.
        long dateInMilli = getIntent().getLongExtra("DateIntent", 0L);
        dateTime.setTimeInMillis(dateInMilli);
        screen = getIntent().getStringExtra("tag_ids");
        headerName = getIntent().getStringExtra("headerName");
        headerKey = getIntent().getStringExtra("headerkey");
        childId = getIntent().getLongExtra("child_id", 0);
        groupId = getIntent().getLongExtra("groupId", 0);
        Logger.logger("groupIdFood = " + groupId);
        Logger.logger("headerName = " + headerName);

        // Multiple-children mode: the children list is rebuilt from Gson JSON with a TypeToken,
        // because the generic List<Child> type is otherwise erased at runtime.
        if (childId == 0) {
            childrenStr = getIntent().getStringExtra("child_list");
            Type type = new TypeToken<List<Child>>() {
            }.getType();
            children = new Gson().fromJson(childrenStr, type);
        }
        edtItem = (EditText) findViewById(R.id.edtItem);
        edtUnit = (EditText) findViewById(R.id.edtUnit);
        edtQuantity = (EditText) findViewById(R.id.edtQuantity);
        recyclerView = (RecyclerView) findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        foods = new ArrayList<>();
        removeItem = (ImageView) findViewById(R.id.removeItem);
        removeUnit = (ImageView) findViewById(R.id.removeUnit);
        removeQuantity = (ImageView) findViewById(R.id.removeQuantity);
        removeTime = (Button) findViewById(R.id.removeTime);
        tvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        // The time label starts at the current system time, and multipleEntryTime copies that text
        // so a save made without opening the picker still carries a time.
        tvTimeValue.setText(DateUtils.currentSystemTimeForDayCare(context));
        multipleEntryTime = (String) tvTimeValue.getText();
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The entry form starts collapsed; a checked toggle means hidden and an unchecked toggle
        // means shown.
        scrollView.setVisibility(View.GONE);

        // On KitKat and later the show and hide change is animated with a 400 ms AutoTransition;
        // older versions only switch the visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AutoTransition expandCollapseTransition = new AutoTransition();
            expandCollapseTransition.setDuration(400);
            expandCollapseTransition.setInterpolator(AnimUtils.INSTANCE.getFastOutSlowInInterpolator(context));
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionManager.beginDelayedTransition(scrollView, expandCollapseTransition);
                    ToggleButton toggleBtn = (ToggleButton) v;
                    if (toggleBtn.isChecked())
                        scrollView.setVisibility(View.GONE);
                    else
                        scrollView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToggleButton toggleBtn = (ToggleButton) v;
                    if (toggleBtn.isChecked())
                        scrollView.setVisibility(View.GONE);
                    else
                        scrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        multipleChildFragment = (DayCareMultipleSelectChildFragment) getSupportFragmentManager().findFragmentById(R.id.multipleChildFragment);

        // Below Lollipop a bitmap cross is used; otherwise one wrapped vector drawable instance is
        // shared by all three clear buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            removeItem.setImageResource(R.drawable.btn_cross);
            removeUnit.setImageResource(R.drawable.btn_cross);
            removeQuantity.setImageResource(R.drawable.btn_cross);
        } else {
            Drawable d = DrawableCompat.wrap(VectorDrawableCompat.create(getResources(), R.drawable.vector_cross, null));
            removeItem.setImageDrawable(d);
            removeUnit.setImageDrawable(d);
            removeQuantity.setImageDrawable(d);
        }

        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtItem.setText("");
            }
        });
        removeUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtUnit.setText("");
            }
        });
        removeQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtQuantity.setText("");
            }
        });

        // Preferences are scoped to the logged-in user; they supply the last entered child id for
        // the prefill and, in edit mode, the stored food list.
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // The prefill and the static header fields depend on headerName; without it foods stays
        // empty and SCREEN_HEADER_KEY keeps whatever value an earlier instance set.
        if (headerName != null) {
            SCREEN_HEADER_KEY = headerKey;
            SCREEN_HEADER = headerName;
            foods = daycareTask.getPreFilledFoodItems(loggedInUserId, headerKey, DateUtils.getDaycareDate(dateTime), userPreferenceManager.getDaycareLastEnteredChildId(headerKey));
            Logger.logger("foodsList = " + new Gson().toJson(foods));
        }

        // Clearing the time shows the select label but empties multipleEntryTime, so an empty time
        // string is what gets sent.
        removeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTimeValue.setText(context.getResources().getString(R.string.day_care_selete));
                multipleEntryTime = "";
            }
        });

        isNewEntry = true;
        dayCareFoodsList = new ArrayList<>();
        dayCareFood = new DayCareFood();
        // Edit mode: the entry at "position" (default 0) of the stored list fills the form, the
        // form is expanded, and the group's child ids are preselected in the fragment.
        if (screen != null && screen.equals("WhichScreen")) {
            isNewEntry = false;
            scrollView.setVisibility(View.VISIBLE);
            toggleButton.setChecked(false);
            position = getIntent().getIntExtra("position", 0);
            Logger.logger("ObjectPosition = " + position);
            dayCareFoodsList = userPreferenceManager.getDayCareFoodData();
            dayCareFood = dayCareFoodsList.get(position);
            Logger.logger("FoodName = " + dayCareFood.getName());
            edtItem.setText(dayCareFood.getName());
            edtUnit.setText(dayCareFood.getUnit());
            edtQuantity.setText(dayCareFood.getQuantity());
            // A stored timestamp of "" shows the select label instead of an empty label.
            if (dayCareFood.getTimestamp() != null && dayCareFood.getTimestamp().equals("")) {
                tvTimeValue.setText(context.getResources().getString(R.string.day_care_selete));
            } else {
                tvTimeValue.setText(dayCareFood.getTimestamp());
            }
            multipleEntryTime = (String) tvTimeValue.getText();
            isUpdating = true;
            Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));
            multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
        }
        // The list is sorted ascending by time and then reversed, so the newest item comes first:
        // "08:00 AM" and "12:30 PM" become [12:30 PM, 08:00 AM].
        sortListByTime(foods);
        Collections.reverse(foods);
        // The adapter receives the three edit fields, the header key and isNewEntry along with the
        // sorted list.
        dayCareAddFoodLiquidAdapter = new DayCareAddFoodLiquidAdapter(context, foods, edtItem, edtUnit, edtQuantity, headerKey, isNewEntry);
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
        // The selection is read on resume so childIds matches what the fragment currently shows
        // before any save can use it.
        childIds = multipleChildFragment.getSelectedChildIds();
    }

    /**
     * Opens a 12-hour time picker whose starting hour and minute are taken from the current label
     * after it is converted to 24-hour text.
     */
    public void chooseDate(TextView tvTimeValue) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, timeSetListener, DateUtils.getHoursORMinutes(DateUtils.format12TO24(tvTimeValue.getText().toString()), 11), DateUtils.getHoursORMinutes(DateUtils.format12TO24(tvTimeValue.getText().toString()), 12), false);
        timePickerDialog.show();
    }

    /**
     * Writes the picked time to the label in 12-hour form and copies that text into
     * multipleEntryTime, which the save paths read.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            tvTimeValue.setText(DateUtils.format24TO12(hourOfDay, minute));
            multipleEntryTime = (String) tvTimeValue.getText();
            Logger.logger("multipleEntryTime = " + multipleEntryTime);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menuUpdate = menu.findItem(R.id.action_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home behaves like back. Update takes a snapshot of the adapter's list and passes the
        // activity to DayCareHelper, with groupId, or null when groupId is 0.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_update:
                Logger.logger("isUpdating =" + isUpdating);
                postfoodlist = dayCareAddFoodLiquidAdapter.getDayCareFoodList();
                Logger.logger("DaycareFoodListIsMulti =" + new Gson().toJson(postfoodlist));
                DayCareHelper.INSTANCE.checkForSuccess(this, groupId != 0 ? groupId : null);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the list screen is started again with the child id, the
        // date in milliseconds and the header name under "tag_ids". The success callbacks also
        // call this method, so a completed save returns to the list.
        super.onBackPressed();
        Intent intent = new Intent(context, DayCareFoodListActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra("DateIntent", dateTime.getTime().getTime());
        intent.putExtra("tag_ids", headerName);

        startActivity(intent);
        finish();
    }

    /**
     * Orders items by their "hh:mm a" timestamps parsed in English; a timestamp that fails to
     * parse makes the pair compare as 0, which leaves their order to the stable sort.
     */
    private void sortListByTime(ArrayList<DayCareFood> foods) {
        Collections.sort(foods, new Comparator<DayCareFood>() {
            SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            @Override
            public int compare(DayCareFood foods1, DayCareFood foods2) {
                int strReturn = 0;
                try {
                    Date d1 = f.parse(foods1.getTimestamp());
                    Date d2 = f.parse(foods2.getTimestamp());
                    strReturn = d1.compareTo(d2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strReturn;
            }
        });
    }

    /******************************************************************************************
     * Update food-List Methods Start
     *****************************************************************************************/

    private void updateDataToServer(boolean is_split) {// for update
        // The update path builds exactly four fields from the form (item, unit, quantity, time)
        // under the key set for the header. A header other than the five listed leaves fields
        // empty.
        fields = new ArrayList<>();
        if (headerName.equals("breakfast")) {
            fields.add(FieldEntry.getField("r1wnns", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("jure3k", edtUnit.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("q34b7m", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("6f3sw1", multipleEntryTime, childId, 100, dateTime));

        } else if (headerName.equals("lunch")) {
            fields.add(FieldEntry.getField("4gh6ui", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("e45tbn", edtUnit.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("wss23g", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("3srw4g", multipleEntryTime, childId, 100, dateTime));

        } else if (headerName.equals("dinner")) {
            fields.add(FieldEntry.getField("vfs32n", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("wqnn53h", edtUnit.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("ff43jo", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("weg55jn", multipleEntryTime, childId, 100, dateTime));

        } else if (headerName.equals("snacksPm")) {
            fields.add(FieldEntry.getField("qq28nr", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("bnd4g2", edtUnit.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("d5g2f6", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("wdd35n", multipleEntryTime, childId, 100, dateTime));

        } else if (headerName.equals("snacksAm")) {
            fields.add(FieldEntry.getField("wwf3r2", edtItem.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("gee23r", edtUnit.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("q22rht", edtQuantity.getText().toString(), childId, 100, dateTime));
            fields.add(FieldEntry.getField("5hfds2", multipleEntryTime, childId, 100, dateTime));
        }

        // The filter drops null, "NONE" and placeholder values, drops values containing "/" plus
        // the number of children when a children list exists (with 3 children, "2/3" is removed),
        // and cuts the unit suffix from the rest.
        for (Iterator<FieldEntry> iterator = fields.iterator(); iterator.hasNext(); ) {
            FieldEntry field = iterator.next();
            if (field.getValue() == null || field.getValue().equals("NONE") || field.getValue().equals(SELECT)) {
                iterator.remove();
            } else {
                if (children != null && field.getValue().contains("/" + children.size())) {
                    iterator.remove();
                } else if (field.getValue().contains(UNIT)) {
                    field.setValue(field.getValue().substring(0, field.getValue().indexOf(UNIT)));
                } else {
                    field.setValue(field.getValue());
                }
            }
        }

        FieldEntryRequest request = new FieldEntryRequest();
        // The callback clears isBusy whatever the outcome; only a success saves the first selected
        // child id under headerKey and goes back, and a failure leaves the form open.
        Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit> callback = new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
            @Override
            public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> responseStringRetrofitResponse) {
                isBusy.postValue(false);
                if (responseStringRetrofitResponse.isSuccess()) {
                    long previousChildId_update = childIds.get(0);
                    Logger.logger("previousChildId_update = " + previousChildId_update);

                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    userPreferenceManager.setDaycareLastEnteredChildId(headerKey, previousChildId_update);
                    onBackPressed();
                }
                return Unit.INSTANCE;
            }
        };
        // Without a split, the request covers every selected child and goes through
        // postFieldEntries with groupId. With a split, it carries only this screen's childId and
        // goes through splitFieldEntries.
        if (!is_split) {
            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
            daycareTask.postFieldEntries(request, loggedInUserId, groupId, callback);
        } else {
            ArrayList<Long> childIdsSingle = new ArrayList<>();
            childIdsSingle.add(childId);
            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIdsSingle);
            daycareTask.splitFieldEntries(request, loggedInUserId, groupId, callback);
        }
    }
    /*****************************************************************************************
     * Update food-List Methods Close
     *****************************************************************************************/

    /******************************************************************************************
     * Post food-List Methods Start
     *****************************************************************************************/
    private void postDataToServer() {
        fields = new ArrayList<>();
        // Single-child post: a null request means no field survived the filter, so isBusy is
        // cleared and the user is asked to fill the data.
        if (childId != 0) {// means single
            FieldEntryRequest obj = getDaycareHeaderObject(childId);
            Logger.logger("postData11 =" + new Gson().toJson(obj));
            if (obj != null) {
                fields.addAll(obj.getHeaders().get(0).getFields());
                Logger.logger("postData =" + new Gson().toJson(obj));
                // A new single-child post sends a null group id.
                daycareTask.postFieldEntries(obj, loggedInUserId, null, new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                    @Override
                    public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> responseStringRetrofitResponse) {
                        isBusy.postValue(false);
                        if (responseStringRetrofitResponse.isSuccess()) {
                            long previousChildId = childIds.get(0);
                            Logger.logger("previousChildId = " + previousChildId);
                            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                            userPreferenceManager.setDaycareLastEnteredChildId(headerKey, previousChildId);
                            onBackPressed();
                        }
                        return Unit.INSTANCE;
                    }
                });

            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }
        } else {// means multiple
            // Multiple-children post: one request is built per child, empty ones are skipped and
            // each kept request has its Child attached. If the helper finds data, the details are
            // shown in DCDetailsActivity under request code 1.
            ArrayList<FieldEntryRequest> details = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                FieldEntryRequest obj = getDaycareHeaderObject(child.getId());
                if (obj != null) {
                    obj.setChild(child);
                    details.add(obj);
                }
            }
            if (Common.INSTANCE.checkDataFieldOrNot(details)) {
                ArrayList<FieldEntryRequest> newDetails = Common.INSTANCE.manageVisibleEntries(details, visibleEntries);
                Intent intent = new Intent(this, DCDetailsActivity.class);
                intent.putExtra("SCREEN_HEADER_KEY",  SCREEN_HEADER_KEY);
                intent.putExtra("SCREEN_HEADER", SCREEN_HEADER);
                intent.putExtra("POSTFIX", UNIT);
                intent.putExtra("DETAILS", new Gson().toJson(newDetails));
                intent.putExtra("child_list", new Gson().toJson(children));
                startActivityForResult(intent, 1);
            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 only clears isBusy; the result code and the returned data are not read.
        if (requestCode == 1) {
            isBusy.postValue(false);
        }
    }

    /**
     * Builds four fields for each food item (the adapter's items plus the form's item) for the
     * given childId. Fields of the same item share entryId = 100 + index, so the first item gets
     * 100 and the third gets 102. Returns null when nothing survives the filter.
     */
    private FieldEntryRequest getDaycareHeaderObject(long childId) {
        ArrayList<FieldEntry> fields = new ArrayList<>();
        long entryId = 0;
        if (headerName.equals("breakfast")) {
            postfoodlist = getFoodListForPostData();
            for (int i = 0; i < postfoodlist.size(); i++) {
                entryId = i + 100;
                fields.add(FieldEntry.getFieldForFoodLiquid("r1wnns", postfoodlist.get(i).getName(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("jure3k", postfoodlist.get(i).getUnit(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("q34b7m", postfoodlist.get(i).getQuantity(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("6f3sw1", postfoodlist.get(i).getTimestamp(), childId, 100, dateTime, entryId));
            }

        } else if (headerName.equals("lunch")) {
            postfoodlist = getFoodListForPostData();
            for (int i = 0; i < postfoodlist.size(); i++) {
                entryId = i + 100;
                fields.add(FieldEntry.getFieldForFoodLiquid("4gh6ui", postfoodlist.get(i).getName(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("e45tbn", postfoodlist.get(i).getUnit(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("wss23g", postfoodlist.get(i).getQuantity(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("3srw4g", postfoodlist.get(i).getTimestamp(), childId, 100, dateTime, entryId));
            }

        } else if (headerName.equals("dinner")) {
            postfoodlist = getFoodListForPostData();
            for (int i = 0; i < postfoodlist.size(); i++) {
                entryId = i + 100;
                fields.add(FieldEntry.getFieldForFoodLiquid("vfs32n", postfoodlist.get(i).getName(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("wqnn53h", postfoodlist.get(i).getUnit(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("ff43jo", postfoodlist.get(i).getQuantity(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("weg55jn", postfoodlist.get(i).getTimestamp(), childId, 100, dateTime, entryId));
            }

        } else if (headerName.equals("snacksPm")) {
            postfoodlist = getFoodListForPostData();
            for (int i = 0; i < postfoodlist.size(); i++) {
                entryId = i + 100;
                fields.add(FieldEntry.getFieldForFoodLiquid("qq28nr", postfoodlist.get(i).getName(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("bnd4g2", postfoodlist.get(i).getUnit(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("d5g2f6", postfoodlist.get(i).getQuantity(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("wdd35n", postfoodlist.get(i).getTimestamp(), childId, 100, dateTime, entryId));
            }

        } else if (headerName.equals("snacksAm")) {
            postfoodlist = getFoodListForPostData();
            for (int i = 0; i < postfoodlist.size(); i++) {
                entryId = i + 100;
                fields.add(FieldEntry.getFieldForFoodLiquid("wwf3r2", postfoodlist.get(i).getName(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("gee23r", postfoodlist.get(i).getUnit(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("q22rht", postfoodlist.get(i).getQuantity(), childId, 100, dateTime, entryId));
                fields.add(FieldEntry.getFieldForFoodLiquid("5hfds2", postfoodlist.get(i).getTimestamp(), childId, 100, dateTime, entryId));
            }
        }

        // This is the same filter as in the update path: null, "NONE", the placeholder and
        // "/children count" values are removed, and the " Serve" suffix is cut.
        for (Iterator<FieldEntry> iterator = fields.iterator(); iterator.hasNext(); ) {
            FieldEntry field = iterator.next();
            if (field.getValue() == null || field.getValue().equals("NONE") || field.getValue().equals(SELECT)) {
                iterator.remove();
            } else {
                if (children != null && field.getValue().contains("/" + children.size())) {
                    iterator.remove();
                } else if (field.getValue().contains(UNIT)) {
                    field.setValue(field.getValue().substring(0, field.getValue().indexOf(UNIT)));
                } else {
                    field.setValue(field.getValue());
                }
            }
        }

        FieldEntryRequest obj = new FieldEntryRequest();
        if (fields.size() > 0) {
            // Each field carries the childId argument, while the request itself is addressed to
            // the selected childIds.
            obj.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * Returns a new list made of the adapter's items, with the form's item appended when its name,
     * unit or quantity is non-empty; a time alone does not add an item.
     */
    public ArrayList<DayCareFood> getFoodListForPostData() {
        ArrayList<DayCareFood> newFoodEntryList = new ArrayList<>();
        DayCareFood foodEntryList = new DayCareFood();
        foodEntryList.setName(edtItem.getText().toString());
        foodEntryList.setUnit(edtUnit.getText().toString());
        foodEntryList.setQuantity(edtQuantity.getText().toString());
        foodEntryList.setTimestamp(multipleEntryTime);
        if (!foodEntryList.getName().equals("") || !foodEntryList.getUnit().equals("") || !foodEntryList.getQuantity().equals("")) {
            newFoodEntryList.add(foodEntryList);
        }

        Logger.logger("newFoodEntryList.size() = " + newFoodEntryList.size());
        Logger.logger("newFoodEntryList = " + new Gson().toJson(newFoodEntryList));

        // Copying into a new ArrayList keeps the appended form item out of the adapter's own list.
        postfoodlist = new ArrayList<>(dayCareAddFoodLiquidAdapter.getDayCareFoodList());
        if (newFoodEntryList.size() > 0) {
            postfoodlist.addAll(newFoodEntryList);
        }
        Logger.logger("postfoodlist.size() = " + postfoodlist.size());
        Logger.logger("postfoodlist = " + new Gson().toJson(postfoodlist));

        return postfoodlist;
    }
    /******************************************************************************************
     * Post food-List Methods Close
     *****************************************************************************************/

    @Override
    public void onSuccess(boolean is_split) {
        // Without a split, onSuccess sets busy and either updates (edit mode) or posts. With a
        // split, it acts only in edit mode, so a split on a new entry does nothing.
        Logger.logger("split = " + is_split);
        if (!is_split) {
            isBusy.postValue(true);
            if (isUpdating)
                updateDataToServer(is_split);
            else
                postDataToServer();
        } else if (isUpdating) {
            isBusy.postValue(true);
            updateDataToServer(is_split);
        }
    }

    @Override
    public DayCareMultipleSelectChildFragment getMultipleChildrenSelectFragment() {
        // Gives the helper the child selection fragment that was found in init.
        return multipleChildFragment;
    }

    @NotNull
    @Override
    public AppCompatActivity getActivity() {
        // Gives the helper this activity as its host.
        return this;
    }
}
