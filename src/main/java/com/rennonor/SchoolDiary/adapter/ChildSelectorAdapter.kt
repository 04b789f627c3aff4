/*
 * Shows a RecyclerView list that mixes header rows with selectable child rows, and keeps the
 * caller's selectedChildIds list in step with taps. Tapping a child row toggles its id in that
 * shared list and updates the row's checkbox and activated state in place. Binding reads the same
 * list to redraw rows. setAllChecked turns a select-all flag on or off, adds or removes every
 * listed child id and redraws everything. The flag is dropped, and onSelectAllStateChanged is told
 * false, once a tap or bind finds a listed child unselected.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.models.ChildSelectorHeader
import com.rennonor.SchoolDiary.models.ChildSelectorItem
import com.rennonor.SchoolDiary.models.IChildSelector
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger

/**
 * selectedChildIds belongs to the caller and is changed in place. Rows of type CHILD must be
 * ChildSelectorItem and HEADER rows ChildSelectorHeader, because the methods below cast on that
 * basis.
 */
class ChildSelectorAdapter(
    val context: Context,
    var dataSource: ArrayList<out IChildSelector>,
    val selectedChildIds: ArrayList<Long>,
    var onSelectAllStateChanged: ((isAllChecked: Boolean) -> Unit)? = null
) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * Set only by setAllChecked; cleared here whenever a listed child turns out not to be
     * selected.
     */
    private var isAllChecked = false

    override fun getItemViewType(position: Int): Int {
        // Any other data type throws, so the list may hold only these two kinds.
        return when (dataSource[position].dataType) {
            IChildSelector.DataType.CHILD -> TYPE_CHILD
            IChildSelector.DataType.HEADER -> TYPE_HEADER
            else -> throw Throwable("Unhandled Data Type")
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_HEADER) {
            val header = HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.child_selector_adapter_header, parent, false)
            )
            FontUtils.setFont(
                context,
                header.textItem,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE
            )
            return header
        } else {
            val child = ChildViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.child_selector_adapter_child, parent, false)
            )
            // The listener is attached once per holder and reads adapterPosition when clicked, so
            // a recycled holder acts on the row it currently shows. NO_POSITION, for example a row
            // being removed, is ignored.
            child.itemView.setOnClickListener {
                Logger.logger("position adapter ${child.adapterPosition}")
                if (child.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = dataSource[child.adapterPosition] as ChildSelectorItem
                val childId = item.child.id
                if (selectedChildIds.contains(childId)) {
                    child.checkBox.isChecked = false
                    it.isActivated = false
                    selectedChildIds.remove(childId)
                    // Deselecting one child ends select-all, and the callback fires only if the
                    // flag was on. Selecting never turns the flag back on, even when every child
                    // ends up selected.
                    if (isAllChecked) {
                        isAllChecked = false
                        onSelectAllStateChanged?.invoke(isAllChecked)
                    }
                } else {
                    child.checkBox.isChecked = true
                    it.isActivated = true
                    selectedChildIds.add(childId)
                }
            }

            FontUtils.setFont(
                context,
                child.childName,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE
            )
            return child
        }
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Drop the "select all" state as soon as any child is no longer selected
        if (isAllChecked) {
            // While the flag is on, each bind scans the whole list. Header rows count as
            // satisfied, and every other row is cast to ChildSelectorItem.
            val allSelectedChildIds = dataSource.all { p ->
                p.dataType == IChildSelector.DataType.HEADER || selectedChildIds.contains((p as ChildSelectorItem).child.id)
            }
            if (!allSelectedChildIds) {
                isAllChecked = false
                onSelectAllStateChanged?.invoke(isAllChecked)
            }
        }

        if (holder.itemViewType == TYPE_HEADER) {
            (holder as HeaderViewHolder).textItem.text =
                (dataSource[position] as ChildSelectorHeader).headerText
        } else if (holder.itemViewType == TYPE_CHILD) {
            val child = (dataSource[position] as ChildSelectorItem).child
            val childId = child.id
            val isChecked = selectedChildIds.contains(childId)
            (holder as ChildViewHolder).childName.text = child.fullName
            holder.itemView.isActivated = isChecked
            holder.checkBox.isChecked = isChecked

            if (isAllChecked && !isChecked) {
                onSelectAllStateChanged?.invoke(false)
                isAllChecked = false
            }
        }
    }

    fun setAllChecked(value: Boolean) {
        isAllChecked = value
        if (value) {
            // Adds only ids not already present, so nothing is duplicated. For example, with
            // children 1, 2 and 3 and selected [2], toAdd is [1, 3] and selected becomes [2, 1,
            // 3].
            val toAdd = dataSource.filterIsInstance<ChildSelectorItem>()
                .filterNot { item -> selectedChildIds.contains(item.child.id) }
                .map { it.child.id }
            if (toAdd.count() > 0) {
                selectedChildIds.addAll(toAdd)
                Log.e("TAGGGG", "GGGGG" + toAdd + " " + toAdd.count())
            }
        } else {
            // Removes only ids of children in this list, so other ids stay. For example, selected
            // [2, 7] with children 1, 2 and 3 leaves [7].
            val toRemove =
                selectedChildIds.filter { id -> dataSource.any { it is ChildSelectorItem && it.child.id == id } }
            if (toRemove.count() > 0) {
                selectedChildIds.removeAll(toRemove)
            }
        }
        // Any row's checked state may have changed, so every row is rebound.
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        var textItem: TextView = itemView.findViewById(R.id.tvHeader)
    }

    inner class ChildViewHolder(itemView: View) : ViewHolder(itemView) {
        var checkBox: CheckBox = itemView.findViewById(com.rennonor.R.id.checkBox)
        var childName: TextView = itemView.findViewById(R.id.txtChildName)
    }

    interface Holder {
        var checkBox: CheckBox
        var textItem: TextView
    }

    companion object {
        /**
         * getItemViewType returns these values. onCreateViewHolder builds a header holder for
         * TYPE_HEADER and a child holder for any other value.
         */
        const val TYPE_HEADER = 0
        const val TYPE_CHILD = 1
    }
}
