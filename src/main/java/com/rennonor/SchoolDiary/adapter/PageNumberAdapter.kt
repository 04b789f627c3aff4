/*
 * Shows one numbered button per question, with a background chosen by whether its questionId is in
 * attemptedQuestionIds. Taps are reported through onViewQsnNumClick by adapter position. Both
 * lists are read on every bind, so a caller that changes them must notify the adapter before the
 * backgrounds update.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R

class PageNumberAdapter(
    var questions:ArrayList<QuestionData>,
    var attemptedQuestionIds: ArrayList<Long>
) : RecyclerView.Adapter<PageNumberAdapter.QuestionPageNumHolder>(){

    var onViewQsnNumClick:((Int)->Unit)? = null

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int): QuestionPageNumHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.question_page_number,parent,false)

        val vh = QuestionPageNumHolder(view)

        // The listener is set once per holder and reads adapterPosition when tapped, so it stays
        // correct after the holder is rebound to another row.
        vh.pageNumber.setOnClickListener {
            onViewQsnNumClick?.invoke(vh.adapterPosition)
        }
        return vh
    }

    override fun onBindViewHolder(holder:QuestionPageNumHolder,position: Int) {
        val data = questions[position]

        holder.pageNumber.text = (position+1).toString()

        // A null questionId is never found in the list, so it always gets the grey background.
        if(attemptedQuestionIds.contains(data.questionId)){
            holder.pageNumber.setBackgroundResource(R.drawable.circle_image)
        }else {
            holder.pageNumber.setBackgroundResource(R.drawable.grey_background)
        }
    }

    override fun getItemCount(): Int {
        return questions.size
    }


    class QuestionPageNumHolder(
        val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        val pageNumber: Button = containerView.findViewById(R.id.questionPageNum)
    }

    data class QuestionData(
        val questionId : Long?,
        var status:Boolean
    )
}
