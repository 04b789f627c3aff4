/*
 * Shows a list of observation outcome fields in a RecyclerView, one card per field with a
 * formatted area heading, the outcome text, optional header and month-range lines, and a read-only
 * rating. onCreateViewHolder inflates a row and the Holder looks up its views and sets their fonts
 * once. onBindViewHolder then fills them from the field at that position of the list passed to the
 * constructor.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class SummaryLearningOutcomesAdapter extends
		RecyclerView.Adapter<SummaryLearningOutcomesAdapter.Holder> {

	private Context context;
	private List<ObservationHeader.Fields> fieldList;
	AppRennonor appRennonor;

	public SummaryLearningOutcomesAdapter(Context context,
			List<ObservationHeader.Fields> fieldList) {
		this.context = context;
		this.fieldList = fieldList;
		appRennonor = ((AppRennonor) context.getApplicationContext());

	}

	/**
	 * Caches the row's views. The clear button is hidden and the rating bar is made
	 * indicator-only, so the rating can be seen but not changed by touch.
	 */
	public static class Holder extends RecyclerView.ViewHolder {
		Context context;
		RatingBar ratingBar;
		TextView itemText;
		TextView heading;
		TextView headerText;
		Button btnClear;
		TextView minMaxMonthText;

		public Holder(View itemView, Context context, List<ObservationHeader.Fields> fieldList) {
			super(itemView);
			itemText = (TextView) itemView.findViewById(R.id.itemText);
			minMaxMonthText = (TextView) itemView
					.findViewById(R.id.minMaxMonthText);
			heading = (TextView) itemView.findViewById(R.id.heading);
			headerText = (TextView) itemView.findViewById(R.id.headerText);
			headerText = (TextView) itemView.findViewById(R.id.headerText);
			ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
			btnClear = (Button) itemView.findViewById(R.id.btnClear);
			btnClear.setVisibility(View.GONE);
			ratingBar.setIsIndicator(true);

			FontUtils.setFont(context, headerText,
					FontUtils.MYRIADPRO_SEMIBOLD,
					FontUtils.FONT_SIZE);
			FontUtils.setFont(context, heading,
					FontUtils.MYRIADPRO_SEMIBOLD,
					FontUtils.FONT_SIZE_LARGE);
			FontUtils.setFont(context, itemText,
					FontUtils.MYRIADPRO_REGULAR,
					FontUtils.FONT_SIZE);
			FontUtils.setFont(context, minMaxMonthText,
					FontUtils.MYRIADPRO_REGULAR,
					FontUtils.FONT_SIZE);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Lets AppCompat load vector drawables referenced from resources in the item layout on
		// older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout_2.learning_list_item, null, false);
		return new Holder(view, context, fieldList);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {

		// The heading is a comma-separated list of AREA:outcome entries. Its last character is
		// dropped before splitting, so the heading must be non-empty.
		String headerTextStr = fieldList.get(position).getHeading();

		headerTextStr = headerTextStr.substring(0, headerTextStr.length() - 1);

		String[] arrOfStr = headerTextStr.split(",");

		String updatedStr = "";
		String key;

		// Each entry is "AREA:outcome"; outcomes of the same area are
		// joined on one line, each new area starts a new line
		String[] arrSplitString;
		for (int i = 0; i < arrOfStr.length; i++) {

			// Appending the newline before splitting keeps an entry such as "PSED:" from losing
			// its empty value, because split drops trailing empty strings. It also ends every
			// outcome with a line break. An entry with no colon has no element 1 and throws.
			arrSplitString = (arrOfStr[i] + "\n").split(":");

			// Whitespace is removed from the area key so that "The World" becomes "TheWorld",
			// which is the form the expansion below looks for.
			key = arrSplitString[0].replaceAll("\\s+", "");

			String val = arrSplitString[1];

			// The test is a substring search over the text built so far. For
			// "PSED:A,PSED:B,C&L:C," the loop yields "PSED-A\n-B\n\nC&L-C\n": the repeated area
			// only adds "-B\n", and the new area starts on its own line.
			if (updatedStr.contains(key)) {
				if (!(updatedStr.contains(val))) {
					updatedStr = updatedStr + "-" + (val);
				}
			} else {
				if (i == 0) {
					updatedStr = updatedStr + key + "-" + val;
				} else {
					updatedStr = updatedStr + "\n" + key + "-" + val;
				}
			}

		}

		// Area codes are replaced by their full names plus a newline, so the example becomes
		// "Personal, Social and Emotional Development\n-A\n-B\n\nCommunication and
		// Language\n-C\n".
		updatedStr = updatedStr.replace("PSED",
				"Personal, Social and Emotional Development\n").replace("C&L",
				"Communication and Language\n");

		updatedStr = updatedStr.replace("PD", "Physical Development\n").replace
				("Lit", "Literacy\n").replace("Maths", "Mathematics\n")
				.replace("TheWorld", "Understanding the World\n").replace("EAD",
						"Expressive Arts and Design\n");

		holder.heading.setText(updatedStr);
		holder.itemText.setText(fieldList.get(position).getText());
		holder.heading.setVisibility(View.VISIBLE);

		if (fieldList.get(position).getHeaderText() != null) {
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(fieldList.get(position).getHeaderText());
		} else {
			holder.headerText.setVisibility(View.GONE);
		}

		if (fieldList.get(position).getMinMaxMonth() != null) {
			holder.minMaxMonthText.setVisibility(View.VISIBLE);
			holder.minMaxMonthText.setText(fieldList.get(position)
					.getMinMaxMonth());
		} else {
			holder.minMaxMonthText.setVisibility(View.GONE);
		}

		// Only the first true flag counts: red gives one star, amber two, green three, and no flag
		// gives zero.
		if (fieldList.get(position).isButtonRed()) {
			holder.ratingBar.setRating(1);
		} else if (fieldList.get(position).isButtonAmber()) {
			holder.ratingBar.setRating(2);
		} else if (fieldList.get(position).isButtonGreen()) {
			holder.ratingBar.setRating(3);
		} else {
			holder.ratingBar.setRating(0);
		}

	}

	@Override
	public int getItemCount() {
		return fieldList.size();
	}
}
