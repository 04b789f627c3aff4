/*
 * Loads, shows and edits one grade section's attendance for a chosen date and period. init reads
 * the grade, date and period from the intent. Online, it requests the attendance from the server;
 * offline, it reads a list cached in preferences under a grade/date key.
 * getGradeAttendanceListener parses the reply and checks each child id against the local database.
 * If any children are missing, childsListener fetches and stores them before showData runs;
 * otherwise showData runs straight away. showData builds the per-child models, caches them, orders
 * them (roll numbers ascending, then roll-less children by first name) and binds the adapter. The
 * fields attendances, rollNoList, nameList, childAttendance and adapter are shared by all these
 * steps and by search, layout toggling and date changes.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.v3.AttendanceReviewActivity;
import com.rennonor.SchoolDiary.adapter.AttendanceGridAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.services.models.PeriodResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttandanceActivity extends BaseActivity {

    private GridView grid;
    private CheckBox ctMarkAll;
    TextView markAllPresentText;
    private TextView showPresentCount;
    /**
     * List the adapter displays: children with a nonzero roll number, sorted ascending, with
     * nameList appended after them.
     */
    private List<AttendanceResponse> rollNoList;
    /**
     * Children whose roll number is 0, sorted by first name; cleared together with rollNoList when
     * a new date is picked.
     */
    private List<AttendanceResponse> nameList;
    private MenuItem menuUpdate;
    private AttendanceGridAdapter adapter;
    private Calendar calendar;
    /**
     * Selected date in milliseconds, from the "DateIntent" extra (0 if absent) and replaced by the
     * date picker.
     */
    private long dateTime;
    private ArrayList<Child> children;
    private Grade selectedGrade;
    private Context context;
    private long periodId;
    /**
     * Formats the action bar subtitle as day and short month, for example "05 Mar".
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
    private ProgressView progressView;
    /**
     * Full, unsorted attendance list for the date; present counts, search and the review screen
     * all use this list rather than the displayed one.
     */
    private List<AttendanceResponse> attendances;
    /**
     * Ids of server attendance entries that have no matching child in the local database; passed
     * to GetChildsById so those children can be loaded first.
     */
    private List<Long> newChilds = new ArrayList<>();
    private MenuItem menuListType;
    /**
     * Row layout handed to every new adapter; changeLayout switches it between the list and grid
     * rows.
     */
    int layoutResourceId;
    /**
     * Read only by the mark-all listener; while it is false, unchecking mark-all also unchecks
     * every entry.
     */
    private boolean checkBoxEnable;
    private ArrayList<PeriodResponse> allPeriods;

    // To differ List and Grid view of attendance
    private boolean isGrid = false;
    /**
     * Search results built by RefreshList from attendances.
     */
    private ArrayList<AttendanceResponse> finalChildrenList;
    /**
     * init sets this to an empty response, so changeLayout and RefreshList can read the permission
     * flag before the server has answered.
     */
    private AttendanceChildResponse childAttendance;
    private boolean canTakeAttendance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.attendance_activity);
        context = this;
        init();
        ((AppRennonor) getApplication()).getDataTasksComponent().getAttendanceServiceTask().getAttendanceTypes(loggedInUserId, null);
        UserPreferenceManager helper = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

         // The tip is shown once per activity class, because its flag is cleared right after the
         // dialog opens.
         if (helper.getTipAttendance(this.getClass().getName())) {
             Dialogs.showDialogAlert(this, getResources().getString(R.string.tip),getResources().getString(R.string.click_to_mark_present));
             helper.setTipAttendance(false, this.getClass().getName());
         }

        // Tapping the label flips the checkbox, which fires the checkbox listener below.
        markAllPresentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctMarkAll.isChecked())
                    ctMarkAll.setChecked(false);
                else
                    ctMarkAll.setChecked(true);
            }
        });

        ctMarkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks every entry; unchecking clears them only while checkBoxEnable is
                // false, so the adapter is left untouched when that flag is set.
                if (adapter != null) {
                    if (isChecked)
                        adapter.setAllChecked(true);
                    else {
                        if (!checkBoxEnable)
                            adapter.setAllChecked(false);
                    }
                }
            }
        });
        // Default row layout is the single-column list, matching isGrid being false.
        layoutResourceId = R.layout_2.attendance_list_single;

    }

    //change layout
    public void changeLayout() {
        // A new adapter is built on every toggle so the new row layout takes effect; grid mode
        // uses three columns. It is built from rollNoList, so an active search filter is dropped.
        if (isGrid) {
            grid.setNumColumns(3);
            layoutResourceId = R.layout_2.attendance_grid_single;
        } else {
            grid.setNumColumns(1);
            layoutResourceId = R.layout_2.attendance_list_single;
        }
        // The present count comes from the whole attendances list, not from the rows shown.
        adapter = new AttendanceGridAdapter(AttandanceActivity.this, layoutResourceId, rollNoList, ctMarkAll, showPresentCount,getPresentCount(attendances), loggedInUserId);
        grid.setAdapter(adapter);
        // Permission comes from the last server response; before that, it comes from the empty
        // placeholder set in init.
        canTakeAttendance = childAttendance.isCanTakeAttendance();
        adapter.canTakeAttendance = canTakeAttendance;
        adapter.notifyDataSetChanged();
    }

    public void init() {
        grid = (GridView) findViewById(R.id.grid);
        ctMarkAll = (CheckBox) findViewById(R.id.ctMarkAll);
        markAllPresentText = (TextView) findViewById(R.id.markAllPresentText);
        showPresentCount = (TextView) findViewById(R.id.showPresentCount);
        this.progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);

        this.attendances = new ArrayList<>();
        this.rollNoList = new ArrayList<>();
        this.nameList = new ArrayList<>();
        this.childAttendance = new AttendanceChildResponse();
        children = new ArrayList<>();
        allPeriods = new ArrayList<>();
        // Both extras default to 0 when missing.
        dateTime = getIntent().getLongExtra("DateIntent", 0);
        periodId = getIntent().getLongExtra("periodId", 0);
        allPeriods = (ArrayList<PeriodResponse>) getIntent().getSerializableExtra("allPeriods");
        selectedGrade = (Grade) getIntent().getSerializableExtra("grade_details");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);

        // Title is grade name and section joined by a dash; the subtitle is the formatted date.
        Common.INSTANCE.showActionBar(this, selectedGrade.getName() + "-" + selectedGrade.getSectionName(), formatter.format(calendar.getTime()));

        if (IOUtils.isConnectingToInternet(getApplicationContext())) {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            // Request path is gradeId/year-month-day/periodId, unpadded, with month +1 because
            // Calendar months start at 0. For example, grade 12, the 5th of March, period 3 gives
            // "12/<year>-3-5/3".
            TaskExecutor.execute(new AttendanceTask.GetGradeAttendance(getGradeAttendanceListener,
                    selectedGrade.getId() + "/" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "/" + periodId, loggedInUserId));
        } else {
            // Offline path: the cache key has no period part, so any list cached for that grade
            // and date is shown whatever the period.
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            Dialogs.showDialogAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.please_check_your_internet));

            UserPreferenceManager helper = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            attendances = helper.getGradeAttendanceForMonth(selectedGrade.getId() + "/" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));

            if(attendances!=null && attendances.size()>0) {
                // Entries are split by roll number. The target list is re-sorted after each add;
                // the final order equals one sort at the end.
                for(int i=0;i<attendances.size();i++) {
                    if (attendances.get(i).getChild().getRollNumber()!=0) {
                        rollNoList.add(attendances.get(i));

                        Logger.logger("rollNoListBeforeSort = "+new Gson().toJson(rollNoList));

                        sortArrayListByRollNo();

                        Logger.logger("rollNoListAfterSort = "+new Gson().toJson(rollNoList));
                    } else {
                        nameList.add(attendances.get(i));

                        Logger.logger("nameListBeforeSort = "+new Gson().toJson(nameList));

                        sortArrayListByName();

                        Logger.logger("nameListAfterSort = "+new Gson().toJson(nameList));
                    }
                }

                // Roll-less children are placed after all roll-numbered ones.
                if (nameList!=null && nameList.size()>0) {
                    rollNoList.addAll(nameList);
                }
                // Shown as present/total, for example "18/20".
                int present = getPresentCount(attendances);
                showPresentCount.setText(present + "/" + attendances.size());
                adapter = new AttendanceGridAdapter(AttandanceActivity.this, layoutResourceId, rollNoList, ctMarkAll, showPresentCount,present, loggedInUserId);
                grid.setAdapter(adapter);
            }

            progressView.stop();
            progressView.setVisibility(View.GONE);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        menuUpdate = menu.findItem(R.id.action_update);
        // The update item is shown only once an adapter exists and the server allows taking
        // attendance; showData calls invalidateOptionsMenu so this check runs again after data
        // arrives.
        menuUpdate.setVisible(adapter != null && adapter.canTakeAttendance);
        menuListType = menu.findItem(R.id.action_list_type);
        menuListType.setVisible(true);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Typing and submitting both filter the grid immediately.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String arg0) {

                RefreshList(arg0);
                Logger.logger("onQueryTextChange"+arg0);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                Logger.logger("onQueryTextChange"+arg0);
                RefreshList(arg0);

                return true;
            }

        });

        return true;
    }


    private void RefreshList(String str) {
        // Each child is matched on a lowercase string of full name, scholar number and roll number
        // by substring. So "12" matches roll 12 and any name or scholar number containing 12, and
        // an empty query matches everyone. Results keep the order of attendances, not the sorted
        // order.
        finalChildrenList = new ArrayList<>();
        if (attendances != null) {
            for (int i = 0; i < attendances.size(); i++) {
                Child child = attendances.get(i).getChild();
                String fullName = child.getFirstName();
                if (child.getMiddleName() != null)
                    fullName = fullName + " " + child.getMiddleName();
                if (child.getLastName() != null)
                    fullName = fullName + " " + child.getLastName();

                String search = fullName + " " + child.getScholarNumber() + " " + child.getRollNumber();
                search = search.toLowerCase();
                if (search.contains(str.toLowerCase())) {
                    finalChildrenList.add(attendances.get(i));
                }
            }
        }



        // The filtered list is displayed, but the present count passed in still covers every
        // child.
        adapter = new AttendanceGridAdapter(AttandanceActivity.this, layoutResourceId, finalChildrenList, ctMarkAll, showPresentCount,getPresentCount(attendances), loggedInUserId);
        grid.setAdapter(adapter);
        canTakeAttendance = childAttendance.isCanTakeAttendance();
        adapter.canTakeAttendance = canTakeAttendance;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_update) {
            Intent intent = new Intent(this, AttendanceReviewActivity.class);
            // The review screen receives the full list plus date, period and grade; request code 1
            // pairs with onActivityResult.
            intent.putExtra("attendanceObject", (Serializable) attendances);
            intent.putExtra("dateTime", dateTime);
            intent.putExtra("periodId", periodId);
            if (allPeriods!=null) {
                intent.putExtra("allPeriods", allPeriods);
            }
            intent.putExtra("gradeId", selectedGrade.getId());
            startActivityForResult(intent, 1);
        }

        //Change action click listener to toggle page between List view and Grid view
        else if (itemId == R.id.action_list_type) {
            // The menu title names the mode the next tap will switch to.
            isGrid = !isGrid;
            if (isGrid) {
                menuListType.setTitle(context.getString(R.string.list_view));
            } else {
                menuListType.setTitle(context.getString(R.string.grid_view));
            }
            changeLayout();
        }

        else if (itemId == android.R.id.home) {
            finish();
        }

        else if (itemId == R.id.action_calendar) {
            showCalendar();
        }

        else if (itemId == R.id.action_month_summary) {
            // Month summary opens the calendar screen with this grade and permission, then closes
            // this screen.
            Intent intent = new Intent(context, CalendarActivity.class);
            intent.putExtra("ISTODAY",true);
            intent.putExtra("grade_details", selectedGrade);
            intent.putExtra("isGrade",true);
            intent.putExtra("enable_menu", true);
            intent.putExtra("attendancePermission",canTakeAttendance);
            startActivity(intent);
            finish();
        }
        return true;
    }
    /**
     * Today's date, captured when the picker opens and used to stop future dates being chosen.
     */
    private int mYear, mMonth, mDay;

    public void showCalendar(){
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // onDateChanged snaps the picker back to today when the chosen date is after it. That
        // means a later year, a later month of this year, or a later day of this month; for
        // example, picking the 20th when today is the 10th resets to the 10th.
        new DatePickerDialog(this,
                dateListener, mYear, mMonth, mDay) {
            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                if (year > mYear)
                    view.updateDate(mYear, mMonth, mDay);

                if (monthOfYear > mMonth && year == mYear)
                    view.updateDate(mYear, mMonth, mDay);

                if (dayOfMonth > mDay && year == mYear && monthOfYear
                        == mMonth)
                    view.updateDate(mYear, mMonth, mDay);
            }
        }.show();
    }
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starts from now and replaces only year, month and day, so the time of day stays the
            // current one.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            calendar = cal;
            dateTime = cal.getTimeInMillis();
            // Both sorted lists are cleared before refetching so the previous date's rows are not
            // mixed in; attendances itself is replaced in showData.
            rollNoList.clear();
            nameList.clear();
            Common.INSTANCE.showActionBar(AttandanceActivity.this, selectedGrade.getName() + "-" + selectedGrade.getSectionName(), formatter.format(calendar.getTime()));

            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            // Same path format as in init, built from the newly picked date.
            TaskExecutor.execute(new AttendanceTask.GetGradeAttendance(getGradeAttendanceListener,
                    selectedGrade.getId() + "/" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE)+"/"+periodId, loggedInUserId));
        }
    };

    CustomListener.ResponseListener getGradeAttendanceListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String responseMsg, long requestId) {
            Type childsType = new TypeToken<AttendanceChildResponse>() {}.getType();
            childAttendance = new Gson().fromJson(responseMsg, childsType);

            Logger.logger("getGradeAttendanceListener childAttendance = "+new Gson().toJson(childAttendance));

            // Children stored locally for this grade, used to detect entries whose child is not
            // yet known.
            children = db.getChildren(selectedGrade.getId() + "");
            Logger.logger("getGradeAttendanceListener Childs from DB:"+new Gson().toJson(children));

            // An empty attendance list from the server shows the no-children dialog instead of a
            // grid.
            if (childAttendance != null && childAttendance.getAttendance().size() > 0) {

                // Linear scan of local children for each entry; any id not found is queued in
                // newChilds.
                for (AttendanceChildResponse.Attendance attendance : childAttendance.getAttendance()) {
                    boolean isExist = false;
                    for (Child child : children) {
                        if (child.getId() == attendance.getChildId()) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        newChilds.add(attendance.getChildId());
                    }
                }
                Logger.logger("getGradeAttendanceListener getGradeAttendanceListener newChilds.length = "+newChilds.size());

                // Missing children are fetched first so showData can pair every entry with a
                // child; if none are missing, the data is shown at once.
                if (newChilds.size() > 0) {
                    TaskExecutor.execute(new AttendanceTask.GetChildsById(childsListener, newChilds, requestId));
                } else {
                        showData(requestId);
                }
            } else {
                Dialogs.showDialogAlert(AttandanceActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_children_in_specified_grade), true);
            }

            // The spinner stops when this handler returns, even while GetChildsById may still be
            // running.
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        // A failed request only hides the spinner; no message is shown.
        @Override
        public void onError(String errorMsg, long requestId) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    private CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String responseMsg, long requestId) {
            try {
                Type childsType = new TypeToken<List<Child>>() {}.getType();
                // Fetched children are written to the database, then the grade's children are
                // re-read so the new ones are included.
                ArrayList<Child> childrens = new Gson().fromJson(responseMsg.toString(), childsType);

                Logger.logger("children = "+new Gson().toJson(childrens));

                db.updateChildrenAdmin(childrens);
                children = db.getChildren(selectedGrade.getId() + "");
                Logger.logger("childrensOnSuccess = "+new Gson().toJson(children));

                    showData(requestId);

            } catch (Exception e) {
                e.printStackTrace();
                Dialogs.showDialogAlert(AttandanceActivity.this, getResources().getString(R.string.app_name), String.valueOf(e.getMessage()));
            }

        }

        @Override
        public void onError(String errorMsg, long requestId) {
            Dialogs.showDialogAlert(AttandanceActivity.this, getResources().getString(R.string.app_name), errorMsg);
        }
    };

    /**
     * requestId is not read in this method.
     */
    public void showData(long requestId) {

        if (children != null && children.size() > 0) {

            // IOUtils pairs the server entries with the children for this date and period. The
            // result is cached for offline use under the grade/date key, which has no period part.
            attendances = IOUtils.childToAttendanceModel(childAttendance.getAttendance(), children, dateTime, db, periodId);
            UserPreferenceManager helper = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            helper.setGradeAttendanceForMonth(new Gson().toJson(attendances), selectedGrade.getId() + "/" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
            Logger.logger("attendances 1 = "+new Gson().toJson(attendances));
            // Same split and sort as the offline branch of init: roll-numbered entries first, then
            // roll-less entries by name.
            for(int i=0;i<attendances.size();i++) {
                if (attendances.get(i).getChild().getRollNumber()!=0) {
                    rollNoList.add(attendances.get(i));

                    Logger.logger("rollNoListBeforeSort = "+new Gson().toJson(rollNoList));

                    sortArrayListByRollNo();

                    Logger.logger("rollNoListAfterSort = "+new Gson().toJson(rollNoList));
                } else {
                    nameList.add(attendances.get(i));

                    Logger.logger("nameListBeforeSort1 = "+new Gson().toJson(nameList));

                    sortArrayListByName();

                    Logger.logger("nameListAfterSort1 = "+new Gson().toJson(nameList));
                }
            }

            if (nameList!=null && nameList.size()>0) {
                rollNoList.addAll(nameList);
            }

            int present = getPresentCount(attendances);
            showPresentCount.setText(present + "/" + attendances.size());
            Logger.logger("attendancesList =" +new Gson().toJson(attendances));
            adapter = new AttendanceGridAdapter(AttandanceActivity.this, layoutResourceId, rollNoList, ctMarkAll, showPresentCount,present, loggedInUserId);

            // When taking attendance is not allowed, the lyMidle layout is hidden and the adapter
            // is told the same.
            canTakeAttendance = childAttendance.isCanTakeAttendance();
            RelativeLayout lyMidle = findViewById(R.id.lyMidle);
            lyMidle.setVisibility(canTakeAttendance?View.VISIBLE:View.GONE);
            adapter.canTakeAttendance = canTakeAttendance;
            // Rebuilds the options menu so onCreateOptionsMenu re-evaluates the update item's
            // visibility with the new adapter.
            invalidateOptionsMenu();
            grid.setAdapter(adapter);
        } else {
            Dialogs.showDialogAlert(AttandanceActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_children_in_specified_grade), true);
        }
    }

    /**
     * Counts entries whose mode is "1", "2" or "3"; every other mode value is not counted as
     * present.
     */
    public int getPresentCount(List<AttendanceResponse> attendances) {
        int present = 0;
        for (AttendanceResponse response : attendances) {

            if (response.getMode().equals("1")) {
                present = present+1;
            } else if (response.getMode().equals("2")) {
                present = present+1;
            } else if (response.getMode().equals("3")) {
                present = present+1;
            }
        }
        return present;
    }

    /**
     * Numeric ascending order, so roll 2 comes before roll 10. A zero roll number makes a pair
     * compare equal; rollNoList holds only nonzero roll numbers when this runs.
     */
    protected void sortArrayListByRollNo() {
        Collections.sort(rollNoList, new Comparator<AttendanceResponse>() {
            @Override
            public int compare(final AttendanceResponse o1, final AttendanceResponse o2) {
                if(o1.getChild().getRollNumber()==0) return 0;
                if(o2.getChild().getRollNumber()==0) return 0;
                return Integer.valueOf(o1.getChild().getRollNumber()).compareTo(o2.getChild().getRollNumber());
            }
        });
    }

    /**
     * Case-insensitive first-name order, so "amit" sorts before "Bina"; a null first name compares
     * equal to anything.
     */
    protected void sortArrayListByName() {
        Collections.sort(nameList, new Comparator<AttendanceResponse>() {
            @Override
            public int compare(final AttendanceResponse o1, final AttendanceResponse o2) {
                if(o1.getChild().getFirstName()==null) return 0;
                if(o2.getChild().getFirstName()==null) return 0;
                return o1.getChild().getFirstName().compareToIgnoreCase(o2.getChild().getFirstName());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the review screen closes this screen as well.
        if(resultCode==RESULT_OK){
            finish();
        }
    }
}
