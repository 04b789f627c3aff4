/*
 * Dialog button handler that just dismisses the dialog and ignores a null one.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

object TrimmerActivityDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
