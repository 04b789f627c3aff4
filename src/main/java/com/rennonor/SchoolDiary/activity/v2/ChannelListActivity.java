/*
 * Shows the notice-board channels: the cached list from the local database appears first, and the
 * server's list replaces it once it arrives. A normal tap opens ChannelActivity for that channel,
 * with the chosen academic year and any message being forwarded. For roles other than "user", a
 * long press on a "Grade" channel starts a contextual selection mode, and the selected channels
 * are passed on to CreateNoticeActivity. The field channels, the current adapter and the list view
 * must always hold the same list, because click positions index straight into channels. Menu items
 * are shown or hidden by module checks and user role.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch;
import com.rennonor.SchoolDiary.activity.v3.CreateNoticeActivity;
import com.rennonor.SchoolDiary.adapter.ChannelsAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.ChannelSortUtil;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChannelsAdapter.Listener so the adapter can pass video-classroom icon taps to
 * vcIconClick.
 */
public class ChannelListActivity extends BaseActivity implements ChannelsAdapter.Listener {

	private Context context;
	UserResponse userResponse;
	AppRennonor appRennonor;
	private Gson gson=new Gson();
	/**
	 * The sorted list, with headers, that is bound to the adapter; whenever it is reassigned, a
	 * new adapter is built from it so that positions stay aligned.
	 */
	private ArrayList<Channel> channels;
	/**
	 * Holds the filtered subset built by refreshList; channels itself is left unfiltered.
	 */
	private ArrayList<Channel> channelFinal;
	private ArrayList<Channel> channelWithHeader;

	/**
	 * A message received under the "forword" extra; when it is set, picking a channel forwards it
	 * and closes this screen.
	 */
	private ChannelMessage message;
	private SearchView searchView;
	private MenuItem navMore;

	/**
	 * Non-null only while the contextual selection bar is showing; onDestroyActionMode resets it.
	 */
	private ActionMode mActionMode;

	/**
	 * Set by a long press and cleared when the action mode ends; while it is true, plain taps
	 * toggle selection instead of opening a channel.
	 */
	protected boolean multiSelectionEnabled ;
	private ChannelsAdapter channelAdapter;

	private ListView listview;
	private ProgressDialog progressDialog;
	/**
	 * Labels for the academic-year dialog, rebuilt each time it opens.
	 */
	String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_grade_child_activity);
		context = this;
		appRennonor = (AppRennonor) getApplicationContext();

		userResponse=UserPreferenceManager.Companion.forUser(loggedInUserId,context).getCurrentUser();
		message=(ChannelMessage) getIntent().getSerializableExtra("forword");
		listview =  findViewById(R.id.listChild);
		final EditText etSearch =  findViewById(com.rennonor.R.id.searchBar);
		etSearch.setVisibility(View.GONE);
		Common.INSTANCE.showActionBar(this,getResources().getString(R.string.noticeboard),null);


		// Cached channels are shown at once so the list is not empty while the network request in
		// loadChannels is pending.
		channels = db.getChannels();
		channelWithHeader= ChannelSortUtil.INSTANCE.sort(channels,listview);
		Logger.logger("channelWithHeaderDB = " + new Gson().toJson(channelWithHeader));
		// Rebinding channels to the sorted list keeps the positions used in the click listeners
		// equal to the adapter's rows.
		channels=channelWithHeader;
		channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
		channelAdapter.setListener(this);
		listview.setAdapter(channelAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				if(multiSelectionEnabled) {
					onListItemCheck(position);
				}
				else {
					Channel channel = (Channel) parent.getItemAtPosition(position);
					Logger.logger("Position = "+gson.toJson(channel));
						Intent intent = new Intent(context, ChannelActivity.class);
						intent.putExtra("CHANNEL",gson.toJson(channel));
						// The stored academic-year index comes from the dialog in getAcademicYear.
						// Without one, the year flagged as current is used; if several are
						// flagged, the last one wins, and if none is flagged, no year extra is
						// added.
						if(appRennonor.getSelectedAcademicYear()!= null) {
							List<UserResponse.AcademicYears> academicYears = userResponse.getAcademicYears();
							intent.putExtra("academic_year", academicYears.get(appRennonor.getSelectedAcademicYear()).getId());
						}
						else {
							for (UserResponse.AcademicYears years : userResponse.getAcademicYears()) {
								if (years.isCurrentYear()){
									intent.putExtra("academic_year",years.getId());

								}
							}
						}

						// When forwarding, this screen finishes so that Back does not return to
						// the channel picker.
						if (message != null) {
							intent.putExtra("forword", message);
							startActivity(intent);
							finish();
						} else {
							startActivity(intent);
						}
					}
				}
		});

		UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);

		// Long press is registered only when a role is known and is not "user" (case-insensitive);
		// other users can only tap.
		if(userPreferenceManager.getUserRole()!=null && !userPreferenceManager.getUserRole().equalsIgnoreCase("user")){
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					// Only "Grade" channels can start multi-selection.
					if(channels.get(position).getType().equals("Grade")) {
						multiSelectionEnabled = true;
						onListItemCheck(position);
					}
					return true;
				}
			});
		}
		loadChannels();
	}

	private void onListItemCheck(int position){
        // The type is checked again so that taps on non-Grade rows during selection mode change
        // nothing.
        if(channels.get(position).getType().equals("Grade")) {
            channelAdapter.toggleSelection(position);
            boolean hasCheckedItems = channelAdapter.getSelectedCount() > 0;
            if (hasCheckedItems && mActionMode == null) {
                // there are some selected items, start the actionMode
                mActionMode = startActionMode(new ActionModeCallback());
            } else if (!hasCheckedItems && mActionMode != null) {
                // there no selected items, finish the actionMode
                mActionMode.finish();
            }

            if (mActionMode != null) {
                // The title shows the count, for example "3 " followed by the localized "selected"
                // text.
                mActionMode.setTitle(String.valueOf(channelAdapter.getSelectedCount() + " " + getResources().getString(R.string.selected)));
            }
        }
	}


	private void loadChannels() {
		// On success the server list replaces channels, is saved to the database for the next
		// launch, is sorted and gets a fresh adapter. Errors are ignored, so the cached list stays
		// on screen.
		IAsyncTaskCompleteListener<ResponseData> responseListener= new IAsyncTaskCompleteListener<ResponseData>() {
			@Override
			public void OnTaskSuccess(ResponseData result, int requestCode) {
				if(result.getResponse()!=null){
					Type type = new TypeToken<List<Channel>>() {
					}.getType();
					channels = gson.fromJson(result.getResponse(),type);
					db.addChannels(channels);
					channelWithHeader= ChannelSortUtil.INSTANCE.sortList(channels,false);
					Logger.logger("channelWithHeaderAPI = " + new Gson().toJson(channelWithHeader));
					// If sorting placed the "AllTeacher" channel first, it swaps with the next
					// entry so that it appears second.
					if (channelWithHeader.size() > 1 && channelWithHeader.get(0).getType().equals("AllTeacher")){
						Collections.swap(channelWithHeader,0,1);
					}
					channels=channelWithHeader;
					if (mActionMode != null) {
						mActionMode.finish();
					}
					// Building a new adapter drops any selection held by the old one.
					channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
					channelAdapter.setListener(ChannelListActivity.this);
					listview.setAdapter(channelAdapter);

					// The refresh indicator is cleared only on a successful response that has a
					// body.
					visibleProgressBar(false);
				}
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void OnTaskError(ResponseData responseData, int requestCode) {
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		GetDataFromServer loadAllChannels = new GetDataFromServer(responseListener, 2, 1);
		loadAllChannels.InitialiseRequest(context, "https://api.example/api/channels", null, loggedInUserId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground so changes made elsewhere appear;
		// on first launch this runs right after the call in onCreate.
		loadChannels();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_channel, menu);

		// Help is hidden when the module check passes or the app flavor is either daycare flavor.
		if(Common.INSTANCE.checkModule(context,"EURO73",loggedInUserId) || Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez)
			menu.findItem(R.id.action_help).setVisible(false);

		// The calendar item is always hidden on this screen.
		menu.findItem(R.id.action_calendar).setVisible(false);

		UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);

		// With the module on, branchAdmin and coordinator see navMore, teacher loses approve, and
		// subAdmin and user lose all three approval items; other roles keep the menu defaults.
		// With the module off, all three approval items are hidden.
		if(Common.INSTANCE.checkModule(context,"G7W64J",loggedInUserId)) {
			if ("branchAdmin".equalsIgnoreCase(userPreferenceManager.getUserRole()) || "coordinator".equalsIgnoreCase(userPreferenceManager.getUserRole())) {
				menu.findItem(R.id.navMore).setVisible(true);
			} else if ("teacher".equalsIgnoreCase(userPreferenceManager.getUserRole())) {
				menu.findItem(R.id.action_approve).setVisible(false);
			} else if ("subAdmin".equalsIgnoreCase(userPreferenceManager.getUserRole()) || "user".equalsIgnoreCase(userPreferenceManager.getUserRole())) {
				menu.findItem(R.id.action_pending_approval).setVisible(false);
				menu.findItem(R.id.action_approve).setVisible(false);
				menu.findItem(R.id.action_reject).setVisible(false);
			}
		}else {
			menu.findItem(R.id.action_pending_approval).setVisible(false);
			menu.findItem(R.id.action_approve).setVisible(false);
			menu.findItem(R.id.action_reject).setVisible(false);
		}
		return true;
	}


	/**
	 * Filters channels by a case-insensitive substring of the name, so "math" matches "Grade 5
	 * Maths", and binds the result to a new adapter. Because channels is never narrowed, each call
	 * filters the full list.
	 */
	public void refreshList(String text) {

		if(channels !=null && text != null) {
			channelFinal = new ArrayList<>();
			for (Channel child : channels) {
				if (child.getName().toLowerCase().contains(text.toLowerCase())) {
					channelFinal.add(child);
				}
			}
			channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channelFinal);
			channelAdapter.setListener(this);
			listview.setAdapter(channelAdapter);
			channelAdapter.notifyDataSetChanged();
		}
		if (text == null || text.equals("")) {
			channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
			channelAdapter.setListener(this);
			listview.setAdapter(channelAdapter);
			channelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent=null;
		// Every item, handled or not, returns true, so the event is always consumed here.
		switch (item.getItemId()) {
			case R.id.action_search:
				intent = new Intent(this, ChannelUniversalSearch.class);
				intent.putExtra("forUserId", loggedInUserId);
				startActivity(intent);
				break;
			case R.id.action_calendar:

				getAcademicYear();
				break;

			case android.R.id.home:
				finish();
				break;

			case R.id.action_help:
				Common.INSTANCE.navigateToHelp(context,"https://www.youtube.com/watch?v=K_6WjHk7imE");

				break;

			case R.id.action_pending_approval:
				intent = new Intent(context,ChannelApprovalPendingActivity.class);
				startActivity(intent);
				break;

			case R.id.action_approve:
				intent = new Intent(context,ChannelApprovalRejectActivity.class);
				// The same screen opens for approve and reject; the boolean extra is true for
				// approve and false for reject.
				intent.putExtra("all_approval_reject",true);
				startActivity(intent);
				break;

			case R.id.action_reject:
				intent = new Intent(context,ChannelApprovalRejectActivity.class);
				intent.putExtra("all_approval_reject",false);
				startActivity(intent);

				break;

			case R.id.action_refresh:
				// A blocking dialog and the indeterminate indicator are shown before the reload
				// request starts.
				progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
				visibleProgressBar(true);
				loadChannels();
				break;


		}

		return true;

	}

	public void getAcademicYear() {

		items = new String[userResponse.getAcademicYears().size()];
		// -1 means no preselected row if no year is current and none has been stored.
		int selected=-1;

		for (int i=0; i<userResponse.getAcademicYears().size();i++){
			UserResponse.AcademicYears year = userResponse.getAcademicYears().get(i);
			items[i]=year.getLabel();
			if(year.isCurrentYear())
				selected=i;
			// A stored choice overrides the current-year flag on every pass, so it always wins.
			// For example, with years [A, B (current), C] and stored index 2, C is preselected;
			// with nothing stored, B is.
			if(appRennonor.getSelectedAcademicYear()!= null)
				selected=appRennonor.getSelectedAcademicYear();

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(context.getResources().getString(R.string.select_an_academic_year));
		builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the index is kept; the list tap later looks up the year id by this index.
				appRennonor.setSelectedAcademicYear(which);
				userResponse.getAcademicYears().get(which);
				dialog.dismiss();// dismiss the alertbox after chose option

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}


	@Override
	public void vcIconClick(Long id) {

		// Devices below API 21 get an alert quoting their release instead of a request.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			loadVcUrl(id);
		}else{
			Dialogs.showDialogAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.virtual_classroom_device) + " " + Build.VERSION.RELEASE,true);
		}
	}


	/**
	 * Requests the virtual-classroom link for a channel id; the base address depends on the app
	 * flavor. On success, the "message" field of the JSON body is opened as a URL with
	 * ACTION_VIEW. A parse failure is only printed, and a server error shows a "meeting not
	 * allowed" alert.
	 */
	private void loadVcUrl(Long id ){

		IAsyncTaskCompleteListener<ResponseData> responseListener = new IAsyncTaskCompleteListener<ResponseData>() {
			@Override
			public void OnTaskSuccess(ResponseData result, int requestCode) {
				if (result.getResponse() != null) {
					try {
						JSONObject jsonObject = new JSONObject(result.getResponse());
						String vcUrl = jsonObject.getString("message");
						Logger.logger("Dev VcUrl :"+ vcUrl);
						Uri webpage = Uri.parse(vcUrl);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(myIntent);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnTaskError(ResponseData responseData, int requestCode) {
				Dialogs.showDialogAlert(ChannelListActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.meeting_is_not_allowed), true);

			}
		};

		GetDataFromServer getVcUrl = new GetDataFromServer(responseListener, 1, 1);
		String vcUrl= Constants.APP_FLAVOR == Constants.AppFlavor.School_Diary ? "https://vc.example/" : "https://api.example/api/";
		getVcUrl.setLoader(true);
		getVcUrl.InitialiseRequest(context,vcUrl+ "virtualclassroom?channelId="+id,null, loggedInUserId);
	}



	/**
	 * Toggles the indeterminate progress indicator and, when navMore is set, hides it while
	 * loading and shows it again afterwards.
	 */
	private void visibleProgressBar(boolean status){
		setSupportProgressBarIndeterminateVisibility(status);
		if(navMore != null){
			navMore.setVisible(!status);
		}
	}

	/**
	 * Drives the contextual bar that is opened from onListItemCheck; ending it clears the
	 * adapter's selection and the mode flags.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The update item is hidden so that only the next action remains.
			mode.getMenuInflater().inflate(R.menu.menu_next_update, menu);
			MenuItem itemUpdate = menu.findItem(R.id.action_update);
			if (itemUpdate != null) {
				itemUpdate.setVisible(false);
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					break;
				case R.id.action_next:
					// Keys are adapter positions and only true values count. For example, {1:
					// true, 4: false, 6: true} yields the channels at positions 1 and 6.
					SparseBooleanArray selected = channelAdapter
							.getSelectedIds();

					List<Channel> userList = new ArrayList<>();
					for (int i = 0; i < selected.size(); i++) {
						if (selected.valueAt(i)) {
							Channel selectedItem = channelAdapter
									.getItem(selected.keyAt(i));
							userList.add(selectedItem);

						}
					}

					Logger.logger("selectedChannel =" +new Gson().toJson(userList));
					// With nothing selected, a toast asks for at least one selection instead of
					// opening the notice screen.
					if(userList.size()>0) {
						Intent intent = new Intent(context, CreateNoticeActivity.class);
						intent.putExtra("channel_list", new Gson().toJson(userList).toString());
						Logger.logger("selectedChannel 1=" +new Gson().toJson(userList));
						startActivity(intent);
					}else{
						Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show();
					}

					break;
			}
			// Finishing after any item triggers onDestroyActionMode, which resets the selection.
			mode.finish();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing here makes sure the next long press starts from an empty selection and that
			// taps open channels again.
			channelAdapter.removeSelection();
			mActionMode = null;
			multiSelectionEnabled = false;
		}
	}

}
