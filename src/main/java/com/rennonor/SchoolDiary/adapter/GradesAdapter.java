/*
 * Fills one list row per Grade from the list it was built with, reusing a recycled row view when
 * the list offers one and writing the label into its textItem view.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Grade;

import java.util.ArrayList;

/**
 * The grades an event is for (EventDetailActivity), one row each: the grade's name and section.
 */
public class GradesAdapter extends ArrayAdapter<Grade> {

	private int resource;
	private ArrayList<Grade> grades;
	private Activity activity;
	private String type;

	public GradesAdapter(Context context, int resource, ArrayList<Grade> grades, Activity activity, String type) {
		super(context, resource, grades);
		this.resource = resource;
		this.grades = grades;
		this.activity = activity;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Grade grade = grades.get(position);
		// The label uses displayText when it is set; only when it is null is the name used, with
		// the section name appended if there is one. For example, name "5" and section "B" give "5
		// B", while a non-null displayText is shown with no section.
		String name = grade.getDisplayText() != null ? grade.getDisplayText() : grade.getName();
		if (grade.getDisplayText() == null && grade.getSectionName() != null)
			name = name + " " + grade.getSectionName();
		((TextView) convertView.findViewById(R.id.textItem)).setText(name);
		return convertView;
	}
}
