/*
 * Declares the attendance HTTP calls as a Retrofit interface. Each GET sends the acting user's id
 * in the user-id header and, where the method takes them, fills gradeId or childId into the path
 * and passes the date query string unchanged.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface AttendanceService {

    @GET("attendance/types")
    fun getAttendanceTypes(@Header("user-id") forUserId: Long): Call<ArrayList<AttendanceTypesResponse>>

    @GET("attendance/periods/{gradeId}")
    fun getPeriodList(
        @Header("user-id") forUserId: Long,
        @Path("gradeId") gradeId: Long,
        @Query("date") date: String
    ): Call<ArrayList<PeriodResponse>>

    /**
     * Returns the same response type as getChildAttendance, but for a whole grade on one date
     * instead of one child.
     */
    @GET("attendance/grade/{gradeId}/summary")
    fun getPeriodSummary(
        @Header("user-id") forUserId: Long,
        @Path("gradeId") gradeId: Long,
        @Query("date") date: String
    ): Call<AttendanceChildResponse>

    @GET("attendance/child/{childId}/periods")
    fun getChildAttendance(
        @Header("user-id") forUserId: Long,
        @Path("childId") childId: Long,
        @Query("date") date: String
    ): Call<AttendanceChildResponse>
}
