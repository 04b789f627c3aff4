/*
 * Shows a list submitted to the ListAdapter base, which diffs each new list against the old one on
 * a background thread and updates only the changed rows. DIFF treats users with equal ids as the
 * same row and compares their contents with equals.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse

// The users of one login; rows with id -1 are placeholders shown while the list loads
class UsersListAdapter :
    ListAdapter<UserVariantBasicResponse, UsersListAdapter.ViewHolder>(DIFF) {

    private var onClick: ((UserVariantBasicResponse) -> Unit)? = null

    fun setOnClick(onClick: (UserVariantBasicResponse) -> Unit) {
        this.onClick = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.users_list_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = getItem(position)
        holder.name.text = user.fullName
        holder.role.text = user.role
        holder.institute.text = user.instituteName
        // The listener is set on every bind because it captures this row's user; taps on rows
        // whose id is -1 are ignored.
        holder.itemView.setOnClickListener { if (user.id != -1L) onClick?.invoke(user) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.userName)
        val role: TextView = view.findViewById(R.id.userRoleText)
        val institute: TextView = view.findViewById(R.id.instituteName)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<UserVariantBasicResponse>() {
            // All placeholder rows share id -1, so the diff sees them as the same item and uses
            // equals to decide whether such a row changed.
            override fun areItemsTheSame(a: UserVariantBasicResponse, b: UserVariantBasicResponse) = a.id == b.id
            override fun areContentsTheSame(a: UserVariantBasicResponse, b: UserVariantBasicResponse) = a == b
        }
    }
}
