/*
 * Shows a list of QuestionnaireResponse items as rows of questionnaires_list_item, each with a
 * title and a formatted validity date. Click listeners are attached once per holder in
 * onCreateViewHolder. At click time they look up the current item by adapterPosition and pass it
 * to the matching nullable callback. In parent mode the edit and delete buttons are hidden, and
 * tapping the row or its action button opens the item. The action button's label depends on the
 * stored user role and on isActiveQuiz.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.Button
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import java.text.SimpleDateFormat

class QuestionnairesListAdapter(
        var dataSource: ArrayList<QuestionnaireResponse>,
        var isParent: Boolean,
        var isActiveQuiz: Boolean,
        var type: String, var timeZoneOffset: Int?
) : RecyclerView.Adapter<QuestionnairesListAdapter.ViewHolder>() {

    /**
     * The owner sets these callbacks, and each receives the clicked row's item; while a callback
     * is null, its click does nothing.
     */
    var onDeleteButtonClick: ((QuestionnaireResponse) -> Unit)? = null
    var onEditButtonClick: ((QuestionnaireResponse) -> Unit)? = null
    var onViewButtonClick: ((QuestionnaireResponse) -> Unit)? = null

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.questionnaires_list_item, parent, false)
        val viewHolder = ViewHolder(itemView)

        if (isParent) {
            viewHolder.editBtn.visibility = View.GONE
            viewHolder.deleteBtn.visibility = View.GONE
            // getOrNull drops the click when adapterPosition is NO_POSITION (-1) or lies past the
            // end of a changed list, so no index exception is thrown.
            viewHolder.itemView.setOnClickListener { dataSource.getOrNull(viewHolder.adapterPosition)?.let { onViewButtonClick?.invoke(it) } }
            viewHolder.textViewView.setOnClickListener { dataSource.getOrNull(viewHolder.adapterPosition)?.let { onViewButtonClick?.invoke(it) } }
        } else {
            viewHolder.textViewView.setOnClickListener { dataSource.getOrNull(viewHolder.adapterPosition)?.let { onViewButtonClick?.invoke(it) } }
            viewHolder.editBtn.setOnClickListener { dataSource.getOrNull(viewHolder.adapterPosition)?.let { onEditButtonClick?.invoke(it) } }
            viewHolder.deleteBtn.setOnClickListener { dataSource.getOrNull(viewHolder.adapterPosition)?.let { onDeleteButtonClick?.invoke(it) } }
        }

        // The role is read once per created holder, and userRole must be non-null or !! throws.
        // For example, role "User" with type "quiz" gives "Take the quiz", while any other role
        // gives "View". When isActiveQuiz is false, the layout's own label stays.
        val userPreferenceManager = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
        val currentUserRole = userPreferenceManager.userRole!!
        if (currentUserRole.equals("user", true)) {
            if (isActiveQuiz) {
                viewHolder.textViewView.text = "Take the $type"
            }
        } else {
            if (isActiveQuiz) {
                viewHolder.textViewView.text = "View"
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSource[position]

        // Both branches are needed because holders are rebound. A utilized item hides edit, and a
        // non-utilized item in non-parent mode shows it again. In parent mode edit stays hidden
        // from onCreateViewHolder.
        if(dataSource[position].isUtilized){
            holder.editBtn.visibility = View.GONE
        } else if (!isParent) {
            holder.editBtn.visibility = View.VISIBLE
        }

        holder.titleTextView.text = item.title
        val date = item.validTill
        // The pattern gives the weekday and month abbreviations, the day and the year, using the
        // default locale and time zone.
        holder.validityTextView.text = "Valid till: " + SimpleDateFormat("EEE, MMM d ,yyyy").format(date)
    }

    /**
     * Views are looked up once per holder so that binding does not repeat findViewById.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView: TextView = view.findViewById(com.rennonor.R.id.title)
        var validityTextView: TextView = view.findViewById(R.id.validity)
        var editBtn: Button = view.findViewById(R.id.editBtn)
        var deleteBtn: ImageView = view.findViewById(R.id.deleteBtn)
        var textViewView: Button = view.findViewById(R.id.textViewView)
    }
}
