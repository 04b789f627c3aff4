/*
 * Shows one row per daycare activity group in a RecyclerView, always labelled with the same
 * child's name plus how many other children share the group. Binding asks daycareTask for the
 * group's child ids, stores that count on the holder, and lists the group's activities and time. A
 * long press reads the count stored at the last bind and opens either a single-child or a
 * multi-child delete dialog. Either dialog calls daycareTask.deleteGroup, and its callback removes
 * the row from the shared daycareActivities list and refreshes the whole list. Tapping the name
 * opens a bottom sheet only when the group has more than one child.
 */
package com.rennonor.SchoolDiary.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.RadioButton
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.fragments.DaycareEntryAssignChildrenBottomSheet
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DayCareActivities

class DayCareActivitiesListAdapter(val context: Context, var daycareActivities: ArrayList<DayCareActivities>, private val childId: Long, activity: Activity, fragmentManager: FragmentManager,val loggedInUserId:Long) :
        RecyclerView.Adapter<DayCareActivitiesListAdapter.MultipleActivitiesViewHolder>() {

    /**
     * Reassigned on every tap of a child name and read only inside that tap handler.
     */
    private lateinit var childIds:ArrayList<Long>
    /**
     * Taken once from the application's task component and used for every group lookup and
     * deletion.
     */
    val daycareTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.daycareTask
    private lateinit var db: SqliteHelper.DatabaseHandler
    init{
        try {
            // If this lookup throws, the exception is only printed and db stays unassigned.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private var _activity: Activity = activity
    /**
     * Loaded once when the adapter is built, after the init block, because property initializers
     * run in declaration order; every row shows this one child's name.
     */
    private val child: Child = db.getChildByID(childId)
    private var _fragmentManager: FragmentManager = fragmentManager
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleActivitiesViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.daycare_activities_list_adapter, parent, false)
        val holder = MultipleActivitiesViewHolder(view)
        // Listeners are attached once per holder and read holder.adapterPosition when clicked, so
        // they act on whatever row the holder shows at that moment.
        holder.container.setOnLongClickListener {
            // childrenCount is the group size stored by the last onBindViewHolder for this holder.
            if (holder.childrenCount == 1) {
                showSingleChildDialog(childId,holder.adapterPosition)
            } else {
                showMultiChildDialog(holder.adapterPosition,childId, holder.childrenCount)
            }
            true
        }

        holder.textChildName.setOnClickListener {
            // The group's child ids are fetched fresh on each tap, not taken from the last bind.
            childIds =  daycareTask.getChildIdsFromGroup(loggedInUserId,daycareActivities[holder.adapterPosition].groupId)
            if(childIds.size>1) {
                val frame = DaycareEntryAssignChildrenBottomSheet(context = context,childIds = childIds)
                frame.show(_fragmentManager,"BottomSheet Fragment")
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: MultipleActivitiesViewHolder, position: Int) {
      // Queried on every bind, so a recycled row always reflects the current group membership.
      val group = daycareTask.getChildIdsFromGroup(loggedInUserId,daycareActivities[position].groupId)
        holder.childrenCount = group.size
        val activities = daycareActivities[position]
        if (group.size > 1) {

            // For a group of three, this gives the child's full name, then " + 2 ", then the
            // localized "more" string.
            holder.textChildName.text = child.fullName + " + " + (group.size - 1) + " " + context.resources.getString(R.string.more)
        } else {
            holder.textChildName.text = child.fullName
        }
        var dataToSet = ""
        // Each activity is followed by a newline, trailing one included. The !! throws if the
        // activities list is null.
        for (activityItem in activities.activities!!) {
            dataToSet = dataToSet + activityItem + "\n"
            holder.textActivities.text = dataToSet
        }
        // When the time equals the day_care_selete placeholder string, it is shown as blank rather
        // than as text.
        if (activities.time.equals(context.resources.getString(R.string.day_care_selete))) {
            holder.textActivityTime.text = ""
        } else {
            holder.textActivityTime.text = activities.time
        }
    }

    override fun getItemCount(): Int {
        return daycareActivities.size
    }

    private fun showSingleChildDialog( childId: Long, position: Int) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(context.resources.getString(R.string.app_name))
        dialog.setPositiveButton(context.resources.getString(R.string.ok), null)
        dialog.setNegativeButton(context.resources.getString(R.string.cancel), null)
        // Fills the {0} slot in the localized question with the word "remove".
        dialog.setMessage(context.resources.getString(R.string.do_you_want_to_delete_this_entry).replace("{0}","remove"))
        val alert = dialog.create()

        alert.setOnShowListener {
            // The positive button starts with a null listener and gets its real handler once the
            // dialog is shown. The dialog is then dismissed from code.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Removes only this child from the group and uses the row position captured at the
                // long press.
                daycareTask.deleteGroup(loggedInUserId,daycareActivities[position].groupId,childId){(result, _) ->
                    if (result) {
                        Toast.makeText(context,context.resources.getString(R.string.remove_successfully),Toast.LENGTH_SHORT).show()
                        // The row is removed only when the callback reports success; on failure
                        // the list stays as it is.
                        daycareActivities.removeAt(position)
                        notifyDataSetChanged()
                    }
                }
                alert.dismiss()
            }
        }
        alert.show()
    }

    /**
     * Reuses the view_bottomsheet layout, hides three of its five radio buttons and relabels the
     * other two.
     */
    private fun showMultiChildDialog(position: Int, childId: Long,childCount:Int) {
        val mDialog = androidx.appcompat.app.AlertDialog.Builder(context)
        val inflater: LayoutInflater = _activity.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.view_bottomsheet, null)
        mDialog.setView(dialogView)
        val radioButton1 = dialogView.findViewById<View>(R.id.absent) as RadioButton
        val radioButton2 = dialogView.findViewById<View>(R.id.present) as RadioButton
        val radioButton3 = dialogView.findViewById<View>(R.id.lateArrival) as RadioButton
        val radioButton4 = dialogView.findViewById<View>(R.id.halfDay) as RadioButton
        val radioButton5 = dialogView.findViewById<View>(R.id.leave) as RadioButton
        radioButton3.visibility = View.GONE
        radioButton4.visibility = View.GONE
        radioButton5.visibility = View.GONE
        // The first option names the adapter's child; the second shows the total number of
        // children in the group.
        radioButton1.text = context.resources.getString(R.string.remove_entry_for_single_child).replace("{0}",child.fullName)
        radioButton2.text = context.resources.getString(R.string.remove_entry_for_all_child).replace("{0}","$childCount")
        val cancelBtn = dialogView.findViewById<View>(R.id.cancelBtn) as Button
        val okBtn = dialogView.findViewById<View>(R.id.okBtn) as Button
        // Keeps the two remaining radio buttons mutually exclusive
        val listener = CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            if (b) {
                // Checking one button unchecks the other, because each is set to whether it is the
                // button that fired.
                radioButton1.isChecked = radioButton1 === compoundButton
                radioButton2.isChecked = radioButton2 === compoundButton
            }
        }
        radioButton1.setOnCheckedChangeListener(listener)
        radioButton2.setOnCheckedChangeListener(listener)
        val alertDialog = mDialog.create()
        cancelBtn.setOnClickListener { alertDialog.dismiss() }
        okBtn.setOnClickListener {
            if (radioButton1.isChecked) {
                daycareTask.deleteGroup(loggedInUserId,daycareActivities[position].groupId,childId){(result, _) ->
                    if (result) {
                        Toast.makeText(context,context.resources.getString(R.string.remove_successfully),Toast.LENGTH_SHORT).show()
                        daycareActivities.removeAt(position)
                        notifyDataSetChanged()
                    }
                }
            } else if (radioButton2.isChecked) {
                // Passes null where the single-child option passes childId.
                daycareTask.deleteGroup(loggedInUserId,daycareActivities[position].groupId,null){(result, _) ->
                    if (result) {
                        Toast.makeText(context,context.resources.getString(R.string.remove_successfully),Toast.LENGTH_SHORT).show()
                        daycareActivities.removeAt(position)
                        notifyDataSetChanged()
                    }
                }
            }
            // Dismisses even when no option was checked, in which case nothing is deleted.
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    inner class MultipleActivitiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays at 1 until the first bind, so a long press before binding opens the single-child
         * dialog.
         */
        var childrenCount = 1
        var textActivities: TextView = itemView.findViewById<View>(R.id.txtActivityName) as TextView
        var textChildName: TextView = itemView.findViewById<View>(R.id.txtChildName) as TextView
        var textActivityTime: TextView = itemView.findViewById<View>(R.id.txtActivityTime) as TextView
        var container:ConstraintLayout = itemView.findViewById<View>(R.id.container) as ConstraintLayout

        init {
            // A plain tap on the row has an empty handler and does nothing.
            itemView.setOnClickListener { }
        }
    }

}
