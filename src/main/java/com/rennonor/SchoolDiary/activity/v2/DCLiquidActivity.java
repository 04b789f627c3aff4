/*
 * Shows a daycare liquid-intake screen with water, juice, milk and soup rows for a date passed in
 * the launching intent, either for one child or for a group of children passed as JSON. For one
 * child, each row shows the value read from the database by section and field key, or the select
 * prompt. For a group, each row shows a fill-for counter, and Common marks rows where any child
 * already has a value. Tapping a row highlights it and opens DayCareLiquidListActivity. An OK
 * result from that screen closes this one too.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class DCLiquidActivity extends BaseActivity implements View.OnClickListener {


    /**
     * These static defaults are replaced with localized strings in init, and because they are
     * static the replaced values carry over to later instances.
     */
    private static String NONE = "None";
    private static String SELECT = "-- Select --";
    /**
     * Overwritten in init before the group lookup reads it, so this initial key is never used for
     * a query.
     */
    private static String SCREEN_HEADER_KEY = "542dbe";
    private static String ONE_HUNDRED = "100 ml";
    private static String TWO_HUNDRED = "200 ml";
    private static String THREE_HUNDRED = "300 ml";
    /**
     * Reset to a single space in init.
     */
    private static String UNIT = " Serve";
    /**
     * Set in init; checkDataAndShowIndicator only marks rows when this equals "Liquid", so it must
     * be assigned before that call.
     */
    private static String SCREEN_HEADER;
    /**
     * Row currently drawn with the inverse border, so the next tap can restore its normal border.
     */
    private View previousView;
    private Context context;
    private TextView tvWater, tvJuice, tvMilk, tvSoup;
    /**
     * Scratch list that each database query overwrites in turn; it holds only the last section
     * read.
     */
    private ArrayList<FieldEntry> fields;

    private ViewFlipper viewFlipper;
    /**
     * Only the four liquid flags are written here, by checkDataAndShowIndicator (true only) and by
     * setMetaForView.
     */
    private boolean existLunch, existJuice, existMilk, existDinner, existSoup, existBreakFast, existSnacksAM,
            existSnacksPM, existWater;

    private Calendar dateTime;

    /**
     * Zero means group mode: children come from the JSON list instead of one id.
     */
    private long childId;

    private List<Child> children;

    /**
     * Entries for all children merged into one map; lookups use child id plus field key, so child
     * 12's water entry is found under "12527df9".
     */
    private HashMap<String, FieldEntry> childFields;


    private ArrayList<String> visibleEntries;
    private HashMap<String, FieldEntry> fieldHash;

    /**
     * Raw JSON kept so onClick can forward the same list unchanged; it stays null in single-child
     * mode.
     */
    private String childrenStr;
    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_food_liquid_activity);
        context = this;

        init();
    }

    private void init() {
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // A missing extra gives 0, so the calendar falls back to the epoch in the device time
        // zone.
        long timeStamp = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(timeStamp);
        NONE = getResources().getString(R.string.none);
        SELECT = getResources().getString(R.string.day_care_selete);

        tvWater = (TextView) findViewById(R.id.tvWater);
        tvJuice = (TextView) findViewById(R.id.tvJuice);
        tvMilk = (TextView) findViewById(R.id.tvMilk);
        tvSoup = (TextView) findViewById(R.id.tvSoup);
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);

        childId = getIntent().getLongExtra("child_details", 0);
        if (childId == 0) {
            childrenStr = getIntent().getStringExtra("child_list");
            // An anonymous TypeToken subclass keeps the generic List<Child> type, which Gson needs
            // to build Child objects.
            Type type = new TypeToken<List<Child>>() {
            }.getType();
            Gson gson = new Gson();
            children = gson.fromJson(childrenStr, type);
        }

        // Moves the flipper from its first child view to the next one before any rows are filled.
        this.viewFlipper.showNext();
        SCREEN_HEADER_KEY = "301fd1";
        SCREEN_HEADER = "Liquid";
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.liquid), null);
        UNIT = " ";

        // Single-child path; showData repeats these same reads on each resume.
        if (childId > 0) {
            Logger.logger("ChildId > 0");
            //Water
            fields = db.getAllFieldEntries(childId, "bgd33q", DateUtils.getDaycareDate(dateTime));
            Gson gson = new Gson();
            Logger.logger("fieldsWater = " + gson.toJson(fields));
            if (fields.size() > 0) {
                // The else runs for every non-matching entry before a match, so with entries
                // [other, fbwj5p] the text becomes SELECT and then the stored value. With no match
                // it ends on SELECT, and with an empty list the layout text is left as is.
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("fbwj5p")) {
                        tvWater.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvWater.setText(SELECT);
                }
            }


            //Juice
            fields = db.getAllFieldEntries(childId, "cb26j9", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("yfa3z1")) {
                        tvJuice.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvJuice.setText(SELECT);
                }
            }

            //Milk
            fields = db.getAllFieldEntries(childId, "swk1l3", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("sbcx2a")) {
                        tvMilk.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvMilk.setText(SELECT);
                }
            }

            //Soup
            fields = db.getAllFieldEntries(childId, "vf3h9q", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("rbs68m")) {
                        tvSoup.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvSoup.setText(SELECT);
                }
            }

        } else {
            Logger.logger("ChildId is 0");
            childFields = new HashMap<>();
            // Keys include the child id, so merging entries from several children does not
            // overwrite one child with another.
            for (Child child : children) {

                childFields.putAll(db.getFieldEntriesForChild
                        (child.getId(), SCREEN_HEADER_KEY,
                        DateUtils.getDaycareDate(dateTime)));
            }
            // With three children every row reads the fill-for text followed by " 0/3".
            String value = getResources().getString(R.string.fill_for) + " 0/" + children.size();
            tvJuice.setText(value);
            tvMilk.setText(value);
            tvSoup.setText(value);
            tvWater.setText(value);
            if (childFields.size() > 0) {
                checkDataAndShowIndicator(childFields);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after init on first display and again on return from the list screen, so
        // single-child values changed there are shown. Group counters are not refreshed here.
        showData();

    }

    private void showData() {
        if (childId > 0) {
            Logger.logger("ChildId > 0");
            //Water
            fields = db.getAllFieldEntries(childId, "bgd33q", DateUtils.getDaycareDate(dateTime));
            Gson gson = new Gson();
            Logger.logger("fieldsWater = " + gson.toJson(fields));
            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("fbwj5p")) {
                        tvWater.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvWater.setText(SELECT);
                }
            }


            //Juice
            fields = db.getAllFieldEntries(childId, "cb26j9", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("yfa3z1")) {
                        tvJuice.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvJuice.setText(SELECT);
                }
            }

            //Milk
            fields = db.getAllFieldEntries(childId, "swk1l3", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("sbcx2a")) {
                        tvMilk.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvMilk.setText(SELECT);
                }
            }

            //Soup
            fields = db.getAllFieldEntries(childId, "vf3h9q", DateUtils.getDaycareDate(dateTime));

            if (fields.size() > 0) {
                for (FieldEntry fieldEntry : fields) {

                    if (fieldEntry.getKey().equals("rbs68m")) {
                        tvSoup.setText(fieldEntry.getValue());
                        break;
                    } else
                        tvSoup.setText(SELECT);
                }
            }

        }
    }


    /**
     * For each child and each of four field keys, a non-empty value calls setIndicatorTo with the
     * group size and setTagTo on that row. It also sets the row's exist flag. A row can be marked
     * once per child that has a value.
     */
    private void checkDataAndShowIndicator(HashMap<String, FieldEntry> resultList) {
        String checkScreenHeader = "Liquid";

        // Passes in this activity because init sets SCREEN_HEADER to "Liquid" before calling this
        // method.
        if (SCREEN_HEADER.equals(checkScreenHeader)) {
            for (Child child : children) {
                FieldEntry entry = resultList.get(child.getId() + "527df9");
                if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                    Common.INSTANCE.setIndicatorTo(context, tvWater, children.size());
                    existWater = true;
                    Common.INSTANCE.setTagTo(tvWater);
                }
                entry = resultList.get(child.getId() + "774afd");
                if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                    Common.INSTANCE.setIndicatorTo(context, tvSoup, children.size());
                    existSoup = true;
                    Common.INSTANCE.setTagTo(tvSoup);
                }
                entry = resultList.get(child.getId() + "4caab7");
                if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                    Common.INSTANCE.setIndicatorTo(context, tvJuice, children.size());
                    existJuice = true;
                    Common.INSTANCE.setTagTo(tvJuice);
                }
                entry = resultList.get(child.getId() + "5d47ef");
                if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                    Common.INSTANCE.setIndicatorTo(context, tvMilk, children.size());
                    existMilk = true;
                    Common.INSTANCE.setTagTo(tvMilk);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Every row sends the same date, id and list; only the tag extra differs. The id goes
        // under "child_id", not the "child_details" key this screen reads.
        Intent intent = new Intent();
        intent.putExtra("DateIntent", dateTime.getTime().getTime());
        intent.putExtra("child_id", childId);
        intent.putExtra("child_list", childrenStr);
        switch (v.getId()) {
            case R.id.llWater:
                // Highlight first so the tapped row stays marked while the list screen is open.
                changeSelectionView(v);
                intent.putExtra("tag_ids", "water");
                intent.setClass(context, DayCareLiquidListActivity.class);
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
                break;
            case R.id.llJuice:
                changeSelectionView(v);
                intent.putExtra("tag_ids", "juice");
                intent.setClass(context, DayCareLiquidListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.llMilk:
                changeSelectionView(v);
                intent.putExtra("tag_ids", "milk");
                intent.setClass(context, DayCareLiquidListActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.llSoup:
                changeSelectionView(v);
                intent.putExtra("tag_ids", "soup");
                intent.setClass(context, DayCareLiquidListActivity.class);
                startActivityForResult(intent, 1);
                break;


        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // An OK result closes this screen as well, returning past it. Any other result leaves
            // it open, and onResume then reloads the values.
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    /**
     * Maps a row's TextView to its exist flag by view id; views other than the four liquid rows
     * are ignored.
     */
    protected void setMetaForView(TextView view, boolean isExist) {

        int id = view.getId();
        switch (id) {
            case R.id.tvJuice:
                existJuice = isExist;
                break;
            case R.id.tvMilk:
                existMilk = isExist;
                break;
            case R.id.tvSoup:
                existSoup = isExist;
                break;
            case R.id.tvWater:
                existWater = isExist;
                break;

        }
    }

    /**
     * Restores the old row's border before highlighting the new one. Tapping the same row twice
     * resets it and then highlights it again.
     */
    private void changeSelectionView(View selectedView) {
        if (previousView != null)
            previousView.setBackgroundResource(R.drawable.daycare_border);
        previousView = selectedView;
        previousView.setBackgroundResource(R.drawable.daycare_border_inverse);

    }


    @Override

    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // Only the action bar home button closes the screen.
        if (id == android.R.id.home) {
			finish();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;

    }


}
