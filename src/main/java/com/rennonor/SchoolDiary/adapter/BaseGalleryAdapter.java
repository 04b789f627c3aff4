/*
 * Shows one grid cell per media folder. Each element of data is the list of CustomGallery items
 * from one directory. getView inflates a fresh cell on every call. The cell is titled with the
 * last path segment of the folder's first item, shows how many items the folder holds, and uses
 * that first item's file as its thumbnail through Glide.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.CustomGallery;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;

public class BaseGalleryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ArrayList<CustomGallery>> data;
    private LayoutInflater infalter;

    public BaseGalleryAdapter(Context context, ImageLoader imageLoader,
                              ArrayList<ArrayList<CustomGallery>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ArrayList<CustomGallery> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new cell is inflated on every call, which is what the
        // ViewHolder lint suppression above covers.
        infalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalter.inflate(R.layout_2.folder_gallery_item, parent, false);
        BaseGalleryAdapter.ViewHolder holder = new BaseGalleryAdapter.ViewHolder();
        holder.imgQueue = convertView.findViewById(R.id.imgQueue);
        holder.folderDetails = convertView.findViewById(R.id.folderDetails);
        holder.title = convertView.findViewById(com.rennonor.R.id.title);
        holder.title.setVisibility(View.VISIBLE);
        holder.imgQueueMultiSelected = convertView.findViewById(R.id.imgQueueMultiSelected);
        FontUtils.setFont(context, holder.title, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.folderDetails, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
        // Needs a non-empty folder list, because get(0) throws otherwise. For
        // "/storage/DCIM/Camera/", split drops the trailing empty string and the title becomes
        // "Camera".
        String[] dir = data.get(position).get(0).getDirectoryName().split("/");
        holder.title.setText(dir[dir.length - 1]);
        // Appending "" turns the count into a String. A bare int passed to setText would be taken
        // as a resource id.
        holder.folderDetails.setText(data.get(position).size() + "");
        try {
            // Loads a 150×150 centre-cropped image and shows a half-resolution thumbnail first.
            // no_media is shown until the load finishes. Any exception is printed so one
            // unreadable file does not stop the grid from drawing.
            Glide.with(context).load(new File(data.get(position).get(0).getSdcardPath())).centerCrop().dontAnimate().thumbnail(0.5f).override(150, 150).placeholder(R.drawable.no_media).into(holder.imgQueue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder {
        SquareImageView imgQueue;
        TextView folderDetails, title;
        ImageView imgQueueMultiSelected;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
