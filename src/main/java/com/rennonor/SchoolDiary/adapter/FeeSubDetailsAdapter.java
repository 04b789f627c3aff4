/*
 * Shows each fee sub-detail of a payment as a row with its fee type and amount.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Payment;

import java.util.ArrayList;

public class FeeSubDetailsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Payment.FeeSubDetails> feeSubDetails;
    private LayoutInflater inflater;
    /**
     * These views are reassigned on every getView call, so they only ever point at the last row
     * built.
     */
    private TextView tvFeeType, tvAmount;

    public FeeSubDetailsAdapter(Context context, ArrayList<Payment.FeeSubDetails> feeSubDetails) {
        this.context = context;
        this.feeSubDetails = feeSubDetails;
    }

    @Override
    public int getCount() {
        return feeSubDetails.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers cannot fetch items through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        convertView = inflater.inflate(R.layout_2.fee_sub_details_adapter, parent, false);
        tvFeeType = (TextView) convertView.findViewById(R.id.tvFeeType);
        tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

        tvFeeType.setText(feeSubDetails.get(position).getFeeType());
        // Concatenating with an empty string turns the amount into its default text form, with no
        // currency or rounding applied.
        tvAmount.setText(feeSubDetails.get(position).getAmount() + "");

        return convertView;
    }
}
