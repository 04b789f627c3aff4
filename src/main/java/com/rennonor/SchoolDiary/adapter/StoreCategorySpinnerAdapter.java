/*
 * Feeds a spinner with store category names, building both the closed view and each drop-down row
 * from the same item layout. The list can be swapped through setCategoryList; getItem returns a
 * category's id, while getItemId returns its position.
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
import com.rennonor.SchoolDiary.pojo.StoreCategory;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.List;

public class StoreCategorySpinnerAdapter extends BaseAdapter {


    private List<StoreCategory> categoryList;
    private LayoutInflater inflater;
    private Context context;

    public StoreCategorySpinnerAdapter(Context context, List<StoreCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;

        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();

    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    /**
     * Returns the category id rather than the StoreCategory, so code reading the selected item
     * gets the id.
     */
    @Override
    public Long getItem(int position) {
        return categoryList.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; the holder is only a
        // local wrapper.
        ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout_2.store_category_spinner_item, parent, false);
        holder.textItem = (TextView) rowView.findViewById(R.id.textItem);
        holder.textItem.setText(categoryList.get(i).getName());
        holder.textItem.setTag(categoryList.get(i).getName());
        // The left padding applies only to the closed spinner view, not to drop-down rows.
        holder.textItem.setPadding(12,0,0,0);
        Logger.logger("getView() "+categoryList.get(i).getName());
        FontUtils.setFont(context, holder.textItem, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout_2.store_category_spinner_item, parent, false);
        holder.textItem = (TextView) rowView.findViewById(R.id.textItem);
        holder.textItem.setText(categoryList.get(position).getName());
        holder.textItem.setTag(categoryList.get(position).getName());
        Logger.logger("dropdown getView() "+categoryList.get(position).getName());
        FontUtils.setFont(context, holder.textItem, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        return rowView;
    }

    static class ViewHolder {
        TextView textItem;
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged itself.
     */
    public void setCategoryList(List<StoreCategory> categoryList){
        this.categoryList = categoryList;
    }

}
