/*
 * Declares the Retrofit call that fetches a TransferCertificate from tc/token with the user-id
 * header.
 */
package com.rennonor.SchoolDiary.network

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.TransferCertificate
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

/** The transfer-certificate API: a token for the portal's TC pages. */
object TcNetwork {

    interface TcService {
        @GET("tc/token")
        fun getToken(@Header("user-id") forUserId: Long): Call<TransferCertificate>
    }

    /**
     * Built on first use from the app's shared Retrofit, which needs the application context to be
     * an AppRennonor.
     */
    val retrofit: TcService by lazy {
        (AppRennonor.getAppContext() as AppRennonor).netComponent.retrofit.create(TcService::class.java)
    }
}
