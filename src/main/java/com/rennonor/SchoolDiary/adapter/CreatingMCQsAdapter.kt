/*
 * Edits a mutable list of answer options in place. The checkbox marks an option correct and the
 * delete icon removes it, and both redraw the whole list so numbering and ticks stay in step. In
 * single-choice mode, ticking one option first clears all the others. The caller reads the result
 * back from optionList.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.annotations.SerializedName
import com.rennonor.SchoolDiary.R
import java.io.Serializable

// The options of a question being written: tick the correct one(s), remove one
class CreatingMCQsAdapter(var optionList: ArrayList<OptionData>, private val isSingleChoice: Boolean) :
    RecyclerView.Adapter<CreatingMCQsAdapter.Holder>() {

    /**
     * Gson reads and writes correctOption under the JSON name "isCorrectOption"; the read-only
     * isCorrectOption simply returns it.
     */
    class OptionData : Serializable {
        var id: Long? = null
        var text: String? = null
        @SerializedName("isCorrectOption")
        var correctOption: Boolean? = null
        val isCorrectOption: Boolean? get() = correctOption
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.mcqOptionNumber)
        val text: TextView = itemView.findViewById(R.id.mcqOptionText)
        val correct: CheckBox = itemView.findViewById(R.id.mcqOptionCorrect)
        val delete: ImageView = itemView.findViewById(R.id.mcqOptionDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.creating_mcq_option_item, parent, false))
        // Listeners are attached once per holder and look up their option by the holder's position
        // at the time of the click.
        holder.correct.setOnClickListener {
            val checked = holder.correct.isChecked
            // In single choice, checking an option clears every flag first, so only the clicked
            // option ends up true. Unchecking just sets that option false, which can leave no
            // option correct.
            if (isSingleChoice && checked) optionList.forEach { it.correctOption = false }
            optionList[holder.adapterPosition].correctOption = checked
            notifyDataSetChanged()
        }
        holder.delete.setOnClickListener {
            // Removing an option shifts the later ones up, and the full redraw renumbers them:
            // deleting option 2 of 4 makes the old 3 and 4 show as 2 and 3.
            optionList.removeAt(holder.adapterPosition)
            notifyDataSetChanged()
        }
        return holder
    }

    override fun getItemCount() = optionList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.number.text = "${position + 1}."
        holder.text.text = optionList[position].text
        // A null flag shows as unchecked.
        holder.correct.isChecked = optionList[position].correctOption == true
    }
}
