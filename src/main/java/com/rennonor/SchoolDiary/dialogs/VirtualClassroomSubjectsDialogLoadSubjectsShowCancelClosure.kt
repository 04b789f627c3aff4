/*
 * A Runnable that makes the subjects dialog's cancel button visible.
 */
package com.rennonor.SchoolDiary.dialogs

import android.view.View
import android.widget.ImageView

import com.rennonor.SchoolDiary.R

internal class VirtualClassroomSubjectsDialogLoadSubjectsShowCancelClosure(private val loader: VirtualClassroomSubjectsDialogLoadSubjectsClosure) : Runnable {
    override fun run() {
        // Does nothing when the dialog has no view yet, no longer has one, or its view lacks
        // cancelButton, so a late run cannot crash.
        if (loader.dialog.view?.findViewById<ImageView?>(R.id.cancelButton) != null) {
            val imageView: ImageView =
                loader.dialog.view!!.findViewById(R.id.cancelButton)
            imageView.visibility = View.VISIBLE
        }
    }
}
