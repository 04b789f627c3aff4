/*
 * Displays channels as list rows, each with an optional notice-board header, the channel name, an
 * unread count and a letter avatar, and tracks a multi-selection by row position. toggleSelection,
 * selectView and removeSelection change the position map and then call notifyDataSetChanged, so
 * getView redraws each row with the selection tint. Count and rows are read from the list given to
 * the constructor. That list is held by reference, so the caller's later changes to it show on the
 * next redraw.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

/**
 * getView inflates a fresh row on every call instead of reusing convertView, which is what this
 * lint suppression covers.
 */
@SuppressLint("ViewHolder")
public class ChannelsAdapter extends ArrayAdapter<Channel> {
	
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Channel> filteredData;
	/**
	 * Maps row position to selected. Only true entries are kept, so its size is the number of
	 * selected rows. Selection follows positions, not channels.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private static boolean checkHeader = false;
	private Listener listener;

	/**
	 * This is a field initializer, so the logged-in user id is read once when the adapter is built
	 * and reused for the preference lookup in every getView.
	 */
	protected long loggedInUserId = AppRennonor.getLoggedInUserId();

	public ChannelsAdapter(Context context, int textViewResourceId,ArrayList<Channel> originalData) {
		super(context, textViewResourceId, originalData);
		this.context = context;
		this.filteredData = originalData;
		// The context must be an Activity; any other context fails this cast.
		inflater = ((Activity) context).getLayoutInflater();
		mSelectedItemsIds = new SparseBooleanArray();
	}
	
	/**
	 * A missing position reads as false, so the first toggle selects a row and the second
	 * deselects it.
	 */
	public void toggleSelection(int position) {
		
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() {
		
		// Replaces the map rather than clearing it, so an array obtained earlier from
		// getSelectedIds keeps the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		
		// Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal
		// to the number of selected rows.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		
		return mSelectedItemsIds;
	}
	
	
	@Override
	public int getCount() {

		return filteredData.size();
	}

	@Override
	public Channel getItem(int position) {

		return filteredData.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout_2.channel_header_item, parent, false);
		holder.textItem = (TextView) convertView.findViewById(R.id.textItem);
		holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
		holder.videoCallImg = (ImageView) convertView.findViewById(R.id.videoCallImg);
		holder.headerText = (TextView) convertView.findViewById(R.id.headerText);
		holder.messageCount = (TextView) convertView.findViewById(R.id.messageCount);

		// The header keys School, Grade, Organization, House and Route each show a localized
		// notice-board title. A null or any other key hides the header.
		if(filteredData.get(position).getHeaderText() != null && filteredData.get(position).getHeaderText().equals("School")) {
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(context.getResources().getString(R.string.school_notice_board));
		}else if(filteredData.get(position).getHeaderText() != null && filteredData.get(position).getHeaderText().equals("Grade")){
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(context.getResources().getString(R.string.class_notice_board));
		}else if(filteredData.get(position).getHeaderText() != null && filteredData.get(position).getHeaderText().equals("Organization")){
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(context.getResources().getString(R.string.organization_notice_board));
		}
		else if(filteredData.get(position).getHeaderText() != null && filteredData.get(position).getHeaderText().equals("House")){
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(context.getResources().getString(R.string.house_notice_board));
		}
		else if(filteredData.get(position).getHeaderText() != null && filteredData.get(position).getHeaderText().equals("Route")){
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(context.getResources().getString(R.string.route_notice_board));
		}else{
			convertView.findViewById(R.id.headerText).setVisibility(View.GONE);
		}

		FontUtils.setFont(context, holder.headerText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
		FontUtils.setFont(context, holder.textItem, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

		Logger.logger("GradeName = "+filteredData.get(position).getName());

		// Splits at the opening bracket and rejoins with a space. For example, Grade 5(A) splits
		// into Grade 5 and A) and shows as Grade 5 (A). Text after a second bracket is not shown.
		if(filteredData.get(position).getName().contains("(") && filteredData.get(position).getName() != null) {

			String[] parts = filteredData.get(position).getName().split("\\(");
			String part1 = parts[0];
			String part2 = parts[1];

			Logger.logger("part2 = "+part2);

			holder.textItem.setText(part1 + " ("+part2);
		} else {
			holder.textItem.setText(filteredData.get(position).getName());
		}

		// A zero count hides the badge, but its text is still set. For example, a count of 3 gives
		// 3 followed by the unread string.
		if(filteredData.get(position).getUnreadMessagesCount() == 0){
			holder.messageCount.setVisibility(View.GONE);
		}

		holder.messageCount.setText(filteredData.get(position).getUnreadMessagesCount()+" "+context.getResources().getString(R.string.unread));

		
		// Selected positions get a fixed translucent highlight; all others get a transparent
		// background.
		convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

		// The avatar is the first character of the trimmed name drawn to a bitmap, with the row
		// position also passed. It is then rounded by getRoundedCornerBitmap with 200.
		holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, filteredData.get(position).getName().trim().charAt(0)+"", position), 200));

		UserPreferenceManager mPrefsHelper = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
		mPrefsHelper.getModuleKeys();
		
		return convertView;
	}

	static class ViewHolder {
		TextView textItem, headerText, messageCount;
		ImageView imgProfile, videoCallImg;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callback contract that receives a channel id; the adapter stores whatever listener is given
	 * to setListener.
	 */
	public interface Listener {
		
		public void vcIconClick(Long channelId);
	}
	
}
