/*
 * Wraps the Google Directions JSON endpoint as a Retrofit call.
 */
package com.rennonor.SchoolDiary.services.calls

import com.rennonor.SchoolDiary.services.models.GoogleDirectionsResponse
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface GoogleDirectionsService {
    /**
     * The absolute URL overrides the client's base URL, and each map entry becomes one query
     * parameter.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    fun getDirections(@QueryMap query: HashMap<String, String>): Call<GoogleDirectionsResponse>

}
