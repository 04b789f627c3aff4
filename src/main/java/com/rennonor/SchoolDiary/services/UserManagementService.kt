/*
 * Retrofit declaration of the account endpoints. login, both OTP requests, getVariants and migrate
 * send no user-id header, while changePassword and get identify the user through it. login,
 * changePassword and get all answer with an Authorization.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.services.models.ChangePasswordRequest
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse
import com.rennonor.SchoolDiary.tasks.LoginTask
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface UserManagementService {

    @POST("account/login")
    fun login(@Body body: LoginTask.LoginRequest): Call<Authorization>

    /**
     * Both OTP endpoints take only a username and answer with an Int.
     */
    @GET("account/otp/mobile")
    fun getOtpOnMobile(@Query("username") username: String): Call<Int>

    @GET("account/otp/email")
    fun getOtpOnEmail(@Query("username") username: String): Call<Int>

    @GET("account/variants")
    fun getVariants(): Call<ArrayList<UserVariantBasicResponse>>

    @POST("account/changepassword")
    fun changePassword(
        @Header("user-id") forUserId: Long,
        @Body body: ChangePasswordRequest
    ): Call<Authorization>

    @GET("account")
    fun get(@Header("user-id") forUserId: Long): Call<Authorization>

    @POST("account/migrate")
    fun migrate(): Call<String>
}
