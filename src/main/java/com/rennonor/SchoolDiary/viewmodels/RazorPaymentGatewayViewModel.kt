/*
 * Prepares a Razorpay payment in two chained callback requests and verifies a finished payment.
 * fetchRazorPayConfigNote fetches a tax and charges note and posts it, and only on success goes on
 * to fetch the app configuration; a failure in either step is posted to error. Verification is a
 * separate suspend call that returns the server response directly instead of through LiveData. The
 * backing LiveData objects exist only after their getters are read, so posts to one that was never
 * read are skipped.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse
import com.rennonor.SchoolDiary.services.models.RazorPayPaymentVerify
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyResponse
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.toJson

class RazorPaymentGatewayViewModel(application: Application) : AndroidViewModel(application) {

    private val paymentGatewayTask: IPaymentGatewayTask
    private var _razorConfig: MutableLiveData<RazorPayAppConfigResponse>? = null
    private var _taxChargesText: MutableLiveData<String>? = null
    /**
     * Shared by both fetch steps, so the posted text alone does not show which step failed.
     */
    private var _error: MutableLiveData<String>? = null

    init {
        paymentGatewayTask = getApplication<AppRennonor>().dataTasksComponent.paymentGatewayTask
    }

    val razorConfig: LiveData<RazorPayAppConfigResponse>
        get() {
            if (_razorConfig == null) {
                _razorConfig = MutableLiveData()
            }
            return _razorConfig!!
        }

    val taxChargesText: LiveData<String>
        get() {
            if (_taxChargesText == null) {
                _taxChargesText = MutableLiveData()
            }
            return _taxChargesText!!
        }

    val error: LiveData<String>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }


    fun fetchRazorPayConfigNote(forUserId: Long, type: Int, feeDetailIds: String, orderId: Long) {
        paymentGatewayTask.getRazorPayConfigNote(forUserId, type) {
            if (it.isSuccess) {
                // The note is posted before the second request starts, so it can be shown even if
                // the app config request later fails.
                _taxChargesText?.postValue(it.result)
                fetchRazorAppConfig(forUserId, feeDetailIds, orderId)
            } else
                _error?.postValue(it.error)
        }
    }

    private fun fetchRazorAppConfig(forUserId: Long, feeDetailIds: String, orderId: Long) {
        // At least one identifier is required: a blank fee detail list together with orderId 0 is
        // recorded to Crashlytics and shown as a generic message, and no request is made.
        if (feeDetailIds.isBlank() && orderId == 0L) {
            val exception = Throwable("Both feeDetailId and orderId is null")
            FirebaseCrashlytics.getInstance().recordException(exception)
            _error?.postValue("Something went wrong")
            return
        }
        Logger.logger("feeDetailId = $feeDetailIds")
        Logger.logger("orderId = $orderId")
        paymentGatewayTask.getRazorPayAppConfig(forUserId, feeDetailIds, orderId) {
            // A success carrying a null result is treated as a failure and posts the error text.
            if (it.isSuccess && it.result != null) {
                _razorConfig?.postValue(it.result)
            } else {
                _error?.postValue(it.error)
            }
        }
    }

    suspend fun razorPaymentVerify(
        forUserId: Long,
        amount: String,
        razorPayResponseId: String,
        paymentDetailId: String
    ): RazorPaymentVerifyResponse? {
        val paymentVerify = RazorPayPaymentVerify()
        paymentVerify.run {
            this.razorPayResponseId = razorPayResponseId
            this.paymentDetailId = paymentDetailId
            this.amount = amount
        }
        Logger.logger("razorPaymentVerify = " + paymentVerify.toJson())
        // Every non-Ok result becomes null, so callers must treat null as a failed verification.
        return when (val result = paymentGatewayTask.postRazorPaymentVerify(forUserId, paymentVerify)) {
            is Result.Ok -> result.value
            else -> null
        }
    }
}
