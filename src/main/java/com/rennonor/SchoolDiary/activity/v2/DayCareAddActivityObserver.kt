/*
 * Handles a Boolean result for the add-activity screen. True closes the screen after a 500 ms
 * coroutine delay. False or null stops the progress view and hides it along with the inner layout.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.view.View
import androidx.lifecycle.Observer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DayCareAddActivityObserver(val activity: DayCareAddActivityActivity) : Observer<Boolean>{
    override fun onChanged(it: Boolean?) {
        if (it == true) {
            activity.launch {
                delay(500)
                activity.finish()
            }
        } else {
            activity.progressView.stop()
            activity.llInner.visibility = View.INVISIBLE
            activity.progressView.visibility = View.INVISIBLE
        }
    }
}
