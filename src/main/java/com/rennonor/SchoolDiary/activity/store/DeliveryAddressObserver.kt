/*
 * On true, it sets the activity's fromApi flag at once and selects the spinners 500 ms later
 * through the calling thread's Handler. False does nothing.
 */
package com.rennonor.SchoolDiary.activity.store

import android.os.Handler
import androidx.lifecycle.Observer

internal class DeliveryAddressObserver(
    private val activity: DeliveryAddressActivity
) : Observer<Boolean> {

    override fun onChanged(fromApi: Boolean) {
        if (fromApi) {
            Handler().postDelayed(SpinnerSelectionRunnable(activity), 500)
            activity.isFromApi = true
        }
    }
}
