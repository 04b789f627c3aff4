/*
 * Builds two lists of rated fields from the locally stored observation headers and shows each list
 * in its own tab. onCreate walks the learning-outcome headers' field groups and the
 * effective-learning headers' fields. It passes each field list, with the entry's ratings of the
 * same kind, to addRated, which marks and collects the fields the entry rated. The two lists then
 * back the two fragments of a ViewPager that is linked to the TabLayout.
 */
package com.rennonor.SchoolDiary.activity.observation;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.fragments.SummaryEffectiveLearningFragment;
import com.rennonor.SchoolDiary.fragments.SummaryLearningOutcomeFragment;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * An observation's ("tag_ids", an EYFSEntry) rated learning outcomes and effective learning, in two tabs:
 * the stored headers' fields that the observation rated, each with its red, amber or green rating.
 */
public class SummaryLearningAndEffectiveActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.grades_section_activity);
		// The entry is used without a null check, because the loops below call its getters, so
		// this screen needs the "tag_ids" extra.
		EYFSEntry entry = (EYFSEntry) getIntent().getSerializableExtra("tag_ids");
		Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.eyfs));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		// The lists below are read from db directly in onCreate, with no background task, so the
		// progress view is hidden straight away.
		findViewById(com.rennonor.R.id.progressView).setVisibility(View.GONE);

		List<ObservationHeader.Fields> outcomeFields = new ArrayList<>();
		// Learning-outcome headers keep their fields in groups, so each group's list is checked on
		// its own against the same outcome ratings.
		for (ObservationHeader.LearningOutcomeHeaders header : db.getAllLearningOutcomeObservations()) {
			for (ObservationHeader.FieldsGroup group : header.getFieldsGroup()) {
				addRated(group.getFields(), entry.getLearningOutcomeFields(), outcomeFields);
			}
		}
		List<ObservationHeader.Fields> effectiveFields = new ArrayList<>();
		for (ObservationHeader.EffectiveLearningHeaders header : db.getAllEffectiveLearningObservations()) {
			// Effective-learning headers hold their fields directly, and these are matched against
			// the entry's effective-learning ratings.
			addRated(header.getFields(), entry.getEffectiveLearningFields(), effectiveFields);
		}

		ViewPager viewPager = findViewById(com.rennonor.R.id.viewPager);
		TabLayout tabLayout = findViewById(com.rennonor.R.id.tabs);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new SummaryLearningOutcomeFragment(this, outcomeFields), getResources().getString(R.string.learning_outcomes));
		adapter.addFragment(new SummaryEffectiveLearningFragment(this, effectiveFields), getResources().getString(R.string.effective_learning));
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Appends to rated each field whose id equals a rating's field id, after setting the field's
	 * three buttons from that rating, so the field objects returned by db are changed in place.
	 * The loops are nested, so a field matched by two ratings is appended twice and keeps the last
	 * rating's colours.
	 */
	private void addRated(List<ObservationHeader.Fields> fields, List<? extends EYFSEntry.FieldRating> ratings,
						  List<ObservationHeader.Fields> rated) {
		// A header with no fields, or an entry with no ratings of this kind, adds nothing.
		if (fields == null || ratings == null) return;
		for (ObservationHeader.Fields field : fields) {
			for (EYFSEntry.FieldRating rating : ratings) {
				if (rating.getFieldId() == field.getId()) {
					// Matching is exact and case-sensitive. "red" sets only the red button, while
					// "Red" or any other value leaves all three unset, and the field is still
					// added.
					field.setButtonRed("red".equals(rating.getRating()));
					field.setButtonAmber("amber".equals(rating.getRating()));
					field.setButtonGreen("green".equals(rating.getRating()));
					rated.add(field);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every menu item is reported as handled, but only home does anything: it closes the
		// screen.
		return true;
	}
}
