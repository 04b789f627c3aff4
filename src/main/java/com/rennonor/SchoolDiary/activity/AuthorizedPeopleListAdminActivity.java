package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people authorized to pick up a child ("child_details"), for the school's staff (the grades section's
 * default module); tapping a person with a photo opens the photo.
 */
public class AuthorizedPeopleListAdminActivity extends BaseActivity {

	private Context context;
	private ListView authorizedPeopleList;
	private ArrayList<AuthorizedGaurdian> people = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.list_view_layout);
		context = this;
		Child child = (Child) getIntent().getSerializableExtra("child_details");
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.authorized_person), child.getFullName());
		authorizedPeopleList = findViewById(R.id.authorizedPeopleList);
		authorizedPeopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String imageUrl = people.get(position).getImageUrl();
				if (imageUrl != null) {
					Intent intent = new Intent(context, ImageZomentActivity.class);
					intent.putExtra("authorizedPeopleImage", imageUrl);
					startActivity(intent);
				}
			}
		});
		TaskExecutor.execute(new UserTask.GetAuthorizedPeople(authorizedPeopleListener, child.getId(), loggedInUserId));
	}

	CustomListener.StringListener authorizedPeopleListener = new CustomListener.StringListener() {
		@Override
		public void onSuccess(String response, long userId) {
			people = new Gson().fromJson(response, new TypeToken<ArrayList<AuthorizedGaurdian>>() {
			}.getType());
			List<Map<String, String>> rows = new ArrayList<>();
			for (AuthorizedGaurdian person : people) {
				Map<String, String> row = new HashMap<>();
				row.put("name", person.getFirstName() + " " + person.getLastName());
				row.put("relation", person.getRelation() != null ? person.getRelation() : "");
				rows.add(row);
			}
			authorizedPeopleList.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
					new String[]{"name", "relation"}, new int[]{android.R.id.text1, android.R.id.text2}));
			if (people.isEmpty()) {
				Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String error) {
			Toast.makeText(context, error != null ? error : getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnauthorized() {
			Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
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
