/*
 * Shows one page-number button per question, used to jump between questions. Binding reads the
 * question list and the attempted-id list together: only mandatory questions get their 1-based
 * position as the label, and the background depends on whether the question's id has been
 * attempted. Taps are reported through a caller-supplied callback rather than handled here.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R

class AllQuestionDialogAdapter(
    var questions: ArrayList<QuestionData>,
    var attemptedQuestionIds: ArrayList<Long>
) :
    RecyclerView.Adapter<AllQuestionDialogAdapter.QuestionPageNumHolder>() {

    /**
     * Receives the tapped item's adapter position. No tap is reported until a caller assigns it.
     */
    var onViewQsnNumClick: ((Int) -> Unit)? = null

    data class QuestionData(
        val questionId: Long?,
        var status: Boolean,
        var isMandatory:Boolean
    )

    class QuestionPageNumHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        val pageNumber: Button = containerView.findViewById(R.id.questionPageNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): QuestionPageNumHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(
            R.layout_2.question_page_number, parent, false
        )
        val viewHolder = QuestionPageNumHolder(inflater)

        viewHolder.pageNumber.setOnClickListener {
            // The position is read at tap time, not captured at creation, so it stays correct
            // after the holder is recycled to another row.
            onViewQsnNumClick?.invoke(viewHolder.adapterPosition)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: QuestionPageNumHolder, position: Int) {
        val item = questions[position]

        holder.apply {
            // For example, a mandatory question at position 0 shows "1". A non-mandatory one shows
            // an empty label but still takes a slot.
            if (item.isMandatory){
                pageNumber.text = (position + 1).toString()
            } else {
                pageNumber.text = ""
            }

            // A question with a null questionId cannot match a Long in the list, so it always gets
            // the grey background.
            if (attemptedQuestionIds.contains(item.questionId)) {
                pageNumber.setBackgroundResource(R.drawable.circle_image)
            } else {
                pageNumber.setBackgroundResource(R.drawable.grey_background)
            }
        }
    }

    override fun getItemCount(): Int {
        return questions.size
    }
}
