/*
 * Takes over the positive button of an alert dialog. For each child id it asks the adapter's
 * daycare task to delete the photo group at the given position. Each successful response shows a
 * toast, removes that list item and refreshes the adapter. Because the button's own click listener
 * is replaced, the dialog no longer closes on its own; it is dismissed only when at least one
 * child id was given.
 */
package com.rennonor.SchoolDiary.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.util.Logger
import java.util.ArrayList

class DaycarePhotosListAdapterShowSingleChildDialogClosure(
    private val adapter: DaycarePhotosListAdapter,
    private val alertDialog: AlertDialog,
    private val childIds: ArrayList<Long>,
    private val position: Int
) :DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // getButton returns the button only once the dialog has been created and shown, which is
        // why this runs in onShow.
        val button: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                for (childId in childIds) {
                    Logger.logger("groupId** = ${adapter.daycarePhotos[position].groupId}")
                    // The result arrives later in the callback, and the loop does not wait for it
                    // before the dismiss check below runs.
                    adapter.daycareTask.deleteGroup(
                        adapter.loggedInUserId,
                        adapter.daycarePhotos[position].groupId,
                        childId
                    ) { response ->
                        Logger.logger("DeleteResponse = ${response.component1()}")
                        if (response.isSuccess) {
                            Toast.makeText(
                                adapter.context,
                                adapter.context.resources.getString(R.string.remove_successfully),
                                Toast.LENGTH_SHORT
                            ).show()
                            adapter.daycarePhotos.removeAt(position)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                if (childIds.isNotEmpty()) {
                    di?.dismiss()
                }
            }
        })
    }
}
