/*
 * Renders a list of color strings as swatches for one product attribute and tracks which one is
 * selected. Binding paints each swatch with its parsed color, draws the selected background behind
 * the matching value and shows the extra image for values in unavailableValues. A tap stores the
 * new selectedValue, records its index in scrollToPosition, rebinds the old and new rows and
 * reports the choice through onSelectionChange.
 */
package com.rennonor.SchoolDiary.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

class StoreProductColorSelectorAdapter(
    var parentRecyclerViewPosition: Int,
    var attributeId: Long,
    var selectedValue: String?,
    var values: List<String>,
    var onSelectionChange: (Int, Long, String) -> Unit,
    var unavailableValues: List<String>?
) : RecyclerView.Adapter<StoreProductColorSelectorAdapter.ViewHolder>() {

    companion object {
        /**
         * This lives in the companion, so every instance of this adapter reads and writes the same
         * index, and the last tap in any list sets it.
         */
        var scrollToPosition = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = values[position]
        // Color.parseColor throws IllegalArgumentException for strings it cannot read, so each
        // entry must be a form such as "#RRGGBB".
        holder.titleText.setBackgroundColor(Color.parseColor(model))
        if (model == selectedValue) {
            holder.colorLayout.setBackgroundResource(R.drawable.product_color_selected_bg)
        } else {
            holder.colorLayout.setBackgroundColor(Color.TRANSPARENT)
        }
        if (unavailableValues?.contains(model) == true) {
            holder.enableImage.visibility = View.VISIBLE
        } else {
            holder.enableImage.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return values.size
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.customize_kit_product_color, parent, false)) {
        internal val titleText: TextView
        internal val colorLayout: RelativeLayout
        internal val enableImage: ImageView

        init {
            titleText = itemView.findViewById(R.id.title)
            colorLayout = itemView.findViewById(R.id.colorLayout);
            enableImage = itemView.findViewById(R.id.enableImage)
            titleText.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // If selectedValue is null or not in values, no old row is refreshed. For example,
                // with values ["#FF0000","#00FF00"] and "#FF0000" selected, tapping row 1 gives
                // oldValuePos 0 and scrollToPosition 1, and rows 0 and 1 are rebound.
                val oldValue = values.find { it == selectedValue }
                val oldValuePos = if (oldValue == null) null else values.indexOf(oldValue)

                selectedValue = values[adapterPosition]
                StoreProductColorSelectorAdapter.Companion.scrollToPosition =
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
