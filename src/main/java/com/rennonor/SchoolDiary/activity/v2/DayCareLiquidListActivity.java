/*
 * Shows one child's liquid entries (water, juice, milk or soup) for a single day in a
 * RecyclerView, and lets the user open a form to add another. init reads the liquid type, date and
 * child id from the launching Intent. It picks a title and header key for that type, loads entries
 * through DaycareTask, orders them by time of day, passes them through the user's preferences and
 * binds them to DayCareLiquidListAdapter. onResume rebinds the same list, and addLiquid hands the
 * same key, date and child to the add screen before closing this one.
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
import com.rennonor.SchoolDiary.adapter.DayCareLiquidListAdapter;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DayCareLiquidListActivity extends BaseActivity {
    ArrayList<DayCareFood> dayCareLiquidList;
    private ArrayList<FieldEntry> fields;
    private HashMap<Long, ArrayList<FieldEntry>> fieldHash;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DayCareLiquidListAdapter dayCareLiquidListAdapter;
    private String headerName;

    private Context context;
    private DaycareTask daycareTask;
    private Calendar dateTime;
    private long childId;
    private FloatingActionButton addData;
    /**
     * Static, so every instance shares it; a tag matching none of the four branches leaves
     * whatever value an earlier instance set, or null the first time.
     */
    private static String SCREEN_HEADER_KEY;
    private boolean isWaterMilk;
    private ArrayList<DayCareFood> tempList;

    /**
     * Runs before onCreate, so daycareTask is already set when init queries it.
     */
    public DayCareLiquidListActivity() {
        super();
        daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_liquid_list_activity);
        context = this;
        init();
    }

    /**
     * The "tag_ids" extra must be present, because calling equals on a null headerName throws
     * NullPointerException.
     */
    private void init() {
        headerName = getIntent().getStringExtra("tag_ids");
        addData = (FloatingActionButton) findViewById(R.id.addData);
        recyclerView = findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(DayCareLiquidListActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        dayCareLiquidList = new ArrayList<>();


        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // A missing "DateIntent" extra defaults to 0, so the entries loaded are for the epoch day.
        long l = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(l);
        childId = getIntent().getLongExtra("child_id", 0);
        Logger.logger("ChildIdFood = " + childId);

        // Only water and milk set isWaterMilk for the adapter. Any other tag keeps the empty list
        // created above and shows no title.
        if (headerName.equals("water")) {
            isWaterMilk = true;
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.water), null);
            SCREEN_HEADER_KEY = "bgd33q";
            dayCareLiquidList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        } else if (headerName.equals("juice")) {

            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.juice), null);
            SCREEN_HEADER_KEY = "cb26j9";
            dayCareLiquidList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        } else if (headerName.equals("milk")) {
            isWaterMilk = true;

            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.milk), null);
            SCREEN_HEADER_KEY = "swk1l3";
            dayCareLiquidList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        } else if (headerName.equals("soup")) {

            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.soup), null);
            SCREEN_HEADER_KEY = "vf3h9q";
            dayCareLiquidList = daycareTask.getAllFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        }

        addData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLiquid();
            }
        });


        // Newest entries first
        sortListByTime(dayCareLiquidList);
        // The sort is ascending by clock time, so reversing it puts the latest first; for example
        // "09:15 AM", "02:30 PM" sorts to 09:15 then 14:30, and reversing shows 02:30 PM on top.
        Collections.reverse(dayCareLiquidList);
        // The list is saved to the per-user preferences and then read back, so the adapter shows
        // whatever getDayCareLiquidData returns.
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        prefs.setDayCareLiquidData(dayCareLiquidList);
        dayCareLiquidList = prefs.getDayCareLiquidData();


        Logger.logger("getDayCareSize = " + dayCareLiquidList.size());
        dayCareLiquidListAdapter = new DayCareLiquidListAdapter(context, dayCareLiquidList, isWaterMilk, SCREEN_HEADER_KEY, dateTime, childId, headerName, DayCareLiquidListActivity.this, loggedInUserId);
        recyclerView.setAdapter(dayCareLiquidListAdapter);
        dayCareLiquidListAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onResume() {
        super.onResume();


        // Also runs right after onCreate, so the adapter is built twice on first launch. It reuses
        // the list loaded in init and does not query daycareTask again.
        Logger.logger("getDayCareSize = " + dayCareLiquidList.size());
        dayCareLiquidListAdapter = new DayCareLiquidListAdapter(context, dayCareLiquidList, isWaterMilk, SCREEN_HEADER_KEY, dateTime, childId, headerName, DayCareLiquidListActivity.this, loggedInUserId);
        recyclerView.setAdapter(dayCareLiquidListAdapter);
        dayCareLiquidListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first entry for each name and drops later ones by comparing every item against
     * those already kept, e.g. names Milk, Juice, Milk give Milk, Juice. An item with a null name
     * never matches, so it is always kept. The result is also left in tempList.
     */
    private ArrayList<DayCareFood> removeSameItems(ArrayList<DayCareFood> dayCareLiquidList) {
        tempList = new ArrayList<>();
        for (int i = 0; i < dayCareLiquidList.size(); i++) {
            boolean unique = true;
            for (int j = 0; j < tempList.size(); j++) {
                if (dayCareLiquidList.get(i).getName() != null && tempList.get(j).getName() != null) {
                    if (tempList.get(j).getName().equals(dayCareLiquidList.get(i).getName())) {
                        unique = false;
                        break;
                    }
                }
            }
            if (unique) {
                tempList.add(dayCareLiquidList.get(i));
            }
            Logger.logger("tempList =" + new Gson().toJson(tempList));
            Logger.logger("dayCareLiquidList =" + new Gson().toJson(dayCareLiquidList));
        }
        return tempList;
    }

    /**
     * The date travels as epoch milliseconds, as this screen expects it. finish() removes this
     * list from the back stack after the add screen starts.
     */
    private void addLiquid() {
        Intent i = new Intent();
        i.setClass(context, DayCareAddLiquidActivty.class);
        i.putExtra("child_id", childId);
        i.putExtra("headerName", headerName);
        i.putExtra("headerkey", SCREEN_HEADER_KEY);
        i.putExtra("DateIntent", dateTime.getTime().getTime());
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void sortListByTime(ArrayList<DayCareFood> arrayList) {
        Collections.sort(arrayList, new Comparator<DayCareFood>() {
            // Locale.ENGLISH lets the AM/PM marker parse whatever the device language is. A single
            // formatter is shared by all comparisons in one sort.
            SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            public int compare(DayCareFood o1, DayCareFood o2) {
                try {
                    // If either timestamp is null or does not match "hh:mm a", the exception is
                    // printed and 0 is returned, so that pair counts as equal and keeps no defined
                    // order.
                    return f.parse(o1.getTimestamp()).compareTo(f.parse(o2.getTimestamp()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            }
        });
    }
}
