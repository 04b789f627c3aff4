/*
 * A single shared dialog listener that cancels its dialog, whichever button is pressed.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

private object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) = di.cancel()
}
