/*
 * Backs an expandable list whose groups are header strings and whose children are the channels
 * stored under each header in a map. getGroupView turns the known header keys into localized
 * titles. getChildView binds each channel's name, unread badge, rounded letter avatar and
 * selection highlight, and installs the tap and long-press handlers. Selection is kept in
 * selectedChannels and matched by channel id, and every change to it redraws the list. The map and
 * header setters do not notify the list, so callers must trigger the redraw themselves.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The notice board channels under their type headers (ChannelListActivityKotlin). A long press on a
 * "Grade" channel selects it; while any channel is selected, a tap on a "Grade" channel toggles it.
 * Either way the listener gets the channel after the selection has changed.
 */
public class ChannelListAdapter extends BaseExpandableListAdapter {

	/**
	 * Receives the channel that was tapped or long-pressed.
	 */
	public interface OnChannelListener {
		void onChannel(Channel channel);
	}

	private Context context;
	private LayoutInflater inflater;
	private HashMap<String, List<Channel>> channelList;
	private ArrayList<String> headerItems;
	/**
	 * Selected channels in the order they were picked. getSelectedChannels returns this same list,
	 * so callers see later changes to it.
	 */
	private ArrayList<Channel> selectedChannels = new ArrayList<>();
	private OnChannelListener onLongClick;
	private OnChannelListener onItemClick;

	public ChannelListAdapter(Context context, HashMap<String, List<Channel>> channelList, ArrayList<String> headerItems) {
		this.context = context;
		this.channelList = channelList;
		this.headerItems = headerItems;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the map only; no redraw happens here.
	 */
	public void setChannelList(HashMap<String, List<Channel>> channelList) {
		this.channelList = channelList;
	}

	public void setHeaderItems(ArrayList<String> headerItems) {
		this.headerItems = headerItems;
	}

	public void setOnLongClick(OnChannelListener onLongClick) {
		this.onLongClick = onLongClick;
	}

	public void setOnItemClick(OnChannelListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	public ArrayList<Channel> getSelectedChannels() {
		return selectedChannels;
	}

	public int getSelectedCount() {
		return selectedChannels.size();
	}

	/**
	 * Clears every selection and redraws, so all highlights disappear.
	 */
	public void removeSelection() {
		selectedChannels.clear();
		notifyDataSetChanged();
	}

	/**
	 * Matches by channel id, so a different Channel object with the same id still counts as
	 * selected; returns -1 if the channel is not selected.
	 */
	private int indexOfSelected(Channel channel) {
		for (int i = 0; i < selectedChannels.size(); i++) {
			if (selectedChannels.get(i).getChannelId() == channel.getChannelId())
				return i;
		}
		return -1;
	}

	/**
	 * Only channels whose type is exactly "Grade" can be selected. For any other type the
	 * selection stays as it is and no redraw happens.
	 */
	private void toggleSelection(Channel channel) {
		if ("Grade".equals(channel.getType())) {
			int index = indexOfSelected(channel);
			if (index >= 0)
				selectedChannels.remove(index);
			else
				selectedChannels.add(channel);
			notifyDataSetChanged();
		}
	}

	/**
	 * A header with no entry in the map yields an empty list, so that group reports zero children
	 * instead of failing.
	 */
	private List<Channel> channelsOf(int groupPosition) {
		List<Channel> channels = channelList.get(headerItems.get(groupPosition));
		return channels != null ? channels : new ArrayList<Channel>();
	}

	@Override
	public int getGroupCount() {
		return headerItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return channelsOf(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return headerItems.get(groupPosition);
	}

	@Override
	public Channel getChild(int groupPosition, int childPosition) {
		return channelsOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The channel id serves as the child id. hasStableIds returns false, so the list does not
		// rely on these ids across data changes.
		return getChild(groupPosition, childPosition).getChannelId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		String header = getGroup(groupPosition);
		String text;
		// Known header keys get a localized notice-board title; any other key is shown as it is.
		switch (header) {
			case "School":
				text = context.getResources().getString(R.string.school_notice_board);
				break;
			case "Grade":
				text = context.getResources().getString(R.string.class_notice_board);
				break;
			case "Organization":
				text = context.getResources().getString(R.string.organization_notice_board);
				break;
			case "House":
				text = context.getResources().getString(R.string.house_notice_board);
				break;
			case "Route":
				text = context.getResources().getString(R.string.route_notice_board);
				break;
			default:
				text = header;
				break;
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout_2.channel_header_item, parent, false);
		final Channel channel = getChild(groupPosition, childPosition);
		// The child row reuses a layout that also contains a header text, which is hidden here.
		convertView.findViewById(R.id.headerText).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.textItem)).setText(channel.getName());
		TextView messageCount = (TextView) convertView.findViewById(R.id.messageCount);
		// With zero unread messages the badge is hidden; otherwise it reads the count, a space and
		// the localized word, for example "3 " followed by that word.
		messageCount.setVisibility(channel.getUnreadMessagesCount() == 0 ? View.GONE : View.VISIBLE);
		messageCount.setText(channel.getUnreadMessagesCount() + " " + context.getResources().getString(R.string.unread));
		((ImageView) convertView.findViewById(R.id.imgProfile)).setImageBitmap(BitmapUtils.getRoundedCornerBitmap(
			BitmapUtils.drawTextToBitmap(context, channel.getName().trim().charAt(0) + "", childPosition), 200));
		// Selected rows get a translucent blue background. Other rows are set back to transparent,
		// because convertView may be a recycled row that was highlighted.
		convertView.setBackgroundColor(indexOfSelected(channel) >= 0 ? 0x9934B5E4 : Color.TRANSPARENT);
		// Once anything is selected, a tap toggles selection (Grade channels only) before the
		// listener runs. With nothing selected, a tap only notifies the listener.
		convertView.setOnClickListener(v -> {
			if (!selectedChannels.isEmpty())
				toggleSelection(channel);
			if (onItemClick != null)
				onItemClick.onChannel(channel);
		});
		// A long press always tries to toggle, so it is the only way to start a selection.
		// Returning true consumes the event, so no tap follows it.
		convertView.setOnLongClickListener(v -> {
			toggleSelection(channel);
			if (onLongClick != null)
				onLongClick.onChannel(channel);
			return true;
		});
		return convertView;
	}
}
