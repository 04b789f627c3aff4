/*
 * Contract for payment-gateway setup and verification, with one set of methods per gateway (the
 * Atom and RazorPay models). The config and config-note fetches are callback style: they return
 * Unit and hand a RetrofitResponse, typed by the expected value and String, to the optional
 * onComplete. Payment verification suspends and returns a Result instead. The config fetches take
 * feeDetailIds as a single string plus an orderId, and the note fetches take a numeric type.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse
import com.rennonor.SchoolDiary.services.models.RazorPayPaymentVerify
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse

interface IPaymentGatewayTask {

    fun getAtomConfigNote(forUserId: Long, type: Int, onComplete: ((RetrofitResponse<String, String>) -> Unit)?)

    fun getAtomAppConfig(forUserId: Long, feeDetailIds: String, orderId: Long, onComplete: ((RetrofitResponse<AtomAppConfigResponse, String>) -> Unit)?)

    suspend fun postAtomPaymentVerify(forUserId: Long, atomPaymentVerify: AtomPaymentVerify): Result<AtomPaymentVerifyResponse>

    fun getRazorPayAppConfig(forUserId: Long, feeDetailIds: String, orderId: Long, onComplete: ((RetrofitResponse<RazorPayAppConfigResponse, String>) -> Unit)?)

    fun getRazorPayConfigNote(forUserId: Long, type: Int, onComplete: ((RetrofitResponse<String, String>) -> Unit)?)

    suspend fun postRazorPaymentVerify(forUserId: Long, razorPayPaymentVerify: RazorPayPaymentVerify): Result<RazorPaymentVerifyResponse>
}
