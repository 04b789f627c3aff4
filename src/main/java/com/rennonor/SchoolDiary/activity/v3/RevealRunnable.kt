/*
 * Runs the circular reveal on the activity's circleOverlay view, then posts a call to the
 * activity's centerMap with its defaultDistance and 1, one second later, on the same view.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.FocusView
import com.rennonor.SchoolDiary.createCircularReveal

internal class RevealRunnable(private val activity: RouteAlertRadiusSelectorActivity) : Runnable {
    override fun run() {
        val v = activity.findViewById<FocusView>(R.id.circleOverlay)
        v.createCircularReveal(200L, 600L)
        // Center the map once the reveal animation has run
        activity.findViewById<FocusView>(R.id.circleOverlay).postDelayed({ activity.centerMap(activity.defaultDistance, 1) }, 1000L)
    }
}
