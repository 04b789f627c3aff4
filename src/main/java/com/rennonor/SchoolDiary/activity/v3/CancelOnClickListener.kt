/*
 * A stateless, shared dialog button listener that cancels whichever dialog was clicked.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface

internal object CancelOnClickListener : DialogInterface.OnClickListener {

	override fun onClick(di: DialogInterface, i: Int) = di.cancel()

}
