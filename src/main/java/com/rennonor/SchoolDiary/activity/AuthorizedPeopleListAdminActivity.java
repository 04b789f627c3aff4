package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;

/**
 * The people authorized to pick up a child ("child_details"), for the school's staff (the grades section's
 * default module), fetched once when the screen opens and only shown; tapping a person's photo opens it.
 */
public class AuthorizedPeopleListAdminActivity extends AuthorizedPeopleListActivity {

	private Child child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		child = (Child) getIntent().getSerializableExtra("child_details");
		clickEvent = true;
		super.onCreate(savedInstanceState);
		TaskExecutor.execute(new UserTask.GetAuthorizedPeople(authorizedPeopleListener, child.getId(), loggedInUserId));
	}

	@Override
	protected void showTitle() {
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.authorized_person), child.getFullName());
	}

	@Override
	protected void fetchPeople() {
		// the child's list is fetched once, in onCreate, and not kept
	}

	@Override
	protected ArrayList<AuthorizedGaurdian> fetched(String response, long userId) {
		return new Gson().fromJson(response, new TypeToken<ArrayList<AuthorizedGaurdian>>() {
		}.getType());
	}
}
