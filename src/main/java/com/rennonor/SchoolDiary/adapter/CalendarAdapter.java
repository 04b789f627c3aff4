/*
 * Draws each Caldroid day cell from custom_cell. tv1 holds the day number and tv2 a fixed caption.
 * Styling is applied in layers. Text starts black and turns grey for days outside the displayed
 * month. Disabled styling covers dates before minDateTime, after maxDateTime or listed in
 * disableDates, and selected styling is applied next. Only a date that is neither disabled nor
 * selected gets the today or normal background. setCustomResources runs last, so Caldroid's
 * per-date custom resources override everything set here.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.rennonor.SchoolDiary.R;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

public class CalendarAdapter extends CaldroidGridAdapter {
    public CalendarAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData, long maxDateTimeMillis, boolean prevDatesDisabled) {
        super(context, month, year, caldroidData, extraData, maxDateTimeMillis, prevDatesDisabled);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled cells are reused, so every background and text colour below is set on each call
        // to clear leftovers from the previous date.
        if (convertView == null) {
            convertView = inflater.inflate( R.layout_2.custom_cell, null);
        }

        // setBackgroundResource can replace the view's padding with the drawable's own padding, so
        // the original padding is saved here and restored after styling.
        int left, right, top, bottom;
        top = convertView.getPaddingTop();
        left = convertView.getPaddingLeft();
        bottom = convertView.getPaddingBottom();
        right = convertView.getPaddingRight();

        TextView tv1 = convertView.findViewById(R.id.tv1);
        TextView tv2 = convertView.findViewById(R.id.tv2);
        tv1.setTextColor(Color.BLACK);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            tv1.setTextColor(CaldroidFragment.disabledTextColor);
            // -1 means the fragment has no custom disabled drawable, so the local disable_cell
            // drawable is used.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // Today keeps a distinct red-bordered grey background even when it falls in a disabled
            // range.
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            if (CaldroidFragment.selectedBackgroundDrawable != -1) {
                convertView.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
            } else {
                convertView.setBackgroundColor(resources
                        .getColor(R.color.caldroid_sky_blue));
            }

            tv1.setTextColor(CaldroidFragment.selectedTextColor);

        } else {
            shouldResetSelectedView = true;
        }

        // For example, an enabled, unselected today gets dark_black_border_bg and any other
        // enabled, unselected day gets cell_bg. Selected or disabled cells keep the backgrounds
        // set above.
        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Customize for today
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.dark_black_border_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        tv1.setText(dateTime.getDay() + "");
        tv2.setText("Hi");

        // Restore the padding read before the background was changed
        convertView.setPadding(left, top, right, bottom);

        // Set custom color if required
        setCustomResources(dateTime, convertView, tv1);

        return convertView;
    }
}
