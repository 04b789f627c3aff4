/*
 * Shows a list of grades as checkable rows and keeps the ids of the checked ones in
 * selectedGrades. That list is mutated in place, so the caller sees every change. Tapping a row
 * adds or removes its id. setAllChecked adds or removes the ids of every grade in dataSource at
 * once and then rebinds all rows. The isAllChecked flag is set only by setAllChecked. A click or
 * bind that finds an unselected grade clears the flag and reports false through
 * onSelectAllStateChanged.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger

class SelectGradesAdapter(
        val context: Context,
        var dataSource: ArrayList<Grade>,
        val selectedGrades: ArrayList<Long>,
        var onSelectAllStateChanged: ((isChecked: Boolean) -> Unit)? = null
) : RecyclerView.Adapter<SelectGradesAdapter.GradeViewHolder>() {

    /**
     * Turns true only through setAllChecked(true). Each path that clears it checks it first, so
     * false is reported once per select-all period.
     */
    private var isAllChecked = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.grade_selector_adapter_item, parent, false)

        val holder = GradeViewHolder(view)

        // Reads holder.adapterPosition at click time rather than a captured bind position, so the
        // tapped row maps to the grade currently at that index. Checked state is decided by id
        // membership in selectedGrades, not by the checkbox.
        holder.itemView.setOnClickListener { view ->
            Logger.logger("position adapter ${holder.adapterPosition}")
            val grade = dataSource[holder.adapterPosition]
            val id = grade.id
            if (selectedGrades.contains(id)) {
                holder.checkBox.isChecked = false
                view.isActivated = false
                selectedGrades.remove(id)
                // Unchecking any grade while in select-all mode leaves that mode and tells the
                // listener, so a "select all" control can uncheck itself.
                if (isAllChecked) {
                    isAllChecked = false
                    onSelectAllStateChanged?.invoke(false)
                }
            } else {
                holder.checkBox.isChecked = true
                view.isActivated = true
                selectedGrades.add(id)
            }
        }
        FontUtils.setFont(context, holder.gradeName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE)
        return holder
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: GradeViewHolder, position: Int) {
        if (isAllChecked) {
            // Leave the select-all state once any grade is no longer selected
            val areAllChecked = dataSource.all { item -> selectedGrades.contains(item.id) }
            if (!areAllChecked) {
                isAllChecked = false
                onSelectAllStateChanged?.invoke(false)
            }
        }
        val grade = dataSource[position]
        val id = grade.id
        val contains = selectedGrades.contains(id)
        holder.gradeName.text = grade.displayText
        // The activated state and the checkbox are both derived from selectedGrades on every bind,
        // so recycled views never keep a stale check.
        holder.itemView.isActivated = contains
        holder.checkBox.isChecked = contains


        if (isAllChecked && !contains) {
            onSelectAllStateChanged?.invoke(false)
            isAllChecked = false
        }
    }

    inner class GradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gradeName: TextView = itemView.findViewById(R.id.txtGradeName) as TextView
        var checkBox: CheckBox = itemView.findViewById(com.rennonor.R.id.checkBox) as CheckBox
    }

    /**
     * With true, only ids not already present are added, which avoids duplicates. With false, only
     * ids belonging to the current dataSource are removed, so ids from elsewhere survive. For
     * example, with dataSource ids 1, 2, 3 and selected [2, 9], true gives [2, 9, 1, 3], and a
     * later false gives [9].
     */
    fun setAllChecked(value: Boolean) {
        isAllChecked = value

        if (isAllChecked) {

            val diff = dataSource
                    .filter { item -> !selectedGrades.contains(item.id) }
            val list : List<Long> = diff.map { item -> item.id }

            if (list.size > 0) {
                selectedGrades.addAll(list)
                Logger.logger("selectedGrades" + list + " " + list.size)
            }
        } else {
            val diff = selectedGrades.filter { item -> dataSource.any{ it.id == item } }
            if (diff.size > 0) {
                selectedGrades.removeAll(diff)
            }
        }
        // Rebinds every row so all checkboxes and activated states match the updated selection.
        notifyDataSetChanged()
    }
}
