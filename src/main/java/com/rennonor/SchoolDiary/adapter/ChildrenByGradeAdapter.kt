/*
 * Binds each Child from a replaceable list to a row of two texts, building both names itself, and
 * forwards taps to an optional callback.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Child

// The children of one grade with their parent; a tap hands the child on
class ChildrenByGradeAdapter(val context: Context, private var dataSource: ArrayList<Child>) :
    RecyclerView.Adapter<ChildrenByGradeAdapter.ViewHolder>() {

    private var onItemClick: ((Child) -> Unit)? = null

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to redraw.
     */
    fun setDataSource(dataSource: ArrayList<Child>) {
        this.dataSource = dataSource
    }

    fun setOnItemClick(onItemClick: (Child) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun getItemCount() = dataSource.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.children_by_grade_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val child = dataSource[position]
        // Null and blank name parts are dropped before joining, so "Ann", "" and "Lee" give "Ann
        // Lee" with no double space.
        holder.name.text = listOfNotNull(child.firstName, child.middleName, child.lastName).filter { it.isNotBlank() }.joinToString(" ")
        // With no parent the text is set to null, which clears a name left from a recycled row.
        // Unlike the child's name, blank parts of the parent's name are not filtered out.
        holder.parent.text = child.parent?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        // The listener is replaced on every bind so that it captures the child now shown in this
        // row.
        holder.itemView.setOnClickListener { onItemClick?.invoke(child) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.childName)
        val parent: TextView = view.findViewById(R.id.parentName)
    }
}
