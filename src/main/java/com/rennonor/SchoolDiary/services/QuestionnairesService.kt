/*
 * Loads questionnaires, either in general or for one child, reads server time, and posts entries,
 * whole payloads and per-attempt events such as cheat data and screen locks. Every call except
 * getWorldTime sends the acting user's id in the user-id header. Calls for a specific child pass
 * it either in the path or as a childId query.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.CheatData
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse
import com.rennonor.SchoolDiary.services.models.WorldDateTimeResponse
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface QuestionnairesService {

    @GET("questionnaires")
    fun getQuestionnaires(
        @Header("user-id") forUserId: Long,
        @Query("type") type: String
    ): Call<ArrayList<QuestionnaireResponse>>

    /**
     * submittedOnly is sent as a true or false query value alongside the type string.
     */
    @GET("questionnaires/child/{childId}")
    fun getQuestionnairesForChild(
        @Header("user-id") forUserId: Long,
        @Path("childId") childId: Long,
        @Query("type") type: String,
        @Query("submittedOnly") submittedOnly: Boolean
    ): Call<QuestionnairesResponse>

    @GET("questionnaires/{questionnaireId}")
    fun getQuestionnaire(
        @Header("user-id") forUserId: Long,
        @Path("questionnaireId") questionnaireId: Long,
        @Query("childId") childId: Long
    ): Call<QuestionnaireResponse>

    /**
     * Takes no parameters and sends no header, so the request carries no user identity.
     */
    @GET("worldtime")
    fun getWorldTime(): Call<WorldDateTimeResponse>

    @POST("questionnaires/entries")
    fun postQuestionnaireEntryRequest(
        @Header("user-id") forUserId: Long,
        @Body body: QuestionnaireEntryRequest
    ): Call<Void>

    @POST("questionnaires/{questionnaireId}/cheatdata")
    fun postCheatData(
        @Header("user-id") forUserId: Long,
        @Path("questionnaireId") questionnaireId: Long,
        @Query("childId") childId: Long,
        @Body body: CheatData
    ): Call<Void>

    /**
     * A POST with no body; the answer is read as a Boolean.
     */
    @POST("questionnaires/{questionnaireId}/screenlocked")
    fun postScreenLocked(
        @Header("user-id") forUserId: Long,
        @Path("questionnaireId") questionnaireId: Long,
        @Query("childId") childId: Long
    ): Call<Boolean>

    /**
     * The Kotlin parameter matchOtp goes out as the otp query value, next to childId, on a GET
     * whose answer is read as a Boolean.
     */
    @GET("questionnaires/{questionnaireId}/resume")
    fun getTimeForResumePage(
        @Header("user-id") forUserId: Long,
        @Path("questionnaireId") questionnaireId: Long,
        @Query("childId") childId: Long,
        @Query("otp") matchOtp: Int
    ): Call<Boolean>

    @POST("questionnaires")
    fun postQuestionnairePayload(
        @Header("user-id") forUserId: Long,
        @Body body: QuestionnairePayload
    ): Call<Void>
}
