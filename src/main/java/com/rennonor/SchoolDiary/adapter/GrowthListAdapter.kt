/*
 * Lists growth measurements, with one row per GrowthResponse showing height, weight and the
 * measurement date. onCreateViewHolder logs the whole list as JSON and inflates the row layout.
 * onBindViewHolder writes each entry's values into the holder's cached TextViews. The date string
 * is parsed once by DateUtils.getDateFromString and then formatted with three separate patterns,
 * one each for month, day and year.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger

import java.text.SimpleDateFormat

class GrowthListAdapter(private val context: Context, private val measurementList: ArrayList<GrowthResponse>) :
    RecyclerView.Adapter<GrowthListAdapter.ContentViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ContentViewHolder {
        // Runs each time a new row view is created, so the whole list is serialized and logged
        // that many times.
        Logger.logger("Measurement List Adapter :- " + measurementList.toJson())
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.growth_list_adapter, null)
        return ContentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return measurementList.size
    }

    override fun onBindViewHolder(mainHolder: ContentViewHolder, position: Int) {

        val growthResponse = measurementList[position]

        // A zero value means the measurement was not recorded
        if (growthResponse.height == 0.0) {
            // With no height, weight is still shown when present. Height 0.0 with weight 12.5
            // gives "  -  " and "12.5 kg".
            mainHolder.heightShow.text = "  -  "
            mainHolder.weightShow.text = if (growthResponse.weight == 0.0) "  -  " else growthResponse.weight.toString() + " kg"
        } else if (growthResponse.weight == 0.0) {
            // Only weight is missing here, since height was already checked to be non-zero.
            mainHolder.heightShow.text = growthResponse.height.toString() + " cm"
            mainHolder.weightShow.text = "  -  "
        } else {
            // Both values are present. Height 95.0 and weight 14.2 give "95.0 cm" and "14.2 kg",
            // using Double's default text form.
            mainHolder.heightShow.text = growthResponse.height.toString() + " cm"
            mainHolder.weightShow.text = growthResponse.weight.toString() + " kg"
        }

        val dateFromString = DateUtils.getDateFromString(growthResponse.date)

        // A SimpleDateFormat created without a locale uses the device default, so the abbreviated
        // month name follows the device language.
        val simpleDateFormat = SimpleDateFormat("MMM")
        val month = simpleDateFormat.format(dateFromString)

        val monthDay = SimpleDateFormat("dd")
        val day = monthDay.format(dateFromString)

        val year = SimpleDateFormat("yyyy")
        val yr = year.format(dateFromString)

        Logger.logger("Day :- $day \n Month :- $month \n Year :- $yr")

        // The separators are part of the text itself, so the month ends with ", " and the day ends
        // with a space.
        mainHolder.txtDay.text = "$month, "
        mainHolder.txtDate.text = "$day "
        mainHolder.txtYear.text = "$yr"

    }

    /**
     * Every view is found once when the holder is created, and onBindViewHolder only assigns text
     * to them.
     */
    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val heightShow: TextView = itemView.findViewById(com.rennonor.R.id.heightShow)
        val weightShow: TextView = itemView.findViewById(com.rennonor.R.id.weightShow)

        val txtDay: TextView = itemView.findViewById(R.id.txtDay)
        val txtDate: TextView = itemView.findViewById(R.id.txtDate)
        val txtYear: TextView = itemView.findViewById(R.id.txtYear)

    }

}
