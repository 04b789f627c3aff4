/*
 * Lets the base ArrayAdapter inflate and recycle both the closed spinner view and the drop-down
 * rows, then overwrites the text it wrote with the type's name.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.widget.ArrayAdapter
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse

/**
 * The incident type spinner: each entry shows its type's name, and the spinner's item is the
 * IncidentTypeResponse itself.
 */
class IncidentTypeSpinnerAdapter(context: Context, types: List<IncidentTypeResponse>) :
    ArrayAdapter<IncidentTypeResponse>(context, R.layout.support_simple_spinner_dropdown_item, types) {

    override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
        // The cast assumes the row layout's root is a TextView, and a null item leaves the text
        // null; getDropDownView below repeats the same step for the open list.
        val view = super.getView(position, convertView, parent) as android.widget.TextView
        view.text = getItem(position)?.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
        val view = super.getDropDownView(position, convertView, parent) as android.widget.TextView
        view.text = getItem(position)?.name
        return view
    }
}
