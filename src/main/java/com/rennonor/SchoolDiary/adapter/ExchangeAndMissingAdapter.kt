/*
 * Lists exchange or missing-item options as clickable cards and reports the tapped row's position
 * to the caller through onOptionSelected. The rows at positions 2 and 4 also show an example text
 * that includes productSize. Every other row hides that text, so a recycled view does not keep an
 * old description.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

class ExchangeAndMissingAdapter(private val options: ArrayList<String>,
                                private val productSize: String?,
                                private val onOptionSelected: (Int) -> Unit)
    :RecyclerView.Adapter<ExchangeAndMissingAdapter.ExchViewHolder>()
{
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ExchViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(com.rennonor.SchoolDiary.R.layout_2.exch_missing_item, null, false)
        return ExchViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExchViewHolder, position: Int) {
        // adapterPosition is read again inside the click handler, so a tap reports the row's
        // position when the click happens rather than at bind time.
        holder.item.text = options[holder.adapterPosition]
        if(holder.adapterPosition == 2){
            holder.item_desc.visibility = View.VISIBLE
            // A Kotlin string template prints a null productSize as the text "null", for example
            // "Size null was ordered".
            holder.item_desc.text = "e.g.-Size $productSize was ordered but an other size was delivered"
        }else if(holder.adapterPosition == 4){
            holder.item_desc.visibility = View.VISIBLE
            holder.item_desc.text = "e.g.-Size $productSize was ordered & delivered but you need a different size"

        }else{
            // GONE also removes the text's space from the layout, so rows without a description
            // stay compact.
            holder.item_desc.visibility = View.GONE
        }
        holder.container.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onOptionSelected(holder.adapterPosition)
            }

        })
    }

    override fun getItemCount(): Int {
        return options.size
    }

    inner class ExchViewHolder(binding: View):RecyclerView.ViewHolder(binding) {
        var item: TextView = binding.findViewById(com.rennonor.SchoolDiary.R.id.item_Name)
        var container: CardView = binding.findViewById(com.rennonor.R.id.container)
        var item_desc: TextView = binding.findViewById(com.rennonor.SchoolDiary.R.id.item_desc)
    }
}
