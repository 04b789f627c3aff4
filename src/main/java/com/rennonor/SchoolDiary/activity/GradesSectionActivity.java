/*
 * Lets a staff user pick a grade or a child before opening a per-child feature screen, while a
 * parent user picks a child only. The "tag_ids" extra selects the feature, which sets both the
 * toolbar title and the screen opened later. onCreate runs init and then a background task that
 * loads children and grades from the local database. If there is exactly one child, the task jumps
 * straight to that child's screen for most features. If no grades are stored, it fetches them from
 * the server, stores them and refreshes the grade tab. Finally it builds a pager with a grades tab
 * (non-parents only) and a children tab.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.observation.EYFSDetailListActivity;
import com.rennonor.SchoolDiary.activity.v2.GrowthListActivity;
import com.rennonor.SchoolDiary.activity.v2.VaccinationListActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.AllChildsFragment;
import com.rennonor.SchoolDiary.fragments.AllGradesFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.util.Common;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GradesSectionActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	private ViewPager viewPager;
	private ArrayList<Grade> grades;
	ArrayList<Child> children;
	private ViewPagerAdapter adapter;
	private AllGradesFragment gradeFragment;
	private AllChildsFragment childFragment;
	private boolean isParent;
	private AppRennonor appRennonor;
	/**
	 * Feature key from the "tag_ids" extra, such as "time_table", "eyfs" or "growth"; null or an
	 * unknown value falls through to the authorized-person title and screen.
	 */
	private String isExamReport;
	private ProgressView progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout_2.grades_section_activity);
		init();
		new GetAllGradeAndChildrens().execute();
	}

	public void init(){
		// Read first, because both the toolbar title below and the single-child redirect after
		// loading depend on it.
		isExamReport =	getIntent().getStringExtra("tag_ids");
		appRennonor = (AppRennonor) context.getApplicationContext();
		try{
			// The database helper is picked by the logged-in user id; a failure is only printed,
			// so db is left as it was and later loads go through whatever it holds.
			db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
		}catch(Exception e){
			e.printStackTrace();
		}
		progressView = (ProgressView)findViewById(com.rennonor.R.id.progressView);
		progressView.start();
		progressView.setVisibility(View.VISIBLE);
		viewPager = findViewById(com.rennonor.R.id.viewPager);
		tabLayout = findViewById(com.rennonor.R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		toolbar = findViewById(com.rennonor.R.id.toolbar);
		if (isExamReport != null && isExamReport.equals("time_table")) {
			toolbar.setTitle(context.getResources().getString(R.string.time_table));
		} else if (isExamReport != null && isExamReport.equals("exam_report")) {
			toolbar.setTitle(context.getResources().getString(R.string.exam_report));
		} else if (isExamReport != null && isExamReport.equals("eyfs")) {
			toolbar.setTitle(context.getResources().getString(R.string.eyfs));
		} else if (isExamReport != null && isExamReport.equals("fees")) {
			toolbar.setTitle(context.getResources().getString(R.string.fees));
		} else if (isExamReport != null && isExamReport.equals("healthRecords")) {
			toolbar.setTitle(context.getResources().getString(R.string.health_records));
		} else if (isExamReport != null && isExamReport.equals("growth")) {
			toolbar.setTitle(" Growth ");
		} else {
			toolbar.setTitle(context.getResources().getString(R.string.authorized_person));
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		// A role of "user" counts as a parent: the tab strip is hidden, and setupViewPager later
		// adds only the children tab.
		if(UserPreferenceManager.Companion.forUser(loggedInUserId,context).getUserRole().equals("user")){
			isParent = true;
			tabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the server grade list, which only arrives when the local table was empty. It parses
	 * the "grades" array as Grade objects, appends them to the same list that setupViewPager
	 * handed to the grade fragment, saves them and asks that fragment to redraw. Parse or save
	 * errors are printed and the screen keeps its current list.
	 */
	CustomListener.ResponseListener gradeListener = new CustomListener.ResponseListener() {

		@Override
		public void onSuccess(String response,long userId) {
			Gson gson;
			try {
				if (response != null) {
					if(!TextUtils.isEmpty(response)){
						gson = new Gson();
						try {
							Type type = new TypeToken<List<Grade>>() {
							}.getType();
							// The server answers {"grades": [...], "requestDateTime": ...}
							grades.addAll((ArrayList<Grade>)gson.fromJson(new JSONObject(response).getJSONArray("grades").toString(), type));
							db.addAllGrades(grades,true);
							gradeFragment.showGrades();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Throwable e) {
				throw e;
			}
		}
		@Override
		public void onError(String errorresponse,long userId) {
		}
	};

	/**
	 * Keeps the database reads off the main thread; onPostExecute then runs on the main thread,
	 * where views and startActivity can be used.
	 */
	class GetAllGradeAndChildrens extends AsyncTask<Void,Integer,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... voids) {
			loadGradeAndChildren();
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// With exactly one child, no choice is needed, so the feature screen is opened for
			// that child and this activity finishes. Exam report and fees only set the title,
			// leave intent null and stay here.
			if(children.size() == 1){
				Intent intent = null;
				if (isExamReport != null && isExamReport.equals("time_table")) {
					intent = new Intent(context, TimeTableTabActivity.class);
				} else if (isExamReport != null && isExamReport.equals("exam_report")) {
					toolbar.setTitle(context.getResources().getString(R.string.exam_report));
				} else if (isExamReport != null && isExamReport.equals("eyfs")) {
					toolbar.setTitle(context.getResources().getString(R.string.eyfs));
					intent = new Intent(context, EYFSDetailListActivity.class);
					// The same "child_details" key is set again below with the whole Child object,
					// and the later putExtra replaces this id value.
					intent.putExtra("child_details", children.get(0).getId());
				} else if (isExamReport != null && isExamReport.equals("fees")) {
					toolbar.setTitle(context.getResources().getString(R.string.fees));
				} else if (isExamReport != null && isExamReport.equals("healthRecords")) {
					intent = new Intent(context, VaccinationListActivity.class);
				}else if(isExamReport != null && isExamReport.equalsIgnoreCase("growth")){
					intent = new Intent(context, GrowthListActivity.class);
				} else {
					intent = new Intent(context, AuthorizedPeopleListAdminActivity.class);
				}
				// Exam report and fees have no single-child screen
				if (intent != null) {
					intent.putExtra("child_details", children.get(0));
					context.startActivity(intent);
					finish();
				}
			}
			// Only an empty local grade table triggers a server fetch. The result comes back
			// through gradeListener, which fills the list passed to the grade fragment.
			if(grades.size() <= 0) {
				TaskExecutor.execute(new AttendanceTask.GetGrades(gradeListener,false, loggedInUserId));
			}
			// Runs even after a redirect, so the adapter fields and the progress view are always
			// set.
			setupViewPager();
		}
	}

	/**
	 * Builds fresh fragments over the loaded lists and hides the spinner that init started.
	 */
	private void setupViewPager() {
		// Clears the grade selection held on the application object so the new grade list starts
		// with nothing selected.
		appRennonor.selectedGrade = null;
		gradeFragment = new AllGradesFragment(context, grades, isExamReport);
		childFragment = new AllChildsFragment(context,  children, isExamReport);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		if(!isParent)
			adapter.addFragment(gradeFragment, getResources().getString(R.string.grades));
		adapter.addFragment(childFragment, getResources().getString(R.string.children));
		viewPager.setAdapter(adapter);
		progressView.stop();
		progressView.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_create_message:
				startActivity(new Intent(context, TagsContactsListActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				break;
			case R.id.action_search:
				startActivity(new Intent(context, SearchMessageActivity.class));
				break;
			case R.id.action_help:
				// Opens a help video through the shared Common helper.
				Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=1yhxK0qndHw");
				break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnAdd:
				startActivity(new Intent(context,TagsContactsListActivity.class));
				break;
			case R.id.btnBack:
				finish();
				break;
		}
	}

	/**
	 * Runs on the background thread from doInBackground; both fields are assigned here before
	 * onPostExecute reads their sizes.
	 */
	public void loadGradeAndChildren(){
		children = db.getAllChildren();
		grades = db.getAllGrades();
	}
}
