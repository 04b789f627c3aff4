package com.rennonor.SchoolDiary.activity.observation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.fragments.EYFSDetailListFragment;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.functions.Function1;

/**
 * A child's ("child_details") EYFS observations in two tabs, incomplete and completed
 * (EYFSDetailListFragment); an observation marked completed moves to the completed tab. Staff add a new one.
 */
public class EYFSDetailListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.grades_section_activity);
		Child child = (Child) getIntent().getSerializableExtra("child_details");
		Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.eyfs));
		toolbar.setSubtitle(child.getFullName());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		findViewById(com.rennonor.R.id.progressView).setVisibility(View.GONE);

		final ViewPager viewPager = findViewById(com.rennonor.R.id.viewPager);
		TabLayout tabLayout = findViewById(com.rennonor.R.id.tabs);
		final EYFSDetailListFragment incomplete = new EYFSDetailListFragment(EYFSDetailListFragment.FilterType.Incomplete, loggedInUserId);
		final EYFSDetailListFragment completed = new EYFSDetailListFragment(EYFSDetailListFragment.FilterType.Completed, loggedInUserId);
		incomplete.setOnIsCompleted(new Function1<Long, Object>() {
			@Override
			public Object invoke(Long observationId) {
				incomplete.showData();
				completed.showData();
				return null;
			}
		});
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(incomplete, getResources().getString(R.string.incomplete));
		adapter.addFragment(completed, getResources().getString(R.string.completed));
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!"user".equalsIgnoreCase(UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole()))
			getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	/** Staff write a new observation of the child: its first step, then its characteristics, summary and publishing. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_add) {
			EYFSEntry entry = new EYFSEntry();
			entry.setChildId(((Child) getIntent().getSerializableExtra("child_details")).getId());
			entry.setDate(DateUtils.getDateInServerFormat(new Date()));
			entry.setAttachments(new ArrayList<EYFSEntry.Attachment>());
			AppRennonor.eyfsEntry = entry;
			startActivity(new Intent(this, CreateEYFSActivity.class));
		}
		return true;
	}
}
