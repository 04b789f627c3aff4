/*
 * Shows either Grade or MyContact rows and tracks selection as a list of ids, not items, so the
 * selection survives filtering. recipientList is the full set and dataSource holds the rows on
 * screen. The filter swaps dataSource, while the select-all state and setAllChecked always look at
 * the full recipientList. Each tap toggles an id, redraws that row, then calls onClick and
 * onSelectAllStateChanged in that order.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.util.FontUtils

/**
 * The grades or contacts (MyContact) of one recipients tab, each row checkable; the ids of the
 * checked rows are in selectedContacts. The search filters the rows by name.
 */
class SelectGradeOrContactAdapter(
        val context: Context,
        private val recipientList: ArrayList<Any>,
        val isContact: Boolean
) : RecyclerView.Adapter<SelectGradeOrContactAdapter.RecipientViewHolder>(), Filterable {

    /**
     * The list is public and replaceable, so callers may preset the checked ids; setAllChecked
     * replaces it with a new list instead of clearing it.
     */
    var selectedContacts: ArrayList<Long> = arrayListOf()
    private var dataSource: List<Any> = recipientList
    private var onClick: (() -> Unit)? = null
    private var onSelectAllStateChanged: ((isChecked: Boolean, selectedCount: Int) -> Unit)? = null

    fun setOnClick(onClick: () -> Unit) {
        this.onClick = onClick
    }

    fun setOnSelectAllStateChanged(onSelectAllStateChanged: (isChecked: Boolean, selectedCount: Int) -> Unit) {
        this.onSelectAllStateChanged = onSelectAllStateChanged
    }

    /**
     * Items are either MyContact or Grade; anything else fails the Grade cast.
     */
    private fun idOf(item: Any): Long = if (item is MyContact) item.id else (item as Grade).id

    /**
     * For example, a contact with first name "Ann" and no last name gives "Ann " trimmed to "Ann";
     * a Grade falls back from displayText to name to an empty string.
     */
    private fun nameOf(item: Any): String =
            if (item is MyContact) "${item.firstName ?: ""} ${item.lastName ?: ""}".trim()
            else (item as Grade).displayText ?: item.name ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.grade_selector_adapter_item, parent, false)
        val holder = RecipientViewHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read at tap time from dataSource, so a filtered list still maps the
            // tap to the row shown.
            val id = idOf(dataSource[holder.adapterPosition])
            if (selectedContacts.contains(id)) selectedContacts.remove(id) else selectedContacts.add(id)
            notifyItemChanged(holder.adapterPosition)
            onClick?.invoke()
            // The all-checked test runs over the full list, not just the filtered rows; with an
            // empty list, all() is true.
            onSelectAllStateChanged?.invoke(recipientList.all { selectedContacts.contains(idOf(it)) }, selectedContacts.size)
        }
        FontUtils.setFont(context, holder.name, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE)
        return holder
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val item = dataSource[position]
        val checked = selectedContacts.contains(idOf(item))
        holder.name.text = nameOf(item)
        holder.itemView.isActivated = checked
        holder.checkBox.isChecked = checked
    }

    fun setAllChecked(value: Boolean) {
        // Checking all selects the id of every item in recipientList, including rows hidden by the
        // current filter.
        selectedContacts = if (value) ArrayList(recipientList.map { idOf(it) }) else arrayListOf()
        notifyDataSetChanged()
        onSelectAllStateChanged?.invoke(value, selectedContacts.size)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // performFiltering runs on a worker thread and publishResults on the main thread. A
            // null or blank query restores the full list; otherwise names are matched as
            // substrings, ignoring case.
            val query = constraint?.toString()?.trim() ?: ""
            return FilterResults().apply {
                values = if (query.isEmpty()) recipientList else recipientList.filter { nameOf(it).contains(query, true) }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            dataSource = results.values as List<Any>
            notifyDataSetChanged()
        }
    }

    inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txtGradeName) as TextView
        var checkBox: CheckBox = itemView.findViewById(R.id.checkBox) as CheckBox
    }
}
