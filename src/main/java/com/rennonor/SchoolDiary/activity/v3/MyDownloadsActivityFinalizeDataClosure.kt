/*
 * Hands the activity's current filtered media list to its adapter; the coroutine scope it receives
 * is not used.
 */
package com.rennonor.SchoolDiary.activity.v3

import kotlinx.coroutines.CoroutineScope

internal class MyDownloadsActivityFinalizeDataClosure(private val activity: MyDownloadsActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.adapter.updateList(activity.filteredMediaList)
    }
}
