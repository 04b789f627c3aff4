/*
 * Declares the multipart POST that uploads a video file together with a separate channelData part;
 * a successful reply has no body.
 */
package com.rennonor.SchoolDiary.services

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface VideoUploadService {

    @Multipart
    @POST("channelMessages/video")
    fun uploadVideoToServer(
        @Header("user-id") forUserId: Long,
        @Part file: MultipartBody.Part,
        @Part("channelData") channelData: RequestBody
    ): Call<Void>
}
