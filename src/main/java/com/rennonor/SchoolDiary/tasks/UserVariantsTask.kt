/*
 * Wraps network calls made through Retrofit-created services and hands their outcomes back to
 * callers. Each callback-based method launches a coroutine in GlobalScope, awaits the call, and
 * stores any successful user data through PreferenceManagerKt. It then invokes the callback on the
 * main dispatcher. getLoginResponse instead suspends and returns the result directly, so its
 * caller chooses the thread. Context arrives as a WeakReference and falls back to the application
 * context when it has been cleared.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.pojo.ActiveRoutes
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.TripsService
import com.rennonor.SchoolDiary.services.UserManagementService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.ChangePasswordRequest
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class UserVariantsTask(val retrofit: Retrofit) {
    /**
     * Fetches the userVariants from API and stores them in PreferenceManager
     *
     */
    fun fetchVariants(context: WeakReference<Context>, onComplete: ((Result<ArrayList<UserVariantBasicResponse>>) -> Unit)) {
        // Failed fetches skip the preference write but still reach onComplete, so callers must
        // check for Result.Ok themselves.
        GlobalScope.launch {
            val service = retrofit.create(UserManagementService::class.java)
            val result = service.getVariants().awaitResult()
            if (result is Result.Ok) {
                val userVariants = result.value
                PreferenceManagerKt.setUserVariants(userVariants, context.get() ?: AppRennonor.getAppContext())
            }
            // The callback runs on the main dispatcher only after the preference write has
            // finished, so its code can read the stored variants.
            async(Dispatchers.Main) {
                onComplete(result)
            }
        }
    }

    fun changePassword(contextRef: WeakReference<Context>, loggedInUserId: Long, newPassword: String, onComplete: ((Boolean) -> Unit)) {
        GlobalScope.launch {
            val service = retrofit.create(UserManagementService::class.java)
            val result = service.changePassword(loggedInUserId, ChangePasswordRequest(newPassword)).awaitResult()

            if (result is Result.Ok) {
                val context = contextRef.get() ?: AppRennonor.getAppContext()
                // A successful change replaces the stored user variants with the response's
                // allUsers and stores the new session id as authorization. The callback only
                // learns success or failure.
                PreferenceManagerKt.setUserVariants(ArrayList(result.value.allUsers), context)
                PreferenceManagerKt.setAuthorization(result.value.session.id, context)

                async(Dispatchers.Main) { onComplete(true) }
            } else {
                async(Dispatchers.Main) { onComplete(false) }
            }
        }
    }

    fun getActiveRoutes(contextRef: WeakReference<Context>, loggedInUserId: Long, onComplete: ((Result<ActiveRoutes>) -> Unit)) {
        GlobalScope.launch {
            val service = retrofit.create(TripsService::class.java)
            val result = service.getActiveRoutes(loggedInUserId).awaitResult()

            // No preferences are touched here; the raw result goes straight to the callback.
            async(Dispatchers.Main) { onComplete(result) }
        }
    }

    /**
     * This suspends rather than launching, so it must be called from a coroutine, and it stores
     * nothing.
     */
    suspend fun getLoginResponse(forUserId: Long): Result<Authorization> {
        val service = retrofit.create(UserManagementService::class.java)
        return service.get(forUserId).awaitResult()
    }
}
