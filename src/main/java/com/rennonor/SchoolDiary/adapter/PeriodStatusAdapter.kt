/*
 * Draws a fixed row of numbered circles, one per period up to allPeriodsCount. Each circle is
 * coloured by the attendance mode recorded for that period number. The item count comes from
 * allPeriodsCount, not from values, so periods without a record still appear in a neutral colour.
 * Each bind searches values for the matching periodNumber and builds a freshly tinted copy of the
 * circle drawable through changeDrawableColor.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse

class PeriodStatusAdapter(val context: Context,var values: List<AttendanceChildResponse.Attendance>,private val allPeriodsCount:Int,
                          ) :
    RecyclerView.Adapter<PeriodStatusAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context), parent)


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Period numbers are 1-based, so the holder at position 2 looks up periodNumber 3.
        val positionNumber = holder.adapterPosition + 1
        holder.periodStatus.text = positionNumber.toString()
        // Only the first record with a matching period number is used, and later duplicates are
        // ignored.
        val attendance = values.firstOrNull { it.periodNumber == positionNumber }
        if(attendance!=null){
        val status =  attendance.mode
        // Modes 0, 2 and 3 each get a distinct colour, while 1, 4 and every other value share one.
        when (status) {
            0L -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#F40C0C"))
            }
            1L -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#9FE554"))
            }
            2L -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#FDFFEB3B"))
            }
            3L -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#FF03A9F4"))
            }
            4L -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#9FE554"))
            }
            else -> {
                holder.periodStatus.background = changeDrawableColor(Color.parseColor("#9FE554"))
            }
        }}else{
            holder.periodStatus.background = changeDrawableColor(Color.parseColor("#f0f0f0"))
        }
    }

    override fun getItemCount(): Int = allPeriodsCount


    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.period_status_item, parent, false)) {

        internal val periodStatus: TextView = itemView.findViewById(R.id.periodStatus)

    }

    private fun changeDrawableColor(newColor: Int): Drawable {
        var mDrawable = ContextCompat.getDrawable(context, R.drawable.circle_image)
        // Calling mutate gives this drawable its own state, so setting the colour filter does not
        // tint other circles loaded from the same resource.
        mDrawable = mDrawable!!.mutate()
        mDrawable.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN)
        return mDrawable
    }

}
