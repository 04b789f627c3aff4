/*
 * Requests a one-time password through the activity's login task, then switches to the main
 * dispatcher and hands the result and normalized username to a result closure.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.util.IOUtils

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginActivityRequestOTPClosure(
    private val activity: LoginActivity,
    private val username: String,
    private val isMobile: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Emails and '+'-prefixed numbers pass unchanged; otherwise the dial code is prepended, so
        // dial code 44 and "5551234" give "+445551234".
        val resultUsername = if (IOUtils.isEmail(username) || username.startsWith('+')) {
            username
        } else {
            "+${activity.selectedCountry.dialCode}$username"
        }

        val result = AtomicReference<Result<Int>?>()

        result.set(activity.loginTask.getOtp(resultUsername, isMobile))
        // The result handler receives the same normalized name.
        withContext(Dispatchers.Main, LoginActivityRequestOTPResultClosure(activity, isMobile, result, resultUsername))
    }
}
