/*
 * Backs a list whose rows are either medication entries (time, medicine, dosage) or nap entries
 * (from and to times), chosen once by isMedication. Each row's text watchers write edits straight
 * into its MediNap, so the items list holds the current form state. Tapping a time label opens a
 * TimePickerDialog. currentView remembers the tapped label so the picked time lands there, and
 * that label's watcher then updates the model. In nap mode, a changed end time is checked by
 * isValidInterval against its start and the other naps, and calculateSleepTime sums all naps into
 * the duration view passed in.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MediNap;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Class MediNapAdapter.
 */
public class MediNapAdapter extends ArrayAdapter<MediNap> {
	
    /**
     * Filled anew on every getView call, because rows are not recycled in this adapter.
     */
    static class ViewHolder {
        LinearLayout llMedication;
        LinearLayout llNap;
        TextView tvTime;
        EditText etMedicine;
        EditText etDosage;
        TextView tvTimeFrom;
        TextView tvTimeTo;
        ImageButton btnRemove;
        TextWatcher textWatcher; 
       }
	
	/** The inflater. */
	private LayoutInflater inflater;

	/** The items. */
	private ArrayList<MediNap> items ;
	
	/** The is medication. */
	private boolean isMedication = false;
	
	/** The dateTime. */
	private Calendar dateTime;
	
	/** The tv total duration. */
	private TextView tvTotalDuration;
	
	/** The activity. */
	private Activity activity;
	
	/** The context. */
	private Context context;
	
	/** The current view. */
	private TextView currentView;


    /**
     * On time set listener for the nap timings.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Writes to the label tapped last. That label's TextWatcher then copies the text into
            // the row's model and, for nap times, triggers validation or the total.
            currentView.setText(DateUtils.format24TO12(hourOfDay, minute));
        }
    };


	/**
	 * Instantiates a new medi nap adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param items the items
	 * @param isMedication the is medication
	 * @param duration the duration
	 */
	public MediNapAdapter(Context context, int textViewResourceId,
						  ArrayList<MediNap> items, boolean isMedication, TextView duration) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.isMedication = isMedication;
        this.tvTotalDuration = duration;
        // context must be an Activity, both for this cast and for the one below.
        inflater = ((Activity) context).getLayoutInflater();
        dateTime = Calendar.getInstance();
		dateTime.setTimeZone(TimeZone.getDefault());
		this.activity = (Activity) context;
        // Shows the total for the initial items at once. In nap mode, duration must be non-null
        // because this calls setText on it.
        calculateSleepTime();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MediNap mediNap = items.get(position);
		// A new holder and a freshly inflated row on every call, ignoring convertView, so the
		// watchers added below never pile up on a reused view.
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout_2.nap_medication_list_item, parent, false);
		holder.llMedication = (LinearLayout) convertView.findViewById(R.id.llMedication);
		holder.llNap = (LinearLayout) convertView.findViewById(R.id.llNap);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.etDosage = (EditText) convertView.findViewById(R.id.etDosage);
		holder.etMedicine = (EditText) convertView.findViewById(R.id.etMedicine);
		holder.tvTimeFrom = (TextView) convertView.findViewById(R.id.tvFromTime);
		holder.tvTimeTo = (TextView) convertView.findViewById(R.id.tvToTime);
		holder.btnRemove = (ImageButton) convertView.findViewById(R.id.btnRemove);

		FontUtils.setFont(context,holder.tvTime,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,holder.etDosage,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,holder.etMedicine,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,holder.tvTimeFrom,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,holder.tvTimeTo,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);

		// The dialog's title is the app name, and the row is deleted only on Yes.
		holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAlertDialog(mediNap,activity,
						context.getResources().getString(
								R.string.app_name),
								context.getString(R.string.do_you_want_to_delete_this_entry));
			}
		});
		// Both field groups exist in every row and one is hidden. The fields of the hidden group
		// are never filled from the model.
		if(isMedication) {
			holder.llMedication.setVisibility(View.VISIBLE);
			holder.llNap.setVisibility(View.GONE);
			holder.tvTime.setText(mediNap.getMedication().getTime());
			holder.etDosage.setText(mediNap.getMedication().getDosage());
			holder.etMedicine.setText(mediNap.getMedication().getMedicine());
		}else{
			holder.llMedication.setVisibility(View.GONE);
			holder.llNap.setVisibility(View.VISIBLE);
			holder.tvTimeFrom.setText(mediNap.getNapTime().getFromTime());
			holder.tvTimeTo.setText(mediNap.getNapTime().getToTime());
		}

        // Each time label stores itself in currentView before opening the picker, which is how
        // timeSetListener knows where to write.
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentView = (TextView) v;
                chooseTime(currentView);
            }
        });
        holder.tvTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentView = (TextView) v;
                chooseTime(currentView);
            }
        });

		holder.tvTimeTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = (TextView) v;
				chooseTime(currentView);
			}
		});

		holder.etMedicine.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Only the last row's dosage gets Done. With 3 rows, position 2 closes the keyboard, while
		// positions 0 and 1 move focus on.
		holder.etDosage.setImeOptions((position == items.size() - 1) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
		// The model values were written into the views before these watchers were added, so
		// loading a row neither writes back nor recomputes anything.
		holder.etMedicine.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mediNap.getMedication().setMedicine((s != null) ? s.toString(): "");
			}
		});
		holder.etDosage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mediNap.getMedication().setDosage((s != null) ? s.toString(): "");
			}
		});

		holder.tvTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mediNap.getMedication().setTime((s != null) ? s.toString(): "");
			}
		});

		holder.tvTimeFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mediNap.getNapTime().setFromTime((s != null) ? s.toString(): "");
				// Changing the start only refreshes the total. The interval itself is checked when
				// the end time changes.
				if(mediNap.getNapTime().getFromTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getFromTime())){
					calculateSleepTime();
				}
			}
		});

		holder.tvTimeTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mediNap.getNapTime().setToTime((s != null) ? s.toString(): "");
				if(mediNap.getNapTime().getToTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getToTime())){
					// isValidInterval takes the end time first, then the start time.
					String message = isValidInterval(mediNap.getNapTime().getToTime(), mediNap.getNapTime().getFromTime());
					if(message.equals("Valid")){
						calculateSleepTime();
					}else{
						// The end is reset to the "To" placeholder, with this watcher removed
						// around setText so the reset does not re-enter afterTextChanged. The
						// check against "To" skips the reset when the placeholder is already
						// there. currentView here is the To label the picker just wrote to.
						if(!mediNap.getNapTime().getToTime().equalsIgnoreCase("To")){
							currentView.removeTextChangedListener(this);
							currentView.setText("To");
							currentView.addTextChangedListener(this);
							mediNap.getNapTime().setToTime("To");
						}

						// The toast shows whichever message isValidInterval returned.
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Delete item.
	 *
	 * @param mediNap the medi nap
	 */
	protected void deleteItem(MediNap mediNap) {
		// ArrayAdapter.remove drops the row from the list given to super, which is items, so the
		// total recomputed afterwards leaves the row out.
		remove(mediNap);
        notifyDataSetChanged();  
        calculateSleepTime();
	}

	/**
	 * Checks if is valid interval.
	 *
	 * @param to the to
	 * @param from the from
	 * @return the string
	 */
	protected String isValidInterval(String to,String from){
		// Returns the literal "Valid" on success, which the caller compares against, or a
		// localized error message otherwise.
		String message = "Valid";
		DateUtils.TimeDifference diffTime = DateUtils.getTimeDiffrence(from
				, to);

		// Rejects an interval whose difference has neither positive hours nor positive minutes,
		// such as from 2:00 to 2:00.
		if(diffTime.hours >0 || diffTime.min>0){

		}else {
			message = context.getResources().getString(R.string.nap_end_time_should_be_greater_than_nap_start_time);
			return message;
		}
		// Both ends become today's date at the given hour and minute. The result of format12TO24
		// is split on ':' into hour and minute.
		Calendar mFromCal = Calendar.getInstance();
		mFromCal.set(Calendar.SECOND, 0);
		mFromCal.set(Calendar.HOUR_OF_DAY,
				Integer.parseInt(DateUtils.format12TO24(from)
						.split(":")[0]));
		mFromCal.set(
				Calendar.MINUTE,
				Integer.parseInt(DateUtils.format12TO24(from)
						.split(":")[1]));

		long current_from_ms = mFromCal.getTimeInMillis();
		Calendar mToCal = Calendar.getInstance();
		mToCal.set(
				Calendar.HOUR_OF_DAY,
				Integer.parseInt(DateUtils.format12TO24(to).split(
						":")[0]));
		mToCal.set(
				Calendar.MINUTE,
				Integer.parseInt(DateUtils.format12TO24(to).split(
						":")[1]));
		mToCal.set(Calendar.SECOND, 0);
		long current_to_ms = mToCal.getTimeInMillis();

		// Only other naps with both ends set and no placeholder are compared, all as today's
		// times. Boundaries count as overlap, so a nap starting at 2:00 next to one ending at 2:00
		// is rejected.
		for(MediNap mediNap:items){
			if(mediNap.getNapTime().getToTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getToTime())
					&& mediNap.getNapTime().getFromTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getFromTime())
					&& mediNap.getNapTime().getToTime() != to // not the nap being set, which holds these very times
					&& !mediNap.getNapTime().getFromTime().equals("From") && !mediNap.getNapTime().getToTime().equals("To")){
				Calendar fromCal = Calendar.getInstance();
				fromCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(DateUtils.format12TO24(mediNap.getNapTime().getFromTime()).split(":")[0]));
				fromCal.set(Calendar.MINUTE,
						Integer.parseInt(DateUtils.format12TO24(mediNap.getNapTime().getFromTime()).split(":")[1]));
				fromCal.set(Calendar.SECOND, 0);
				Calendar toCal = Calendar.getInstance();
				toCal.set(Calendar.HOUR_OF_DAY, Integer
						.parseInt(DateUtils.format12TO24(mediNap.getNapTime().getToTime()).split(":")[0]));
				toCal.set(Calendar.MINUTE,
						Integer.parseInt(DateUtils.format12TO24(mediNap.getNapTime().getToTime()).split(":")[1]));
				toCal.set(Calendar.SECOND, 0);
				Logger.logger("VALIDATE: current from="+current_from_ms+" FROM="+fromCal.getTimeInMillis()+" TO="+toCal.getTimeInMillis());
				// Rejects a new start that falls inside an existing nap: against an existing 1:00
				// to 2:00, a new start of 1:30 is caught here.
				if(current_from_ms >= fromCal.getTimeInMillis() && current_from_ms <= toCal.getTimeInMillis())
				{
					return context.getResources().getString(R.string.interval_overlapped_please_select_valid_time);
				}
				// Also catches a new nap that starts earlier and reaches into an existing one. New
				// 12:30 to 1:15 against 1:00 to 2:00 has end 1:15 ≥ 1:00 and start 12:30 ≤ 2:00.
				if (current_to_ms >= fromCal.getTimeInMillis() && current_from_ms <= toCal.getTimeInMillis()) {
					return context.getResources().getString(R.string.interval_overlapped_please_select_valid_time);
				}
			}
		}

		return message;
	}

	/**
	 * Calculate sleep time.
	 */
	protected void calculateSleepTime(){
		// Only nap mode touches tvTotalDuration. In medication mode the method does nothing.
		ArrayList<DateUtils.TimeDifference> time = new ArrayList<DateUtils.TimeDifference>();
		int hour =0, min=0;
		if(!isMedication){
			for(MediNap mediNap:items){
				// Rows missing either end are skipped. Every other row adds its
				// DateUtils.getTimeDiffrence from start to end.
				if(mediNap.getNapTime().getToTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getToTime())
						&& mediNap.getNapTime().getFromTime() != null && !TextUtils.isEmpty(mediNap.getNapTime().getFromTime())){
					time.add(DateUtils.getTimeDiffrence(mediNap.getNapTime().getFromTime(),
							mediNap.getNapTime().getToTime()));
				}
			}
			for(DateUtils.TimeDifference diff : time){
				Logger.logger("===============");
				hour = hour + diff.hours;
				min = min + diff.min;
			}
			Logger.logger("HOURS="+hour);
			// Minutes are carried into hours only after summing. 1 h 50 min plus 0 h 30 min gives
			// hour 1 and min 80, then hour 2 and min 20.
			hour = hour + (min/60);
			min = min%60;
			tvTotalDuration.setText(DateUtils.formatInTwoChar(hour)+":"+DateUtils.formatInTwoChar(min)+" hours");
		}
	}

    /**
     * Gets the activity.
     *
     * @return the activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Sets the activity.
     *
     * @param activity
     *            the activity to set
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Opens a 12-hour picker (the final false) that starts at the hour and minute
     * DateUtils.getHoursORMinutes takes from the label's text in 24-hour form. The picked time
     * goes through timeSetListener to currentView, not to del.
     */
    public void chooseTime(TextView del) {
        new TimePickerDialog(context, timeSetListener,
                DateUtils.getHoursORMinutes(DateUtils
                        .format12TO24(del.getText().toString()), 11),
                DateUtils.getHoursORMinutes(DateUtils
                        .format12TO24(del.getText().toString()), 12), false)
                .show();
    }

	/**
	 * Show alert dialog.
	 *
	 * @param mediNap the medi nap
	 * @param activity the activity
	 * @param title the title
	 * @param msg the msg
	 */
	public void ShowAlertDialog(final MediNap mediNap,Activity activity, String title, String msg) {
		// Builds a Yes/No dialog on the given activity, where No only dismisses it.
		String mStrYes = context.getResources().getString(R.string.yes);
		String mStrNo = context.getResources().getString(R.string.no);
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setPositiveButton(mStrYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteItem(mediNap);
					}
				})
				.setNegativeButton(mStrNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// Title and message are only set when non-null, and "{0}" in the message is replaced with
		// the word delete.
		if (title != null)
			alertDialog.setTitle(title);
		if (msg != null)
			alertDialog.setMessage(msg.replace("{0}", "delete"));
		alertDialog.show();
	}
}
