/*
 * Binds a list of DaycareRating entries to rows holding a date and a rating bar. A change by the
 * user is written back into the same entry, so the list itself ends up holding the edited ratings.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.DaycareRating
import java.text.SimpleDateFormat

/**
 * One row per pending day of a child: the day and a rating bar; a rating given is kept in [list]
 * for DaycarePendingRatingsListActivity to post.
 */
class DaycarePendingRatingsAdapter(
    private val context: Context,
    private val childId: Long,
    val list: ArrayList<DaycareRating>
) : RecyclerView.Adapter<DaycarePendingRatingsAdapter.Holder>() {

    /**
     * Shows the day, the abbreviated month name and the four-digit year, in the device's default
     * locale.
     */
    private val formatter = SimpleDateFormat("dd MMM yyyy")

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.daycare_pending_rating_adapter, viewGroup, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rating = list[position]
        holder.dateText.text = formatter.format(rating.timestamp)
        // The listener is removed before the stored rating is set, so restoring the value on a
        // recycled row does not write into another row's entry.
        holder.ratingBar.onRatingBarChangeListener = null
        holder.ratingBar.rating = rating.rating.toFloat()
        // Stars are rounded to a whole number, so 3.5 becomes 4. The entry is looked up by the
        // holder's position at the time of the change.
        holder.ratingBar.setOnRatingBarChangeListener { _, value, _ ->
            list[holder.adapterPosition].rating = Math.round(value)
        }
    }

    override fun getItemCount(): Int = list.size

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val dateText: TextView = v.findViewById(R.id.txtDate)
        val ratingBar: RatingBar = v.findViewById(R.id.ratingBar)
    }
}
