/*
 * Builds the daycare activities that fit a child's age and posts activity entries for chosen
 * children. loadActivities reads the per-user activity groups from preferences, merges activities
 * by name together with the age range of every group that lists them, and keeps those whose ranges
 * include the child's age in months. postActivities packs the time and the joined activity names
 * into field entries and sends them through the daycare task. Success and error messages reach the
 * UI through LiveData.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.pojo.FieldEntry
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger

class DayCareAddActivityViewModel(app: Application): AndroidViewModel(app) {



    private var _activities: MutableLiveData<ArrayList<DayCareActivityModel>>? = null
    val activities: LiveData<ArrayList<DayCareActivityModel>>
        get() {
            if (_activities == null) {
                _activities = MutableLiveData()
            }
            return _activities!!
        }


    private var _onSuccessResponse: MutableLiveData<Boolean>? = null
    val onSuccessResponse: LiveData<Boolean>
        get() {
            if (_onSuccessResponse == null) {
                _onSuccessResponse = MutableLiveData()
            }
            return _onSuccessResponse!!
        }

    private var _onErrorResponse: MutableLiveData<String>? = null
    val onErrorResponse: LiveData<String>
        get() {
            if (_onErrorResponse == null) {
                _onErrorResponse = MutableLiveData()
            }
            return _onErrorResponse!!
        }



    /**
     * Task used to load and post daycare activity data
     */
    private val daycareTask: DaycareTask = (app as AppRennonor).dataTasksComponent.daycareTask


    fun loadActivities(forUserId: Long, childId: Long) {


        // Child's age in months, the only value the activities are filtered by below.
        val childAgeInMonths = daycareTask.getChildAgeInMonths(forUserId, childId)

        // Null when no preferences exist for this user; the loop is then skipped and an empty list
        // is posted.
        val activities = UserPreferenceManager.forUser(forUserId, getApplication())?.daycareActivities

        var activitiesList = ArrayList<DayCareActivityModel>()

        // Example: group 0–12 lists Nap, group 12–24 lists Nap and Play; Nap gets both ranges,
        // Play one. An 18-month child keeps both, a 6-month child keeps only Nap.
        activities?.forEach {
            it.activities.forEach { activity ->
                var model = activitiesList?.find { e-> e.value == activity.name }
                if (model == null) {
                    model = DayCareActivityModel(activity.name)
                    model.ageGroups.add(DayCareActivityModel.DayCareActivityGroup(it.minMonth, it.maxMonth))
                    activitiesList.add(model)
                } else {
                    model.ageGroups.add(DayCareActivityModel.DayCareActivityGroup(it.minMonth, it.maxMonth))
                }
            }
            Log.e("Tag","Data $childAgeInMonths ${it.minMonth} ${it.maxMonth} $childId")
        }
        // Both bounds are inclusive, so a 12-month child matches the ranges 0–12 and 12–24 alike.
        activitiesList = ArrayList(activitiesList.filter {
            it.ageGroups.any {e-> e.minAge <= childAgeInMonths && e.maxAge >= childAgeInMonths }
        })

        // Delivered only after activities has been read, because the backing holder is created
        // lazily.
        _activities?.postValue(activitiesList)
    }

    fun postActivities(
        forUserId: Long,
        childIds: ArrayList<Long>,
        selectedDate: String,
        activityTime: String?,
        activities: ArrayList<String>
    ) {
        val fieldEntriesList = ArrayList<FieldEntry>()
        // Two entries with fixed keys: the time, which may be null, and the activity names.
        val fieldEntryTime = FieldEntry().apply {
            key = "tr1hf5"
            value = activityTime
        }
        fieldEntriesList.add(fieldEntryTime)
        val fieldEntryActivities = FieldEntry().apply {
            key = "a43dfe"
            // For example, the list Nap and Play becomes "Nap, Play".
            value = TextUtils.join(", ", activities)
        }
        fieldEntriesList.add(fieldEntryActivities)
        val fieldEntryRequest = FieldEntryRequest()
        // Adds a fixed form key, the selected date and every selected child to the request.
        fieldEntryRequest.setFieldEntries(fieldEntriesList, "s9d7za", selectedDate, childIds)
        Logger.logger("fieldEntryRequest## = " + fieldEntryRequest.toJson())
        daycareTask.postFieldEntries(fieldEntryRequest, forUserId, null) { respone ->
            if (respone.isSuccess) {
                _onSuccessResponse?.postValue(true)
            } else {
                // On failure, false is posted first and then the message; a null or blank error is
                // replaced by a generic connection message.
                _onSuccessResponse?.postValue(false)
                _onErrorResponse?.postValue(
                    if (respone.error.isNullOrBlank()) {
                        "Oops! Something went wrong. Please check your internet connection and try again later."
                    } else {
                        respone.error
                    }
                )

            }
        }
    }

    /**
     * Returns the child's age in months from the daycare task, the same value loadActivities
     * filters by.
     */
    fun getChildById(forUserId: Long, childId: Long): Int {
        return daycareTask.getChildAgeInMonths(forUserId, childId)
    }







}
