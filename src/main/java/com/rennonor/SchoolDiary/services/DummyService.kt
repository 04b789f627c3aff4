package com.rennonor.SchoolDiary.services

import retrofit2.Call
import retrofit2.http.GET

/** A call whose answer only stands for the server being reached (DummyVirtualClassroomsTask). */
interface DummyService {

    @GET("dummy")
    fun get(): Call<Void>
}
