/*
 * Wraps the payment-gateway HTTP calls for two providers, Atom and RazorPay, on top of the
 * injected Retrofit instance. Config and note lookups are fire-and-forget: each builds the
 * service, launches a coroutine on the main dispatcher, awaits the call and reports through an
 * optional callback as a RetrofitResponse carrying a success flag, a payload and an error text.
 * Verification calls are suspend functions that hand back the Result itself, so the caller picks
 * the coroutine context and reads failures directly. No state is kept apart from the Retrofit
 * instance.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.PaymentGatewayService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse
import com.rennonor.SchoolDiary.services.models.RazorPayPaymentVerify
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

/**
 * Implements IPaymentGatewayTask; every method builds its own service proxy from retrofit, so
 * calls share nothing but that instance.
 */
class PaymentGatewayTask(val retrofit: Retrofit) : IPaymentGatewayTask{
    override fun getAtomConfigNote(
        forUserId: Long,
        type: Int,
        onComplete: ((RetrofitResponse<String, String>) -> Unit)?
    ) {
        // The proxy is built before the coroutine starts, on the calling thread.
        val paymentGatewayService = retrofit.create(PaymentGatewayService::class.java)
        // Running on Dispatchers.Main means onComplete is invoked on the main thread; GlobalScope
        // ties the work to no caller lifecycle, so it is not cancelled when the caller goes away.
        GlobalScope.launch(Dispatchers.Main) {
            val call = paymentGatewayService.getAtomConfigNote(forUserId, type)
            when (val result = call.awaitResult()) {
                is Result.Ok -> {
                    // Only the message field of the response reaches the callback; the whole
                    // object is just logged, after the callback has returned.
                    onComplete?.invoke(RetrofitResponse(true, result.value.message, null))
                    Logger.logger("AtomNote = ${result.value}")
                }
                else -> {
                    // Every non-Ok result collapses into this fixed error text, so the callback
                    // cannot tell one kind of failure from another.
                    onComplete?.invoke(RetrofitResponse(false, null, "Error occured"))
                }
            }
        }
    }

    override fun getAtomAppConfig(
        forUserId: Long,
        feeDetailIds: String,
        orderId: Long,
        onComplete: ((RetrofitResponse<AtomAppConfigResponse, String>) -> Unit)?
    ) {
        val paymentGatewayService = retrofit.create(
            PaymentGatewayService::class.java
        )
        GlobalScope.launch(Dispatchers.Main) {
            val call = paymentGatewayService.getAtomAppConfig(forUserId, feeDetailIds, orderId)
            when (val result = call.awaitResult()) {
                is Result.Ok -> {
                    // Unlike the note lookup, the full config response is handed to the callback.
                    onComplete?.invoke(RetrofitResponse(true, result.value, null))
                    Logger.logger("AtomAppConfig = ${result.value}")
                }
                else -> {
                    onComplete?.invoke(RetrofitResponse(false, null, "Error occured"))
                }
            }
        }
    }

    /**
     * Launches no coroutine and takes no callback; the awaited Result, success or failure, is
     * returned to the suspended caller.
     */
    override suspend fun postAtomPaymentVerify(
        forUserId: Long,
        atomPaymentVerify: AtomPaymentVerify
    ): Result<AtomPaymentVerifyResponse> {
        val call = retrofit.create(
            PaymentGatewayService::class.java
        )
            .postAtomPaymentVerify(forUserId, atomPaymentVerify)
        return call.awaitResult()
    }

    override fun getRazorPayAppConfig(
        forUserId: Long,
        feeDetailIds: String,
        orderId: Long,
        onComplete: ((RetrofitResponse<RazorPayAppConfigResponse, String>) -> Unit)?
    ) {
        val paymentGatewayService = retrofit.create(PaymentGatewayService::class.java)
        GlobalScope.launch(Dispatchers.Main) {
            val call = paymentGatewayService.getRazorAppConfig(forUserId, feeDetailIds, orderId)
            when (val result = call.awaitResult()) {
                is Result.Ok -> {
                    // Passes the whole RazorPay config response, then logs it.
                    onComplete?.invoke(RetrofitResponse(true, result.value, null))
                    Logger.logger("RazorPayAppConfig = ${result.value}")
                }
                else -> {
                    onComplete?.invoke(
                        RetrofitResponse(
                            false,
                            null,
                            "Error occurred"
                        )
                    )
                }
            }
        }
    }

    override fun getRazorPayConfigNote(
        forUserId: Long,
        type: Int,
        onComplete: ((RetrofitResponse<String, String>) -> Unit)?
    ) {
        val paymentGatewayService =
            retrofit.create(PaymentGatewayService::class.java)
        GlobalScope.launch(Dispatchers.Main) {
            val call = paymentGatewayService.getRazorPayConfigNote(
                forUserId,
                type
            )
            when (val result = call.awaitResult()) {
                is Result.Ok -> {
                    // As with the Atom note, only the message field is forwarded.
                    onComplete?.invoke(RetrofitResponse(true, result.value.message, null))
                    Logger.logger("RazorNote = ${result.value}")
                }
                else -> {
                    onComplete?.invoke(
                        RetrofitResponse(
                            false,
                            null,
                            "Error occurred"
                        )
                    )
                }
            }
        }
    }

    override suspend fun postRazorPaymentVerify(
        forUserId: Long,
        razorPayPaymentVerify: RazorPayPaymentVerify
    ): Result<RazorPaymentVerifyResponse> {
        val call = retrofit.create(PaymentGatewayService::class.java)
            .postRazorPaymentVerify(forUserId, razorPayPaymentVerify)
        // Both branches return the same result unchanged; the when only chooses which log line is
        // written.
        return when (val result = call.awaitResult()) {
            is Result.Ok -> {
                Logger.logger("RazorNote OK= ${result.value}")
                result
            }
            else -> {
                Logger.logger("RazorNote ERROR= $result")
               result
            }
        }
    }

}
