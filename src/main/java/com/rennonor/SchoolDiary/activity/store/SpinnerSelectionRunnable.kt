/*
 * Sets the city and state spinners of a DeliveryAddressActivity to index 1, their second entry. It
 * runs from a delayed post.
 */
package com.rennonor.SchoolDiary.activity.store

import android.widget.Spinner
import com.rennonor.SchoolDiary.R

internal class SpinnerSelectionRunnable(private val activity: DeliveryAddressActivity) : Runnable {

    override fun run() {
        activity.findViewById<Spinner>(R.id.citySpinner).setSelection(1)
        activity.findViewById<Spinner>(R.id.stateSpinner).setSelection(1)
    }
}
