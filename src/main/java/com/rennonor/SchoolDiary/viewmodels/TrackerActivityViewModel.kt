package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Trip
import com.rennonor.SchoolDiary.pojo.TripSubscription
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.ITrackerTask
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.launch

/**
 * The bus map's data: the parent's trips now on the road (GET trips/activeroutes), and, once the hub has given
 * this device a connection id, the trips it was subscribed to (their stops and last known locations).
 */
class TrackerActivityViewModel(application: Application) : AndroidViewModelSupervisor(application) {

    private val trackerTask: ITrackerTask = getApplication<AppRennonor>().dataTasksComponent.trackerTask

    val showProgress = MutableLiveData<Boolean>()
    val activeTrips = MutableLiveData<ArrayList<Trip>>()
    val subscribedTrips = MutableLiveData<ArrayList<TripSubscription>>()
    val loadError = MutableLiveData<Boolean>()

    fun loadActiveRoutes(forUserId: Long) {
        launch {
            showProgress.value = true
            val result = trackerTask.getActiveRoutes(forUserId)
            showProgress.value = false
            if (result is Result.Ok) {
                UserPreferenceManager.forUser(forUserId, getApplication()).setActiveTrips(Gson().toJson(result.value))
                activeTrips.value = result.value.trips
            } else {
                Logger.logger("activeroutes: $result")
                loadError.value = true
            }
        }
    }

    suspend fun subscribeForParent(forUserId: Long, connectionId: String, routeId: Long?, isSignalR: Boolean) {
        showProgress.value = true
        val result = trackerTask.subscribeForParent(forUserId, connectionId, routeId, isSignalR)
        showProgress.value = false
        if (result is Result.Ok) {
            UserPreferenceManager.forUser(forUserId, getApplication()).setTripSubScription(Gson().toJson(result.value))
            subscribedTrips.value = result.value.trips ?: arrayListOf()
        } else {
            Logger.logger("trips/subscribe: $result")
        }
    }
}
