/*
 * Runs a zero-cost checkout verification on the main dispatcher and reports the outcome through
 * two LiveData streams. getCheckOutObject launches a coroutine in the view model's own scope,
 * waits for the store task, and posts either the checkout status or false on the error stream.
 * Each backing MutableLiveData is created only when its public getter is first read, so a caller
 * must read checkOut and onError before calling getCheckOutObject, or the posts are dropped.
 * onCleared stops any pending request.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.CheckOutStatus
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.util.Logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class StoreZeroCostApiLoadingViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * The getter reads sJob on every access, so declaring sJob below this property does not leave
     * the context without a job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val sJob: CompletableJob = SupervisorJob()

    /**
     * Stays null until checkOut is read; the safe-call post in getCheckOutObject depends on that.
     */
    private var _checkOut: MutableLiveData<CheckOutStatus>? = null
    val checkOut: LiveData<CheckOutStatus>
        get() {
            if (_checkOut == null) _checkOut = MutableLiveData()
            return _checkOut!!
        }

    private var _onError: MutableLiveData<Boolean>? = null
    val onError: LiveData<Boolean>
        get() {
            if (_onError == null) _onError = MutableLiveData()
            return _onError!!
        }

    private val storeTask: IEcommerceStoreTask = getApplication<AppRennonor>().dataTasksComponent.ecommerceStoreTask

    fun getCheckOutObject(forUserId: Long, vendorId: Long, checkoutRequest: ZeroCostProductCheckoutRequest) {
        launch {
            when (val response = storeTask.checkoutVerifyRequest(forUserId, vendorId, checkoutRequest)) {
                is Result.Ok -> {
                    _checkOut?.postValue(response.value)
                    Logger.logger("Response = ${response.value}")
                }
                else -> {
                    // Every result other than Result.Ok posts false here, and the failed result
                    // itself is not logged.
                    _onError?.postValue(false)

                }
            }
        }
    }
    override fun onCleared() {
        // cancelChildren stops running requests but keeps sJob active, unlike cancel.
        sJob.cancelChildren()

        super.onCleared()
    }
}
