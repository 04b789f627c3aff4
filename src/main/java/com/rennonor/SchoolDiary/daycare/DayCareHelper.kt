/*
 * Works out what happens once children are picked in the multi-select fragment: either success is
 * reported at once, or a dialog first asks whether the update is for the default child alone or
 * for every selected child. checkForSuccess is the entry point. It opens showUpdateDialog only
 * when a group id is given, more than one child is selected and the default child is among them.
 * Every other non-empty selection goes straight to helper.onSuccess(false). onSuccess(true) is
 * reached only through the dialog's single-child option.
 */
package com.rennonor.SchoolDiary.daycare

import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.rey.material.widget.Button
import com.rey.material.widget.RadioButton
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.listener.IDayCareHelper
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.util.Logger

object DayCareHelper {
    /**
     * Traced cases: no ids selected returns with no callback; a null groupId calls
     * onSuccess(false); three ids that include the default child's id open the dialog; three ids
     * without it, or a single id, call onSuccess(false).
     */
    fun checkForSuccess(helper: IDayCareHelper, groupId: Long?) {
        val size = helper.getMultipleChildrenSelectFragment().getSelectedChildIds().size
        // The default child must be non-null whenever this runs, even for an empty selection,
        // because the !! is evaluated before the size check.
        val defaultChild: Child = helper.getMultipleChildrenSelectFragment().getDefaultChild()!!

        if (size < 1) {
            return
        }

        if (groupId == null) {
            helper.onSuccess(false)
        } else {
            if (size > 1 && helper.getMultipleChildrenSelectFragment().getSelectedChildIds()
                    .contains(defaultChild.getId())
            ) {
                showUpdateDialog(helper)
            } else {
                helper.onSuccess(false)
            }
        }
    }


    fun showUpdateDialog(helper: IDayCareHelper) {
        val context: AppCompatActivity = helper.getActivity()
        val defaultChild: Child = helper.getMultipleChildrenSelectFragment().getDefaultChild()!!
        val size = helper.getMultipleChildrenSelectFragment().getSelectedChildIds().size

        val builder = AlertDialog.Builder(context)

        val inflater = context.getLayoutInflater()
        // The bottom-sheet layout is reused as the dialog body, and its attendance-style radio
        // buttons are repurposed below.
        val dialogLayout: View = inflater.inflate(R.layout_2.view_bottomsheet, null)
        builder.setView(dialogLayout)

        // The absent and present buttons become the single-child and all-children options.
        val singleChild: RadioButton = dialogLayout.findViewById<RadioButton>(R.id.absent)
        val multipleChildren: RadioButton = dialogLayout.findViewById<RadioButton>(R.id.present)
        val leave = dialogLayout.findViewById<RadioButton>(R.id.leave)
        val lateArrival = dialogLayout.findViewById<RadioButton>(R.id.lateArrival)
        val halfDay = dialogLayout.findViewById<RadioButton>(R.id.halfDay)


        // Only the two repurposed options stay visible; the other three are hidden rather than
        // removed.
        leave.setVisibility(View.GONE)
        lateArrival.setVisibility(View.GONE)
        halfDay.setVisibility(View.GONE)


        Logger.logger("Default Name = " + Gson().toJson(defaultChild.getFullName()))
        // {0} in the resource string is replaced with the default child's full name.
        singleChild.setText(
            context.getResources().getString(R.string.update_for_single_child).replace(
                "{0}",
                defaultChild.getFullName()
            )
        )
        // {0} here becomes the selected count, for example "3" when three children are selected.
        multipleChildren.setText(
            context.getResources().getString(R.string.update_for_all_child).replace(
                "{0}",
                size.toString() + ""
            )
        )

        val cancelBtn: Button = dialogLayout.findViewById<Button>(R.id.cancelBtn)
        val okBtn: Button = dialogLayout.findViewById<Button>(R.id.okBtn)


        // Keeps the two options mutually exclusive
        val listener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    // Checking one button sets the other to false; that nested call arrives with
                    // isChecked false, so the listener does nothing more and the calls do not
                    // loop.
                    singleChild.setChecked(singleChild === buttonView)
                    multipleChildren.setChecked(multipleChildren === buttonView)
                }
            }
        }

        singleChild.setOnCheckedChangeListener(listener)
        multipleChildren.setOnCheckedChangeListener(listener)


        // The dialog is created before the click listeners are attached, because both listeners
        // capture it to dismiss it.
        val dialog: AlertDialog = builder.create()

        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // If neither option is checked, OK only dismisses the dialog and onSuccess is
                // never called.
                if (singleChild.isChecked) {
                    Logger.logger(
                        " helper.getMultipleChildrenSelectFragment = " + Gson().toJson(
                            helper.getMultipleChildrenSelectFragment().getSelectedChildIds()
                        )
                    )


                    // true is passed only for the single-child choice; the all-children choice
                    // passes false, which is the same value checkForSuccess uses for its direct
                    // paths.
                    helper.onSuccess(true)
                } else if (multipleChildren.isChecked) {
                    helper.onSuccess(false)
                }

                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
