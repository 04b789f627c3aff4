/*
 * Loads a child's growth measurements for a user and reports the outcome through LiveData: the
 * list itself plus three Boolean flags for success, error and exception. Each load is a coroutine
 * on the main dispatcher under a SupervisorJob, and onCleared cancels that job's children. The
 * list stream is created lazily by its getter, and the loader posts to it only if it already
 * exists. So measurementList must be read before loadMeasurements for the data to arrive. The
 * three flags are created eagerly and always receive their posts.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.tasks.GGrowthTask
import com.rennonor.SchoolDiary.util.Logger.logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class GrowthViewModel (application: Application) : AndroidViewModel(application), CoroutineScope {
    val sJob: CompletableJob
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    // use the Application object to get the component.
    private val growthTask: GGrowthTask = (application as AppRennonor).getDataTasksComponent().growthTask

    /**
     * Returns the measurements LiveData as an unmodifiable LiveData object.
     */
    private var _growthList: MutableLiveData<ArrayList<GrowthResponse>>? = null
    /**
     * The first read creates the stream with no value. Later reads return the same instance.
     */
    val measurementList: LiveData<ArrayList<GrowthResponse>>
        get() {
            if (null == _growthList) {
                _growthList = MutableLiveData()
            }
            return _growthList as MutableLiveData<ArrayList<GrowthResponse>>
        }
    var onSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var onError: MutableLiveData<Boolean> = MutableLiveData()
    var onException: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * On Result.Ok, posts the list and then sets onSuccess. The task's type allows that list to be
     * null, so an onSuccess observer cannot assume a non-null value. Error and Exception each set
     * only their own flag to true. No flag is ever reset to false here.
     */
    fun loadMeasurements(forUserId: Long, childId : Long) {
        launch {
            val result: Result<ArrayList<GrowthResponse>?> = growthTask.getGrowthResponse(forUserId, childId)
            if (result is Result.Ok) {
               _growthList?.postValue(result.value)
                logger("Response = " + result.value)
                onSuccess.postValue(true)

            } else if (result is Result.Error) {
                onError.postValue(true)
                logger("Response = $result")
            } else if (result is Result.Exception) {
                onException.postValue(true)
                logger("Response = $result")
            }
        }
    }
    /**
     * This is the job for all coroutines started by this ViewModel.
     * Cancelling this job will cancel all coroutines started by this ViewModel.
     */
    init {
        sJob = SupervisorJob()

    }
    override fun onCleared() {
        // cancelChildren stops running loads but leaves sJob active, and it runs before
        // super.onCleared.
        sJob.cancelChildren()
        super.onCleared()
    }
}
