/*
 * Lists one meal's daycare food entries for a child on a given day and opens the add-food screen.
 * init maps the "tag_ids" extra to a title and a header key, and loads that key's entries for the
 * day and child from DaycareTask. It sorts them latest time first, writes them to user preferences
 * and reads them back before building the adapter. onResume rebuilds the adapter from the same
 * list each time the screen comes to the front.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.FloatingActionButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.DayCareFoodListAdapter;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class DayCareFoodListActivity extends BaseActivity {

    private ArrayList<DayCareFood> tempList;
    private RecyclerView.LayoutManager layoutManager;
    private DayCareFoodListAdapter dayCareFoodListAdapter;
    private RecyclerView recyclerView;
    ArrayList<DayCareFood> dayCareFoodList;
    private FloatingActionButton addData;
    /**
     * Key of the current meal set in init and passed to the adapter and the add screen; being
     * static, all instances share it.
     */
    private static String SCREEN_HEADER_KEY;
    private Calendar dateTime;
    private Context context;
    private long childId;
    private String headerName;
    /**
     * Obtained from the application's data component when the activity is constructed.
     */
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_food_list_activity);
        context = this;
        init();
    }

    private void init() {
        // Only "breakfast", "lunch", "dinner", "snacksAm" and "snacksPm" load entries; any other
        // value leaves dayCareFoodList as the empty list created below.
        headerName = getIntent().getStringExtra("tag_ids");
        addData = (FloatingActionButton) findViewById(R.id.addData);
        recyclerView = (RecyclerView) findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        dayCareFoodList = new ArrayList<>();
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // Epoch millis of the working day; a missing extra gives 0, the epoch.
        long myDate = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(myDate);
        childId = getIntent().getLongExtra("child_id", 0);
        Logger.logger("ChildIdFood = " + childId);

        // Every branch makes the same query and differs only in title and key.
        if (headerName.equals("breakfast")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.breakfast), null);
            SCREEN_HEADER_KEY = "3g1wg5";
            dayCareFoodList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
            Logger.logger("BREAKdayCareFoodList = " + new Gson().toJson(dayCareFoodList));
        }
        else if (headerName.equals("lunch")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.lunch), null);
            SCREEN_HEADER_KEY = "dc22gh";
            dayCareFoodList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        }else if (headerName.equals("dinner")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.dinner), null);
            SCREEN_HEADER_KEY = "ee21ui";
            dayCareFoodList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        }else if (headerName.equals("snacksAm")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.snacks_AM), null);
            SCREEN_HEADER_KEY = "efh2t5";
            dayCareFoodList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        }else if (headerName.equals("snacksPm")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.snacks_PM), null);
            SCREEN_HEADER_KEY = "wq3vto";
            dayCareFoodList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        }


        addData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFood();
            }
        });
        // Sorting ascending and then reversing puts the latest time first: "09:30 AM", "01:15 PM"
        // sorts to that order and reverses to "01:15 PM", "09:30 AM".
        sortListByTime(dayCareFoodList);
        Collections.reverse(dayCareFoodList);
        UserPreferenceManager preferenceForUser = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // The list is written and read back, so the adapter gets the copy as stored in
        // preferences.
        preferenceForUser.setDayCareFoodData(dayCareFoodList);
        Logger.logger("dayCareFoodList = " + new Gson().toJson(dayCareFoodList));
        dayCareFoodList = preferenceForUser.getDayCareFoodData();
        Logger.logger("getDayCareSize = " + dayCareFoodList.size());
        dayCareFoodListAdapter = new DayCareFoodListAdapter(context, dayCareFoodList, SCREEN_HEADER_KEY, dateTime, childId, headerName, this, loggedInUserId);
        recyclerView.setAdapter(dayCareFoodListAdapter);
        dayCareFoodListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logger("getDayCareSizeOnResumeA = " + dayCareFoodList.size());
        // onResume also runs right after onCreate, so this adapter replaces the one init just set.
        dayCareFoodListAdapter = new DayCareFoodListAdapter(context, dayCareFoodList, SCREEN_HEADER_KEY, dateTime, childId, headerName, this, loggedInUserId);
        recyclerView.setAdapter(dayCareFoodListAdapter);
        dayCareFoodListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first entry for each name and drops later ones with the same name. Entries with a
     * null name are never compared, so they are always kept: "rice", null, "rice", null gives
     * "rice", null, null.
     */
    private ArrayList<DayCareFood> removeSameItems(ArrayList<DayCareFood> dayCareFoods) {
        tempList = new ArrayList<>();
        for (int j = 0; j < dayCareFoods.size(); j++) {
            boolean x = true;
            for (int i = 0; i < tempList.size(); i++) {
                if (dayCareFoods.get(j).getName() != null && tempList.get(i).getName() != null && tempList.get(i).getName().equals(dayCareFoods.get(j).getName())) {
                    x = false;
                    break;
                }
            }
            if (x)
                tempList.add(dayCareFoods.get(j));

            Logger.logger("tempList =" + new Gson().toJson(tempList));
            Logger.logger("tempList.size =" + tempList.size());
            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoods));
            Logger.logger("dayCareFoodList =" + dayCareFoods.size());
        }
        return tempList;
    }

    /**
     * Passes the child, day, meal name and key to the add screen. Since this screen finishes, Back
     * from there does not return to this list.
     */
    private void addFood() {
        Intent intent = new Intent();
        intent.setClass(context, DayCareAddFoodActivty.class);
        intent.putExtra("child_id", childId);
        intent.putExtra("DateIntent", dateTime.getTime().getTime());
        intent.putExtra("headerName", headerName);
        intent.putExtra("headerkey", SCREEN_HEADER_KEY);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Times are parsed as 12-hour "hh:mm a". A value that fails to parse makes that comparison 0,
     * so the pair counts as equal.
     */
    private void sortListByTime(ArrayList<DayCareFood> notes) {
        Collections.sort(notes, new Comparator<DayCareFood>() {
            SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            public int compare(DayCareFood m1, DayCareFood m2) {
                try {
                    return f.parse(m1.getTimestamp()).compareTo(f.parse(m2.getTimestamp()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
}
