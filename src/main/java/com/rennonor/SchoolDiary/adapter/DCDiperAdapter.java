/*
 * Shows one editable row per DiperCloth entry in the caller's list, with a tappable time, a remove
 * button and, when isDiper is set, two radio groups for the reason and whether the item was used.
 * Each row is inflated fresh, and its listeners write changes straight back into that row's
 * DiperCloth. A running usedCount, seeded by the caller, is adjusted on removal and on Yes/No
 * changes and redrawn into the shared tvUsed label. Time editing has a set order: a row's time
 * view is stored in currentView before chooseTime opens the dialog, and the shared timeSetListener
 * writes the picked time into that view.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.DiperCloth;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DCDiperAdapter extends ArrayAdapter<DiperCloth> {

	/**
	 * Count of entries marked used. It starts from the caller's value, changes only through the
	 * remove button and the used radio group, and is shown in tvUsed after each change.
	 */
	int usedCount = 0;
	TextView tvUsed;
	/**
	 * When false, neither radio group gets a listener or its starting bold styling, so only time
	 * and removal work.
	 */
	boolean isDiper;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DiperCloth> items;
	private Calendar dateTime;
	private Activity activity;
	/**
	 * Time view that the shared timeSetListener writes into; the time view's click handler sets it
	 * just before chooseTime is called.
	 */
	private TextView currentView;

	public DCDiperAdapter(Context context, int textViewResourceId, ArrayList<DiperCloth> items, boolean isDiper, int usedCount, TextView tvUsed) {
		super(context, textViewResourceId, items);

		this.context = context;
		this.items = items;
		this.isDiper = isDiper;
		this.usedCount = usedCount;
		this.tvUsed = tvUsed;

		// The context must be an Activity, or this cast throws ClassCastException.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.dateTime = Calendar.getInstance();
		this.dateTime.setTimeZone(TimeZone.getDefault());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so each call builds a new layout and holder, and listeners
		// are never left on recycled views.
		final ViewHolder holder = new ViewHolder();

		final DiperCloth diperCloth = items.get(position);

		View v = inflater.inflate(R.layout.dc_diper_adapter, parent, false);


		holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
		holder.radioGroup = (RadioGroup) v.findViewById(R.id.rgReason);
		holder.rdBoilingM = (RadioButton) v.findViewById(R.id.radioBoilingM);
		holder.rdNormal = (RadioButton) v.findViewById(R.id.radioNormal);
		holder.rdWet = (RadioButton) v.findViewById(R.id.radioWet);
		holder.radioGroupDiperUsed = (RadioGroup) v.findViewById(R.id.rgDiperUsed);
		holder.rdYes = (RadioButton) v.findViewById(R.id.radioYes);
		holder.rdNo = (RadioButton) v.findViewById(R.id.radioNo);
		holder.tvDiperUsed = (TextView) v.findViewById(R.id.tvDiperUsed);
		holder.removeButton = (Button) v.findViewById(R.id.removeButton);


		FontUtils.setFont(context, holder.tvTime, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.rdBoilingM, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.rdWet, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.rdNormal, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.tvDiperUsed, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.rdYes, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.rdNo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.removeButton, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An entry reduces the count only if its stored used value is "yes", ignoring
				// case.
				if("yes".equalsIgnoreCase(diperCloth.getDiperUsed())) {
					usedCount--;
				}
				// items is the list the caller passed in, so the caller's list shrinks too;
				// notifyDataSetChanged then rebuilds all rows for the new positions.
				items.remove(position);
				tvUsed.setText(usedCount + " " + context.getResources().getString(R.string.diaper_used));
				notifyDataSetChanged();
			}
		});

		if (isDiper) {

			// Resets every radio child to black text, bolds the checked one and stores its label
			// text as the entry's reason.
			holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int id) {
					int childCount = radioGroup.getChildCount();
					ArrayList<RadioButton> radios = new ArrayList<>();
					for (int x = 0; x < childCount; ++x) {
						View o = radioGroup.getChildAt(x);
						if (o instanceof RadioButton) {
							radios.add((RadioButton) o);
						}
					}

					for (RadioButton b : radios) {
						b.setTextColor(Color.BLACK);
						if (b.getId() == id) {
							// Do your work for the checked RadioButton
							b.setTypeface(Typeface.DEFAULT_BOLD);
							diperCloth.setReason(b.getText().toString());
						} else {
							b.setTypeface(Typeface.DEFAULT);
						}
					}
				}

			});

			// Rebuilds the choice from the stored reason by bolding only; no button is set
			// checked. A reason containing "Bowel" bolds rdBoilingM even when it does not match
			// that button's label.
			if (diperCloth.getReason() != null) {
				if ((holder.rdBoilingM != null && holder.rdBoilingM.getText().toString().equals(diperCloth.getReason())) || diperCloth.getReason().contains("Bowel")) {
					holder.rdBoilingM.setTypeface(Typeface.DEFAULT_BOLD);
				} else if ((holder.rdNormal != null && holder.rdNormal.getText().toString().equals(diperCloth.getReason()))) {
					holder.rdNormal.setTypeface(Typeface.DEFAULT_BOLD);
				} else if ((holder.rdWet != null && holder.rdWet.getText().toString().equals(diperCloth.getReason()))) {
					holder.rdWet.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}


			// Same styling as the reason group, but it also keeps usedCount in step with changes
			// of the stored used value.
			holder.radioGroupDiperUsed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int id) {
					int childCount = radioGroup.getChildCount();
					ArrayList<RadioButton> radios = new ArrayList<>();
					for (int x = 0; x < childCount; ++x) {
						View o = radioGroup.getChildAt(x);
						if (o instanceof RadioButton) {
							radios.add((RadioButton) o);
						}
					}

					for (RadioButton b : radios) {
						b.setTextColor(Color.BLACK);
						if (b.getId() == id) {
							// Do your work for the checked RadioButton
							b.setTypeface(Typeface.DEFAULT_BOLD);
							// Counts a change into Yes from null, empty or "No". For example, null
							// to Yes takes usedCount from 2 to 3, and then Yes to No takes it back
							// to 2.
							if (diperCloth.getDiperUsed() == null || diperCloth.getDiperUsed().equalsIgnoreCase("") || diperCloth.getDiperUsed().equalsIgnoreCase("No")) {
								if (holder.rdYes.getId() == id) {
									usedCount++;
								}
							}
							if (diperCloth.getDiperUsed() != null) {
								// The decrement depends on the stored label equalling "yes",
								// ignoring case, so it relies on the Yes button's text.
								if (diperCloth.getDiperUsed().equalsIgnoreCase("yes") && holder.rdNo.getId() == id) {
									usedCount--;
								}
							}
							// The new label is stored only after both checks above, because they
							// must read the previous value.
							if (diperCloth.getDiperUsed() != null) {
								diperCloth.setDiperUsed(b.getText().toString());
							} else {
								diperCloth.setDiperUsed(b.getText().toString());
							}
							tvUsed.setText(usedCount + " " + context.getResources().getString(R.string.diaper_used));
							Logger.logger("usedCount = " + usedCount + " holder.rdYes.getId() = " + holder.rdYes.getId() + " checkedId =" + id);
							// Rebuilding the rows re-applies the bold styling from the values just
							// stored.
							notifyDataSetChanged();
						} else {
							b.setTypeface(Typeface.DEFAULT);
						}
					}
				}

			});

			if (diperCloth.getDiperUsed() != null) {
                // The contains("Yes") fallback is case-sensitive, unlike the "yes" checks used for
                // counting.
                if ((holder.rdYes != null && holder.rdYes.getText().toString().equals(diperCloth.getDiperUsed())) || diperCloth.getDiperUsed().contains("Yes")) {
					holder.rdYes.setTypeface(Typeface.DEFAULT_BOLD);
				} else if (holder.rdNo != null && holder.rdNo.getText().toString().equals(diperCloth.getDiperUsed())) {
					holder.rdNo.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}

		}

		// Points currentView at this row's time view so the picked time lands in the right row.
		holder.tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = holder.tvTime;
				chooseTime(currentView);
			}
		});

		// Copies every text change into the entry, including times set by the picker. Because it
		// is added before the setText below, the initial text is also written back once.
		holder.tvTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				diperCloth.setTime(s.toString());
			} });

		holder.tvTime.setText(diperCloth.getTime());

		return v;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Shared by all rows; it formats the picked 24-hour time through DateUtils.format24TO12 and
	 * sets it on currentView, which the row's TextWatcher then saves.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			currentView.setText(DateUtils.format24TO12(hourOfDay, minute));
		}
	};

	/**
	 * Converts the view's current text to 24-hour form to find the starting hour and minute. The
	 * false argument makes the dialog use the 12-hour (AM/PM) picker.
	 */
	public void chooseTime(TextView view) {
		TimePickerDialog tpDialog = new
				TimePickerDialog(context, timeSetListener,
				DateUtils.getHoursORMinutes(DateUtils.format12TO24(view.getText().toString()), Calendar.HOUR_OF_DAY),
				DateUtils.getHoursORMinutes(DateUtils.format12TO24(view.getText().toString()), Calendar.MINUTE), false);
		tpDialog.show();
	}



	/**
	 * Holds the views looked up in getView; a new one is made for each row and is not stored as a
	 * view tag.
	 */
	static class ViewHolder {

		EditText etReason;
		Button removeButton;
		TextView tvTime;
		TextView tvDiperUsed;
		RadioGroup radioGroup;
		RadioButton rdBoilingM;
		RadioButton rdWet;
		RadioButton rdNormal;
		RadioGroup radioGroupDiperUsed;
		RadioButton rdYes;
		RadioButton rdNo;

	}

}
