/*
 * Loads one child's orders for a user and publishes them with an error message and a loading flag,
 * all as LiveData. Each backing field is created only when its public getter is first read; posts
 * before that are silently dropped because of the safe calls. loadAllMyOrder sets loading to true,
 * fetches on the main-dispatcher scope, maps the three NullableResult cases onto the orders or
 * errors streams, then clears loading. onCleared cancels the job outright, so no request can start
 * afterwards.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.tasks.IPaymentHistoryTask

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class TransactionHistoryDetailedViewModel(
    application: Application
) : AndroidViewModel(application), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val sJob: CompletableJob = SupervisorJob()

    private var _myAllOrders: MutableLiveData<ArrayList<MyOrders>>? = null
    private var _errors: MutableLiveData<String>? = null
    private var _loading: MutableLiveData<Boolean>? = null

    /**
     * Exposed as MutableLiveData, so observers can also write to it.
     */
    val myAllOrders: MutableLiveData<ArrayList<MyOrders>>
        get() {
            if (_myAllOrders == null) {
                _myAllOrders = MutableLiveData()
            }
            return _myAllOrders!!
        }

    val errors: MutableLiveData<String>
        get() {
            if (_errors == null) {
                _errors = MutableLiveData()
            }
            return _errors!!
        }

    val loading: MutableLiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
            }
            return _loading!!
        }

    /**
     * Taken from the application's data-tasks component when the view model is built.
     */
    private var paymentHistoryTask: IPaymentHistoryTask =
        getApplication<AppRennonor>().dataTasksComponent.paymentHistoryTask

    fun loadAllMyOrder(forUserId: Long, childId: Long) {
        // Posted before the coroutine starts, so observers see loading while the request is
        // pending.
        _loading?.postValue(true)
        launch {
            when (val resMyAllOrders = paymentHistoryTask.getAllMyOrders(forUserId, childId)) {
                is NullableResult.Ok -> {
                    // Success posts null to replace any earlier error message.
                    _errors?.postValue(null)
                    // A null order list becomes an empty list, so observers always get a list on
                    // success.
                    _myAllOrders?.postValue(resMyAllOrders.value ?: arrayListOf())
                }
                is NullableResult.Error -> {
                    // Error and Exception are both logged and sent to Crashlytics, and both show
                    // the same user message.
                    Log.e("Rennonor : ", "Error occurred", resMyAllOrders.exception)
                    FirebaseCrashlytics.getInstance().recordException(resMyAllOrders.exception)
                    _errors?.postValue("Some error occurred. Please try again later.")
                }
                is NullableResult.Exception -> {
                    FirebaseCrashlytics.getInstance().recordException(resMyAllOrders.exception)
                    Log.e("Rennonor : ", "Exception occurred", resMyAllOrders.exception)
                    _errors?.postValue("Some error occurred. Please try again later.")
                }
            }
            // Runs after whichever branch matched, so loading returns to false on success and on
            // failure.
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // cancel, unlike cancelChildren, completes sJob, so later launch calls on this scope start
        // nothing.
        sJob.cancel()
    }
}
