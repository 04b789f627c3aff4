/*
 * Runs after an OTP request finishes. It re-enables the OTP cancel and submit buttons and stops
 * and hides the progress view, then reads the shared result. An Ok value of 1 opens OTPActivity
 * with the entered username as "mobile_number". Any other Ok value shows a not-registered message,
 * worded for a mobile number or an email according to isMobile. Error, Exception or a still-empty
 * reference shows a generic connection message.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.OTPActivity
import com.rennonor.SchoolDiary.services.Result
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class LoginActivityRequestOTPResultClosure(
        private val activity: LoginActivity,
        private val isMobile: Boolean,
        private val result: AtomicReference<Result<Int>?>,
        private val tempUsername: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // The buttons are made clickable again before the result is read, so they respond whatever
        // the outcome.
        activity.findViewById<MaterialButton>(R.id.otpCancelButton).isClickable = true
        activity.findViewById<MaterialButton>(R.id.otpSubmitButton).isClickable = true

        activity.findViewById<ProgressView>(R.id.otpProgressView).stop()
        activity.findViewById<ProgressView>(R.id.otpProgressView).visibility = View.GONE

        // A null reference is not Result.Ok, so it takes the same generic-error path as a failed
        // call.
        val otpResult = result.get()
        if (otpResult is Result.Ok) {
            // Ok with any value other than 1, for example 0, means the username is not registered
            // and no screen is opened.
            if (otpResult.value == 1) {
                Intent(activity, OTPActivity::class.java)
                        .apply {
                            putExtra("mobile_number", tempUsername)
                        }
                        .let { activity.startActivity(it) }
            } else {
                Toast.makeText(
                        activity, if (isMobile) {
                    activity.resources.getString(R.string.this_mobile_number_is_not_registered)
                } else {
                    activity.resources.getString(R.string.this_email_id_is_not_registered)
                }, Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                    activity,
                    "Oops! Something went wrong. Make sure you have an active internet connection and try again later.",
                    Toast.LENGTH_LONG
            ).show()
        }
    }
}
