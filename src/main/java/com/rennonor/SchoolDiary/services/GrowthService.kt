/*
 * Reads growth and immunization records for one child, chosen by the childId query, and posts a
 * growth record.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.services.models.ImmunizationResponse
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface GrowthService {

    @GET("growth")
    fun getGrowthResponse(
        @Header("user-id") forUserId: Long,
        @Query("childId") childId: Long
    ): Call<ArrayList<GrowthResponse>>

    /**
     * Unlike the two reads, this post sends no user-id header; the record travels only as the
     * request body.
     */
    @POST("growth")
    fun postGrowthResponse(@Body body: GrowthResponse): Call<Void>

    @GET("immunization")
    fun getImmunizationResponse(
        @Header("user-id") forUserId: Long,
        @Query("childId") childId: Long
    ): Call<ArrayList<ImmunizationResponse>>
}
