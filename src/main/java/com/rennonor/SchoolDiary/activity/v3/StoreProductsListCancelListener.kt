package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

/**
 * Cancels whichever dialog owns the pressed button; one stateless shared instance serves every
 * dialog.
 */
object StoreProductsListCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
