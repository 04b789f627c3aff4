/*
 * Loads the per-period attendance summary for one grade and date and publishes it to the screen.
 * Work runs in the ViewModel's own scope on the main dispatcher under a SupervisorJob, which
 * onCleared cancels. Each load toggles loading, posts the summary on success and raises onSuccess
 * or onError.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask
import com.rennonor.SchoolDiary.util.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AttendanceReviewViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {

    private val attendanceTask: IAttendanceServiceTask
    private var _loading: MutableLiveData<Boolean>? = null
    private var _periodStatusList: MutableLiveData<AttendanceChildResponse>? = null
    var onSuccess : MutableLiveData<Boolean> = MutableLiveData()
    var onError : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope, so later loads can still
     * start.
     */
    val sJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val periodStatusList: LiveData<AttendanceChildResponse>
        get() {
            if (_periodStatusList == null)
                _periodStatusList = MutableLiveData()

            return _periodStatusList!!
        }

    val loading : LiveData<Boolean>
        get() {
            // Created on first read with false, so observers start from not-loading. Until then,
            // loadPeriodSummary's posts through ?. are skipped.
            if (_loading == null) {
                _loading = MutableLiveData()
                _loading!!.value = false
            }

            return _loading!!
        }

    init {
        attendanceTask = (application as AppRennonor).dataTasksComponent.attendanceServiceTask
    }

    fun loadPeriodSummary(forUserId: Long, gradeId: Long, date: String) {
        launch {
            _loading?.postValue(true)
            val response =  attendanceTask.getPeriodSummary(forUserId, gradeId, date)
            if (response is Result.Ok) {
                _periodStatusList?.postValue(response.value)
                Logger.logger("Response = ${response.value}")
                onSuccess.postValue(true)
            } else if (response is Result.Error) {
                onError.postValue(true)
                Logger.logger("Response = $response")
            } else if (response is Result.Exception){
                onError.postValue(true)
                Logger.logger("Response = $response")
            }
            // Runs after whichever branch matched and returns loading to false once the call has
            // returned.
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any load still in flight so that it does not post after the ViewModel is gone.
        sJob.cancel()
    }

}
