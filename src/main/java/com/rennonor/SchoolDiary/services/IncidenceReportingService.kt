/*
 * Lists incident reports, optionally bounded by newerThan or olderThan, lists incident types, and
 * posts or deletes reports. Each call carries the acting user's id in the user-id header.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IncidenceReportingService {

    /**
     * Three methods share GET incidents and differ only in the query: none, newerThan or
     * olderThan. Each value is a string sent unchanged, so the server alone decides how it bounds
     * the list.
     */
    @GET("incidents")
    fun getIncidents(@Header("user-id") forUserId: Long): Call<ArrayList<IncidentReportResponse>>

    @GET("incidents")
    fun getIncidentsNewerThan(
        @Header("user-id") forUserId: Long,
        @Query("newerThan") newerThan: String
    ): Call<ArrayList<IncidentReportResponse>>

    @GET("incidents")
    fun getIncidentsOlderThan(
        @Header("user-id") forUserId: Long,
        @Query("olderThan") olderThan: String
    ): Call<ArrayList<IncidentReportResponse>>

    @GET("incidents/types")
    fun getIncidentTypes(@Header("user-id") forUserId: Long): Call<ArrayList<IncidentTypeResponse>>

    /**
     * The posted body uses the same type that the list calls return.
     */
    @POST("incidents")
    fun postIncident(
        @Header("user-id") forUserId: Long,
        @Body body: IncidentReportResponse
    ): Call<Void>

    @DELETE("incidents/{incidentId}")
    fun deleteIncident(
        @Header("user-id") forUserId: Long,
        @Path("incidentId") incidentId: Long
    ): Call<Void>
}
