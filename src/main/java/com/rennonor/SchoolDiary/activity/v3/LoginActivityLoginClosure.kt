/*
 * Runs one login attempt as a suspendable closure: it normalizes the username, calls the
 * activity's login task, then switches to the main thread to restore the login controls and react
 * to the outcome. A successful result is handed to the activity, and known failures show their own
 * toast. Every other outcome falls through to a generic connectivity message. The local quit flag
 * records whether a specific outcome was handled, so the generic message is skipped only in that
 * case.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements a suspend function type so an instance can be passed wherever a coroutine block
 * taking a CoroutineScope is expected; the scope argument itself is never used.
 */
class LoginActivityLoginClosure(private val activity: LoginActivity, private val username: String, private val password: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // Phone numbers without a leading '+' get the selected country's dial code
        @Suppress("NAME_SHADOWING") val username =if (IOUtils.isEmail(username) || username.startsWith('+'))  username  else  "+${activity.selectedCountry.dialCode}$username"
        // The logged value is the normalized one: an email or an input like +123 passes unchanged,
        // while 5551234 gets a '+', then the selected dial code, then 5551234.
        Logger.logger(activity.TAG + ": username: $username")

        // The login call runs before any thread switch; all view changes below happen inside
        // withContext(Dispatchers.Main).
        val result = activity.loginTask.login(username, password)
        withContext(Dispatchers.Main){
            // Beginning the delayed transition before the view changes lets hiding the progress
            // view and re-enabling the buttons animate together.
            TransitionManager.beginDelayedTransition(activity.findViewById<ConstraintLayout>(R.id.root))
            activity.findViewById<ProgressView>(R.id.progressView).stop()
            activity.findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
            activity.findViewById<MaterialButton>(R.id.loginButton).isClickable = true
            // OTP login is only possible when an email or phone method supports OTP
            activity.findViewById<MaterialButton>(R.id.useOtpButton).isClickable =  activity.verificationMethods.any { (it.name.equals("email",true) || it.name.equals("phone",true))  && it.isOTPSupported }
            // Set to true only when a branch has finished the login or shown its own message;
            // while false, the generic toast at the end is shown.
            var quit = false

            when (result){
                is NullableResult.Ok -> result.value?.let {
                    when(it.status){
                        "success" -> {
                            activity.loginSuccess(result.value!!)
                            quit = true
                        }
                    }
                }

                is NullableResult.Error -> {
                    Logger.logger("LoginActivity: ${result.response.code()}")
                    // A 401 is reported as failed credentials; any other code tries to read a
                    // status from the JSON error body instead.
                    when (result.response.code()) {
                        401 -> {
                            Toast.makeText(activity, R.string.msg_login_failed, Toast.LENGTH_SHORT).show()
                            quit = true
                        }
                        else -> {
                            val responseStr =
                                result.exception.response()?.errorBody()?.string()
                            responseStr?.let {
                                val gson = Gson()
                                val type = object : TypeToken<Authorization>() {}.getType()
                                val response_: Authorization? =
                                    try { gson.fromJson<Authorization>(responseStr, type) } catch (e: JsonParseException) { null }

                                if (response_ != null && !response_.status.isNullOrEmpty()) {
                                    Logger.logger("Response: " + response_.status)
                                    when (response_.status) {
                                        "accountLocked" -> {

                                            quit = true
                                            Toast.makeText(
                                                activity,
                                                "Your account has been locked!! Try login using OTP or contact School Diary support.",
                                                Toast.LENGTH_LONG
                                            ).show()

                                        }

                                        "failure" -> {

                                            quit = true
                                            Toast.makeText(activity, R.string.msg_login_failed, Toast.LENGTH_SHORT).show()

                                        }
                                    }


                                }
                            }

                        }
                    }


                }
                is NullableResult.Exception ->{
                    // Exceptions are only logged here; the generic toast below is the user's only
                    // feedback for them.
                    Logger.logger("ads" + result.exception)
                }
            }
            if (!quit) Toast.makeText(
                activity,
                "Oops! Something went wrong." +
                        " Make sure you have an active internet connection and try again later.",
                Toast.LENGTH_LONG
            )
                .show()

        }

    }

}
