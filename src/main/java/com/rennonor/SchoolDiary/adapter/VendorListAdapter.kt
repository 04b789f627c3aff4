/*
 * Shows a scrolling list of StoreVendor entries, where each row is either one full-width banner
 * image or the vendor's name beside a logo. onCreateViewHolder inflates a row and attaches a
 * single click listener, which hands the tapped vendor to onItemClick. onBindViewHolder picks
 * which of the two layouts to show from whether fullBleedImageUrl is blank. Both layouts load
 * their images through Picasso's shared instance.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.util.Logger

class VendorListAdapter(var vendorList: ArrayList<StoreVendor>) :
    RecyclerView.Adapter<VendorListAdapter.Holder>() {
    /**
     * Optional callback set by the owner of the adapter; while it is null, a tap is only logged.
     */
    var onItemClick: ((StoreVendor) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.vendor_list_item, null, false)
        val holder = Holder(view)
        // The listener is attached once per holder, not on each bind. It reads the holder's
        // adapter position at tap time, so it finds the vendor the recycled row shows now rather
        // than the one it was first created for.
        holder.parentLayout.setOnClickListener {
            val vendorId = vendorList[holder.adapterPosition].id
            Logger.logger("onItemClick " + vendorList[holder.adapterPosition].name)
            onItemClick?.invoke(vendorList[holder.adapterPosition])
        }

        return holder

    }

    override fun getItemCount(): Int {
        return vendorList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bannerUrl = vendorList[position].fullBleedImageUrl
        // A null, empty or whitespace-only URL all count as missing; for example "  " takes this
        // branch.
        if (bannerUrl.isNullOrBlank()) {
            // No full bleed image: show the vendor name and logo
            holder.parentLayout.visibility = View.VISIBLE
            holder.vendorLayout.visibility = View.VISIBLE
            // A recycled row may still have a banner load running from an earlier bind. Cancelling
            // it and clearing the drawable keeps that image from arriving later.
            Picasso.get().cancelRequest(holder.fullBleedImageView)
            holder.fullBleedImageView.setImageDrawable(null)
            holder.fullBleedImageView.visibility = View.GONE
            holder.vendorName.text = vendorList[position].name
            val logoUrl = vendorList[position].imageUrl
            // With no logo URL, the bundled shopping drawable is shown; otherwise the same
            // drawable is the placeholder until Picasso finishes.
            if (logoUrl.isNullOrBlank())
                holder.itemImage.setImageResource(R.drawable.shopping)
            else
                Picasso.get().load(vendorList[position].imageUrl)
                    .placeholder(R.drawable.shopping)
                    .into(holder.itemImage)
        } else {
            // SHOW FULL BLEED IMAGE
            holder.fullBleedImageView.visibility = View.VISIBLE
            // The name and logo block is hidden, so only the banner fills the row.
            holder.vendorLayout.visibility = View.GONE
            Picasso.get().load(vendorList[position].fullBleedImageUrl)
                .into(holder.fullBleedImageView)
        }
    }

    /**
     * Looks up the row's views once, when the holder is made, so every later bind reuses these
     * references.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vendorName: TextView = itemView.findViewById(R.id.vendorName)
        var itemImage: ImageView = itemView.findViewById(R.id.itemImage)
        var fullBleedImageView: ImageView = itemView.findViewById(R.id.fullBleedImageView)
        var parentLayout: RelativeLayout = itemView.findViewById(R.id.parentLayout)
        var vendorLayout: LinearLayout = itemView.findViewById(R.id.vendorLayout)
    }
}
