/*
 * Binds a list of CreatingMCQsAdapter.OptionData to rows inflated from option_item, and each row
 * shows the option text after a 1-based number, plus a check icon for options marked correct.
 * Every count and bind reads optionList directly, so changes to that list show only after the
 * owner calls one of the adapter's notify methods.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.util.FontUtils

class QuestionDetailsAdapter(var optionList: ArrayList<CreatingMCQsAdapter.OptionData>, val context: Context) : RecyclerView.Adapter<QuestionDetailsAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.option_item, parent, false)
        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.optionText.text = optionList[position].text
        // Positions start at 0, so the first row is labelled "1." and the fifth "5.".
        holder.optionNumberText.text = (position + 1).toString() + "."
        FontUtils.setFont(context, holder.optionText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, holder.optionNumberText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        // The icon is hidden first and shown only when isCorrectOption is true, so a null or false
        // value leaves it hidden; its background is set only for correct options.
        holder.isCorrect.visibility = View.GONE
        if (optionList[position].isCorrectOption != null) {
            val isItCorrect = optionList[position].isCorrectOption
            if (isItCorrect!!) {
                holder.isCorrect.visibility = View.VISIBLE
                holder.isCorrect.setBackgroundResource(R.drawable.green_check)
            }
        }
    }

    /**
     * Looks up the three row views once when a row is inflated, so binding does not search the
     * view hierarchy again.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var optionText: TextView
        var optionNumberText: TextView
        var isCorrect: ImageView

        init {
            optionText = itemView.findViewById<View>(R.id.optionText) as TextView
            optionNumberText = itemView.findViewById<View>(R.id.optionNumber) as TextView
            isCorrect = itemView.findViewById<View>(R.id.isCorrect) as ImageView
        }
    }
}
