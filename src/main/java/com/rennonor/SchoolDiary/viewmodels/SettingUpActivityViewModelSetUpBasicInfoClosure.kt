/*
 * Implements the suspend function type that withContext accepts as its block, so it can be passed
 * to withContext directly. It only writes three live-data fields of the view model.
 */
package com.rennonor.SchoolDiary.viewmodels

import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse
import kotlinx.coroutines.CoroutineScope

// Posts the basic user info to the view model's live data
internal class SettingUpActivityViewModelSetUpBasicInfoClosure(
    private val basicInfo: UserVariantBasicResponse,
    private val viewModel: SettingUpActivityViewModel,
    private val launchScope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // postValue can be called from any thread. When one of these fields is null, its post is
        // skipped.
        viewModel._name?.postValue(basicInfo.fullName)
        viewModel._schoolName?.postValue(basicInfo.instituteName)
        viewModel._role?.postValue(basicInfo.role)
    }
}
