/*
 * Shows a fee list in a RecyclerView in which plain String entries act as section headers and
 * every other entry is shown as a Fee row. getItemViewType chooses the view type from each entry's
 * runtime type, onCreateViewHolder inflates the matching layout, and onBindViewHolder checks which
 * holder class it received to fill it. The payments list is read directly on each call, so holders
 * always reflect its current contents at bind time.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Fee

/**
 * Every non-String entry must be a Fee, because onBindViewHolder casts data entries to Fee.
 */
class FeesLoanAdapter(var payments: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_DATA = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_HEADER falls through to the data layout.
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.fees_header_view_holder, parent, false)
            FeeHeaderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.fees_data_view_holder, parent, false)
            FeeDataViewHolder(view)
        }
    }

    // String entries are section headers, everything else is a fee row
    override fun getItemViewType(position: Int): Int {
        return if (payments[position] is String) TYPE_HEADER else TYPE_DATA
    }

    override fun getItemCount(): Int = payments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FeeHeaderViewHolder -> {
                // A header entry that is an empty String still takes a row, but its text is hidden
                // and only the divider rule below applies to it.
                if (payments[position] != null && !(payments[position].equals(""))) {
                    holder.headerText.text = payments[position].toString()
                    holder.headerText.visibility = View.VISIBLE
                } else {
                    holder.headerText.visibility = View.GONE
                }
                // A header at position 0 never gets a divider. For ["Term 1", fee, "Term 2", fee],
                // only the header at position 2 shows one.
                if (position != 0) {
                    holder.divider.visibility = View.VISIBLE
                } else {
                    holder.divider.visibility = View.GONE
                }
            }
            is FeeDataViewHolder -> {
                val fee = payments[position] as Fee?
                if (fee != null && !(fee.equals(""))) {
                    holder.feeType.text = fee.type
                    // Concatenating with an empty string turns the amount into its text form.
                    holder.feeAmount.text = "" + fee.amount
                } else {
                    holder.feeType.visibility = View.GONE
                    holder.feeAmount.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Looks up the header views once at construction so binding can reuse them.
     */
    inner class FeeHeaderViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var headerText: TextView
        var divider: View

        init {
            headerText = view.findViewById(R.id.headerTextView)
            divider = view.findViewById(R.id.divider)
        }
    }

    /**
     * Caches the two fee TextViews so each bind only sets text or visibility.
     */
    inner class FeeDataViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var feeType: TextView
        var feeAmount: TextView

        init {
            feeType = view.findViewById(R.id.feeType)
            feeAmount = view.findViewById(R.id.feeAmount)
        }
    }
}
