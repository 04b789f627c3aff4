/*
 * Implements the suspend function type that coroutine builders accept, and runs for one user id.
 */
package com.rennonor.SchoolDiary.viewmodels

import com.rennonor.SchoolDiary.PreferenceManagerKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows the stored basic info of the user, then starts the setup calls
internal class SettingUpActivityViewModelSetUpClosure(
    private val viewModel: SettingUpActivityViewModel,
    private val forUserId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the stored variants off the main thread. If no variant matches forUserId, nothing
        // is shown.
        withContext(Dispatchers.IO) { PreferenceManagerKt.getUserVariants(viewModel.getApplication()) }
            .firstOrNull { it.id == forUserId }
            ?.let {
                // Switches to the main dispatcher to post the matched user's basic info.
                withContext(Dispatchers.Main, SettingUpActivityViewModelSetUpBasicInfoClosure(it, viewModel, scope))
            }
        // Runs whether or not a variant matched, and only after the basic info posting has
        // finished.
        viewModel.updateUser(forUserId)
    }
}
