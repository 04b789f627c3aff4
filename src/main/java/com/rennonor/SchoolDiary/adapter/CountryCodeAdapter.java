/*
 * Serves a fixed list of CountryCode entries to a list or spinner view. A row is reused when the
 * view offers one. Each row's two texts come straight from the entry's name and its display dial
 * code.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.CountryCode;

import java.util.List;

/** The country dial codes of a pick list: each row the country's name and its "+code". */
public class CountryCodeAdapter extends BaseAdapter {

    private final Context context;
    private final List<CountryCode> countryCodes;

    public CountryCodeAdapter(Context context, List<CountryCode> countryCodes) {
        this.context = context;
        this.countryCodes = countryCodes;
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public CountryCode getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the adapter uses no id from the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is offered. A reused row has both texts
        // rebound, so no old text remains.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.countries_item, parent, false);
        ((TextView) view.findViewById(com.rennonor.R.id.countryName)).setText(countryCodes.get(position).getName());
        ((TextView) view.findViewById(com.rennonor.R.id.countryCode)).setText(countryCodes.get(position).getDisplayDialCode());
        return view;
    }
}
