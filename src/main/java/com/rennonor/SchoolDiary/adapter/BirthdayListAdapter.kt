/*
 * Turns a flat list of birthday entries into two kinds of rows. Each position's view type is the
 * ordinal of its entry's data type. onCreateViewHolder inflates the header layout for the DATE
 * ordinal and the child layout for any other ordinal. onBindViewHolder then fills whichever holder
 * matches the entry's class. The list is only read by position and is never changed here.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.squareup.picasso.Picasso

/**
 * The birthday list of BirthdayListActivity: a DateHeader row for each birthday, followed by a
 * UserDetailsItem row for each child born on it (name, grade and photo).
 */
class BirthdayListAdapter(val context: Context, private val items: ArrayList<IChildrenBirthday>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.txtBirthdayHeader)
    }

    class ChildHolder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.imgBirthdayChild)
        val name: TextView = view.findViewById(R.id.txtBirthdayName)
        val grade: TextView = view.findViewById(R.id.txtBirthdayGrade)
    }

    /**
     * The enum ordinal doubles as the view type, so header rows and child rows are recycled in
     * separate pools; any data type other than DATE gets the child layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].dataType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == IChildrenBirthday.DataType.DATE.ordinal) {
            HeaderHolder(inflater.inflate(R.layout.birthday_list_header, parent, false))
        } else {
            ChildHolder(inflater.inflate(R.layout.birthday_list_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Both the holder kind and the item class are checked, so a holder paired with an item of
        // the other kind is left unbound.
        if (holder is HeaderHolder && item is DateHeader) {
            holder.header.text = item.headerText
        } else if (holder is ChildHolder && item is UserDetailsItem) {
            val child = item.userDetails
            holder.name.text = child.fullName
            // Name and section are joined by " - ", so "5" and "B" give "5 - B"; with no section
            // only the name is shown. With no grade the text is set to an empty string, which
            // clears a grade left over from a recycled row.
            holder.grade.text = child.grade?.let { if (it.sectionName != null) "${it.name} - ${it.sectionName}" else it.name } ?: ""
            val url = child.imageUrl
            // A null, empty or default "user.png" URL shows the bundled photo icon with no network
            // load; any other URL goes to Picasso, with that icon shown until the image arrives.
            if (url == null || TextUtils.isEmpty(url) || url.contains("user.png")) {
                holder.picture.setImageResource(R.drawable.photo_icon)
            } else {
                Picasso.get().load(url).placeholder(R.drawable.photo_icon).into(holder.picture)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
