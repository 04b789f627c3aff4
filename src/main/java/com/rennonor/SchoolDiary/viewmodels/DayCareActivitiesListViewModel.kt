/*
 * Starts a daycare activity load for the logged-in user and exposes a progress flag:
 * loadActivities posts true before calling the daycare task and false from the task's completion
 * lambda.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.DaycareTask

class DayCareActivitiesListViewModel(app: Application): AndroidViewModel(app) {

    /**
     * Id of the logged in user
     */
    var loggedInUserId = AppRennonor.loggedInUserId

    val daycareTask: DaycareTask = (app as AppRennonor).dataTasksComponent.daycareTask



    private var _showProgress: MutableLiveData<Boolean>? = null
    val showProgress: LiveData<Boolean>
        get() {
            if (_showProgress == null) {
                _showProgress = MutableLiveData()
            }
            return _showProgress!!
        }


    fun loadActivities() {

        // load activities
        _showProgress?.postValue(true)
        daycareTask.getActivities(loggedInUserId) {
            _showProgress?.postValue(false)
        }

    }

}
