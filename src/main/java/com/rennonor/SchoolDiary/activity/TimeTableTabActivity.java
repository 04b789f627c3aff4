package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.TimeTableTask;
import com.rennonor.SchoolDiary.fragments.TimeTableFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.TimeTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A week's time table, a tab per school day (Monday to Saturday of this week): a child's ("child_details",
 * from the grades section) or a grade's ("grade_details", the grade id of a time table push).
 */
public class TimeTableTabActivity extends BaseFragmentActivity {
	private Context context;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private ProgressView progressView;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat tabFormat = new SimpleDateFormat("EEE dd");
	private Calendar weekStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout_2.grades_section_activity);
		Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
		Child child = (Child) getIntent().getSerializableExtra("child_details");
		long gradeId = getIntent().getLongExtra("grade_details", 0);
		toolbar.setTitle(getResources().getString(R.string.time_table));
		if (child != null) {
			toolbar.setSubtitle(child.getFullName());
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		viewPager = findViewById(com.rennonor.R.id.viewPager);
		tabLayout = findViewById(com.rennonor.R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		progressView = findViewById(com.rennonor.R.id.progressView);
		progressView.start();
		progressView.setVisibility(View.VISIBLE);

		weekStart = Calendar.getInstance();
		weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Calendar weekEnd = (Calendar) weekStart.clone();
		weekEnd.add(Calendar.DATE, 5);
		TaskExecutor.execute(new TimeTableTask.GetTimeTable(context, timeTableListener, false,
				child != null ? child.getId() : 0, child != null ? 0 : gradeId,
				dateFormat.format(weekStart.getTime()), dateFormat.format(weekEnd.getTime()), loggedInUserId));
	}

	/** The answer: the week's days, each {"date": "yyyy-MM-dd", "isHoliday": .., "dayPlans": [TimeTable.DayPlan]}. */
	CustomListener.StringListener timeTableListener = new CustomListener.StringListener() {
		@Override
		public void onSuccess(String response, long userId) {
			ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
			Type type = new TypeToken<List<TimeTable.DayPlan>>() {
			}.getType();
			try {
				JSONArray days = new JSONArray(response);
				Calendar day = (Calendar) weekStart.clone();
				for (int i = 0; i < 6; i++) {
					String date = dateFormat.format(day.getTime());
					List<TimeTable.DayPlan> dayPlans = new ArrayList<>();
					boolean isHoliday = false;
					for (int j = 0; j < days.length(); j++) {
						JSONObject dayObject = days.getJSONObject(j);
						if (dayObject.optString("date").startsWith(date)) {
							isHoliday = dayObject.optBoolean("isHoliday");
							JSONArray plans = dayObject.optJSONArray("dayPlans");
							if (plans != null) {
								dayPlans = new Gson().fromJson(plans.toString(), type);
							}
						}
					}
					TimeTableFragment fragment = new TimeTableFragment(context, dayPlans);
					adapter.addFragment(fragment, tabFormat.format(day.getTime()));
					if (isHoliday) {
						// the page's view is made when the pager shows it (and again after it was let go)
						fragment.getViewLifecycleOwnerLiveData().observe(TimeTableTabActivity.this, owner -> {
							if (owner != null) fragment.loadHoliday();
						});
					}
					day.add(Calendar.DATE, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			viewPager.setAdapter(adapter);
			int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (today >= 0 && today < adapter.getCount()) {
				viewPager.setCurrentItem(today);
			}
			progressView.stop();
			progressView.setVisibility(View.GONE);
		}

		@Override
		public void onError(String error) {
			progressView.stop();
			progressView.setVisibility(View.GONE);
			Toast.makeText(context, error != null ? error : getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnauthorized() {
			progressView.stop();
			progressView.setVisibility(View.GONE);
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
