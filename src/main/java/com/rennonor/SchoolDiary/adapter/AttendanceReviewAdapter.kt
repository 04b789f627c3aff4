/*
 * Lists children with their name, optional roll number and a horizontal strip of per-period
 * attendance statuses. Each row picks its own entries out of the shared periodSummaryList by
 * childId and orders them by periodNumber. Tapping a row opens a bottom sheet with that child's
 * records. periodSummaryList is read only at bind time, so a caller that replaces or fills it must
 * refresh the adapter.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.fragments.AttendanceSummaryBottomSheet
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.pojo.ChildrenAttendanceList

class AttendanceReviewAdapter(
    val context: Context,
    var childrenNameList: ArrayList<ChildrenAttendanceList>,
    fragmentManager: FragmentManager,
    val allPeriodsCount: Int
) : RecyclerView.Adapter<AttendanceReviewAdapter.ContentViewHolder>() {
    /**
     * Holds every child's period records in one list, filled from outside.
     */
    var periodSummaryList = arrayListOf<AttendanceChildResponse.Attendance>()

    private var _fragmentManager: FragmentManager

    init {
        _fragmentManager = fragmentManager
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var childrenName = itemView.findViewById<TextView>(R.id.childrenName)
        var rollnumber = itemView.findViewById<TextView>(R.id.childrenRollNo)
        var divider = itemView.findViewById<View>(R.id.divider)
        var periodsRecyclerView: RecyclerView = itemView.findViewById(R.id.periodsRecyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(
            R.layout_2.attendance_review_adapter_layout, parent, false
        )
        return ContentViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return childrenNameList.size
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        holder.childrenName.text = childrenNameList[position].name
        // A roll number of 0 hides the label instead of showing "Roll No: 0".
        if (childrenNameList[position].rollNo == 0) {
            holder.rollnumber.visibility = View.GONE
        } else {
            holder.rollnumber.visibility = View.VISIBLE
            holder.rollnumber.text = "Roll No: ${childrenNameList[position].rollNo}"
        }
        // Set only when missing, so a recycled holder keeps the layout manager it already has.
        if (holder.periodsRecyclerView.layoutManager == null) {
            holder.periodsRecyclerView.layoutManager =
                LinearLayoutManager(holder.periodsRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        }
        // For example, records for this child with periods 3 and 1 become [1, 3] after the sort
        // below. A child with no records gets an empty strip.
        val list = arrayListOf<AttendanceChildResponse.Attendance>()
        for (i in periodSummaryList) {
            if (i.childId == childrenNameList[position].childId) {
                list.add(i)
            }
        }
        list.sortBy { it.periodNumber }
        // A fresh nested adapter is built on every bind from a copy of the filtered list.
        val periodAdapter = PeriodStatusAdapter(context, ArrayList(list), allPeriodsCount)
        holder.periodsRecyclerView.adapter =
            periodAdapter
        periodAdapter.notifyDataSetChanged()

        // The listener is replaced on each bind, so it always opens the list built for the child
        // currently shown in this row.
        holder.itemView.setOnClickListener {
            val bottomSheet = AttendanceSummaryBottomSheet.newInstanceForTeacherView()
            bottomSheet.values = list
            bottomSheet.allPeriodsCount = allPeriodsCount
            bottomSheet.show(_fragmentManager, bottomSheet.tag)
        }
    }

}
