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
import com.rennonor.SchoolDiary.activity.v3.VendorListActivity;
import com.rennonor.SchoolDiary.adapter.ChildsAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.util.Common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Calendar;

/**
 * Picks the grade (staff) or the child (store, a parent's attendance) that a home tile's module is for ("tag_ids"):
 * "attendance" opens the grade's periods, each grade with the day's present children of all (GET attendance/grades/{day}),
 * or a parent's child's month; "daycare" the grade's daycare children, "Store" the child's store (its vendors), "StoreLink"
 * the store link's vendor ("vendorId") for the child.
 */
public class GradesActivity extends BaseFragmentActivity {
	private Context context;
	private String tag;
	private ArrayList<Grade> grades;
	private ArrayAdapter<String> gradeAdapter;
	private ChildsAdapter childAdapter;
	private final HashMap<Long, String> counts = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.list_grade_child_activity);
		context = this;
		tag = getIntent().getStringExtra("tag_ids");
		ListView listview = findViewById(R.id.listChild);
		EditText searchBar = findViewById(com.rennonor.R.id.searchBar);
		if (listsChildren()) {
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
			if ("attendance".equals(tag)) TaskExecutor.execute(new AttendanceTask.GetGradesAttendanceCount(countsListener, loggedInUserId));
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (listsChildren() && !isStore()) {
					intent.setClass(context, CalendarActivity.class);
					intent.putExtra("CHILDID", childAdapter.getFilteredList().get(position).getId());
					intent.putExtra("isGrade", false);
				} else if (isStore()) {
					// a store link's vendor opens at once, as the vendor list does for a link's "FROM"
					intent.setClass(context, "StoreLink".equals(tag) ? VendorListActivity.class : StoreLoadingActivity.class);
					intent.putExtra("child_details", childAdapter.getFilteredList().get(position));
					intent.putExtra("vendorId", getIntent().getLongExtra("vendorId", 0));
					if ("StoreLink".equals(tag)) intent.putExtra("FROM", "STORE_LINK");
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
				((Filterable) (listsChildren() ? childAdapter : gradeAdapter)).getFilter().filter(s);
			}
		});
	}

	private boolean isStore() {
		return "Store".equals(tag) || "StoreLink".equals(tag);
	}

	private boolean listsChildren() {
		return isStore() || "attendance".equals(tag) && UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole().equalsIgnoreCase("user");
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		for (Grade grade : grades) {
			String name = grade.getSectionName() != null ? grade.getName() + " - " + grade.getSectionName() : grade.getName();
			names.add(counts.containsKey(grade.getId()) ? name + "  " + counts.get(grade.getId()) : name);
		}
		return names;
	}

	/** Each grade's count ({gradeId, present, total}), shown as present/total beside its name. */
	private final CustomListener.ResponseListener countsListener = new CustomListener.ResponseListener() {
		@Override
		public void onSuccess(String response, long userId) {
			for (JsonElement count : new JsonParser().parse(response).getAsJsonArray()) {
				JsonObject grade = count.getAsJsonObject();
				counts.put(grade.get("gradeId").getAsLong(), grade.get("present").getAsInt() + "/" + grade.get("total").getAsInt());
			}
			gradeAdapter.clear();
			gradeAdapter.addAll(names());
			gradeAdapter.getFilter().filter(((EditText) findViewById(com.rennonor.R.id.searchBar)).getText());
		}

		@Override
		public void onError(String error, long userId) {
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
