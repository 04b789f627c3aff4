/*
 * Lists plain size strings and keeps a single selection inside the adapter, with no size
 * highlighted at the start. The click listener is attached once per holder and reads the holder's
 * current position when tapped, so a recycled holder reports the size it now shows. After a tap
 * the whole list is rebound and sizeChanged receives the chosen size.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

class StoreSizeAdapter(
    private val context: Context,
    var sizeList: List<String>,
    private var sizeChanged: (String) -> Unit
) : RecyclerView.Adapter<StoreSizeAdapter.SizeViewHolder>() {

    private var selectedSize: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SizeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.size_list_item, parent, false)
        val holder = SizeViewHolder(view)
        holder.size.setOnClickListener {
            selectedSize = sizeList[holder.adapterPosition]
            // Rebinding every row is what clears the highlight from the previously selected size,
            // because its index is not kept.
            notifyDataSetChanged()
            sizeChanged(selectedSize!!)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SizeViewHolder, posistion: Int) {
        holder.size.text = sizeList[holder.adapterPosition]

        // The null check keeps every row unselected until the first tap.
        if (selectedSize != null && selectedSize == sizeList[holder.adapterPosition]) {
            holder.size.setBackgroundResource(R.drawable.product_size_selected_bg)
            holder.size.setTextColor(context.resources.getColor(R.color.white))
        } else {
            holder.size.setBackgroundResource(R.drawable.product_size_bg)
            holder.size.setTextColor(context.resources.getColor(R.color.black))
        }

    }

    override fun getItemCount(): Int {
        return sizeList.size
    }

    inner class SizeViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var size: TextView = itemView.findViewById(R.id.sizeValue)
    }
}
