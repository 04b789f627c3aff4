/*
 * Shows a list of TimeTable.DayPlan rows through TimeTableAdapter, or a holiday notice in its
 * place. onCreateView inflates the layout, finds both views and loads dayPlans. Later, loadDay
 * swaps in new plans and loadHoliday hides the list. Both calls touch views only after
 * onCreateView has set recyclerView.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.TimeTableAdapter;
import com.rennonor.SchoolDiary.pojo.TimeTable;

import java.util.List;

public class TimeTableFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<TimeTable.DayPlan> dayPlans;
    private TimeTableAdapter timeTableAdapter;
    private TextView holidayText;

    public TimeTableFragment(Context context, List<TimeTable.DayPlan> dayPlans) {
        this.context = context;
        this.dayPlans = dayPlans;
    }

    public TimeTableFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.time_table_fragment, container, false);
        // Overrides the constructor's context with the host activity, which the layout manager and
        // adapter then use.
        context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(com.rennonor.R.id.recyclerViewList);
        holidayText = (TextView) view.findViewById(R.id.holidayText);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        loadRecyclerViewData();
        return view;
    }

    public void loadRecyclerViewData() {
        // A new adapter is built on every call rather than the old one's data being updated.
        timeTableAdapter = new TimeTableAdapter(context, dayPlans);
        recyclerView.setAdapter(timeTableAdapter);
        timeTableAdapter.notifyDataSetChanged();
    }

    public void loadDay(List<TimeTable.DayPlan> dayPlans) {
        // Stored even before the view exists, so onCreateView later shows these plans.
        this.dayPlans = dayPlans;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            // Undoes loadHoliday by showing the list again and hiding the notice.
            holidayText.setVisibility(View.GONE);
            loadRecyclerViewData();
        }
    }

    public void loadHoliday() {
        // The holiday is not recorded anywhere, so a call made before the view is created has no
        // lasting effect.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
            holidayText.setVisibility(View.VISIBLE);
        }
    }
}
