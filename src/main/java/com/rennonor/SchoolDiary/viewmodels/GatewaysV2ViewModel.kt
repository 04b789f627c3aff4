/*
 * Loads the list of payment gateways, either for a store order or for fees, and reports the
 * outcome to the UI through three LiveData streams: a loading flag, an error message and the
 * gateway list. Each load runs as a coroutine on the main dispatcher under a SupervisorJob, which
 * onCleared cancels. The public getters create the backing MutableLiveData objects on first read.
 * The loaders post only to streams that already exist, so an observer must read a getter before
 * calling a loader to receive its updates.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.UserResponse.PaymentGatewaysV2
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.util.Logger.logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class GatewaysV2ViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    /**
     * Assigned in the init block. Combined with Dispatchers.Main, it forms the scope for every
     * launch here, so cancelling it stops pending loads.
     */
    val sJob: CompletableJob
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    // use the Application object to get the component.
    private val storeTask: IEcommerceStoreTask =
        (application as AppRennonor).getDataTasksComponent().ecommerceStoreTask

    /**
     * Returns the loading LiveData as an unmodifiable LiveData object.
     */
    private var _loading: MutableLiveData<Boolean>? = null
    /**
     * The first read creates the stream and seeds it with false, so an observer sees "not loading"
     * before any request starts.
     */
    val loading: LiveData<Boolean>
        get() {
            if (null == _loading) {
                _loading = MutableLiveData()
                _loading!!.value = false
            }
            return _loading as MutableLiveData<Boolean>
        }

    /**
     * Returns the Errors LiveData as an unmodifiable LiveData object.
     */
    private var _error: MutableLiveData<String>? = null
    /**
     * Created empty on first read. It gets a value only when a load ends with an empty list, an
     * Error or an Exception.
     */
    val error: LiveData<String>
        get() {
            if (null == _error) {
                _error = MutableLiveData()
            }
            return _error as MutableLiveData<String>
        }

    /**
     * Returns the gateways LiveData as an unmodifiable LiveData object.
     */
    private var _gateways: MutableLiveData<ArrayList<PaymentGatewaysV2>>? = null
    val gateways: LiveData<ArrayList<PaymentGatewaysV2>>
        get() {
            if (null == _gateways) {
                _gateways = MutableLiveData()
            }
            return _gateways as MutableLiveData<ArrayList<PaymentGatewaysV2>>
        }

    /**
     * Posts true to loading, waits for the store task's gateways, then posts false before routing
     * the result. A non-empty list goes to gateways, and an empty one posts "No data found." to
     * error. Error and Exception both post an empty message. Note that the task takes type before
     * orderId, the reverse of this method's parameter order.
     */
    fun getPaymentGatewayForStore(forUserId: Long, orderId: Long, type: Int) {
        launch {
            if (_loading != null) _loading!!.postValue(true)
            val result: Result<ArrayList<PaymentGatewaysV2>> =
                storeTask.getPaymentGateways(forUserId, type, orderId)
            if (_loading != null) _loading!!.postValue(false)
            if (result is Result.Ok) {
                logger("Response " + result.value)
                if (result.value.size > 0) {
                    if (_gateways != null) _gateways!!.postValue(result.value)
                } else {
                    if (_error != null) _error!!.postValue("No data found.")
                }
            } else if (result is Result.Exception) {
                if (_error != null) _error!!.postValue("")
                logger("else")
            } else if (result is Result.Error) {
                if (_error != null) _error!!.postValue("")
                logger("else")
            }
        }
    }

    /**
     * Follows the same flow as getPaymentGatewayForStore but passes no order id, asking the task
     * for fee gateways for the user and type.
     */
    fun getPaymentGatewayForFees(forUserId: Long, type: Int) {
        launch {
            if (_loading != null) _loading!!.postValue(true)
            val result: Result<ArrayList<PaymentGatewaysV2>> =
                storeTask.getPaymentGatewaysForFees(forUserId,type)
            if (_loading != null) _loading!!.postValue(false)
            if (result is Result.Ok) {
                logger("Response " + result.value)
                if (result.value.size > 0) {
                    if (_gateways != null) _gateways!!.postValue(result.value)
                } else {
                    if (_error != null) _error!!.postValue("No data found.")
                }
            } else if (result is Result.Exception) {
                if (_error != null) _error!!.postValue("")
                logger("else")
            } else if (result is Result.Error) {
                if (_error != null) _error!!.postValue("")
                logger("else")
            }
        }
    }

    /**
     * This is the job for all coroutines started by this ViewModel.
     * Cancelling this job will cancel all coroutines started by this ViewModel.
     */
    init {
        // Because this is a SupervisorJob, one failed load does not cancel the other loads
        // launched in this scope.
        sJob = SupervisorJob()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the job itself, not only its children, so any launch after this point starts
        // already cancelled.
        sJob.cancel()
    }
}
