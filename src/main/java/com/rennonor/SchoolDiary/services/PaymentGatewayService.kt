/*
 * Covers two payment gateways with the same three-step shape: a config note chosen by an integer
 * type, an app configuration for a given set of fee details and an order id, and a verify post
 * carrying the gateway's payment result. Every call sends the acting user's id in the user-id
 * header.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomConfigNoteResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse
import com.rennonor.SchoolDiary.services.models.RazorPayPaymentVerify
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentGatewayService {

    @GET("paymentgateway/atomconfignote")
    fun getAtomConfigNote(
        @Header("user-id") forUserId: Long,
        @Query("type") type: Int
    ): Call<AtomConfigNoteResponse>

    /**
     * feeDetailIds is one string query value sent as given, so several ids must already be joined
     * into that string before the call.
     */
    @GET("paymentgateway/atomappconfig")
    fun getAtomAppConfig(
        @Header("user-id") forUserId: Long,
        @Query("feeDetailIds") feeDetailIds: String,
        @Query("orderId") orderId: Long
    ): Call<AtomAppConfigResponse>

    @POST("paymentgateway/atom/verify")
    fun postAtomPaymentVerify(
        @Header("user-id") forUserId: Long,
        @Body body: AtomPaymentVerify
    ): Call<AtomPaymentVerifyResponse>

    @GET("paymentgateway/razorpayappconfig")
    fun getRazorAppConfig(
        @Header("user-id") forUserId: Long,
        @Query("feeDetailIds") feeDetailIds: String,
        @Query("orderId") orderId: Long
    ): Call<RazorPayAppConfigResponse>

    /**
     * Returns AtomConfigNoteResponse, the same type as getAtomConfigNote, so the notes for both
     * gateways are read through one model.
     */
    @GET("paymentgateway/razorpayconfignote")
    fun getRazorPayConfigNote(
        @Header("user-id") forUserId: Long,
        @Query("type") type: Int
    ): Call<AtomConfigNoteResponse>

    @POST("paymentgateway/razorpay/verify")
    fun postRazorPaymentVerify(
        @Header("user-id") forUserId: Long,
        @Body body: RazorPayPaymentVerify
    ): Call<RazorPaymentVerifyResponse>
}
