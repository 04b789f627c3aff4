/*
 * Lists children as name and grade rows and narrows them with a text Filter that searches
 * originalData and publishes into filteredData, which getCount, getItem and getView read. Rows
 * have no tap handling. In birthday mode the avatar shows the ordinal day of birth and today's
 * birthdays get a tinted background. Otherwise an initials avatar is shown and, when an image URL
 * is present, replaced by the photo Picasso loads.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewHolder")
public class ChildsAdapter extends ArrayAdapter<Child> {
	
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Child> originalData;
	private ArrayList<Child> filteredData;
	private ItemFilter mFilter = new ItemFilter();
	private boolean showbirthDay;
	private Calendar calendar;
	/**
	 * Set once in the constructor. getView replaces calendar on every call but keeps comparing
	 * birthdays with this creation-time date.
	 */
	private Date todaysDate;
	
	public ChildsAdapter(Context context, int textViewResourceId, ArrayList<Child> originalData, boolean showbirthDay) {
		
		super(context, textViewResourceId, originalData);
		this.context = context;
		this.originalData = originalData;
		this.filteredData = originalData;
		this.showbirthDay = showbirthDay;
		inflater = ((Activity) context).getLayoutInflater();
		this.calendar = Calendar.getInstance();
		todaysDate = calendar.getTime();
	}
	
	public ArrayList<Child> getFilteredList() {

		return filteredData;
	}
	
	@Override
	public int getCount() {

		return filteredData.size();
	}

	@Override
	public Child getItem(int position) {

		return filteredData.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		calendar = Calendar.getInstance();
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout_2.grade_children_list_adapter, parent, false);
		holder.textItem = (TextView) convertView.findViewById(R.id.textItem);
		holder.textGradeDetails = (TextView) convertView.findViewById(R.id.textGradeDetails);
		holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
		holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
		holder.textGradeDetails.setVisibility(View.INVISIBLE);

		FontUtils.setFont(context, holder.textItem, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
		// A null grade name drops the grade part, so only the full name is shown.
		if(filteredData.get(position).getGrade().getName() != null) {
			holder.textItem.setText(filteredData.get(position).getFullName()+" - " + filteredData.get(position).getGrade().getName());
		} else {
			holder.textItem.setText(filteredData.get(position).getFullName());
		}
		
		holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,IOUtils.getShortName(filteredData.get(position).getFirstName()+" "+filteredData.get(position).getLastName()), position), 200));

		String imageUrl = filteredData.get(position).getImageUrl();
		
		if(showbirthDay) {
			
			// A null birth date leaves dob at the current time, so that row is compared and
			// labelled using the current time in place of a birth date.
			Date dob = new Date();
			if(filteredData.get(position).getDateOfBirth() != null) {
				// Values with a dash are parsed as date strings and others as longs. A non-numeric
				// value without a dash throws NumberFormatException.
				if(filteredData.get(position).getDateOfBirth().contains("-")) {
					dob = DateUtils.getDateFromString(filteredData.get(position).getDateOfBirth());
				} else {
					dob = DateUtils.getDateFromLong(Long.parseLong(filteredData.get(position).getDateOfBirth()));
				}
			}
			calendar.setTime(dob);
			
			if(DateUtils.isSameDay(todaysDate, dob, true))
				holder.parentLayout.setBackgroundColor(Color.parseColor("#5087CEEB"));
			
			holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,getFormatedDay(calendar.get(Calendar.DAY_OF_MONTH)), position), 200));
			
		} else {
			
			if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {

				// Redraws the same initials avatar and tags the URL before the download starts, so
				// the initials stay if loading fails.
				holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,IOUtils.getShortName(filteredData.get(position).getFirstName()+" "+filteredData.get(position).getLastName()), position), 200));
				holder.imgProfile.setTag(imageUrl);

				final Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
					}
					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
					}
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				};
				// The target is held in the view tag because Picasso only weakly references
				// targets. Without it, the load could be dropped before onBitmapLoaded runs.
				holder.imgProfile.setTag(R.id.imgProfile, target);
				Picasso.get()
				.load(imageUrl)
				.into(target);
				
			}
		}		
		return convertView;
	}

	static class ViewHolder {
		TextView textItem;
		TextView textGradeDetails;
		ImageView imgProfile;
		RelativeLayout parentLayout;
	}

	/**
	 * Ordinal suffix: 11, 12 and 13 take th. Otherwise the last digit gives st for 1, nd for 2 and
	 * rd for 3, with th for the rest. For example, 31 gives 31st.
	 */
	private String getFormatedDay(int dayNum) {

		if (dayNum >= 11 && dayNum <= 13) {
			return dayNum + "th";
		}
		switch (dayNum % 10) {
			case 1:  return dayNum + "st";
			case 2:  return dayNum + "nd";
			case 3:  return dayNum + "rd";
			default: return dayNum + "th";
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			// The query is lowercased and matched as a substring, so an empty query matches every
			// child.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final List<Child> list = originalData;

			int count = list.size();
			final ArrayList<Child> nlist = new ArrayList<Child>(count);

			String filterableString ;
			
			for (int i = 0; i < count; i++) {
				
				// The search text is the first name, a space, the last name, then the grade name
				// with no separator. For example, Ann, Lee and Grade 3 give Ann LeeGrade 3, so
				// leegrade matches.
				filterableString = list.get(i).getFirstName()+" "+list.get(i).getLastName()+list.get(i).getGrade().getName();
				
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Swaps the shown list for the result on the UI thread and redraws. originalData keeps
			// the full set for the next query.
			filteredData = (ArrayList<Child>) results.values;
			notifyDataSetChanged();
		}
	}
}
