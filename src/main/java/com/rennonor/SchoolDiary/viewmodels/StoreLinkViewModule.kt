/*
 * A view model that is also its own coroutine scope, running on the main dispatcher under sJob.
 * getStoreLinkData sets loading, then requests the product in a child coroutine and publishes
 * either the product or a fixed message. onCleared cancels any request still running.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.StoreLink
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/** A store link's product and the children it is for; loading while asked, the error message if it fails. */
class StoreLinkViewModule(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Main plus sJob: every launch here runs on the main thread as a child of sJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    /**
     * Because this is a SupervisorJob, a failing request doesn't cancel the other requests.
     */
    val sJob: CompletableJob = SupervisorJob()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error

    private val _data = MutableLiveData<StoreLink>()
    val data: LiveData<StoreLink>
        get() = _data

    private val storeTask: IEcommerceStoreTask = getApplication<AppRennonor>().dataTasksComponent.ecommerceStoreTask

    fun getStoreLinkData(forUserId: Long, productId: Long) {
        // Set synchronously before the launch, so this must be called on the main thread, as
        // LiveData's setValue requires.
        _loading.value = true
        launch {
            val response = storeTask.getStoreLinkProduct(forUserId, productId)
            // loading is cleared on both outcomes, before the data or error is published.
            _loading.value = false
            when (response) {
                is Result.Ok -> _data.value = response.value
                else -> _error.value = getApplication<AppRennonor>().getString(R.string.msg_no_data_found)
            }
        }
    }

    override fun onCleared() {
        // Cancels the running children; sJob itself stays active.
        sJob.cancelChildren()
        super.onCleared()
    }
}
