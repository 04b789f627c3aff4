/*
 * Draws one month as a Sunday-first grid and colours each day from two sources: the month's
 * attendance response, with per-day modes and holidays, and then the school's holidays from the
 * month's first to its last day. A month shows in three steps: the cached response at once, then
 * the server's answer, which is cached and drawn, then the extra holidays merged in. The grid
 * reads all its state from month, selected, modes and holidays, which loadMonth, showMonth, the
 * listeners and onDayTapped rewrite before calling notifyDataSetChanged. The isGrade flag decides
 * the title, the cache and request key, how taken days are drawn and what a tap opens.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.v3.PeriodListActivity;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.AttendanceSummaryBottomSheet;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AttendanceHolidayResponse;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * A month of attendance: a child's days (present, absent, late arrival, half day, leave) and holidays from
 * GET attendance/child/{childId}/{year}-{month}, or the days a grade's attendance was taken from
 * GET attendance/grade/{gradeId}/{year}-{month}, with the school's holidays (GET events/holidays); the month last loaded
 * is kept for offline use.
 */
public class CalendarActivity extends BaseActivity {

    /**
     * The month shown, pinned by loadMonth to its first day; DaysAdapter's offset relies on that
     * pin.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * The tapped day, highlighted in the grid; it starts at now, so today is highlighted until
     * another day is tapped.
     */
    private final Calendar selected = Calendar.getInstance();
    /**
     * Attendance mode per day, keyed like dayKey; in child mode a value indexes the
     * calendar_attendance_modes labels, and in grade mode any entry just means attendance was
     * taken.
     */
    private final HashMap<String, Long> modes = new HashMap<>();
    /**
     * Holiday days in the dayKey format, filled both by showMonth and by holidaysListener.
     */
    private final HashSet<String> holidays = new HashSet<>();
    private boolean isGrade;
    private long childId;
    private Grade grade;
    private TextView txtMonth;
    private DaysAdapter daysAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Grade mode needs "grade_details", whose name is read at once; child mode reads
        // "CHILDID", defaulting to 0, and uses the module title when the child is not in the local
        // database.
        isGrade = getIntent().getBooleanExtra("isGrade", false);
        String title;
        if (isGrade) {
            grade = (Grade) getIntent().getSerializableExtra("grade_details");
            title = grade.getName() + "-" + grade.getSectionName();
        } else {
            childId = getIntent().getLongExtra("CHILDID", 0);
            Child child = db.getChildByID(childId);
            title = child != null ? child.getFullName() : getString(R.string.module_attendance);
        }
        Common.INSTANCE.showActionBar(this, title, null);

        txtMonth = findViewById(R.id.txtMonth);
        findViewById(R.id.btnPrevious).setOnClickListener(v -> changeMonth(-1));
        findViewById(R.id.btnNext).setOnClickListener(v -> changeMonth(1));
        daysAdapter = new DaysAdapter();
        GridView grid = findViewById(R.id.calendarGrid);
        grid.setAdapter(daysAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Cells before the first of the month give a day of 0 or less, and taps on them are
            // ignored.
            int day = daysAdapter.getDay(position);
            if (day > 0) onDayTapped(day);
        });
        loadMonth();
    }

    private void changeMonth(int by) {
        // Counting from day 1 moves by whole months, so March 1 steps back to February 1;
        // loadMonth then redraws and refetches.
        month.add(Calendar.MONTH, by);
        loadMonth();
    }

    private String monthKey() {
        // For child 42 in March 2024 this gives "42/2024-3", with a 1-based month and no zero
        // padding. The same string is the cache key, goes to the request task and marks the month
        // for the stale-answer check.
        return (isGrade ? grade.getId() : childId) + "/" + month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    private static String dayKey(int year, int monthIndex, int day) {
        // monthIndex is Calendar's zero-based month, so (2024, 2, 5) gives "2024-03-05", the same
        // form as the first ten characters of server dates.
        return String.format(Locale.US, "%04d-%02d-%02d", year, monthIndex + 1, day);
    }

    private void loadMonth() {
        // The pin must happen before the header text and the key are built.
        month.set(Calendar.DAY_OF_MONTH, 1);
        txtMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        // What was kept of this month shows until the server answers
        showMonth(UserPreferenceManager.Companion.forUser(loggedInUserId, this).getAttendanceForMonth(monthKey()));
        // Captured now, so a reply can be compared with whatever month is shown when it arrives.
        final String key = monthKey();
        TaskExecutor.execute(new AttendanceTask.GetAttendance(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long userId) {
                // An answer for a month no longer shown is dropped
                if (key.equals(monthKey())) attendanceListener.onSuccess(response, userId);
            }

            @Override
            public void onError(String error, long userId) {
                // Errors are reported even for a month already left.
                attendanceListener.onError(error, userId);
            }
        }, key, isGrade, loggedInUserId));
    }

    private void showMonth(AttendanceHolidayResponse response) {
        // Both collections are replaced rather than merged, so nothing of the previous month or of
        // the cached copy remains.
        modes.clear();
        holidays.clear();
        if (response.getAttendanceTaken() != null) {
            for (AttendanceHolidayResponse.DayMode dayMode : response.getAttendanceTaken()) {
                // Only the first ten characters are kept, so "2024-03-05T08:00:00" becomes
                // "2024-03-05"; null or shorter dates are skipped.
                if (dayMode.getDate() != null && dayMode.getDate().length() >= 10)
                    modes.put(dayMode.getDate().substring(0, 10), dayMode.getMode());
            }
        }
        if (response.getHolidays() != null) {
            for (String holiday : response.getHolidays()) {
                if (holiday != null && holiday.length() >= 10) holidays.add(holiday.substring(0, 10));
            }
        }
        daysAdapter.notifyDataSetChanged();
    }

    private final CustomListener.ResponseListener attendanceListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long userId) {
            AttendanceHolidayResponse attendance = new Gson().fromJson(response, AttendanceHolidayResponse.class);
            // A null parse, such as from an empty body, returns before the cache is written, so
            // the older cached copy stays.
            if (attendance == null) return;
            // Stores the raw JSON under the month still shown, which the wrapper in loadMonth has
            // already checked.
            UserPreferenceManager.Companion.forUser(loggedInUserId, CalendarActivity.this).setAttendanceForMonth(response, monthKey());
            showMonth(attendance);
            Calendar last = (Calendar) month.clone();
            // last becomes the month's final day, for example 29 for February 2024, so the holiday
            // request spans day 1 to that day.
            last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
            // The holiday request starts only after an attendance answer, and its days are added
            // to the set showMonth just filled.
            TaskExecutor.execute(new AttendanceTask.GetAllHoliday(holidaysListener, DateUtils.getDaycareDate(month), DateUtils.getDaycareDate(last), loggedInUserId));
        }

        @Override
        public void onError(String error, long userId) {
            // Shows the server's message when there is one, otherwise a network hint; the month on
            // screen is left as it was.
            Toast.makeText(CalendarActivity.this, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
        }
    };

    /** The school's holidays of the month (its holiday events' days). */
    private final CustomListener.StringListener holidaysListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            // Days are added and never cleared here; since entries are whole dates, days from a
            // month already left match no cell of the month shown.
            for (String holiday : new Gson().fromJson(response, String[].class)) {
                if (holiday != null && holiday.length() >= 10) holidays.add(holiday.substring(0, 10));
            }
            daysAdapter.notifyDataSetChanged();
        }

        // A failure here keeps the attendance colours and holidays already drawn.
        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
        }
    };

    // A tap selects the day and names a holiday; otherwise a child's day opens its periods
    // (AttendanceSummaryBottomSheet) and, for staff who may take it, a grade's day its periods to take attendance.
    private void onDayTapped(int day) {
        // selected copies month's date, including its time of day, and then takes the tapped day.
        selected.setTime(month.getTime());
        selected.set(Calendar.DAY_OF_MONTH, day);
        // Redraws the grid so the highlight moves to the tapped day.
        daysAdapter.notifyDataSetChanged();
        // A holiday takes priority over both tap actions and only shows a toast.
        if (holidays.contains(dayKey(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), day))) {
            Toast.makeText(this, R.string.holiday, Toast.LENGTH_SHORT).show();
        } else if (!isGrade) {
            // DateTime months are 1-based, so Calendar's month needs the +1.
            AttendanceSummaryBottomSheet.Companion.newInstanceForParentView(childId,
                    DateTime.forDateOnly(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1, day))
                    .show(getSupportFragmentManager(), "attendance_summary");
        } else if (getIntent().getBooleanExtra("attendancePermission", false)) {
            // The chosen day is passed as epoch milliseconds of selected.
            startActivity(new Intent(this, PeriodListActivity.class)
                    .putExtra("grade_details", grade)
                    .putExtra("DateIntent", selected.getTimeInMillis()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item.
        return true;
    }

    /** The month's days in weeks from Sunday, blank cells before the first day. */
    private class DaysAdapter extends BaseAdapter {

        private int offset() {
            // March 2024 begins on a Friday (DAY_OF_WEEK 6), so the offset is 5 and five blank
            // cells lead the first row.
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        int getDay(int position) {
            // With that offset, position 5 gives day 1 and positions 0 to 4 give -4 to 0.
            return position - offset() + 1;
        }

        @Override
        public int getCount() {
            // For March 2024 this is 5 + 31 = 36 cells; no blanks follow the last day.
            return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Object getItem(int position) {
            return getDay(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cell, parent, false);
            }
            TextView tv1 = convertView.findViewById(R.id.tv1);
            TextView tv2 = convertView.findViewById(R.id.tv2);
            int day = getDay(position);
            // Blank cells must reset both text and background, because a recycled view may still
            // show an earlier day.
            if (day < 1) {
                tv1.setText("");
                tv2.setText("");
                convertView.setBackgroundColor(Color.TRANSPARENT);
                return convertView;
            }
            tv1.setText(String.valueOf(day));
            String key = dayKey(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
            Long mode = modes.get(key);
            String[] labels = getResources().getStringArray(R.array.calendar_attendance_modes);
            int[] colors = getResources().getIntArray(R.array.calendar_attendance_colors);
            // Each day follows a priority order. In grade mode any entry shows "attendance taken"
            // in the second colour. In child mode, a mode within the label range picks the label
            // and the colour at the same index. Otherwise a holiday is shown, and otherwise the
            // cell is blank. So attendance hides a holiday on the same day, and an out-of-range
            // mode falls through to the holiday check.
            if (mode != null && isGrade) {
                tv2.setText(R.string.attendance_taken);
                convertView.setBackgroundColor(colors[1]);
            } else if (mode != null && mode >= 0 && mode < labels.length) {
                tv2.setText(labels[mode.intValue()]);
                convertView.setBackgroundColor(colors[mode.intValue()]);
            } else if (holidays.contains(key)) {
                tv2.setText(R.string.holiday);
                convertView.setBackgroundColor(getResources().getColor(R.color.calendar_holiday));
            } else {
                tv2.setText("");
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Year and month are compared too, so the selected day is not marked in other months.
            boolean isSelected = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                    && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH) && selected.get(Calendar.DAY_OF_MONTH) == day;
            // The text colour is set on every call, because views are recycled.
            tv1.setTextColor(isSelected ? getResources().getColor(R.color.calendar_selected) : Color.BLACK);
            return convertView;
        }
    }
}
