/*
 * Fetches a media attachment from a URL supplied per call; @Streaming leaves the body unbuffered,
 * so the caller must read and close it.
 */
package com.rennonor.SchoolDiary.services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ChannelMediaService {

    @Streaming
    @GET
    fun fetchMediaAttachment(
        @Header("user-id") forUserId: Long,
        @Url url: String
    ): Call<ResponseBody>
}
