/*
 * Three loaders fill this model's live data for the tracker screen, and they share showProgress
 * and loadError. loadActiveRoutes and subscribeForParent each store the server's whole result as
 * JSON in the user's preferences before publishing its trips. loadRouteStops goes through the
 * older task executor and a listener instead of a coroutine, then reshapes the children into stop
 * entries with dataListForRouteFilter.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.async.AttendanceTask.GetChilds
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.listener.CustomListener.ResponseListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.RouteStopAlertDialogPojo
import com.rennonor.SchoolDiary.pojo.Trip
import com.rennonor.SchoolDiary.pojo.TripSubscription
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.ITrackerTask
import com.rennonor.SchoolDiary.util.Logger
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The bus map's data: the parent's trips now on the road (GET trips/activeroutes), and, once the hub has given
 * this device a connection id, the trips it was subscribed to (their stops and last known locations); and the stops of
 * the parent's children (GET school/children), each with its alert radius, for the stop-alert list.
 */
class TrackerActivityViewModel(application: Application) : AndroidViewModelSupervisor(application) {

    private val trackerTask: ITrackerTask = getApplication<AppRennonor>().dataTasksComponent.trackerTask

    /**
     * All three loaders share this flag, so the first one to finish hides the progress even if
     * another is still running.
     */
    val showProgress = MutableLiveData<Boolean>()
    val activeTrips = MutableLiveData<ArrayList<Trip>>()
    val subscribedTrips = MutableLiveData<ArrayList<TripSubscription>>()
    val loadError = MutableLiveData<Boolean>()
    val routeStops = MutableLiveData<ArrayList<RouteStopAlertDialogPojo>>()

    fun loadActiveRoutes(forUserId: Long) {
        launch {
            showProgress.value = true
            val result = trackerTask.getActiveRoutes(forUserId)
            showProgress.value = false
            if (result is Result.Ok) {
                // The whole result is saved as JSON, but only its trips list is published.
                UserPreferenceManager.forUser(forUserId, getApplication()).setActiveTrips(Gson().toJson(result.value))
                activeTrips.value = result.value.trips
            } else {
                Logger.logger("activeroutes: $result")
                // On failure, activeTrips keeps its previous value and only loadError is raised.
                loadError.value = true
            }
        }
    }

    /**
     * This is a suspend function run in the caller's coroutine, and it sets LiveData with
     * setValue, so it must be called on the main thread.
     */
    suspend fun subscribeForParent(forUserId: Long, connectionId: String, routeId: Long?, isSignalR: Boolean) {
        showProgress.value = true
        val result = trackerTask.subscribeForParent(forUserId, connectionId, routeId, isSignalR)
        showProgress.value = false
        if (result is Result.Ok) {
            UserPreferenceManager.forUser(forUserId, getApplication()).setTripSubScription(Gson().toJson(result.value))
            // Missing trips become an empty list, so observers always get a list.
            subscribedTrips.value = result.value.trips ?: arrayListOf()
        } else {
            Logger.logger("trips/subscribe: $result")
            loadError.value = true
        }
    }

    fun loadRouteStops(forUserId: Long) {
        showProgress.value = true
        TaskExecutor.execute(GetChilds(object : ResponseListener {
            override fun onSuccess(response: String?, forUserId: Long) {
                // The progress is hidden before parsing, so a null response or one without a
                // "children" array throws after the spinner is gone, and neither routeStops nor
                // loadError changes.
                showProgress.value = false
                val children: ArrayList<Child> = Gson().fromJson(JSONObject(response!!).getJSONArray("children").toString(),
                    object : TypeToken<ArrayList<Child>>() {}.type)
                routeStops.value = dataListForRouteFilter(children)
            }

            override fun onError(msg: String?, forUserId: Long) {
                showProgress.value = false
                loadError.value = true
            }
        }, "", forUserId))
    }

    /** One entry per stop and direction (to school, back home) of the children, with the children who use it. */
    fun dataListForRouteFilter(children: List<Child>): ArrayList<RouteStopAlertDialogPojo> {
        val dialogData = ArrayList<RouteStopAlertDialogPojo>()
        // dialogData is filled only through this closure, and it is returned as the closure leaves
        // it.
        val addChildStop = TrackerActivityViewModelDataListForRouteFilterClosure(dialogData)
        for (child in children) {
            // Each child is passed twice, false then true, so for children A and B the calls run
            // A-false, A-true, B-false, B-true.
            addChildStop(child, false)
            addChildStop(child, true)
        }
        return dialogData
    }
}
