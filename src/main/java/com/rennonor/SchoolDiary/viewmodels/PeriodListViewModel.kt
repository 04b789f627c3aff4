/*
 * Loads the periods for a user, grade and date through the attendance task from the application's
 * data component. It publishes them as LiveData with loading, success and error signals. The
 * request runs in a coroutine on the main dispatcher under a SupervisorJob that onCleared cancels.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PeriodListViewModel(application: Application)
        : AndroidViewModel(application), CoroutineScope {

    private var _periodList: MutableLiveData<ArrayList<PeriodResponse>>? = null
    private var _loading: MutableLiveData<Boolean>? = null
    val sJob = SupervisorJob()
    private val attendanceTask: IAttendanceServiceTask

    /**
     * These are created eagerly and only ever set to true. This class never resets them to false
     * between loads.
     */
    var onSuccess = MutableLiveData<Boolean>()
    var onError = MutableLiveData<Boolean>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val periodList: LiveData<ArrayList<PeriodResponse>>
        get() {
            if (_periodList == null) {
                _periodList = MutableLiveData()
            }
            return _periodList as LiveData<ArrayList<PeriodResponse>>
        }

    /**
     * Starts at false once read. loadPeriodList updates it through a safe call, so progress is
     * posted only if this getter was read first.
     */
    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
                _loading!!.value = false
            }
            return _loading as LiveData<Boolean>
        }

    init {
        this.attendanceTask = getApplication<AppRennonor>().dataTasksComponent.attendanceServiceTask
    }

    fun loadPeriodList(forUserId: Long, gradeId: Long, date: String) {
        launch {
            _loading?.postValue(true)
            val result = attendanceTask.getPeriodList(forUserId, gradeId, date)
            // Ok publishes the list and signals onSuccess, while Error and Exception both signal
            // onError. Any other Result subtype posts neither flag, though loading still returns
            // to false.
            if(result is Result.Ok){
                _periodList?.postValue(result.value)
                Logger.logger("Response = " + result.value)
                onSuccess.postValue(true)
            } else if(result is Result.Error) {
                onError.postValue(true)
                Logger.logger("Response = " + result)
            } else if(result is Result.Exception) {
                onError.postValue(true)
                Logger.logger("Response = " + result)
            }
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }
}
