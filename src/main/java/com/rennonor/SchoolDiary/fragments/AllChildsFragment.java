/*
 * Lists children in a ListView, with a search bar that filters the current adapter as the text
 * changes. showGrade narrows the list by building a new adapter from the full list given at
 * construction, so grades can be switched back and forth. setChildren does nothing until
 * onCreateView has found the ListView.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ChildrenListAdapter;
import com.rennonor.SchoolDiary.pojo.Child;

import java.util.ArrayList;

/**
 * The children on GradesSectionActivity's children tab (all, or those of the grade picked on the grades
 * tab); a tapped child opens the module's screen (ChildrenListAdapter).
 */
public class AllChildsFragment extends Fragment {
	private Context context;
	private ArrayList<Child> children;
	private String isExamReport;
	private ListView listView;
	private ChildrenListAdapter adapter;

	public AllChildsFragment(Context context, ArrayList<Child> children, String isExamReport) {
		this.context = context;
		this.children = children;
		this.isExamReport = isExamReport;
	}

	/**
	 * With this constructor the list is empty and isExamReport is null. context is then taken from
	 * getActivity in onCreateView.
	 */
	public AllChildsFragment() {
		this.children = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout_2.all_grades_children_fragment, container, false);
		context = getActivity();
		listView = view.findViewById(R.id.listChild);
		EditText searchBar = view.findViewById(com.rennonor.R.id.searchBar);
		setChildren(children);
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters whichever adapter setChildren created last. adapter is always set before
				// this can run, because onCreateView calls setChildren first.
				adapter.getFilter().filter(s);
			}
		});
		return view;
	}

	/** Shows only the children of the grade picked on the grades tab. */
	public void showGrade(long gradeId) {
		ArrayList<Child> gradeChildren = new ArrayList<>();
		// Starts from children, not from the list on screen, and leaves out any child with no
		// grade. For example, children in grades 3, 3 and 5 with gradeId 3 show two rows.
		for (Child child : children) {
			if (child.getGrade() != null && child.getGrade().getId() == gradeId) {
				gradeChildren.add(child);
			}
		}
		setChildren(gradeChildren);
	}

	private void setChildren(ArrayList<Child> list) {
		if (listView == null) return;
		// A new adapter starts unfiltered, so text already in the search bar is not applied until
		// it changes again.
		adapter = new ChildrenListAdapter(context, R.layout_2.grade_children_list_adapter, list, false, isExamReport);
		listView.setAdapter(adapter);
	}
}
