/*
 * Binds each ImmunizationResponse to a row of name, schedule date, dosage and status, and moves
 * the given layout manager to a row on request. markedId links the notification loader to binding:
 * loadImmunizationByNotification sets it, and onBindViewHolder highlights the matching row, but
 * only when the adapter was built with isNotification true.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.ImmunizationResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A child's immunization schedule, oldest first. In month mode the list is scrolled to the first vaccination
 * due in the given month or later; from a notification it is scrolled to that immunization, which is marked.
 */
class VaccinationListAdapter(
    private val context: Context,
    private val vaccinationList: ArrayList<ImmunizationResponse>,
    private val layoutManager: LinearLayoutManager,
    private val month: Int,
    private val year: Int,
    private val isNotification: Boolean
) : RecyclerView.Adapter<VaccinationListAdapter.ViewHolder>() {

    private var markedId: Long = 0

    /**
     * Scrolls to the first entry whose schedule date falls in the given month of the given year or
     * later. month is compared with Calendar.MONTH, so it is zero-based. With month 5, an entry in
     * month 4 of the same year is passed over, one in month 6 matches, and an entry in any later
     * year matches whatever its month. If no entry qualifies, the list stays where it is.
     */
    fun loadListForCurrentMonth() {
        val calendar = Calendar.getInstance()
        val position = vaccinationList.indexOfFirst {
            calendar.time = it.scheduleDate
            calendar.get(Calendar.YEAR) > year || (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) >= month)
        }
        if (position >= 0) layoutManager.scrollToPosition(position)
    }

    fun loadImmunizationByNotification(immunizationId: Long) {
        // Rows already bound are not rebound here, so the mark appears on rows bound after this
        // call.
        markedId = immunizationId
        val position = vaccinationList.indexOfFirst { it.immunizationId == immunizationId }
        if (position >= 0) layoutManager.scrollToPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.vaccination_list_item, parent, false))
    }

    override fun getItemCount(): Int = vaccinationList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val immunization = vaccinationList[position]
        // A new formatter is made on each bind, using the device's default locale for month names.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        holder.txtVaccinationName.text = immunization.vaccinationName
        holder.txtScheduleDate.text = format.format(immunization.scheduleDate)
        holder.txtDosage.text = "${immunization.dosage} ${immunization.unit}"
        holder.txtStatus.text = immunization.immunizationStatus
        holder.itemView.setBackgroundColor(
            if (isNotification && immunization.immunizationId == markedId) Color.parseColor("#FFF9C4") else Color.TRANSPARENT
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtVaccinationName: TextView = itemView.findViewById(R.id.txtVaccinationName)
        val txtScheduleDate: TextView = itemView.findViewById(R.id.txtScheduleDate)
        val txtDosage: TextView = itemView.findViewById(R.id.txtDosage)
        val txtStatus: TextView = itemView.findViewById(R.id.txtStatus)
    }
}
