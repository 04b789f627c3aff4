/*
 * Shows a mixed list of Child and MyContact items in a RecyclerView. Each row has a name, a
 * secondary line, a rounded bitmap made from the name's short form, and a checkbox. When
 * canOnlyView is false, tapping a row adds or removes its item in selectedContacts, matching by id
 * within the same type, and binding reads that list back to set each checkbox. When canOnlyView is
 * true, the checkbox is hidden, no click listener is attached, and the secondary line reads
 * "User". Because the view type is the position, every row gets its own type, so a holder is only
 * reused at the same position.
 */
package com.rennonor.SchoolDiary.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger

/**
 * dataSource may hold any objects, but only Child and MyContact items get bound; a row for any
 * other type keeps its inflated contents. The click listener changes selectedContacts in place, so
 * the caller holding the same list sees the current selection.
 */
class AllContactsAdapter(val context: Context,
                         var dataSource: ArrayList<Any>,
                         private val canOnlyView: Boolean, var selectedContacts:ArrayList<Any>?)
    : RecyclerView.Adapter<AllContactsAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.all_contacts_list_item, parent, false)
        val holder = ViewHolder(view)

        // The listener is set once, when the holder is created. It reads holder.adapterPosition at
        // click time, so it acts on whichever item the holder shows now.
        if(canOnlyView){
            holder.checkBox.visibility = View.GONE
        }else{
            holder.itemView.setOnClickListener {
                val dataSet = dataSource[holder.adapterPosition]
                if (dataSet is Child){
                    // Selection requires a non-null selectedContacts: if it is null, the !! throws
                    // inside the click handler. Membership is tested by id among items of the same
                    // type, so a Child and a MyContact with equal ids don't match.
                    if(selectedContacts?.filterIsInstance<Child>()?.any { it.id == dataSet.id }!!){
                        holder.checkBox.isChecked = false
                        selectedContacts?.remove(dataSet)
                    }else{
                        holder.checkBox.isChecked = true
                        selectedContacts?.add(dataSet)
                    }
                }else if(dataSet is MyContact){
                    if(selectedContacts?.filterIsInstance<MyContact>()?.any { it.id == dataSet.id }!!){
                        holder.checkBox.isChecked = false
                        selectedContacts?.remove(dataSet)
                    }else{
                        holder.checkBox.isChecked = true
                        selectedContacts?.add(dataSet)
                    }
                }
                // Logs the clicked position and the selection size after each toggle.
                Logger.logger("position adapter = ${holder.adapterPosition}", "selectedContacts ${selectedContacts?.size}")
            }
        }

        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Child is tested before MyContact, and each type has a view-only branch and a selectable
        // branch.
        val dataSet = dataSource[position]

        if(dataSet is Child){
            if(canOnlyView){
                // In view-only mode, a blank last name means the text and the short name both use
                // the first name alone, which avoids a trailing space; otherwise both use "first
                // last".
                if(dataSet.lastName.isNullOrBlank()){
                    holder.profilePic.setImageBitmap(
                        BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                            IOUtils.getShortName(dataSet.firstName), position),200)
                    )
                    holder.textName.text = dataSet.firstName
                }else{
                    holder.textName.text = "${dataSet.firstName} ${dataSet.lastName}"
                    holder.profilePic.setImageBitmap(
                        BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                            IOUtils.getShortName("${dataSet.firstName} ${dataSet.lastName}"), position),200)
                    )
                }

                holder.textRole.text = "User"
            }else{
                holder.profilePic.setImageBitmap(
                    BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                        IOUtils.getShortName("${dataSet.firstName} ${dataSet.lastName}"), position),200)
                )

                //setting up child firstname and lastname dynamically
                //if child firstName is blank then setText with child lastName
                //if both fields are blank then setText with the grade name
                val empty = ""
                var childFirstName = empty
                var childLastName = empty
                var childGrade = empty

                // Only one of the three values is ever filled, so the name shows the first name,
                // else the last name, else the grade name. For example, a blank first name with
                // last name "Lee" shows "Lee". The picture above still uses both names together.
                if(!dataSet.firstName.isNullOrBlank()){
                    childFirstName = dataSet.firstName
                }else{
                    if(!dataSet.lastName.isNullOrBlank()) childLastName = dataSet.lastName
                    else{
                        if(!dataSet.grade.name.isNullOrBlank()) childGrade = dataSet.grade.name
                    }
                }
                holder.textName.text = "$childFirstName$childLastName$childGrade"

                //setting up parent firstname and lastName dynamically
                var parentFirstName:String = empty
                var parentLastName:String = empty
                dataSet.parent.apply {
                    // As with the child, at most one parent name is filled, so the role line
                    // always has a leading or trailing space, e.g. " Lee" when only the last name
                    // is present.
                    if(!firstName.isNullOrBlank()) parentFirstName = dataSet.parent.firstName
                    else{
                        if(!lastName.isNullOrBlank()) parentLastName = dataSet.parent.lastName
                    }
                }

                holder.textRole.text = "$parentFirstName $parentLastName"

                // If selectedContacts is null, the !! throws and the catch prints the trace. The
                // checkbox then keeps whatever state it already had.
                try{
                    holder.checkBox.isChecked = selectedContacts?.filterIsInstance<Child>()?.any { it.id == dataSet.id }!!
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }

        }else if(dataSet is MyContact){
            if(canOnlyView){
                if (dataSet.lastName.isNullOrBlank()){
                    holder.textName.text = dataSet.firstName
                    holder.profilePic.setImageBitmap(
                        BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                            IOUtils.getShortName(dataSet.firstName), position),200)
                    )
                }else{
                    holder.textName.text = "${dataSet.firstName} ${dataSet.lastName}"
                    holder.profilePic.setImageBitmap(
                        BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                            IOUtils.getShortName("${dataSet.firstName} ${dataSet.lastName}"), position),200)
                    )
                }

                holder.textRole.text = "User"
            }else{
                //textName: if lastName is blank setText only with firstName else with both firstName and lastName
                if (dataSet.lastName.isNullOrBlank()){
                    holder.textName.text = dataSet.firstName
                }else{
                    holder.textName.text = "${dataSet.firstName} ${dataSet.lastName}"
                }

                holder.profilePic.setImageBitmap(
                    BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context,
                        IOUtils.getShortName("${dataSet.firstName} ${dataSet.lastName}"), position),200)
                )

                //if childrenDetails is available setText on textRole and else if role is available setText with role else make textRole.height = 0
                if(dataSet.childrenDetails != null && !TextUtils.isEmpty(dataSet.childrenDetails)){
                    holder.textRole.text = dataSet.childrenDetails
                }else if(dataSet.role != null && !TextUtils.isEmpty(dataSet.role)){
                    holder.textRole.text = dataSet.role
                }else{
                    // The role line is hidden by setting its height to zero, and its existing text
                    // is not changed.
                    holder.textRole.height = 0
                }

                try {
                    holder.checkBox.isChecked = selectedContacts?.filterIsInstance<MyContact>()?.any { it.id == dataSet.id }!!
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The row count follows dataSource directly, so changes to that list need a notify call
        // before the list shows them.
        return dataSource.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row its own view type, which keeps RecyclerView from
        // handing one row's holder to a different position.
        return position
    }

    /**
     * Looks up the four child views once per holder, so binding doesn't call findViewById again.
     */
    inner class ViewHolder(val view: View):RecyclerView.ViewHolder(view) {
        var textName:TextView = view.findViewById(R.id.textName)
        var textRole:TextView = view.findViewById(R.id.textRole)
        var checkBox:CheckBox = view.findViewById(R.id.selectContact)
        var profilePic:ImageView = view.findViewById(R.id.imgProfile)
    }
}
