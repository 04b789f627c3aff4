/*
 * Binds each IncidentReportResponse of the held list to a row of four text views and routes taps
 * and long presses to the optional callbacks. The list can be swapped through setIncidents. Both
 * callbacks are read at the moment of the gesture, so they may be set before or after rows exist.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.util.DateUtils

/**
 * Rows of the incident list: type, details, date of the incident and status. A tap hands the row's
 * report to onItemClick, a long press to onItemLongClick.
 */
class IncidentListAdapter(private var incidents: ArrayList<IncidentReportResponse>) :
    RecyclerView.Adapter<IncidentListAdapter.ViewHolder>() {

    private var onItemClick: ((IncidentReportResponse) -> Unit)? = null
    private var onItemLongClick: ((IncidentReportResponse) -> Unit)? = null

    /**
     * Only the reference is replaced and no change is notified here, so rows show the new list
     * only after a notify call on this adapter.
     */
    fun setIncidents(incidents: ArrayList<IncidentReportResponse>) {
        this.incidents = incidents
    }

    fun setOnItemClick(onItemClick: (IncidentReportResponse) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setOnItemLongClick(onItemLongClick: (IncidentReportResponse) -> Unit) {
        this.onItemLongClick = onItemLongClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.incident_list_item, parent, false)
        val holder = ViewHolder(view)
        // Listeners are attached once per created holder and look up the holder's current adapter
        // position at tap time, so a recycled holder reports the report it shows now.
        view.setOnClickListener { onItemClick?.invoke(incidents[holder.adapterPosition]) }
        view.setOnLongClickListener {
            onItemLongClick?.invoke(incidents[holder.adapterPosition])
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val incident = incidents[position]
        holder.textType.text = incident.incidentType?.typeOfIncident ?: ""
        holder.textDetails.text = incident.detailsOfIncident ?: ""
        holder.textDate.text = DateUtils.getCommentDate(incident.dateOfIncident)
        holder.textStatus.text = incident.incidentStatus
    }

    override fun getItemCount(): Int = incidents.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textType: TextView = view.findViewById(R.id.textIncidentType)
        val textDetails: TextView = view.findViewById(R.id.textIncidentDetails)
        val textDate: TextView = view.findViewById(R.id.textIncidentDate)
        val textStatus: TextView = view.findViewById(R.id.textIncidentStatus)
    }
}
