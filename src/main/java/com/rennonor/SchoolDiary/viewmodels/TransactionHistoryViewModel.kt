/*
 * Loads a user's payment transactions through the payment history task and exposes the outcome as
 * LiveData for the transactions, an error message and a loading flag. Each LiveData object is
 * created only when its getter is first read, and loadData posts only to objects that already
 * exist, so a value is delivered only if the getter was read before loadData ran. The work runs in
 * coroutines on the main dispatcher under a supervisor job, and onCleared cancels that job.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.pojo.PaymentHistory
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.models.PaymentHistoryResponse
import com.rennonor.SchoolDiary.tasks.IPaymentHistoryTask
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TransactionHistoryViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Supervisor job that is the parent of every coroutine started by loadData; cancelling it in
     * onCleared stops any request still in progress.
     */
    val sJob: CompletableJob = SupervisorJob()
    private var paymentHistoryTask: IPaymentHistoryTask =
        (getApplication<Application>() as AppRennonor).getDataTasksComponent().paymentHistoryTask

    /**
     * Combines the main dispatcher with sJob, so each launch in loadData starts on the main thread
     * and is cancelled together with the view model.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private var list:List<PaymentHistory>? = ArrayList()

    private var _transactions: MutableLiveData<PaymentHistoryResponse>? = null
    /**
     * The backing field stays null until this getter runs once; every later read returns the same
     * instance.
     */
    val transactions: MutableLiveData<PaymentHistoryResponse>
        get() {
            if (_transactions == null) {
                _transactions = MutableLiveData<PaymentHistoryResponse>()
            }
            return _transactions!!
        }

    private var _allMyOrders: MutableLiveData<ArrayList<MyOrders>>? = null
    val allMyOrders: MutableLiveData<ArrayList<MyOrders>>
        get() {
            if (_allMyOrders == null) {
                _allMyOrders = MutableLiveData<ArrayList<MyOrders>>()
            }
            return _allMyOrders!!
        }

    private var _errors: MutableLiveData<String>? = null
    val errors: MutableLiveData<String>
        get() {
            if (_errors == null) {
                _errors = MutableLiveData<String>()
            }
            return _errors!!
        }

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: MutableLiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData<Boolean>()
            }
            return _loading!!
        }

     /**
      * Sets loading to true, then fetches the transactions for forUserId in one coroutine. An Ok
      * result clears errors to null and posts the response. Error and Exception are both logged,
      * sent to Crashlytics and turned into the same generic message. Loading goes back to false
      * after every branch.
      */
     fun loadData(forUserId: Long) {
        _loading?.postValue(true)
        launch {
            when(val response = paymentHistoryTask.getAllTransations(forUserId)) {
                is NullableResult.Ok -> {
                    // Posting null replaces any earlier error message, so a stale error does not
                    // remain after a successful load.
                    _errors?.postValue(null)
                    _transactions?.postValue(response.value)
                }
                is NullableResult.Error -> {
                    Log.e("Rennonor : ", "Error occurred", response.exception)
                    FirebaseCrashlytics.getInstance().recordException(response.exception)
                    _errors?.postValue("Some error occurred. Please try again later.")
                }
                is NullableResult.Exception -> {
                    FirebaseCrashlytics.getInstance().recordException(response.exception)
                    Log.e("Rennonor : ", "Exception occurred", response.exception)
                    _errors?.postValue("Some error occurred. Please try again later.")
                }
            }
            _loading?.postValue(false)
        }
    }

    /**
     * Cancels the coroutines from loadData that are still running once the view model is
     * discarded.
     */
    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }
}
