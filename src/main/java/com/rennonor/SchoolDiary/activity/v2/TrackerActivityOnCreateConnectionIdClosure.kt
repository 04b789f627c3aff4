package com.rennonor.SchoolDiary.activity.v2

import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.observers.TrackerLocationListener

import kotlinx.coroutines.launch

internal class TrackerActivityOnCreateConnectionIdClosure(
    private val activity: TrackerActivity,
    private val prefs: UserPreferenceManager
) : (String) -> Unit {
    override fun invoke(connectionId: String) {
        activity.launch {
            prefs.connectionId = connectionId
            try {
                if (prefs.trips == null) {
                    activity.trackerActivityViewModel.subscribeForParent(
                        activity.loggedInUserId,
                        connectionId,
                        null,
                        activity.trackerLocationListener is TrackerLocationListener
                    )
                } else {
                    activity.trackerActivityViewModel.subscribeForParent(
                        activity.loggedInUserId,
                        connectionId,
                        prefs.trips!!.routeId,
                        activity.trackerLocationListener is TrackerLocationListener
                    )
                    return@launch
                }
                activity.trackerActivityViewModel.showProgress
            } catch (e: Exception) {
            }
        }
    }
}
