/*
 * Shows one day's timetable in a RecyclerView, one card per DayPlan with its period's time range.
 * A plan with one teacher-subject pair shows that subject and teacher. With several pairs it shows
 * the elective label and opens a dialog listing each pair, a break period switches to the break
 * layout, and any other plan shows dashes. Because holders are recycled, onBindViewHolder resets
 * the click listener and visibilities before choosing a case.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.TimeTable;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeTableAdapter extends
		RecyclerView.Adapter<TimeTableAdapter.Holder> {

	private List<TimeTable.DayPlan> dayPlans;
	private Context context;

	public TimeTableAdapter(Context context, List<TimeTable.DayPlan> dayPlans) {
		this.context = context;
		this.dayPlans = dayPlans;
	}

	public static class Holder extends RecyclerView.ViewHolder {
		Context context;
		List<TimeTable.DayPlan> dayPlans;
		TextView txtSubject;
		TextView txtTime;
		TextView txtStaff;
		TextView txtBreakTime;
		TextView txtBreak;
		ImageView imageView;
		RelativeLayout linearLayout1;
		RelativeLayout linearLayout3;
		CardView card_view;

		public Holder(View itemView, Context context,
				List<TimeTable.DayPlan> dayPlans) {
			super(itemView);
			txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
			txtTime = (TextView) itemView.findViewById(R.id.txtTime);
			txtStaff = (TextView) itemView.findViewById(R.id.txtStaff);
			txtBreakTime = (TextView) itemView.findViewById(R.id.txtBreakTime);
			txtBreak = (TextView) itemView.findViewById(R.id.txtBreak);

			imageView = (ImageView) itemView.findViewById(R.id.imageView);

			linearLayout1 = (RelativeLayout) itemView
					.findViewById(R.id.linearLayout1);
			linearLayout3 = (RelativeLayout) itemView
					.findViewById(R.id.linearLayout3);

			card_view = (CardView) itemView.findViewById(R.id.card_view);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout_2.time_table_item, parent, false);

		return new Holder(view, context, dayPlans);
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		// These resets undo what an earlier bind may have changed: the elective case sets a click
		// listener and hides the staff line, and the break case hides the main layout and the
		// image.
		holder.card_view.setOnClickListener(null);
		holder.txtStaff.setVisibility(View.VISIBLE);
		holder.linearLayout1.setVisibility(View.VISIBLE);
		holder.imageView.setVisibility(View.VISIBLE);
		// Teacher-subject pairs are checked before the break check, and only the first pair is
		// shown directly on the card.
		if (dayPlans.get(position).getTeachersSubjects() != null
				&& dayPlans.get(position).getTeachersSubjects().size() > 0) {
			holder.txtSubject.setText(dayPlans.get(position)
					.getTeachersSubjects().get(0).getSubjectName());
			holder.txtStaff.setText(dayPlans.get(position)
					.getTeachersSubjects().get(0).getTeacherName());
			holder.linearLayout3.setVisibility(View.GONE);

			// With two or more pairs, the card shows the elective label instead of a single
			// subject and becomes clickable.
			if (dayPlans.get(position).getTeachersSubjects().size() > 1) {
				holder.txtSubject.setText(context.getResources()
						.getString(R.string.elective));
				holder.txtStaff.setVisibility(View.GONE);

				holder.card_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Use the Builder class for convenient dialog
						// construction
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(context.getResources().getString(
								R.string.elective_subjects));

						List<String> listSubjectNames = new ArrayList<String>();

						// Each dialog entry reads "Subject (Teacher)". The list is read when the
						// card is clicked, using the position this holder was bound with.
						for (TimeTable.DayPlan.TeachersSubjects teacherObj : dayPlans
								.get(position).getTeachersSubjects()) {
							listSubjectNames.add(teacherObj.getSubjectName()
									+ " (" + teacherObj.getTeacherName() + ")");
						}

						String[] items = new String[listSubjectNames.size()];
						listSubjectNames.toArray(items);

						// Tapping an entry only triggers the dialog's default closing, and OK
						// dismisses it explicitly.
						builder.setItems(
								listSubjectNames.toArray(items),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}

								});

						builder.setPositiveButton(context.getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						// Create the AlertDialog
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			}

		} else if (dayPlans.get(position).getPeriod().getPeriodType()
				.equals("break")) {
			// A plan without pairs whose period type is exactly "break" shows the break layout
			// instead. getPeriod() and its type must be non-null to reach this check.
			holder.linearLayout1.setVisibility(View.GONE);
			holder.linearLayout3.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
		} else {
			// Any other plan without pairs keeps the main layout, with a dashed subject and a
			// blank staff line.
			holder.linearLayout3.setVisibility(View.GONE);
			holder.txtSubject.setText("------");
			holder.txtStaff.setText("");
		}

		FontUtils.setFont(context, holder.txtSubject,
				FontUtils.MYRIADPRO_SEMIBOLD,
				FontUtils.FONT_SIZE_LARGE);
		FontUtils.setFont(context, holder.txtStaff,
				FontUtils.MYRIADPRO_REGULAR,
				FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.txtTime,
				FontUtils.MYRIADPRO_REGULAR,
				FontUtils.FONT_SIZE);

		FontUtils.setFont(context, holder.txtBreakTime,
				FontUtils.MYRIADPRO_REGULAR,
				FontUtils.FONT_SIZE);
		FontUtils.setFont(context, holder.txtBreak,
				FontUtils.MYRIADPRO_SEMIBOLD,
				FontUtils.FONT_SIZE_LARGE);

		// Both time views get the same "start - end" text, for example "09:00 - 09:45", because
		// which one is visible depends on the case chosen above. The break name is likewise always
		// set.
		holder.txtTime.setText(dayPlans.get(position).getPeriod()
				.getStartTime()
				+ " - " + dayPlans.get(position).getPeriod().getEndTime());
		holder.txtBreakTime.setText(dayPlans.get(position).getPeriod()
				.getStartTime()
				+ " - " + dayPlans.get(position).getPeriod().getEndTime());
		holder.txtBreak.setText(dayPlans.get(position).getPeriod().getName());
		// The image is drawn from empty text and the row position, then rounded with radius 200.
		holder.imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(
				BitmapUtils.drawTextToBitmap(context, "", position), 200));

	}

	@Override
	public int getItemCount() {
		return dayPlans.size();
	}

}
