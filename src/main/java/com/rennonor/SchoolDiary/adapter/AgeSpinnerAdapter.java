/*
 * Supplies spinner rows for a list of strings: each getView call inflates a new row, applies the
 * regular font and shows the string at that position as the row's text and tag. The context must
 * be an Activity, because its layout inflater is taken from it.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

/**
 * Adapter class to set spinner items and properties.
 */
public class AgeSpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private LayoutInflater inflater;

	public AgeSpinnerAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		// The cast throws ClassCastException if the context passed in is not an Activity.
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are just positions, so they only stay tied to an item while the list order is
		// unchanged.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		View rowView = inflater.inflate(R.layout_2.age_spinner_item, viewGroup, false);
		holder.textItem = rowView.findViewById(R.id.textItem);
		FontUtils.setFont(context, holder.textItem, FontUtils.MYRIADPRO_REGULAR,
				FontUtils.FONT_SIZE);
		holder.textItem.setText(items.get(position).toString());
		// The tag carries the same string as the text, so code reading the tag gets the shown
		// value.
		holder.textItem.setTag(items.get(position).toString());
		return rowView;
	}

	static class ViewHolder {
		TextView textItem;
	}
}
