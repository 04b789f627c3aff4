/*
 * Lists payments in an ArrayAdapter. Each row shows a 1-based number with an ordinal suffix and
 * the amount after "Rs. ". A paid row shows its paid date. An unpaid row shows its next due date,
 * a Pay Now button and an orange border. The context must be an Activity, because the layout
 * inflater is taken from it once in the constructor.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FeesAdapter_Changed extends ArrayAdapter<Payment> {

    private Context context;
    private ArrayList<Payment> items;
    private LayoutInflater inflater;
    private Calendar dateTime;
    private Activity activity;

    static class ViewHolder {
        TextView tvTerm, tvAmount, tvDate, tvPaid, dayFormat;
        Button payNow;
        RelativeLayout layout;
    }

    public FeesAdapter_Changed(Context context, int textViewResourceId, ArrayList<Payment> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.items = objects;
        // A context that is not an Activity throws ClassCastException here.
        this.activity = (Activity) context;
        this.inflater = this.activity.getLayoutInflater();

        this.dateTime = Calendar.getInstance();
        this.dateTime.setTimeZone(TimeZone.getDefault());
    }

    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {
        Payment payment = items.get(position);
        ViewHolder holder = null;

        // Rows are always freshly inflated, so styles set for one payment never carry over to
        // another row.
        convertView = inflater.inflate(R.layout_2.fees_list_item, parent, false);
        holder = new ViewHolder();
        holder.tvTerm = (TextView) convertView.findViewById(R.id.tvTerm);
        holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
        holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        holder.tvPaid = (TextView) convertView.findViewById(R.id.tvPaid);
        holder.dayFormat = (TextView) convertView.findViewById(R.id.dayFormat);
        holder.payNow = (Button) convertView.findViewById(R.id.payNow);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

        // Requires a non-empty term: an empty string throws StringIndexOutOfBoundsException and
        // null throws NullPointerException.
        String term = payment.getTerm().substring(0, 1).toUpperCase() + payment.getTerm().substring(1);
        // Position 0 shows "1" with the suffix "st", and position 1 shows "2" with "nd".
        holder.tvTerm.setText(position + 1 + "");
        holder.dayFormat.setText(getFormatedDay(position + 1));
        holder.tvAmount.setText("Rs. " + payment.getAmount());

        if (payment.isPaid()) {
            holder.tvPaid.setText("Paid On : ");
            // INVISIBLE rather than GONE keeps the button's space, so paid and unpaid rows line
            // up.
            holder.payNow.setVisibility(View.INVISIBLE);
            if (payment.getPaidDate() != null) {
                Logger.logger("payment.getPaidDate() = " + payment.getPaidDate());
                // A paid row with no date leaves the date blank instead of failing.
                holder.tvDate.setText(DateUtils.getFeesDate(payment.getPaidDate()));
            } else {
                holder.tvDate.setText("");
            }
        } else {
            holder.tvPaid.setText("Due On : ");
            holder.payNow.setVisibility(View.VISIBLE);
            holder.dayFormat.setText(getFormatedDay(position + 1));
            // Only unpaid rows get the orange border; paid rows need no reset because each row is
            // newly inflated.
            holder.layout.setBackgroundResource(R.drawable.orange_round_border);
            if (payment.getNextPaymentDate() != null) {
                holder.tvDate.setText(DateUtils.getFeesDate(payment.getNextPaymentDate()));
            } else {
                holder.tvDate.setText("");
            }
        }


        return convertView;
    }

    /**
     * Returns the English ordinal suffix: 1 gives "st", 2 gives "nd", 3 gives "rd", 11 to 13 give
     * "th", and 21 gives "st".
     */
    private String getFormatedDay(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Replacing the activity does not change the inflater, which was taken from the constructor's
     * context.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
