/*
 * Builds one grid cell per child for marking attendance: each getView call inflates a new cell,
 * sets the semibold font and the child's full name, and fills the picture. The picture is loaded
 * by Picasso from the child's image URL; a null or empty URL, or one containing "user.png", gets
 * the local photo icon instead. Cells are built straight from the list given to the constructor,
 * so that list is the only source of the children.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import java.util.List;

/**
 * Grid view adapter class to populate the teacher marking attendance.
 */
public class AllGrideChildsAdapter extends BaseAdapter {
	private Activity context;
	private List<Child> childs;

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot get a Child back through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	private ThumbnailLoader loaderThumbnail;

	public AllGrideChildsAdapter(Activity context, List<Child> childs) {
		this.context = context;
		this.childs = childs;
		loaderThumbnail = new ThumbnailLoader(context);
	}

	@Override
	public int getCount() {
		// The count follows the passed list directly; changes to that list appear once
		// notifyDataSetChanged is called.
		return childs.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid = inflater.inflate(R.layout_2.attendance_grid_single, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.picture = grid.findViewById(R.id.picture);
		holder.name = grid.findViewById(R.id.text);
		holder.btnAttendance = grid.findViewById(R.id.btnAttendance);

		FontUtils.setFont(context, holder.name, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

		String imageUrl = childs.get(position).getImageUrl();
		// For example, a URL ending in "/img/user.png" shows the photo icon, while any other
		// non-empty URL is loaded from the network.
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl) && !imageUrl.contains("user.png")) { // user.png means no
																								// picture
			holder.picture.setTag(imageUrl);
			Picasso.get().load(imageUrl).into(holder.picture);
		} else
			holder.picture.setImageResource(R.drawable.photo_icon);
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.name.setText(childs.get(position).getFullName());
		return grid;
	}

	static class ViewHolder {
		TextView name;
		ToggleButton btnAttendance;
		ImageView picture;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
