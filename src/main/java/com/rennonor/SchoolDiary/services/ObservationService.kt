package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.ObservationEntryIsCompletedRequest
import com.rennonor.SchoolDiary.services.models.ObservationEntryStatusRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Posts batches of observation entries, as arrays, to change their status or mark them completed;
 * the Call<Any> type leaves the response body untyped. deleteObservation does its work by posting
 * to the status endpoint, not with an HTTP DELETE.
 */
interface ObservationService {

    @POST("observations/status")
    fun deleteObservation(
        @Header("user-id") forUserId: Long,
        @Body body: Array<ObservationEntryStatusRequest>
    ): Call<Any>

    @POST("observations/completed")
    fun postObservationIsCompleted(
        @Header("user-id") forUserId: Long,
        @Body body: Array<ObservationEntryIsCompletedRequest>
    ): Call<Any>
}
