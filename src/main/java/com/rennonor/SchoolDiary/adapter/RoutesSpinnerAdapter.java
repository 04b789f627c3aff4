/*
 * Serves Route objects by position and draws each as its name in a recycled or newly inflated row.
 * Since getDropDownView is not overridden, BaseAdapter draws the open drop-down with getView as
 * well, so both use the same layout.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Route;

import java.util.List;

/** The transport routes of a spinner, by name (the first entry is the "select a route" prompt). */
public class RoutesSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Route> routes;

    public RoutesSpinnerAdapter(Context context, List<Route> routes) {
        this.context = context;
        this.routes = routes;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly with no fallback.
        return routes.size();
    }

    @Override
    public Route getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id does not follow its route if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.grade_spinner_item, parent, false);
        ((TextView) view.findViewById(R.id.textItem)).setText(routes.get(position).getName());
        return view;
    }
}
