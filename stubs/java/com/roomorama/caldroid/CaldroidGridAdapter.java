// Stand-in for Caldroid's CaldroidGridAdapter (com.roomorama.caldroid) in the fork the app's CalendarAdapter extends:
// no release has its constructor (Context, month, year, caldroidData, extraData, maxDateTimeMillis, prevDatesDisabled).
// It holds the month's days in whole weeks from Sunday (datetimeList), the disabled and selected days given in
// caldroidData ("disableDates", "selectedDates" as lists of DateTime), the last day that can be chosen (from
// maxDateTimeMillis, if positive) and, with prevDatesDisabled, today as the first one; a subclass draws the cells.
package com.roomorama.caldroid;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public abstract class CaldroidGridAdapter extends BaseAdapter {
    protected Context context;
    protected int month;
    protected int year;
    protected ArrayList<DateTime> datetimeList = new ArrayList<>();
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected HashMap<String, Object> caldroidData;
    protected HashMap<String, Object> extraData;

    @SuppressWarnings("unchecked")
    public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData, long maxDateTimeMillis, boolean prevDatesDisabled) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        if (caldroidData != null) {
            disableDates = (ArrayList<DateTime>) caldroidData.get("disableDates");
            selectedDates = (ArrayList<DateTime>) caldroidData.get("selectedDates");
        }
        if (maxDateTimeMillis > 0) {
            maxDateTime = DateTime.forInstant(maxDateTimeMillis, TimeZone.getDefault()).truncate(DateTime.Unit.DAY);
        }
        if (prevDatesDisabled) {
            minDateTime = getToday();
        }
        DateTime first = new DateTime(year, month, 1, 0, 0, 0, 0);
        DateTime day = first.minusDays(first.getWeekDay() - 1);
        DateTime last = first.getEndOfMonth().truncate(DateTime.Unit.DAY);
        while (day.lteq(last) || day.getWeekDay() != 1) {
            datetimeList.add(day);
            day = day.plusDays(1);
        }
    }

    protected DateTime getToday() {
        return DateTime.today(TimeZone.getDefault());
    }

    /** A subclass's hook for a day's own colours; the plain grid has none. */
    protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
