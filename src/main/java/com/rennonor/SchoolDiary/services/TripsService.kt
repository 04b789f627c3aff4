package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.ActiveRoutes
import com.rennonor.SchoolDiary.pojo.Subscription
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface TripsService {

    @GET("trips/activeroutes")
    fun getActiveRoutes(@Header("user-id") forUserId: Long): Call<ActiveRoutes>

    /** Asks the hub to send this connection the locations of the parent's trips (of one route, where given). */
    @POST("trips/subscribe")
    fun subscribe(@Header("user-id") forUserId: Long, @Body request: SubscribeRequest): Call<Subscription>

    data class SubscribeRequest(val connectionId: String, val routeId: Long?, val signalR: Boolean)
}
