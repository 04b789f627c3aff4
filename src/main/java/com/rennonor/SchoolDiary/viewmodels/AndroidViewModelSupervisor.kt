/*
 * Gives ViewModels a coroutine scope on the main thread whose coroutines end when the ViewModel is
 * cleared.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

open class AndroidViewModelSupervisor(application: Application) : AndroidViewModel(application),
    CoroutineScope {
    /**
     * A supervisor job keeps one failing child from cancelling its siblings or the scope.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCleared() {
        // Only the children are cancelled; sJob itself stays active.
        sJob.cancelChildren()
        super.onCleared()
    }
}
