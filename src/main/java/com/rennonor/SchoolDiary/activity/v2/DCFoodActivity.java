/*
 * Shows one day's meal entries (breakfast, morning snack, lunch, afternoon snack, dinner) for a
 * single child, or fill progress for a group of children. The date and either a child id or a JSON
 * child list arrive as intent extras. init reads them and fills the five text views, and onResume
 * calls showData to refresh them in single-child mode. Tapping a meal row highlights it and opens
 * DayCareFoodListActivity with the same extras plus a meal tag. A RESULT_OK reply to request code
 * 1 closes this screen.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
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

/**  
 *  This activity shows the food children have had that day. it has five parts. Breakfast, lunch, dinner, snacks AM & PM
 */

public class DCFoodActivity
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Static, so the value is shared by every instance; init resets it to "Food", which the header
   * checks in init and checkDataAndShowIndicator compare against.
   */
  private static String SCREEN_HEADER;
  /**
   * Screen key passed to getFieldEntriesForChild in group mode; init reassigns the same literal on
   * every creation.
   */
  private static String             SCREEN_HEADER_KEY = "542dbe";
  /**
   * Placeholder shown when a meal has entries but none with the expected key; init replaces this
   * default with a localized resource string.
   */
  private static String SELECT = "-- Select --";
  /**
   * Day being shown, built from the "DateIntent" millisecond extra; a missing extra gives 0, which
   * is the epoch in the device's time zone.
   */
  private Calendar dateTime;
  private Context   context;
  /**
   * A value of 0 (the extra's default) selects group mode, and any positive id selects
   * single-child mode.
   */
  private long      childId;
  private TextView  tvBreakFast;
  private TextView  tvLunch;
  private TextView  tvDinner;
  private TextView  tvSnacksAM;
  private TextView  tvSnacksPM;
  /**
   * Raw JSON of the child list, kept so onClick can pass it on unchanged; it stays null in
   * single-child mode.
   */
  private String    childrenStr;
  /**
   * Reused scratch list, overwritten by each per-meal database query.
   */
  private ArrayList<FieldEntry> fields;
  private ViewFlipper           viewFlipper;
  private boolean               isUpdating                  = false;
  private View previousView;

  /**
   * Per-meal flags set to true when any child in the group has a non-empty entry for that meal,
   * and by setMetaForView.
   */
  private boolean                                              existBreakFast, existDinner, existLunch, existSnacksAM, existSnacksPM, existSoup, existWater, existJuice, existMilk;
  private HashMap<String, FieldEntry> fieldHash;
  private List<Child>                 children;
  /**
   * Merged field entries for every child in group mode; a key present for two children keeps the
   * later child's entry.
   */
  private HashMap<String, FieldEntry> childFields;
  private ArrayList<String> visibleEntries;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout_2.dc_food_liquid_activity);
    context = this;
    init();
  }

  /**
   * Must run after setContentView, because every findViewById here depends on the inflated layout.
   */
  private void init() {
    dateTime = Calendar.getInstance();
    dateTime.setTimeZone(TimeZone.getDefault());
    long tempDateTime = getIntent().getLongExtra("DateIntent", 0);
    dateTime.setTimeInMillis(tempDateTime);
    SELECT = getResources().getString(R.string.day_care_selete);

    tvBreakFast =(TextView) findViewById(R.id.tvBreakFast);
    tvSnacksAM =(TextView) findViewById(R.id.tvSnacksAM);
    tvLunch =(TextView) findViewById(R.id.tvLunch);
    tvSnacksPM =(TextView) findViewById(R.id.tvSnacksPM);
    tvDinner =(TextView) findViewById(R.id.tvDinner);

    viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

    // A nonzero child id means one child. Otherwise the "child_list" extra is parsed with Gson
    // into children, and group mode relies on that list being present.
    childId = getIntent().getLongExtra("child_details", 0);
    if (childId == 0) {
      childrenStr = getIntent().getStringExtra("child_list");
      Type listType = new TypeToken<List<Child>>()
      {
      }.getType();
      children = new Gson().fromJson(childrenStr, listType);
    }

    SCREEN_HEADER_KEY = "542dbe";
    SCREEN_HEADER = "Food";
    Common.INSTANCE.showActionBar(this, getResources().getString(R.string.food), null);
    // Single-child mode: each meal is queried under its own screen key for the daycare date, and
    // the text view is filled from the entry whose key matches.
    if (childId > 0) {
      Logger.logger("ChildId > 0 = onCreate");
      if (SCREEN_HEADER.equals("Food")) {

        // breakfast
        fields = db.getAllFieldEntries(childId, "3g1wg5", DateUtils.getDaycareDate(dateTime));
        Logger.logger("breakfast_fields =" + new Gson().toJson(fields));
        if (fields.size() > 0) {
          // Entries that don't match set the placeholder until a match overwrites it and breaks
          // the loop. For entries [x, match] the text goes SELECT, then the value; with no match
          // it ends as SELECT. An empty list leaves the text unchanged.
          for (FieldEntry f : fields){
            if(f.getKey().equals("r1wnns")){
              tvBreakFast.setText(f.getValue());
              break;
            }else {
              tvBreakFast.setText(SELECT);
            }

          }
        }

            // dinner
            fields = db.getAllFieldEntries(childId, "ee21ui", DateUtils.getDaycareDate(dateTime));
            if (fields.size() > 0) {
                for (FieldEntry f : fields){
                  if(f.getKey().equals("vfs32n")){
                    tvDinner.setText(f.getValue());
                    break;
                  }else {
                    tvDinner.setText(SELECT);
                  }

                }
            }

        //lunch
        fields = db.getAllFieldEntries(childId, "dc22gh", DateUtils.getDaycareDate(dateTime));
        if (fields.size() > 0) {
          for (FieldEntry f : fields){
            if(f.getKey().equals("4gh6ui")){
                tvLunch.setText(f.getValue());
                break;
              }else {
              tvLunch.setText(SELECT);
            }

            }
        }
        // snacksAM
        fields = db.getAllFieldEntries(childId, "efh2t5", DateUtils.getDaycareDate(dateTime));
        if (fields.size() > 0) {
          for (FieldEntry f : fields){
            if(f.getKey().equals("wwf3r2")){
              tvSnacksAM.setText(f.getValue());
              break;
            }else {
              tvSnacksAM.setText(SELECT);
            }

          }
        }

        //  snacksPM
        fields = db.getAllFieldEntries(childId, "wq3vto", DateUtils.getDaycareDate(dateTime));
        if (fields.size() > 0) {
          for (FieldEntry f : fields) {
            if(f.getKey().equals("qq28nr")) {
              tvSnacksPM.setText(f.getValue());
              break;
            }else {
              tvSnacksPM.setText(SELECT);
            }
          }
        }
      }

    } else {
      Logger.logger("ChildId is 0");
      childFields = new HashMap<String, FieldEntry>();
      for (Child child : children) {
        HashMap<String, FieldEntry> child_fields = db.getFieldEntriesForChild(child.getId(), SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime));
        childFields.putAll(child_fields);
      }
      // With three children this reads the fill_for string, then " 0/3"; the numerator is a fixed
      // 0 here, not a count.
      String fillCount = getResources().getString(R.string.fill_for) + " " + 0 + "/" + children.size();

      tvBreakFast.setText(fillCount);
      tvDinner.setText(fillCount);
      tvLunch.setText(fillCount);
      tvSnacksAM.setText(fillCount);
      tvSnacksPM.setText(fillCount);

      // An empty merged map skips the indicator pass, so the views keep the 0/n text.
      if (childFields.size() > 0) {
        checkDataAndShowIndicator(childFields);
      }
    }

  }


  /**
   * Runs after onCreate on first launch and again on return from the list screen, so single-child
   * views are filled twice at startup and then refreshed on each resume.
   */
  @Override
  protected void onResume() {
    super.onResume();
    showData();
  }

  /**
   * Repeats init's single-child queries and matching loops so the views show the latest stored
   * values; in group mode it does nothing.
   */
  private void showData() {
    if (childId > 0) {
        Logger.logger("ChildId > 0 = onResume");

      // breakfast
      fields = db.getAllFieldEntries(childId, "3g1wg5", DateUtils.getDaycareDate(dateTime));
      if (fields.size() > 0) {
          for (FieldEntry f : fields) {
              if (f.getKey().equals("r1wnns")) {
                tvBreakFast.setText(f.getValue());
                  break;
              } else {
                tvBreakFast.setText(SELECT);
              }
          }
        }

      // dinner
      fields = db.getAllFieldEntries(childId, "ee21ui", DateUtils.getDaycareDate(dateTime));
      if (fields.size() > 0) {
          for (FieldEntry f : fields) {
              if (f.getKey().equals("vfs32n")) {
                tvDinner.setText(f.getValue());
                  break;
              } else {
                tvDinner.setText(SELECT);
              }
          }
        }

      //lunch
      fields = db.getAllFieldEntries(childId, "dc22gh", DateUtils.getDaycareDate(dateTime));
      if (fields.size() > 0) {
          for (FieldEntry f : fields) {
              if (f.getKey().equals("4gh6ui")) {
                tvLunch.setText(f.getValue());
                  break;
              } else {
                tvLunch.setText(SELECT);
              }
          }
        }
      // snacksAM
      fields = db.getAllFieldEntries(childId, "efh2t5", DateUtils.getDaycareDate(dateTime));
      if (fields.size() > 0) {
          for (FieldEntry f : fields) {
              if (f.getKey().equals("wwf3r2")) {
                tvSnacksAM.setText(f.getValue());
                  break;
              } else {
                tvSnacksAM.setText(SELECT);
              }
          }
        }

      //  snacksPM
      fields = db.getAllFieldEntries(childId, "wq3vto", DateUtils.getDaycareDate(dateTime));
      if (fields.size() > 0) {
          for (FieldEntry f : fields) {
              if (f.getKey().equals("qq28nr")) {
                tvSnacksPM.setText(f.getValue());
                  break;
              } else {
                tvSnacksPM.setText(SELECT);
              }
          }
      }
    }

  }

  /**
   * For each child, looks up each meal's entry under the child's id concatenated with a fixed
   * suffix (id 42 gives "42" followed by the suffix). A non-null, non-empty value calls
   * setIndicatorTo with the group size, sets that meal's flag and tags the view.
   */
  private void checkDataAndShowIndicator(HashMap<String, FieldEntry> childFields2) {

    if (SCREEN_HEADER.equals("Food")) {

      for (Child child : children) {

        //breakfast
        FieldEntry fieldEntry1 = childFields2.get(child.getId() + "3f4f3e");

        // Both a missing key and an empty value leave that meal's view and flag untouched for this
        // child.
        if (fieldEntry1 != null) {
          if (fieldEntry1.getValue() != null && !TextUtils.isEmpty(fieldEntry1.getValue())) {
            Common.INSTANCE.setIndicatorTo(context, tvBreakFast, children.size());
            existBreakFast = true;
            Common.INSTANCE.setTagTo(tvBreakFast);
          }
        }

        //  dinner
        FieldEntry fieldEntry2 = childFields2.get(child.getId() + "a7bdc1");
        if (fieldEntry2 != null) {
          if (fieldEntry2.getValue() != null && !TextUtils.isEmpty(fieldEntry2.getValue())) {
            Common.INSTANCE.setIndicatorTo(context, tvDinner, children.size());
            existDinner = true;
            Common.INSTANCE.setTagTo(tvDinner);
          }
        }

        FieldEntry fieldEntry3 = childFields2.get(child.getId() + "99d93a");
        if (fieldEntry3 != null) {
          if (fieldEntry3.getValue() != null && !TextUtils.isEmpty(fieldEntry3.getValue())) {
            Common.INSTANCE.setIndicatorTo(context, tvLunch, children.size());
            existLunch = true;
            Common.INSTANCE.setTagTo(tvLunch);
          }
        }

        //  snacsAM
        FieldEntry fieldEntry4 = childFields2.get(child.getId() + "199464");
        if (fieldEntry4 != null) {
          if (fieldEntry4.getValue() != null && !TextUtils.isEmpty(fieldEntry4.getValue())) {
            Common.INSTANCE.setIndicatorTo(context, tvSnacksAM, children.size());
            existSnacksAM = true;
            Common.INSTANCE.setTagTo(tvSnacksAM);
          }
        }
        // Same check for the afternoon snack.
        FieldEntry fieldEntry6 = childFields2.get(child.getId() + "9b18b4");
        if (fieldEntry6 != null) {
          if (fieldEntry6.getValue() != null && !TextUtils.isEmpty(fieldEntry6.getValue())) {
            Common.INSTANCE.setIndicatorTo(context, tvSnacksPM, children.size());
            existSnacksPM = true;
            Common.INSTANCE.setTagTo(tvSnacksPM);
          }
        }

      }

    }
  }


  /**
   * Every row click forwards the date in milliseconds, the child id and the raw child list. The
   * meal tag tells the list screen which meal to edit. Ids that don't match a row add nothing and
   * start no activity.
   */
  @Override
  public void onClick(final View view) {
    Intent intent = new Intent();
    intent.putExtra("DateIntent", dateTime.getTime().getTime());
    intent.putExtra("child_id", childId);
    intent.putExtra("child_list", childrenStr);
    // Each case highlights the tapped row before launching, so the selection stays visible when
    // the user comes back.
    switch (view.getId()) {
      case R.id.llBreakfast:
        changeSelectionView(view);
        intent.putExtra("tag_ids", "breakfast");
        intent.setClass(context, DayCareFoodListActivity.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
        break;

        case R.id.llSnacksAM:
        changeSelectionView(view);
        intent.putExtra("tag_ids", "snacksAm");
        intent.setClass(context, DayCareFoodListActivity.class);
        startActivityForResult(intent, 1);
        break;

        case R.id.llLunch:
        changeSelectionView(view);
        intent.putExtra("tag_ids", "lunch");
        intent.setClass(context, DayCareFoodListActivity.class);
        startActivityForResult(intent, 1);
        break;

      case R.id.llSnacksPM:
        changeSelectionView(view);
        intent.putExtra("tag_ids", "snacksPm");
        intent.setClass(context, DayCareFoodListActivity.class);
        startActivityForResult(intent, 1);
        break;

      case R.id.llDinner:
        changeSelectionView(view);
        intent.putExtra("tag_ids", "dinner");
        intent.setClass(context, DayCareFoodListActivity.class);
        startActivityForResult(intent, 1);
        break;
    }
  }

  /**
   * A successful result from the list screen closes this screen instead of refreshing it. Other
   * results, such as a cancel, leave it open, and onResume then reloads the values.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == RESULT_OK) {
      finish();
    }
  }

  /**
   * Maps a meal text view to its exist flag by view id and sets it to the given value; any other
   * view id changes nothing.
   */
  protected void setMetaForView(final TextView textView, final boolean isExist) {
    switch (textView.getId()) {
      case R.id.tvBreakFast:
        existBreakFast = isExist;
        break;

      case R.id.tvDinner:
        existDinner = isExist;
        break;

      case R.id.tvLunch:
        existLunch = isExist;
        break;

      case R.id.tvSnacksAM:
        existSnacksAM = isExist;
        break;

      case R.id.tvSnacksPM:
        existSnacksPM = isExist;
        break;



    }
  }

  /**
   * Keeps only one row highlighted: the previously selected row gets the normal border back before
   * the new row gets the inverse border.
   */
  private void changeSelectionView(View v){
    if(previousView!=null){
      previousView.setBackgroundResource(R.drawable.daycare_border);
    }

    previousView = v;
    v.setBackgroundResource(R.drawable.daycare_border_inverse);
  }

  /**
   * The update item is inflated but hidden in both modes; group mode also gives it the next icon.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_loader, menu);
    MenuItem item = menu.findItem(R.id.action_update);
    item.setVisible(false);
    if (childId == 0) {
      item.setIcon(R.drawable.btn_header_next);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home)
        finish();
    return true;

  }
}
