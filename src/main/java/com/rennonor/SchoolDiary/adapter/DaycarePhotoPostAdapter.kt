package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * The day's headers a photo post can be tagged with, a tick each; the ticked ones are [selectedHeaders]
 * (the post's caption is made of them).
 */
open class DaycarePhotoPostAdapter(private val context: Context, private val headers: ArrayList<String>) :
    RecyclerView.Adapter<DaycarePhotoPostAdapter.Holder>() {

    val selectedHeaders = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val header = headers[position]
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = header
        holder.checkBox.isChecked = header in selectedHeaders
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            selectedHeaders.remove(header)
            if (checked) selectedHeaders.add(header)
        }
    }

    override fun getItemCount() = headers.size

    class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)
}
