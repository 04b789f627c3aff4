/*
 * Shows who viewed a message as one flat RecyclerView list in which date header rows are mixed
 * with user rows. Each item in dataSource reports a dataType. getItemViewType turns that into view
 * type 0 or 1, onCreateViewHolder builds the matching holder and sets its fonts once, and
 * onBindViewHolder casts the item to the matching model and fills in the text. The numbers 0 and 1
 * must mean the same thing in all three methods for the casts to hold.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.models.DateHeader
import com.rennonor.SchoolDiary.models.IMessageViews
import com.rennonor.SchoolDiary.models.UserDetailsItem
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FontUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * dataSource is declared with out, so the adapter only reads items and accepts a list of any
 * IMessageViews subtype.
 */
class ViewedMessageAdapterKt(val context: Context, var dataSource: ArrayList<out IMessageViews>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A DATE item maps to 0 and a USER_DETAILS item to 1; any other type throws, so the list may
     * hold only these two kinds.
     */
    override fun getItemViewType(position: Int): Int {
        val dataType = dataSource[position].dataType
        return when (dataType) {
            IMessageViews.DataType.DATE -> 0
            IMessageViews.DataType.USER_DETAILS -> 1
            else -> throw Throwable("Unhandled Data Type")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Every viewType other than 0 gets a user row.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_list_date_header, parent, false)
            val holder = DateHeaderViewHolder(view)
            // Fonts are set here, once per holder, so binding only has to change the text.
            FontUtils.setFont(
                context,
                holder.textItem,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE
            );
            return holder

        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_message_list_item, parent, false)
            val holder = UserViewHolder(view)
            FontUtils.setFont(
                context,
                holder.nameValue,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE
            );

            FontUtils.setFont(
                context,
                holder.seenOnValue,
                FontUtils.MYRIADPRO_REGULAR,
                FontUtils.FONT_SIZE_LARGE
            );
            return holder


        }
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The casts rely on the type mapping: a DATE item must be a DateHeader, and a USER_DETAILS
        // item a UserDetailsItem, or a ClassCastException follows.
        if (holder.getItemViewType() == 0) {
            (holder as DateHeaderViewHolder).textItem.text = (dataSource[position] as DateHeader).headerText
        } else if(holder.getItemViewType() == 1){
            var localHolder = holder as UserViewHolder
            val userDetails = (dataSource[position] as UserDetailsItem).userDetails
            // Each "null" becomes a space, so a null name part, which concatenation writes as
            // "null", shows as blank; for example, first name "A" with a null last name gives "A
            // null" and then "A  ".
            localHolder.nameValue.text =
            (userDetails.firstName + " " + userDetails.lastName).replace("null", " ");
            val calendar = Calendar.getInstance()
            // readDate is parsed by DateUtils and copied into a Calendar; only the time of day is
            // shown from it.
            calendar.time = DateUtils.getDateFromString(userDetails.readDate)
            // hh:mm a is a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM; the
            // default locale decides the marker text.
            val adifmt = SimpleDateFormat("hh:mm a")
            localHolder.seenOnValue.text = adifmt.format(calendar.time)
            Log.d(
                "VIEWMESSAGEADAPTER",
                "timeandName==" + userDetails.firstName + " " + userDetails.lastName + "=" + userDetails.readDate
            )


        }



    }

    /**
     * Holder for a date header row; its single TextView gets headerText on bind.
     */
    inner class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textItem: TextView = itemView.findViewById(R.id.headerText)

    }

    /**
     * Holder for a user row, with the name and the time it was seen.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var nameValue: TextView = itemView.findViewById(R.id.nameValue)
        internal var seenOnValue: TextView = itemView.findViewById(R.id.seenOnValue)

    }


}
