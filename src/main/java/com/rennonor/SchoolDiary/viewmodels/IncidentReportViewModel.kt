/*
 * Backs an incident-reporting screen. It fetches incident types and posts a new incident through
 * the task taken from the application's data component, and exposes progress, outcome and errors
 * as LiveData. Each LiveData is created lazily by its getter, while both operations write to the
 * backing fields with safe calls, so a value reaches the UI only if its getter was read before the
 * call. Work runs in coroutines on the main dispatcher under one SupervisorJob, which onCleared
 * cancels to stop pending requests.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class IncidentReportViewModel(application: Application) : AndroidViewModel(application),
        CoroutineScope {

    private var incidentReportTask: IIncidentReportingTask
    val sJob = SupervisorJob()


    val posted: LiveData<Boolean>
        get() {
            if (_posted == null)
                _posted = MutableLiveData()
            return _posted!!
        }
    val loading: MutableLiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
            }
            return _loading!!
        }


    private var _posted: MutableLiveData<Boolean>? = null
    private var _loading: MutableLiveData<Boolean>? = null
    private var _reports: MutableLiveData<ArrayList<IncidentReportResponse>>? = null
    private var _incidentTypes: MutableLiveData<ArrayList<IncidentTypeResponse>>? = null
    private var _error: MutableLiveData<String>? = null

    val error: LiveData<String>
        get() {
            if (_error == null)
                _error = MutableLiveData()
            return _error!!
        }


    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }

    /**
     * Starts as an empty list rather than null, so observers receive a non-null list on first
     * subscription.
     */
    val reports: LiveData<ArrayList<IncidentReportResponse>>
        get() {
            if (_reports == null) {
                _reports = MutableLiveData()
                _reports!!.value = ArrayList()
            }

            return _reports as LiveData<ArrayList<IncidentReportResponse>>
    }

    val incidentTypes: LiveData<ArrayList<IncidentTypeResponse>>
        get() {
            if (_incidentTypes == null){
                _incidentTypes = MutableLiveData()
                _incidentTypes!!.value = ArrayList()
            }
            return _incidentTypes as LiveData<ArrayList<IncidentTypeResponse>>
        }



    init {
        // getApplication casts to AppRennonor, so this throws ClassCastException if the app's
        // Application class is another type.
        this.incidentReportTask = getApplication<AppRennonor>().dataTasksComponent.incidenceReportingTask
    }

    /**
     * The Boolean returned by postIncidence is posted to posted unchanged, whether true or false.
     * The loading flags around the call are posted from inside the coroutine.
     */
    fun postEntry(incident : IncidentReportResponse, forUserId: Long){
        launch {
            _loading?.postValue(true)
            val posted = incidentReportTask.postIncidence(forUserId, incident)
            if(posted) {
                this@IncidentReportViewModel._posted?.postValue(posted)
            } else {
                this@IncidentReportViewModel._posted?.postValue(posted)
            }

            _loading?.postValue(false)
        }
    }

    /**
     * Unlike postEntry, this posts loading true before launching. An Ok result replaces
     * incidentTypes, and any other Result is sent to error as its toString text.
     */
    fun getIncidentTypes(forUserId : Long){
        _loading?.postValue(true)
        launch {
            val response = incidentReportTask.getIncidentTypes(forUserId)
            if(response is Result.Ok){
                _incidentTypes?.postValue(response.value)
            } else {
                _error?.postValue(response.toString())
                Logger.logger("else")
            }

            _loading?.postValue(false)
        }
    }

}
