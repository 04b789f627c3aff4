/*
 * Holds incident report lists for a screen and loads, deletes and filters them through an incident
 * reporting task taken from the application's data component. Each load or delete launches a
 * coroutine on the main dispatcher under one supervisor job. It posts true to loading, awaits the
 * task, posts the outcome to reports, deleted or error, then posts false. Only a full load keeps
 * its list in allReports, which is the sole source the status filter reads.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask
import com.rennonor.SchoolDiary.util.Logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class IncidentListViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    /**
     * Parent of every launched coroutine; as a supervisor, one failing child does not cancel its
     * siblings, and cancelling it in onCleared stops all pending work.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }

    /**
     * Backing holders stay null until their getter is first read; the coroutines post through safe
     * calls, so updates to a holder nobody has read yet are dropped silently.
     */
    private var _reports : MutableLiveData<ArrayList<IncidentReportResponse>>? = null
    private var _loading : MutableLiveData<Boolean>? = null
    private var _deleted : MutableLiveData<Boolean>?= null
    private var _error: MutableLiveData<String>? = null

    private var incidentReportTask : IIncidentReportingTask = getApplication<AppRennonor>().dataTasksComponent.incidenceReportingTask

    //Temporary lists used for filtering
    private var allReports = arrayListOf<IncidentReportResponse>()


    /**
     * The first read creates the holder already seeded with an empty list, so observers get an
     * empty list rather than no value.
     */
    val reports : LiveData<ArrayList<IncidentReportResponse>>
        get() {
            if (_reports == null){
                _reports = MutableLiveData()
                _reports?.value = arrayListOf()
            }
            return _reports!!
        }

    val deleted: LiveData<Boolean>
    get() {
        if(_deleted == null){
            _deleted = MutableLiveData()
        }
        return  _deleted!!
    }

    /**
     * Unlike the other properties, this one is exposed as mutable, so callers can also set the
     * loading flag directly.
     */
    val loading: MutableLiveData<Boolean>
        get() {
            if (_loading == null){
                _loading = MutableLiveData()
            }
            return _loading!!
        }

    val error : LiveData<String>
        get() {
            if (_error == null){
                _error = MutableLiveData()
            }
            return _error!!
        }

    fun loadIncidenceReports(forUserId: Long, newerThanDate: String?){
        // A null date means a full load, which also replaces allReports; with a date, only the
        // displayed list changes.
        if (newerThanDate == null){
            launch {
                _loading?.postValue(true)
                val result = incidentReportTask.getIncidents(forUserId)
                when(result){
                    is Result.Ok ->{
                        UserPreferenceManager.forUser(forUserId)
                        // The filter reads this copy, so a later newer-than or older-than load is
                        // replaced by this list on the next filter call.
                        allReports = result.value
                        _reports?.postValue(result.value)
                    }
                    else ->{
                        // The string form of the non-Ok result becomes the error message.
                        _error?.postValue(result.toString())
                        Logger.logger("else")
                    }
                }
                _loading?.postValue(false)
            }
        }else{
            launch {
                _loading?.postValue(true)
                val result = incidentReportTask.getIncidentsNewerThan(forUserId, newerThanDate)
                when(result){
                    is Result.Ok ->{
                        _reports?.postValue(result.value)
                    }
                    else ->{
                        _error?.postValue(result.toString())
                        Logger.logger("else")
                    }

                }
                _loading?.postValue(false)
            }
        }
    }

    fun loadIncidenceReportsOlderThan(forUserId: Long, olderThanDate: String?){
        // A null date does nothing at all: no loading flag is posted and no request is made.
        if (olderThanDate != null){
            launch {
                _loading?.postValue(true)
                val result = incidentReportTask.getIncidentsOlderThan(forUserId, olderThanDate)
                when (result){
                    is Result.Ok ->{
                        _reports?.postValue((result.value))
                    }
                    else ->{
                        _error?.postValue(result.toString())
                        Logger.logger("else")
                    }
                }
                _loading?.postValue(false)
            }
        }
    }

    fun deleteIncident(forUserId: Long, incidentId: Long){
        launch {
            _loading?.postValue(true)
            val deleted = incidentReportTask.deleteIncident(forUserId, incidentId)
            // Both outcomes are posted, so observers receive a value after every delete attempt.
            if(deleted){
                _deleted?.postValue(true)
            }else{
                _deleted?.postValue(false)
            }
            _loading?.postValue(false)
        }
    }

    fun filterIncidentByStatus(status: String) {
        // The match ignores case, so "ALL" also restores the full list. Otherwise, a report is
        // kept when its incidentStatus equals status ignoring case. For example, status "open"
        // keeps a report marked "OPEN" and drops one marked "closed".
        if (status.equals("all", true)) {
            _reports?.postValue(allReports)
        }else {
            val filtered = arrayListOf<IncidentReportResponse>()
            allReports.forEach {
                when {
                    it.incidentStatus.equals(status, true) -> filtered.add(it)
                }
            }
            _reports?.postValue(ArrayList(filtered.toList()))
        }
    }
}
