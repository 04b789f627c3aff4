// Stand-in for Caldroid's CaldroidFragment (com.roomorama.caldroid): the served 3.0.1 extends the support
// library's DialogFragment, while the app shows it with androidx FragmentManagers. This one is an androidx
// DialogFragment holding a month calendar (android.widget.CalendarView); the title comes from the argument
// DIALOG_TITLE; a tapped day goes to the listener's onSelectDate. The static colours are those the fork's
// CaldroidGridAdapter subclasses read.
package com.roomorama.caldroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CaldroidFragment extends DialogFragment {

    public static final String DIALOG_TITLE = "dialogTitle";

    /** The grid's colours for disabled and selected days (-1: the adapter's own drawable). */
    public static int disabledBackgroundDrawable = -1;
    public static int disabledTextColor = android.graphics.Color.GRAY;
    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = android.graphics.Color.BLACK;

    private CaldroidListener caldroidListener;

    public CaldroidListener getCaldroidListener() {
        return caldroidListener;
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(DIALOG_TITLE));
        }
        CalendarView calendarView = new CalendarView(inflater.getContext());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            if (caldroidListener == null) return;
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month, dayOfMonth);
            caldroidListener.onSelectDate(day.getTime(), view);
        });
        return calendarView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }
}
