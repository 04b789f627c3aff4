package com.rennonor.SchoolDiary.observers

import com.rennonor.SchoolDiary.services.models.MapData
import com.rennonor.SchoolDiary.services.models.TrackerDeviceLocationUpdateResponse
import com.rennonor.SchoolDiary.services.models.TripUpdateResponse
import kotlinx.coroutines.CoroutineScope

/** The tracking hub's connection as the map screen sees it: its state, its connection id and the location updates. */
interface ITrackerLocationListener : CoroutineScope {
    var state: TrackerLocationListenerState
    var onConnectionIdChangedCallback: ((String) -> Unit)?
    var onTrackerUpdateCallback: ((TrackerDeviceLocationUpdateResponse) -> Unit)?
    var onRouteUpdateCallback: ((TripUpdateResponse) -> Unit)?
    var onUpdateCallback: ((MapData) -> Unit)?
    var onStateChangedCallback: ((TrackerLocationListenerState) -> Unit)?
    fun start()
    fun stop()
}
