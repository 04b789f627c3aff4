/*
 * Groups the daycare calls: reading a child's field entries for one day, posting, splitting and
 * deleting entry groups, listing activities, and posting ratings. Every call sends the acting
 * user's id in the user-id header, and the three group calls each return a
 * DaycareFieldsGroupResponse.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.DayCare
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse
import com.rennonor.SchoolDiary.pojo.DaycareRatings
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest
import com.rennonor.SchoolDiary.services.models.DaycareActivitiesGroupResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DaycareService {

    /**
     * The date goes out as three separate integer query values, year, month and day, sent as given
     * with no check that they form a real date.
     */
    @GET("daycare/fieldentries/child/{childId}")
    fun getFieldEntriesForChild(
        @Header("user-id") forUserId: Long,
        @Query("year") year: Int,
        @Query("month") month: Int,
        @Query("day") day: Int,
        @Path("childId") childId: Long
    ): Call<DayCare>

    /**
     * When a Kotlin caller omits groupId, null is passed, and Retrofit leaves a null query value
     * out of the URL entirely.
     */
    @POST("daycare/fieldentries")
    fun postFieldEntriesForChild(
        @Header("user-id") forUserId: Long,
        @Body body: FieldEntryRequest,
        @Query("groupId") groupId: Long? = null
    ): Call<DaycareFieldsGroupResponse>

    @POST("daycare/fieldentries/split/{groupId}")
    fun splitFieldEntriesForChild(
        @Header("user-id") forUserId: Long,
        @Body body: FieldEntryRequest,
        @Path("groupId") groupId: Long
    ): Call<DaycareFieldsGroupResponse>

    /**
     * childId is nullable for the same reason: when it is null, no childId query parameter is
     * sent.
     */
    @DELETE("daycare/fieldentries/group/{groupId}")
    fun deleteGroup(
        @Header("user-id") forUserId: Long,
        @Path("groupId") groupId: Long,
        @Query("childId") childId: Long?
    ): Call<DaycareFieldsGroupResponse>

    @GET("daycare/activities")
    fun getActivities(@Header("user-id") forUserId: Long): Call<Array<DaycareActivitiesGroupResponse>>

    @POST("daycare/ratings/child/{childId}")
    fun postMultipleRatings(
        @Header("user-id") forUserId: Long,
        @Body body: DaycareRatings,
        @Path("childId") childId: Long
    ): Call<Void>
}
