/*
 * Feeds attendance types to an AdapterView, showing each entry's attendanceType text. A recycled
 * view is reused when one is passed in; otherwise the row layout is inflated.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse

class AttendanceTypeAdapter(
    private val context: Context,
    private val attendanceTypesList: ArrayList<AttendanceTypesResponse>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params without being added to it here.
        val view = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout_2.attendance_types_adapter, parent, false)

        val textView = view.findViewById<TextView>(R.id.textTypes)
        textView.text = attendanceTypesList[position].attendanceType
        return view
    }

    override fun getItem(position: Int): Any {
        return attendanceTypesList[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports the same id, so ids cannot tell the items apart.
        return 0
    }

    override fun getCount(): Int {
        return attendanceTypesList.size
    }
}
