package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

/**
 * Cancels the dialog whose button was pressed, as a single stateless object shared across dialogs.
 */
object StoreVerticalViewCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }

}
