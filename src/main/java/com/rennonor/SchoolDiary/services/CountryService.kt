/*
 * Fetches per-country configuration by code; Retrofit rejects a null code when it builds the
 * request, since path values may not be null.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.CountryConfigResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface CountryService {

    @GET("country/{code}/config")
    fun getCountryConfig(@Path("code") code: String?): Call<CountryConfigResponse>
}
