/*
 * Lists class periods as rows. Each row shows the start and end time range and, when present, the
 * first teacher subject's name. The tapped PeriodResponse is passed to onItemClick. Times are
 * parsed from strings by DateUtils.getDateFromString and reformatted for display.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.util.DateUtils
import java.text.SimpleDateFormat

class PeriodListAdapter(
    var dataSource: ArrayList<PeriodResponse>
) : RecyclerView.Adapter<PeriodListAdapter.ViewHolder>() {

    var onItemClick:((PeriodResponse)->Unit)? = null


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView: TextView = view.findViewById(R.id.title)
        var timeTextView: TextView = view.findViewById(R.id.timeTextView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.period_list_item, parent, false)

        val viewHolder = ViewHolder(adapterLayout)
        adapterLayout.setOnClickListener{
            // The item is looked up by the holder's current position at tap time rather than
            // captured at bind, so a recycled holder needs no new listener.
            onItemClick?.invoke(dataSource[viewHolder.adapterPosition])
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSource[position]
        // Uses a twelve-hour clock with a marker, so a 14:05 start shows as 02:05 PM.
        val simpleDateFormat = SimpleDateFormat("hh:mm a")
        holder.titleTextView.text = simpleDateFormat.format(DateUtils.getDateFromString(item.startTime)) +
                " - "+ simpleDateFormat.format(DateUtils.getDateFromString(item.endTime))

        // Only the first subject is shown in timeTextView. The view is hidden when the list is
        // null or empty so it takes no space.
        if(item.teacherSubjects != null && item.teacherSubjects.isNotEmpty()){
            holder.timeTextView.visibility = View.VISIBLE
            holder.timeTextView.text = item.teacherSubjects[0].subjectName
        }else
            holder.timeTextView.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }


}
