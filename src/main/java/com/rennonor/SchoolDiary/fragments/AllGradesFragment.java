/*
 * Lists grades with a case-insensitive search box. The adapter holds its own copy of the grades
 * list while the grades field stays the full set, so a search or showGrades can clear the rows and
 * refill them from that field without losing any grade. The field is the caller's list itself, so
 * filling it from outside and then calling showGrades refreshes the tab.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.TimeTableTabActivity;
import com.rennonor.SchoolDiary.pojo.Grade;

import java.util.ArrayList;

/**
 * The school's grades on GradesSectionActivity's first tab. A grade's time table opens at once; for the
 * other modules the grade is kept as AppRennonor.selectedGrade and the children tab shows its children.
 */
public class AllGradesFragment extends Fragment {
	private Context context;
	private ArrayList<Grade> grades;
	private String isExamReport;
	private ArrayAdapter<Grade> adapter;

	public AllGradesFragment(Context context, ArrayList<Grade> grades, String isExamReport) {
		this.context = context;
		this.grades = grades;
		this.isExamReport = isExamReport;
	}

	/**
	 * The no-argument form leaves context and isExamReport unset; onCreateView takes the context
	 * from the activity, and with isExamReport null a tap always goes to the children tab.
	 */
	public AllGradesFragment() {
		this.grades = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout_2.all_grades_children_fragment, container, false);
		context = getActivity();
		ListView listView = view.findViewById(R.id.listChild);
		EditText searchBar = view.findViewById(com.rennonor.R.id.searchBar);
		// A copy is passed because ArrayAdapter's clear and add change the list they were given;
		// handing it grades directly would let a search empty the full list.
		adapter = new ArrayAdapter<Grade>(context, android.R.layout.simple_list_item_1, new ArrayList<>(grades)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Grade grade = getItem(position);
				((android.widget.TextView) row).setText(grade.getSectionName() != null
						? grade.getName() + " - " + grade.getSectionName() : grade.getName());
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Grade grade = adapter.getItem(position);
				// Only the exact value "time_table" picks this branch; null or any other value
				// takes the else path.
				if (isExamReport != null && isExamReport.equals("time_table")) {
					Intent intent = new Intent(context, TimeTableTabActivity.class);
					intent.putExtra("grade_details", grade.getId());
					startActivity(intent);
				} else {
					AppRennonor.selectedGrade = String.valueOf(grade.getId());
					for (Fragment fragment : getParentFragmentManager().getFragments()) {
						if (fragment instanceof AllChildsFragment) {
							((AllChildsFragment) fragment).showGrade(grade.getId());
						}
					}
					// setCurrentItem(1) moves to the pager's second page after each
					// AllChildsFragment has been told which grade to show.
					ViewPager viewPager = getActivity().findViewById(com.rennonor.R.id.viewPager);
					viewPager.setCurrentItem(1);
				}
			}
		});
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.clear();
				for (Grade grade : grades) {
					// The search text joins name and section with a space while rows show " - ":
					// grade "5" with section "A" displays as "5 - A" but is searched as "5 a", so
					// typing "5 a" matches and "5 - a" does not.
					String text = grade.getSectionName() != null ? grade.getName() + " " + grade.getSectionName() : grade.getName();
					if (text.toLowerCase().contains(s.toString().toLowerCase())) {
						adapter.add(grade);
					}
				}
			}
		});
		return view;
	}

	/** Shows the grades that GradesSectionActivity has fetched into the list this tab shares with it. */
	public void showGrades() {
		// Before onCreateView there is no adapter and the call does nothing; the rows then come
		// from grades when the view is built.
		if (adapter != null) {
			adapter.clear();
			adapter.addAll(grades);
		}
	}
}
