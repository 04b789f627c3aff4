/*
 * Searches wall messages in the local database as the user types in a search field placed in the
 * action bar. Each text change starts a LoadData task that queries the database in the background
 * and hands the resulting Cursor to setList, which attaches a new WallCursorAdapter and closes the
 * previous cursor. At start the list shows the cursor for db.getRecentQuery. Tapping a row opens
 * that message's comment screen with the current search text, unless the message is marked failed.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.WallCursorAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.FontUtils;

public class SearchMessageActivity extends BaseFragmentActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	private Context context;
	public String searchItem;
	private ListView listMyWall;
	private WallCursorAdapter adapter;

	private ImageButton btnCross;
	private EditText editText;
	private ActionBar actionBar;
	private long currentUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenIn = R.anim.enter_top_bottom;
		screenOut = R.anim.enter_bottom_top;
		exitIn = R.anim.exit3;
		exitOut = R.anim.exit2;
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.search_message_activity);

		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(0x10);
		actionBar.setHomeButtonEnabled(true);
		
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_searchanble, null);

		editText = (EditText) v.findViewById(R.id.searchView);
		btnCross = (ImageButton) v.findViewById(R.id.btnCross);
		btnCross.setOnClickListener(this);
		listMyWall = (ListView) findViewById(R.id.listMyWall);
		listMyWall.setOnItemClickListener(this);
		// Messages are queried by the id of the current user stored in the logged-in user's
		// preferences, not by loggedInUserId itself.
		currentUserId = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getId();
		FontUtils.setFont(context, editText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts its own query; whichever task finishes last decides what the
				// list shows.
				TaskExecutor.execute8(new LoadData(context, s.toString()));
			}
		});

		actionBar.setCustomView(v);

		// searchItem is still null here, so the recent-message list is shown with no search term.
		setList(db.getRecentCursor(db.getRecentQuery()), searchItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCross:
			editText.setText("");
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		Cursor c = (Cursor) listMyWall.getItemAtPosition(position);
		Wall item = db.getWallItem(c);

		if (item.isFail()) {
			Toast.makeText(this, getResources().getString(R.string.message_is_failed), Toast.LENGTH_SHORT).show();

		} else {

			Intent intent = new Intent(context, WallCommentListActivity.class);
			// To send a key value/text to another activity
			intent.putExtra("SEARCH_TEXT", searchItem);
			intent.putExtra("wall_details", item);
			startActivity(intent);
		}
	}

	/**
	 * The previous cursor is closed only after the new adapter is attached and only if it differs
	 * from the new one, so the list never reads a closed cursor.
	 */
	private void setList(Cursor cursor, String str) {
		searchItem = str;
		Cursor oldCursor = adapter != null ? adapter.getCursor() : null;
		adapter = new WallCursorAdapter(context, cursor, searchItem, loggedInUserId);
		listMyWall.setAdapter(adapter);
		if (oldCursor != null && oldCursor != cursor)
			oldCursor.close();
		listMyWall.invalidate();

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Closes the last adapter's cursor; earlier ones were already closed in setList.
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close();
		super.onDestroy();
	}

	public class LoadData extends AsyncTask<Void, Void, Cursor> {

		/**
		 * Shadows the outer searchItem; the outer field changes only when setList receives this
		 * value.
		 */
		String searchItem = "";

		/**
		 * The constructor runs on the UI thread in afterTextChanged, so the clear button is shown
		 * or hidden here rather than in doInBackground.
		 */
		public LoadData(Context context, String seachString) {
			searchItem = seachString;

			if (TextUtils.isEmpty(searchItem)) {

				btnCross.setVisibility(View.INVISIBLE);
			} else {
				btnCross.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// Escape single quotes for the SQL query
			String escaped = searchItem.replace("'", "''");
			Cursor cursor = db.getAllMessagesCursor(escaped, String.valueOf(currentUserId));
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// A null cursor leaves the current list and search term in place.
			if (result != null)
				setList(result, searchItem);
		}
	}

}
