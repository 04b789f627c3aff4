/*
 * Lists children in one of three modes picked by the "FROM" intent extra: a birthday agenda, a
 * list of children from a store link, or a picker that opens fees or exam reports for the chosen
 * child. The birthday mode asks the local database for children with birthdays relative to a date,
 * sorts them by date of birth and scrolls to today's birthday. The month buttons and the calendar
 * dialog run the same query again. The picker mode loads children from the database by role and
 * asks the server when none are stored; childsListener stores the reply and rebuilds the list.
 * Each reload replaces both children and childAdapter, so click handlers read the adapter at click
 * time.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.v3.StoreProductDetailsActivity;
import com.rennonor.SchoolDiary.activity.v3.VendorListActivity;
import com.rennonor.SchoolDiary.adapter.ChildsAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.StoreLink;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its mode is fixed by the FROM extra at creation, and onCreate, onCreateOptionsMenu and
 * childsListener.onSuccess each read that extra again.
 */
public class ChildActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ListView listview;
	private Context context;
	private ChildsAdapter childAdapter;
	private EditText searchBar;
	private RelativeLayout rlMonthSelector;
	/**
	 * Replaced rather than changed on each reload, and every replacement is followed by a new
	 * ChildsAdapter built on it.
	 */
	private ArrayList<Child> children;

	/**
	 * Day and short month, for example "05 Mar", used in the no-birthday message and the subtitle.
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
	/**
	 * Month cursor for birthday mode: onClick moves it one month at a time and setList queries
	 * with it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private TextView tvMonth, textView;
	private CaldroidFragment dialogCaldroidFragment;
	private Calendar c1 = Calendar.getInstance();
	private Calendar c2 = Calendar.getInstance();

	/**
	 * Only the exact value "ExamReport" sends a chosen child to ExamReportListActivity; any other
	 * value, null included, sends it to FeesActivity.
	 */
	private String isExamReport;
	/**
	 * Set only in onCreateOptionsMenu and only for roles other than "user"; while it is null,
	 * refresh does nothing and the progress toggle leaves the menu alone.
	 */
	private MenuItem navMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.list_grade_child_activity);
		context = this;
		isExamReport = getIntent().getStringExtra("tag_ids");
		tvMonth = (TextView) findViewById(R.id.tv_month);
		listview = (ListView) findViewById(R.id.listChild);
		searchBar = (EditText) findViewById(com.rennonor.R.id.searchBar);
		rlMonthSelector = (RelativeLayout) findViewById(R.id.lyHeader);
		// Typing can only happen after onCreate returns, and by then every branch has assigned
		// childAdapter, so the filter call has an adapter.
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

		String from = getIntent().getStringExtra("FROM");

		// Birthday agenda mode shows the month selector in place of the search bar.
		if (from != null && from.equals("EVENTS_AGENDA")) {
			rlMonthSelector.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			textView = (TextView) findViewById(com.rennonor.R.id.textNoBithday);
			tvMonth.setText("" + DateUtils.getMonthForInt(calendar.get(Calendar.MONTH)) + " "
					+ calendar.get(Calendar.YEAR));
			FontUtils.setFont(context, tvMonth, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);

			Common.INSTANCE.showActionBar(this, getResources().getString(R.string.birthday), null);

			FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
			children = DBQuerys.getAllChildrenForBirthday(db, calendar, context, loggedInUserId);

			// An empty result shows a message naming the date, and the empty list is still bound
			// so later code has an adapter.
			if (children.size() == 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText("" + this.getResources().getString(R.string.no_birthday_on) + " "
						+ formatter.format(calendar.getTime()));
			} else {
				textView.setVisibility(View.GONE);
			}

			// Sorting before binding keeps the loop's indexes below equal to the positions of the
			// shown rows.
			children = IOUtils.getSortByDOB(children);
			childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
			listview.setAdapter(childAdapter);

			// Get Current Date
			Date currentDate = Calendar.getInstance().getTime();

			// Scrolls to the first child whose birthday falls on today; dates of birth containing
			// '-' are parsed as date strings, others as a long, and a value with neither a '-' nor
			// only digits makes Long.parseLong throw.
			for (int i = 0; i < children.size(); i++) {
				Date tempDate = new Date();

				if (children.get(i).getDateOfBirth() != null) {
					if (children.get(i).getDateOfBirth().contains("-")) {
						tempDate = DateUtils.getDateFromString(children.get(i).getDateOfBirth());
					} else {
						tempDate = DateUtils.getDateFromLong(Long.parseLong(children.get(i).getDateOfBirth()));
					}

				}

				if (DateUtils.isSameDay(currentDate, tempDate, true)) {
					// break keeps the first match, so with two birthdays today the earlier row in
					// sorted order is shown.
					listview.setSelection(i);
					listview.smoothScrollToPosition(i);
					break;
				}
			}

		} else {
			// Store-link mode builds the list from the child ids carried by the StoreLink extra.
			if (from != null && from.equals("STORE_LINK")) {
				final StoreLink storeData = (StoreLink) getIntent().getSerializableExtra("storeLinkData");

				Logger.logger("Dev data : " + storeData);
				children = new ArrayList<Child>();

				// Ids with no local child record are skipped, so the list can be shorter than
				// getChildrenIds().
				for (int i = 0; i < storeData.getChildrenIds().size(); i++) {
					Long id = storeData.getChildrenIds().get(i);
					Child thisChild = db.getChildByID(id);
					if (thisChild != null)
						children.add(thisChild);
				}
				childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
				listview.setAdapter(childAdapter);

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The position indexes the rows shown after filtering, so the filtered
						// list is used and not the full children list.
						Child child = childAdapter.getFilteredList().get(position);
						// 1. Back to this child list
						Intent welcomeIntent = new Intent(ChildActivity.this, ChildActivity.class);
						welcomeIntent.putExtra("storeLinkData", storeData);
						welcomeIntent.putExtra("FROM", "STORE_LINK");

						// 2. Navigate to selected vendor
						Intent storeIntent = new Intent(ChildActivity.this, VendorListActivity.class);
						storeIntent.putExtra("child_details", child);
						storeIntent.putExtra("FROM", "STORE_LINK");
						storeIntent.putExtra("vendorId", storeData.getProduct().getVendorId());

						// 3. Navigate to product
						Intent productIntentIntent = new Intent(ChildActivity.this,
								StoreProductDetailsActivity.class);
						productIntentIntent.putExtra("Child", child);
						productIntentIntent.putExtra("storeProduct", storeData.getProduct());

						// Build a stack here and proceed
						TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ChildActivity.this);
						taskStackBuilder.addNextIntent(new Intent(ChildActivity.this, HomeActivity.class));
						taskStackBuilder.addNextIntent(welcomeIntent);
						taskStackBuilder.addNextIntent(storeIntent);
						taskStackBuilder.addNextIntent(productIntentIntent);
						taskStackBuilder.startActivities();
					}
				});
			} else {
				// Picker mode: users with role "user" see only their own children, and other roles
				// see all children.
				searchBar.setVisibility(View.VISIBLE);

				Common.INSTANCE.showActionBar(this, getResources().getString(R.string.select_a_child), null);

				UserPreferenceManager mUserPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

				if (mUserPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
					children = db.getChildrenByParent(mUserPreferenceManager.getCurrentUser().getId());
				} else {
					children = db.getAllChildren();
				}

				if (children.size() > 0) {

					// With exactly one child this screen finishes and opens the target for that
					// child at once; the adapter is still set because the rest of onCreate keeps
					// running.
					checkAndNavigate(children);
					childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
					listview.setAdapter(childAdapter);

				} else {
					childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
					listview.setAdapter(childAdapter);
					// No stored children: an empty list is bound first, then a server fetch
					// starts, and childsListener rebinds when the reply comes.
					TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", loggedInUserId));
				}

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						if (isExamReport != null && isExamReport.equals("ExamReport")) {
							intent.setClass(context, ExamReportListActivity.class);
							intent.putExtra("ExamReport", (Serializable) childAdapter.getFilteredList().get(position));
						} else {
							intent.setClass(context, FeesActivity.class);
							intent.putExtra("child_details", (Serializable) childAdapter.getFilteredList().get(position));
						}
						context.startActivity(intent);
					}
				});

			}

		}

	};

	/**
	 * Shows indeterminate progress and hides navMore while busy, but for role "user" navMore ends
	 * up hidden either way, even when isVisible is false.
	 */
	private void visibleProgressBar(boolean isVisible) {
		setSupportProgressBarIndeterminateVisibility(isVisible);
		if (navMore != null)
			navMore.setVisible(!isVisible);

		UserPreferenceManager mUserPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
		if (mUserPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
			if (navMore != null)
				navMore.setVisible(false);
		}
	}

	/**
	 * finish() only marks this screen to close, so startActivity still runs after it and this
	 * screen is not left behind in the back stack.
	 */
	private void checkAndNavigate(ArrayList<Child> children) {
		if (children.size() == 1) {
			finish();
			Intent intent = new Intent();
			if (isExamReport != null && isExamReport.equals("ExamReport")) {
				intent.setClass(context, ExamReportListActivity.class);
				intent.putExtra("ExamReport", children.get(0));
			} else {
				intent.setClass(context, FeesActivity.class);
				intent.putExtra("child_details", children.get(0));
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Handles the children fetch started from onCreate or from refresh: it parses the reply,
	 * stores the children and routes, saves the server time and rebuilds the picker list.
	 */
	CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {

		@Override
		public void onSuccess(String response, long loggedInUserId) {
			ArrayList<Child> childList = new ArrayList<Child>();
			JSONArray jsonArray = null;
			String timeStamp = null;
			try {
				// The reply must be a JSON object with a "children" array and a "requestDateTime"
				// string; a missing key throws JSONException and ends in onError.
				JSONObject jsonObject = new JSONObject(response);
				jsonArray = jsonObject.getJSONArray("children");
				
				timeStamp = jsonObject.getString("requestDateTime");
				
			} catch (JSONException e) {
				e.printStackTrace();
				onError(e.getMessage(), loggedInUserId);
				return;
			}

			// An empty array prints as "[]", which is not empty text, so a reply with zero
			// children still passes this check and is stored.
			if (jsonArray != null && !TextUtils.isEmpty(jsonArray.toString())) {

				Gson gson = new Gson();
				try {
					Type type = new TypeToken<List<Child>>() {
					}.getType();
					// Convert to Child models
					childList = gson.fromJson(jsonArray.toString(), type);

					// Children, then routes, are written to the database; the timestamp is saved
					// only after both writes succeed, since any exception jumps to onError first.
					DBQuerys.addAllChildren(IOUtils.getChildDetails(childList), context, loggedInUserId);

					// Extract and cache Route
					DBQuerys.addAllRoute(IOUtils.getRouteDetails(childList), context, loggedInUserId);

					// The saved time is the server's requestDateTime, kept for this activity's
					// logged-in user and not for the id passed to the callback.
					UserPreferenceManager.Companion.forUser(ChildActivity.this.loggedInUserId, context).setChildrenTimeNewerThan(timeStamp);
				} catch (Exception e) {
					e.printStackTrace();
					onError(e.getMessage(), loggedInUserId);
					return;
				}

				// The list is rebuilt only in picker mode; checkAndNavigate is not called here, so
				// a single fetched child shows up as one row.
				String from = getIntent().getStringExtra("FROM");
				if (!"STORE_LINK".equals(from) && !"EVENTS_AGENDA".equals(from)) {
					UserPreferenceManager mUserPreferenceManager = UserPreferenceManager.Companion.forUser(ChildActivity.this.loggedInUserId, context);
					if (mUserPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
						children = db.getChildrenByParent(mUserPreferenceManager.getCurrentUser().getId());
					} else {
						children = db.getAllChildren();
					}
					childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, false);
					listview.setAdapter(childAdapter);
				}
			}

			// Clears the progress state on the paths that reach here; failures clear it through
			// onError.
			visibleProgressBar(false);
		}

		@Override
		public void onError(String error, long loggedInUserId) {
			visibleProgressBar(false);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, unknown ones included, is reported as handled by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_refresh:
			// Refresh works only once navMore is set, that is, for roles other than "user" after
			// the menu has been built.
			if (navMore != null) {
				visibleProgressBar(true);
				TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", loggedInUserId));
			}
			break;
		case R.id.action_update:
			showCalendar();
			break;
		case R.id.action_help:
			Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=SAPTAHJ2AGk");
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * The dialog title goes in the "dialogTitle" argument, and the tag names the fragment in the
	 * fragment manager.
	 */
	private void showCalendar() {

		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setCaldroidListener(listener);
		String title = getResources().getString(R.string.select_a_date);
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", title);
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
	}

	/**
	 * A picked date drives the birthday query but does not move calendar, so the month buttons
	 * carry on from the month shown before.
	 */
	final CaldroidListener listener = new CaldroidListener() {

		@Override
		public void onSelectDate(Date date, View view) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			setSubTitle(formatter.format(date));
			// The dialog is dismissed before the query, so it closes even if the lookup is slow.
			dialogCaldroidFragment.dismiss();
			children = DBQuerys.getAllChildrenForBirthday(db, cal, context, loggedInUserId);

			if (children.size() == 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText("" + context.getResources().getString(R.string.no_birthday_on) + " "
						+ formatter.format(cal.getTime()));
			} else {
				textView.setVisibility(View.GONE);
			}
			children = IOUtils.getSortByDOB(children);
			childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
			listview.setAdapter(childAdapter);
		}

		@Override
		public void onChangeMonth(int month, int year) {

		}

		@Override
		public void onCaldroidViewCreated() {

		}

		@Override
		public void onLongClickDate(Date date, View view) {

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String from = getIntent().getStringExtra("FROM");
		// Birthday mode uses the loader menu with the date item hidden; the other modes use the
		// help and refresh menu, with help hidden for the two Daycarez flavors and refresh always
		// hidden.
		if (from != null && from.equals("EVENTS_AGENDA")) {
			getMenuInflater().inflate(R.menu.menu_loader, menu);
			menu.findItem(R.id.action_update).setVisible(false);
		} else {
			getMenuInflater().inflate(R.menu.menu_help_refresh, menu);
			if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez
					|| Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
				menu.findItem(R.id.action_help).setVisible(false);
			}
			UserPreferenceManager mUserPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
			if (!mUserPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
				navMore = menu.findItem(R.id.navMore);
			}
			menu.findItem(R.id.action_refresh).setVisible(false);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// Calendar.add carries into the year, so December plus one month gives January of the
			// next year.
			calendar.add(Calendar.MONTH, 1);
			setList();
			break;
		case R.id.btnPrevious:
			calendar.add(Calendar.MONTH, -1);
			setList();
			break;
		default:
			break;
		}
	}

	/**
	 * The month label changes at once, and the reload is posted to this thread's looper so it runs
	 * after the current click event ends.
	 */
	private void setList() {
		tvMonth.setText("" + DateUtils.getMonthForInt(calendar.get(Calendar.MONTH)) + " "
				+ calendar.get(Calendar.YEAR));
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				children = DBQuerys.getAllChildrenForBirthday(db, calendar, context, loggedInUserId);
				if (children.size() == 0) {

					textView.setVisibility(View.VISIBLE);
					textView.setText("" + context.getResources().getString(R.string.no_birthday_on) + " "
							+ formatter.format(calendar.getTime()));
				} else {
					textView.setVisibility(View.GONE);
				}
				children = IOUtils.getSortByDOB(children);
				childAdapter = new ChildsAdapter(context, R.layout_2.attendance_list_item, children, true);
				listview.setAdapter(childAdapter);
				childAdapter.notifyDataSetChanged();
			}
		});
	}

}
