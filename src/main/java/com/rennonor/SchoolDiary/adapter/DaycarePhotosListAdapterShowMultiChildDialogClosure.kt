/*
 * Handles the confirm button of a remove dialog for a daycare photo group. Depending on which
 * radio button is checked, it asks the adapter's task to delete the group for this one child or
 * for all children. On success it removes the entry from the adapter's list, shows a toast and
 * redraws. The dialog closes straight away, before the server answers, and also when neither
 * option is checked.
 */
package com.rennonor.SchoolDiary.adapter

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.rey.material.widget.RadioButton
import com.rennonor.SchoolDiary.R

class DaycarePhotosListAdapterShowMultiChildDialogClosure(
    private val adapter: DaycarePhotosListAdapter,
    private val singleChild: RadioButton,
    private val position: Int,
    private val childId: Long,
    private val multiChildren: RadioButton,
    private val alertDialog: AlertDialog
) :View.OnClickListener{
    override fun onClick(view: View?) {
        if (singleChild.isChecked){
            // Deletes for childId only. The list entry is removed only when the response reports
            // success; otherwise the list stays unchanged.
            adapter.daycareTask.deleteGroup(adapter.loggedInUserId, adapter.daycarePhotos[position].groupId, childId){ response ->
                if (response.isSuccess) {
                    Toast.makeText(adapter.context, adapter.context.resources.getString(R.string.remove_successfully),Toast.LENGTH_SHORT).show()
                    adapter.daycarePhotos.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }
        }else if (multiChildren.isChecked){
            // A null child id removes the group for all children
            adapter.daycareTask.deleteGroup(adapter.loggedInUserId, adapter.daycarePhotos[position].groupId,null){ response ->
                if (response.isSuccess) {
                    Toast.makeText(adapter.context, adapter.context.resources.getString(R.string.remove_successfully),Toast.LENGTH_SHORT).show()
                    adapter.daycarePhotos.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Runs whatever the choice or the outcome; any removal happens later, inside the
        // callbacks.
        alertDialog.dismiss()
    }
}
