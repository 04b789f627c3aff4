/*
 * Shows a numbered list of questions in a RecyclerView and passes taps on each row's view, edit
 * and delete controls to optional callbacks, along with the tapped Question. The click listeners
 * are attached once per holder in onCreateViewHolder and look up the item by the holder's current
 * adapter position when clicked. onBindViewHolder only sets the numbered text. A callback left
 * null makes its tap do nothing.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Question

class CreatingQuestionnairesAdapter(var questions : ArrayList<Question>):RecyclerView.Adapter<CreatingQuestionnairesAdapter.Holder>() {

    var onDeleteButtonClick : ((Question)->(Unit))?=null
    var onEditButtonClick : ((Question)->(Unit))?=null
    var onViewButtonClick : ((Question)->(Unit))?=null

    inner class Holder(itemView:View):RecyclerView.ViewHolder(itemView){
        var textQuestion = itemView.findViewById<View>(com.rennonor.R.id.questionText) as TextView
        var textViewView = itemView.findViewById<View>(R.id.textViewView) as TextView
        var container = itemView.findViewById<View>(com.rennonor.R.id.container) as CardView
        var deleteBtn = itemView.findViewById<View>(R.id.deleteBtn) as ImageView
        var editBtn = itemView.findViewById<View>(R.id.editBtn) as ImageView
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout_2.question_item,parent,false)
        val holder = Holder(view)
        holder.textViewView.setOnClickListener {
            // The position is read when the click happens rather than captured at creation,
            // because a recycled holder shows different items over time.
            onViewButtonClick?.invoke(questions[holder.adapterPosition])
        }

        holder.deleteBtn.setOnClickListener {
            onDeleteButtonClick?.invoke(questions[holder.adapterPosition])
        }
        holder.editBtn.setOnClickListener {
            onEditButtonClick?.invoke(questions[holder.adapterPosition])
        }

        return holder
    }

    override fun getItemCount(): Int {
       return questions.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val question = questions[position]
        // Numbering is one-based: position 0 with text "Sum?" displays "1. Sum?".
        holder.textQuestion.text = "${position + 1}. ${question.text}"
    }
}
