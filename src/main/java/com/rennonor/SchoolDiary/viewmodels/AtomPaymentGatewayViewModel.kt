/*
 * Drives an Atom payment flow for one user. fetchAtomConfigNote loads a tax/charges note and, only
 * on success, goes on to load the gateway config. atomPaymentVerify turns the gateway's returned
 * key/value pairs into an AtomPaymentVerify and posts it back to the server. Results and failures
 * reach the screen through the taxChargesText, atomConfig and error streams, which are created
 * lazily on first read. The caller must set feeDetailIds or orderId before calling
 * fetchAtomConfigNote, because the chained config request reads them.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask
import com.rennonor.SchoolDiary.util.Logger

class AtomPaymentGatewayViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The backing stream stays null until taxChargesText is first read. The callbacks post through
     * ?., so a value posted before any read is dropped.
     */
    private var _taxChargesText : MutableLiveData<String>? = null
    val taxChargesText: LiveData<String>
    get() {
        if (_taxChargesText == null)
            _taxChargesText = MutableLiveData()

        return _taxChargesText!!
    }

    private var _atomConfig : MutableLiveData<AtomAppConfigResponse>? = null
    val atomConfig: LiveData<AtomAppConfigResponse>
        get() {
            if (_atomConfig == null)
                _atomConfig = MutableLiveData()
            return _atomConfig!!
        }

    private var _error : MutableLiveData<String>? = null
    val error: LiveData<String>
        get() {
            if (_error == null)
                _error = MutableLiveData()
            return _error!!
        }

    private val paymentGatewayTask: IPaymentGatewayTask

    /**
     * The caller sets this or orderId before fetchAtomConfigNote. It must not be null, because
     * fetchAtomAppConfig dereferences it with !!.
     */
    var feeDetailIds : String? = ""
    var orderId : Long = 0L
    var posted : MutableLiveData<Boolean> = MutableLiveData()



    init {
        paymentGatewayTask = (getApplication() as AppRennonor).dataTasksComponent.paymentGatewayTask
    }

    /**
     * The config request is made only after the note succeeds, so a failed note posts its error
     * and stops there.
     */
    fun fetchAtomConfigNote(forUserId: Long, type: Int) {
        paymentGatewayTask.getAtomConfigNote(forUserId, type) { response ->
            if (response.isSuccess) {
                _taxChargesText?.postValue(response.result)
                fetchAtomAppConfig(forUserId)
            } else {
                _error?.postValue(response.error)
            }
        }
    }

    private fun fetchAtomAppConfig(forUserId: Long) {
        // At least one identifier is needed. With feeDetailIds "" and orderId 0, the failure is
        // reported to Crashlytics and a generic error is posted instead of calling the gateway.
        if (feeDetailIds!!.isEmpty() && orderId == 0L) {
            val exp = Throwable("Both feeDetailId and orderId is null")
            FirebaseCrashlytics.getInstance().recordException(exp)

            _error?.postValue("Something went wrong")
            return
        }

        Logger.logger("feeDetailId = $feeDetailIds")
        Logger.logger("orderId = $orderId")

        paymentGatewayTask.getAtomAppConfig(forUserId, feeDetailIds!!, orderId) {
            // A success with a null result is treated as a failure and posts it.error.
            if (it.isSuccess && it.result != null) {
                _atomConfig?.postValue(it.result)
            } else {
                _error?.postValue(it.error)
            }
        }
    }

    /**
     * Pairs resKey[i] with resValue[i], so resValue must be at least as long as resKey. Unknown
     * keys are ignored, and a repeated key keeps its last value. Returns the server's response on
     * Result.Ok and null on any other outcome.
     */
    suspend fun atomPaymentVerify(forUserId: Long, resKey: Array<String>, resValue: Array<String>): AtomPaymentVerifyResponse? {
        val atomPaymentVerify  = AtomPaymentVerify()

        for (i in resKey.indices) {
            if (resKey[i] == "udf4") {
                atomPaymentVerify.udf4 = resValue[i]
            } else if (resKey[i] == "amt") {
                atomPaymentVerify.amount = resValue[i]
            } else if (resKey[i] == "udf2") {
                atomPaymentVerify.udf2 = resValue[i]
            } else if (resKey[i] == "udf1") {
                atomPaymentVerify.udf1 = resValue[i]
            } else if (resKey[i] == "bank_txn") {
                atomPaymentVerify.bankTransaction = resValue[i]
            } else if (resKey[i] == "f_code") {
                if (resValue[i] == "success_00")
                    atomPaymentVerify.responseCode = "ok" // success code is sent on as "ok"
                else
                    atomPaymentVerify.responseCode =  resValue[i]
            } else if (resKey[i] == "mer_txn") {
                atomPaymentVerify.merchantTransactionId =  resValue[i]
            } else if (resKey[i] == "discriminator") {
                atomPaymentVerify.discriminator =  resValue[i]
            } else if (resKey[i] == "date") {
                atomPaymentVerify.date =  resValue[i]
            } else if (resKey[i] == "mmp_txn") {
                atomPaymentVerify.mmpTransaction =  resValue[i]
            }


        }

        Logger.logger("atomPaymentVerify = ${atomPaymentVerify.toJson()}")

        val response = paymentGatewayTask.postAtomPaymentVerify(forUserId, atomPaymentVerify)
        if (response is Result.Ok) {
            return response.value
        }

        return null
    }



}
