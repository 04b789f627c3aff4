/*
 * Builds one read-only row per FieldEntryRequest: the child's name, a round avatar and one text
 * line for each visible field of the request's first header. The avatar starts as a bitmap drawn
 * from the child's short name and is replaced when Picasso loads the image URL. Field labels come
 * from the logged-in user's UserPreferenceManager. A value with a known emoji code shows an emoji
 * drawable instead of the value; any other value is shown as text, with UNIT appended when it is
 * set.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class DCdetailAdapter extends ArrayAdapter<FieldEntryRequest>{
	
	private LayoutInflater inflater;
	private Context context;
	private List<FieldEntryRequest> items;
	/**
	 * Chooses which user's preference manager supplies the field labels.
	 */
	private long loggedInUserId;
	/**
	 * Appended directly after plain values with no space, so value "120" with UNIT "ml" shows as
	 * "label : 120ml". Emoji rows ignore it.
	 */
	private String UNIT;
	
	public DCdetailAdapter(Context context, int textViewResourceId, List<FieldEntryRequest> objects, String UNIT, long loggedInUserId) {
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.items = objects;
		this.UNIT = UNIT;
		// Requires an Activity context; any other Context fails this cast.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.loggedInUserId = loggedInUserId;

	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public FieldEntryRequest getItem(int position) {
		return this.items.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflating a new row each time means lyInfo1 starts empty, so field lines are not added
		// twice to a reused view.
		final ViewHolder holder = new ViewHolder();
		
		View v = inflater.inflate(R.layout.dc_detail_item, parent, false);
		
		holder.textName = (TextView) v.findViewById(R.id.textName);
		holder.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
		holder.lyInfo1 = (LinearLayout) v.findViewById(R.id.lyInfo1);

		FontUtils.setFont(context, holder.textName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);

		holder.textName.setText(items.get(position).getChild().getFullName());

		String imageUrl = items.get(position).getChild().getImageUrl();

		// Placeholder avatar: the short name drawn into a bitmap, with the row position also
		// passed to the drawing call, then rounded with radius 200, the same as the loaded image.
		holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(
				items.get(position).getChild().getFirstName() + " " + items.get(position).getChild().getLastName()), position), 200));

		holder.imgProfile.setTag(imageUrl);
		final Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// Replaces the placeholder with the loaded image. If loading fails, the
						// initials avatar stays.
						holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
					}
					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
					}
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				};
		// Picasso keeps only a weak reference to a Target, so storing it as a view tag keeps it
		// alive until the load completes.
		holder.imgProfile.setTag(R.id.imgProfile, target);
		Picasso.get()
				.load(imageUrl)
				.into(target);

		// Looked up once per row and used for every field label below.
		UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

		// Only the fields of the first header are shown
		for (int j = 0; j < items.get(position).getHeaders().get(0).getFields().size(); j++) {

			// Calling get(0) requires each request to have at least one header, or this throws.
			FieldEntry fieldEntry = items.get(position).getHeaders().get(0).getFields().get(j);

			// Fields marked hidden get no text view.
			if(!fieldEntry.isHidden()) {
				TextView tv = new TextView(context);

				// Matching is by substring and runs in the order smile, neutral_face, cry, so a
				// value containing several codes shows only the first match. Bounds must be set
				// because setCompoundDrawables draws using the drawable's existing bounds.
				if (fieldEntry.getValue().contains(":smile:")) {
					Drawable d = getContext().getResources().getDrawable(R.drawable.emoji_smile);
					d.setBounds(0, 0, 60, 60);
					tv.setCompoundDrawables(null, null, d, null);
					tv.setText(manager.getDayCareField(fieldEntry.getKey()) + " : ");
				} else if (fieldEntry.getValue().contains(":neutral_face:")) {
					Drawable d = getContext().getResources().getDrawable(R.drawable.emoji_neutral);
					d.setBounds(0, 0, 60, 60);
					tv.setText(manager.getDayCareField(fieldEntry.getKey()) + " : ");
					tv.setCompoundDrawables(null, null, d, null);
				} else if (fieldEntry.getValue().contains(":cry:")) {
					Drawable d = getContext().getResources().getDrawable(R.drawable.emoji_cry);
					d.setBounds(0, 0, 60, 60);
					tv.setText(manager.getDayCareField(fieldEntry.getKey()) + " : ");
					tv.setCompoundDrawables(null, null, d, null);
				} else if (UNIT != null){
					tv.setText(manager.getDayCareField(fieldEntry.getKey()) + " : " + fieldEntry.getValue() + UNIT);
				} else {
					tv.setText(manager.getDayCareField(fieldEntry.getKey()) + " : " + fieldEntry.getValue());
				}
				// Each field becomes its own wrap-content TextView, stacked inside lyInfo1 with
				// small left and top margins.
				tv.setPadding(10, 5, 10, 5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 10 , 0, 0);
				params.gravity = Gravity.LEFT;
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER);
				holder.lyInfo1.addView(tv);
			}

		}
		return v;
	}
	
	/**
	 * Holds the three views filled in getView; a new one is made for each row.
	 */
	static class ViewHolder {
		
		TextView textName;
		ImageView imgProfile;
		LinearLayout lyInfo1;
		
	}

}
