/*
 * Declares Retrofit endpoints for the virtual-classroom backend, used to list classrooms, load
 * their subjects, connect Google Meet and send Google Meet authorization. Every method sends the
 * caller's id in a "user-id" header and returns an unstarted Call that the caller must execute or
 * enqueue. Retrofit leaves nullable query values out of the URL when they are null.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.GoogleMeetAuthRequest
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VirtualClassroomsService {

    /**
     * The subjectId argument is sent as the "classroomId" query parameter, so passing 7 yields
     * "?email=...&classroomId=7".
     */
    @GET("virtualclassroom/googlemeet/{channelId}/classrooms")
    fun googleMeetConnect(
        @Header("user-id") forUserId: Long,
        @Path("channelId") channelId: Long,
        @Query("email") email: String,
        @Query("classroomId") subjectId: Long? = null
    ): Call<VirtualClassroomSubjectsResponse>

    @GET("virtualclassroom")
    fun getAll(
        @Header("user-id") forUserId: Long
    ): Call<ArrayList<VirtualClassroomResponse>>

    @GET("virtualclassroom/{channelId}/subjects")
    fun getSubjects(
        @Header("user-id") forUserId: Long,
        @Path("channelId") channelId: Long,
        @Query("subjectId") subjectId : Long? = null
    ): Call<VirtualClassroomSubjectsResponse>

    /**
     * Unless the caller overrides it, deleteExisting is sent explicitly as "deleteExisting=false",
     * not omitted.
     */
    @GET("virtualclassroom/googlemeet/{channelId}/subjects")
    fun getGoogleMeetSubjects(
        @Header("user-id") forUserId: Long,
        @Path("channelId") channelId: Long,
        @Query("email") email: String,
        @Query("subjectId") subjectId : Long? = null,
        @Query("deleteExisting") deleteExisting: Boolean = false
    ): Call<VirtualClassroomSubjectsResponse>

    /**
     * Void means the response body is not parsed, so callers can judge the result only by the HTTP
     * status.
     */
    @POST("virtualclassroom/googlemeet/auth")
    fun googleMeetAuth(
        @Header("user-id") forUserId : Long,
        @Body body: GoogleMeetAuthRequest
    ): Call<Void>
}
