/*
 * Sends login and one-time-password requests through a UserManagementService proxy and returns the
 * awaited results to the caller.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.UserManagementService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import javax.inject.Inject
import retrofit2.Retrofit

class LoginTask @Inject constructor(
    val retrofit: Retrofit,
) {
    /**
     * Request body for login, which the Retrofit converter turns into the request payload.
     */
    data class LoginRequest(val username: String, val password: String)

    suspend fun login(username: String, password: String): NullableResult<Authorization> {
        /**
         * Creates a new service proxy on each call. Login uses the nullable await, so a success
         * without a body is still Ok.
         */
        return retrofit.create(UserManagementService::class.java)
            .login(LoginRequest(username, password)).awaitResultNullable()
    }

    suspend fun getOtp(username: String, isMobile: Boolean): Result<Int> =
        retrofit.create(UserManagementService::class.java).run {
            // isMobile picks the endpoint: true requests the code by mobile, false by email, and
            // both await a Result<Int>.
            if (isMobile) getOtpOnMobile(username).awaitResult()
            else getOtpOnEmail(username).awaitResult()
        }
}
