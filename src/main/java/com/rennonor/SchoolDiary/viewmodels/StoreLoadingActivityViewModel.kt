/*
 * Runs vendor requests in child coroutines of sJob on the main dispatcher. Each request publishes
 * either the vendor list or an error flag. There is no loading state here, and onCleared cancels
 * requests still running.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/** A child's store vendors for the store's loading screen; a failed request posts onError. */
class StoreLoadingActivityViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    /**
     * Because this is a SupervisorJob, a failed request doesn't cancel the other requests.
     */
    val sJob: CompletableJob = SupervisorJob()

    private val _storeVendors = MutableLiveData<ArrayList<StoreVendor>>()
    val storeVendors: LiveData<ArrayList<StoreVendor>>
        get() = _storeVendors

    private val _onError = MutableLiveData<Boolean>()
    val onError: LiveData<Boolean>
        get() = _onError

    private val storeTask: IEcommerceStoreTask = getApplication<AppRennonor>().dataTasksComponent.ecommerceStoreTask

    fun getVendors(forUserId: Long, childId: Long) {
        launch {
            // postValue hands the value to the main thread later; when several values are posted
            // before delivery, only the last one is delivered.
            when (val response = storeTask.getVendors(forUserId, childId)) {
                is Result.Ok -> _storeVendors.postValue(response.value)
                else -> _onError.postValue(true)
            }
        }
    }

    override fun onCleared() {
        // Cancels pending requests; sJob itself stays active.
        sJob.cancelChildren()
        super.onCleared()
    }
}
