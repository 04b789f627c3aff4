/*
 * Posts a child's route details as the request body; the Void call type means any response body is
 * ignored.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.models.ChildRouteDetails
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ChildRouteAlertService {

    @POST("child/routealert")
    fun postAlertRequest(@Body body: ChildRouteDetails): Call<Void>
}
