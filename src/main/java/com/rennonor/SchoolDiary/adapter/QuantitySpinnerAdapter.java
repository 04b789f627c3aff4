package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The quantities a cart row can be set to, in its quantity spinner. */
public class QuantitySpinnerAdapter extends ArrayAdapter<String> {

    public QuantitySpinnerAdapter(Context context, List<String> quantities) {
        super(context, android.R.layout.simple_spinner_item, quantities);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
