/*
 * Renders size labels for one product attribute and tracks the selected one, in the same way as
 * the color selector but with text instead of swatches. Binding shows the label, swaps the
 * background and text color for the selected value, and fades entries listed in unavailableValues
 * to 40% opacity. A tap records the new value and its index in the class-wide scrollToPosition,
 * rebinds the previous and new rows, then calls onSelectionChange with the parent position and
 * attribute id.
 */
package com.rennonor.SchoolDiary.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

class StoreProductSizeSelectorAdapter(
    var parentRecyclerViewPosition: Int,
    var attributeId: Long,
    var selectedValue: String?,
    var values: List<String>,
    var onSelectionChange: (Int, Long, String) -> Unit,
    var unavailableValues: List<String>?
) : RecyclerView.Adapter<StoreProductSizeSelectorAdapter.ViewHolder>() {

    companion object {
        /**
         * This is shared by every instance of this adapter rather than held per list.
         */
        var scrollToPosition = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = values[position]
        holder.sizeText.text = model
        if (model == selectedValue) {
            holder.sizeText.setBackgroundResource(R.drawable.product_color_selected_bg);
            holder.sizeText.setTextColor(Color.WHITE)
        } else {
            holder.sizeText.setBackgroundResource(R.drawable.product_size_bg);
            holder.sizeText.setTextColor(Color.BLACK)
        }
        // Unavailable sizes still take taps, and only their opacity differs.
        holder.sizeText.alpha = if (unavailableValues?.contains(model) == true) 0.4f else 1f
    }

    override fun getItemCount(): Int {
        return values.size
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.customize_kit_product_size,
                parent,
                false
            )
        ) {
        internal val sizeText: TextView

        init {
            sizeText = itemView.findViewById(R.id.title)
            sizeText.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val oldValue = values.find { it == selectedValue }
                // With duplicate labels, indexOf returns the first match, so that row is the one
                // refreshed as the old selection.
                val oldValuePos = if (oldValue == null) null else values.indexOf(oldValue)

                selectedValue = values[adapterPosition];
                StoreProductSizeSelectorAdapter.Companion.scrollToPosition =
                    values.indexOf(selectedValue!!);
                if (oldValuePos != null) {
                    notifyItemChanged(oldValuePos)
                }
                notifyItemChanged(adapterPosition);
                onSelectionChange(parentRecyclerViewPosition, attributeId, selectedValue!!)
            }
        }
    }
}
