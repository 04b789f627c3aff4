/*
 * Shows camera links held as pairs: the first value is the text in the cell, the second is the
 * link handed on when the cell is tapped. updateLinks swaps the whole list and redraws every row.
 * The click handler is set once per holder and reads the holder's position at the moment of the
 * tap.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

/**
 * The grid of live cameras: each cell shows a camera's description, and a tap hands its link to
 * onCamClick.
 */
class CamsRecyclerViewAdapter(private var links: ArrayList<Pair<String, String>>) :
    RecyclerView.Adapter<CamsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Set by the caller; while it is null, taps do nothing.
     */
    var onCamClick: ((String) -> Unit)? = null

    fun updateLinks(links: ArrayList<Pair<String, String>>) {
        this.links = links
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cam_link_item, parent, false)
        val holder = ViewHolder(view)
        // The position is read when the tap happens, not captured at bind time, so the link
        // matches the row even after the list has been swapped.
        view.setOnClickListener { onCamClick?.invoke(links[holder.adapterPosition].second) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.camName.text = links[position].first
    }

    override fun getItemCount(): Int = links.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val camName: TextView = view.findViewById(R.id.camName)
    }
}
