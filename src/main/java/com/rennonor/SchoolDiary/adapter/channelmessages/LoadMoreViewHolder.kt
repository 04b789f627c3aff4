/*
 * Footer row for the message list that reports taps on its load-more text to
 * ChannelAdapterListener.footerListener.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R

class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val listFooterText = view.findViewById<TextView>(R.id.loadmore)

    companion object {

        fun create(
            parent: ViewGroup,
            adapterListener: ChannelAdapterListener
        ): LoadMoreViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.my_wall_list_item_loadmore, parent, false)
            val holder = LoadMoreViewHolder(view)
            // The holder is built first so the lambda can read its adapterPosition at tap time;
            // that can be RecyclerView.NO_POSITION (-1) while the row is detached.
            holder.listFooterText.setOnClickListener { adapterListener.footerListener(holder.adapterPosition) }
            return holder
        }

    }
}
