/*
 * Closes the loader's subjects dialog when the cancel button is tapped.
 */
package com.rennonor.SchoolDiary.dialogs

import android.view.View

internal class VirtualClassroomSubjectsDialogLoadSubjectsCancelClosure(private val loader: VirtualClassroomSubjectsDialogLoadSubjectsClosure) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        loader.dialog.dismiss()
    }

}
