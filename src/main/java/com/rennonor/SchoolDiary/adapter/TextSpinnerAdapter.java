/*
 * Feeds a list of strings to a spinner or list, one row per string, using the grade spinner item
 * layout in the regular font. Item ids are the positions themselves, and every row is inflated
 * anew rather than reusing convertView. The constructor casts the context to Activity to get its
 * inflater.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.ArrayList;

public class TextSpinnerAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private LayoutInflater inflater;
    private Context context;

    public TextSpinnerAdapter(Context ctx, ArrayList<String> items) {
        this.context = ctx;
        this.items = items;
        this.inflater = ((Activity) ctx).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout_2.grade_spinner_item, parent,
                false);
        viewHolder.textItem = (TextView) view
                .findViewById(R.id.textItem);
        FontUtils.setFont(context, viewHolder.textItem,
                FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        viewHolder.textItem.setText(items.get(position).toString());
        // The string is also stored as the view's tag, so code holding only the row view can read
        // the value back.
        viewHolder.textItem.setTag(items.get(position).toString());
        FontUtils.setFont(context, viewHolder.textItem,
                FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        return view;
    }

    static class ViewHolder {
        TextView textItem;
    }

}
