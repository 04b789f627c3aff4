/*
 * Feeds a grid view with image cells built in code. It reuses the offered ImageView or creates a
 * new one, then Glide loads the path into it.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.R

/**
 * A grid of photos, each cell showing the image at one path: a local file or a URL.
 */
class DaycareGridPhotoPostAdapter(private val context: Context, private val imagePaths: List<String>) : BaseAdapter() {

    override fun getCount(): Int = imagePaths.size

    override fun getItem(position: Int): Any = imagePaths[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // New cells fill the column width at a fixed height of 330 pixels and crop the image to
        // fill it; a recycled cell keeps these settings.
        val imageView = convertView as ImageView? ?: ImageView(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 330)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The photo icon shows until Glide finishes loading the path.
        Glide.with(context).load(imagePaths[position]).placeholder(R.drawable.photo_icon).into(imageView)
        return imageView
    }
}
