package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.activity.v3.PeriodListActivity;
import com.rennonor.SchoolDiary.adapter.ChildsAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks the grade (staff) or the child (store) that a home tile's module is for ("tag_ids"):
 * "attendance" opens the grade's periods, "daycare" the grade's daycare children, "Store" and "StoreLink"
 * the child's store (with a store link's "vendorId").
 */
public class GradesActivity extends BaseFragmentActivity {
	private Context context;
	private String tag;
	private ArrayList<Grade> grades;
	private ArrayAdapter<String> gradeAdapter;
	private ChildsAdapter childAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.list_grade_child_activity);
		context = this;
		tag = getIntent().getStringExtra("tag_ids");
		ListView listview = findViewById(R.id.listChild);
		EditText searchBar = findViewById(com.rennonor.R.id.searchBar);
		if (isStore()) {
			Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_child), null);
			UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
			ArrayList<Child> children = prefs.getUserRole().equalsIgnoreCase("user")
					? db.getChildrenByParent(prefs.getCurrentUser().getId()) : db.getAllChildren();
			childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
			listview.setAdapter(childAdapter);
		} else {
			Common.INSTANCE.showActionBar(this, getResources().getString(R.string.grades), null);
			grades = db.getAllGrades();
			gradeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names());
			listview.setAdapter(gradeAdapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (isStore()) {
					intent.setClass(context, StoreLoadingActivity.class);
					intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
					intent.putExtra("vendorId", getIntent().getLongExtra("vendorId", 0));
				} else {
					Grade grade = grades.get(names().indexOf(gradeAdapter.getItem(position)));
					if ("daycare".equals(tag)) {
						intent.setClass(context, DayCareChildSelectActivity.class);
						intent.putExtra("gradeId", grade.getId());
						intent.putExtra("tag_ids", "search_word");
					} else {
						intent.setClass(context, PeriodListActivity.class);
						intent.putExtra("grade_details", grade);
						intent.putExtra("DateIntent", Calendar.getInstance().getTimeInMillis());
					}
				}
				startActivity(intent);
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
				((Filterable) (isStore() ? childAdapter : gradeAdapter)).getFilter().filter(s);
			}
		});
	}

	private boolean isStore() {
		return "Store".equals(tag) || "StoreLink".equals(tag);
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		for (Grade grade : grades) {
			names.add(grade.getSectionName() != null ? grade.getName() + " - " + grade.getSectionName() : grade.getName());
		}
		return names;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
