/*
 * Lists the current parent user's children from the local database and opens
 * DayCareParentReportActivity for the one chosen, passing the Child under "tag_ids". With exactly
 * one child it skips the list: the report is started and this screen finishes at once, before the
 * adapter, click listener and search listener are set. The search bar filters the adapter, and
 * clicks read the filtered list so they match the rows on screen.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ChildsAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;

/**
 * The daycare tile for a parent: their children; a tapped child (or the only one) opens the child's daycare
 * report of the day (DayCareParentReportActivity).
 */
public class DayCareGradeChildActivity extends BaseFragmentActivity {
	private Context context;
	private ChildsAdapter childAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.list_grade_child_activity);
		context = this;
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_child), null);
		ListView listview = findViewById(R.id.listChild);
		EditText searchBar = findViewById(com.rennonor.R.id.searchBar);
		ArrayList<Child> children = db.getChildrenByParent(
				UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getId());
		// Zero children falls through to an empty list; only the single-child case skips it.
		if (children.size() == 1) {
			openReport(children.get(0));
			finish();
			// The return keeps the rest of onCreate from running on a screen that is finishing.
			return;
		}
		childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
		listview.setAdapter(childAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the rows now shown, which after a search are the filtered ones,
				// e.g. position 0 is the first match, not the first child.
				openReport(childAdapter.getFilteredList().get(position));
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
				childAdapter.getFilter().filter(s);
			}
		});
	}

	private void openReport(Child child) {
		Intent intent = new Intent(context, DayCareParentReportActivity.class);
		intent.putExtra("tag_ids", child);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
