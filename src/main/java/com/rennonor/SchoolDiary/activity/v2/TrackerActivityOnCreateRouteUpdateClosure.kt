/*
 * Receives each trip update. When the update carries a location, it launches a coroutine in the
 * tracker activity's scope that logs the route id and adds or moves that route's map marker to the
 * location.
 */
package com.rennonor.SchoolDiary.activity.v2

import com.rennonor.SchoolDiary.services.models.TripUpdateResponse
import com.rennonor.SchoolDiary.util.Logger

import kotlinx.coroutines.launch

internal class TrackerActivityOnCreateRouteUpdateClosure(private val activity: TrackerActivity) : (TripUpdateResponse) -> Unit {
    override fun invoke(update: TripUpdateResponse) {
        // Updates without a location are dropped silently, and nothing is logged for them.
        if (update.location != null) {
            activity.launch {
                Logger.logger("onRouteUpdateCallback==" + update.routeId)
                activity.addOrUpdateMarker(
                    update.location!!.latitude,
                    update.location!!.longitude, update.routeId, null
                )
            }
        }
    }
}
