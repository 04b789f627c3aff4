package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.ActiveRoutes
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface TripsService {

    @GET("trips/activeroutes")
    fun getActiveRoutes(@Header("user-id") forUserId: Long): Call<ActiveRoutes>
}
